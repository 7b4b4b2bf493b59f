package comm.msg;

import doc.Document;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Appx message to distribute a screen to the local display system.
 * <p><pre>
 * <b>Class Hierarchy</b>
 *   MDisplay
 *
 * <b>Parent Class</b>
 *   <A HREF="Message.html">Message</A>
 *
 * <b>Transactions:</b>
 * <dl>
 * <dt> Outgoing
 * <dl>
 *   <dt> Host                          Side
 *   <dt> MDisplay                          ->
 *   </dl>
 * <dt> Incoming
 * <dl>
 *   <dt> Host                          Side
 *   <dt> MDisplay                          <-
 *   </dl>
 * </dl>
 * </pre><p>
 */

public class MDisplay extends Message
	{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MDisplay.java,v 1.13 2000/05/05 15:51:56 pete Exp $";

	/** Message type. */
	public static final byte type = '$';


	public byte[] terminal = new byte[4];

	public byte mode;

	public byte[] keymap = new byte[4];

	public MRCBlock cursor;
	public int timeout;
	public byte[] charId = new byte[4];
	public int option;
	public int status;
	public int boxCount;
	public byte[] boxPtr = new byte[4];
	public int[] boxAdjRow;
	public int[] boxAdjCol;
	public Vector boxBlock;


	public int length()
		{
		// There are 44 fixed header bytes plus 20 per box, so 3 boxes give 104.
		return(44 + (this.boxCount * 20) );
		}


	public void read(DataInputStream dataIn) throws IOException
		{
		MBox currentBox = null;
		MBox regionBox = null;
		MBox lastBox = null;
		int i;
		short boxId = 0;

		dataIn.readFully(this.terminal);
		this.mode = dataIn.readByte();
		// Three pad bytes follow the mode; write emits three zeros in the same place.
		dataIn.read();
		dataIn.read();
		dataIn.read();
		dataIn.readFully(this.keymap);

		this.cursor = new MRCBlock();
		this.cursor.read(dataIn);

		this.timeout = dataIn.readInt();

		dataIn.readFully(this.charId);

		this.option = dataIn.readInt();
		this.status = dataIn.readInt();

		this.boxCount = dataIn.readInt();
		dataIn.readFully(this.boxPtr);

		this.boxAdjRow = new int[this.boxCount];
		this.boxAdjCol = new int[this.boxCount];

		this.boxBlock = new Vector(this.boxCount);

		for (i=0; i<this.boxCount; i++)
			{
			currentBox = new MBox();
			// Ids follow wire order and are assigned before filtering, so skipped or merged boxes
			// leave gaps in the kept list.
			currentBox.boxId = boxId++;
			currentBox.read(dataIn);

			// The adjustments record the unclipped top-left corner for every box, including boxes
			// dropped below.
			this.boxAdjRow[i] = currentBox.begin.row;
			this.boxAdjCol[i] = currentBox.begin.column;

			// A box whose top row lies past height − 4 is dropped. Other boxes are clipped to that
			// row and to the last column, so a height of 25 allows row 21 at most.
			if (currentBox.begin.row > (Document.siz.height - 4))
				{
				continue;
				}

			if (currentBox.end.column > (Document.siz.width - 1))
				{
				currentBox.end.column = Document.siz.width - 1;
				}

			if (currentBox.end.row > (Document.siz.height - 4))
				{
				currentBox.end.row = Document.siz.height - 4;
				}

			if (this.boxBlock.size() > 0)
				{
				lastBox = (MBox)this.boxBlock.lastElement();
				}
			else
				{
				lastBox = null;
				}

			// A non-border box with the same corners as the last kept box is folded into it by
			// ORing masks, so no duplicate is added.
			if (lastBox != null && currentBox.begin.equals(lastBox.begin) &&
				 currentBox.end.equals(lastBox.end) && !currentBox.isBorderBox())
				{
				lastBox.mergeMask(currentBox.mask);
				continue;
				}

			this.boxBlock.addElement(currentBox);

			// If this is a scrolling area, and we have seen a border already
			// we merge the box with that border. Just need to check the
			// column numbers since the scroll area is already nested
			// inside the border.
			if (this.boxBlock.size() > 1 &&
				 ((currentBox.mask & MBox.SCROLL) != 0))
				{
				MBox previousBox;

				// This is the box kept just before the current one.
				previousBox = (MBox)this.boxBlock.elementAt(this.boxBlock.size()-2);

				// If the previous box is a border with the same columns as
				// the scroll area, then it's a candidate for merging.
				if ((previousBox.mask & MBox.BORDER) != 0 &&
					 (currentBox.begin.column == previousBox.begin.column) &&
					 (currentBox.end.column == previousBox.end.column))
					{
					// The border encloses the scroll area, so the scroll
					// area drops its own border.
					if (previousBox.begin.row <= currentBox.begin.row &&
						 previousBox.end.row >= currentBox.end.row)
						{
						if ((currentBox.mask & MBox.BORDER) != 0)
							{
							currentBox.mergeMask(MBox.BORD_REMOVED);
							}
						currentBox.removeMask(MBox.BORDER | MBox.AROUND);
						}
					else if (this.boxBlock.size() > 2)
						{
						MBox earlierBox;

						earlierBox = (MBox)this.boxBlock.elementAt(this.boxBlock.size()-3);

						// If the borders have the same columns, then extend
						// the earlier border box over both.
						if ((earlierBox.mask & MBox.BORDER) != 0 &&
							 earlierBox.begin.column == currentBox.begin.column &&
							 earlierBox.end.column == currentBox.end.column)
							{
							// If the earlier border spans rows 2–5 and the previous one rows 6–10,
							// the earlier one grows to 2–10. Both later boxes then lose their
							// border and are marked BORD_REMOVED.
							earlierBox.begin.row = Math.min(
								earlierBox.begin.row, previousBox.begin.row);
							earlierBox.end.row = Math.max(
								earlierBox.end.row, previousBox.end.row);

							previousBox.removeMask(MBox.BORDER | MBox.AROUND);
							previousBox.mergeMask(MBox.BORD_REMOVED);
							currentBox.removeMask(MBox.BORDER | MBox.AROUND);
							currentBox.mergeMask(MBox.BORD_REMOVED);
							}
						}
					}
				}

			// A new border ends any open scroll region.
			if ((currentBox.mask & MBox.BORDER) != 0)
				{
				regionBox = null;
				}

			if ((currentBox.mask & MBox.SCROLL) != 0)
				{
				regionBox = currentBox;
				}
			else if (regionBox != null)
				{
				// A later box covering the whole open scroll region cancels that region's SCROLL
				// flag and closes it.
				if (currentBox.begin.row <= regionBox.begin.row &&
					 currentBox.begin.column <= regionBox.begin.column &&
					 currentBox.end.row >= regionBox.end.row &&
					 currentBox.end.column >= regionBox.end.column)
					{
					regionBox.removeMask(MBox.SCROLL);
					regionBox = null;
					continue;
					}
				}
			}
		}


	/**
	 * Header fields are written in the order read; boxBlock is not written.
	 */
	public void write(DataOutputStream dataOut) throws IOException
		{
		dataOut.write(this.terminal);
		dataOut.write(this.mode);

		dataOut.write(0);
		dataOut.write(0);
		dataOut.write(0);

		dataOut.write(this.keymap);

		this.cursor.write(dataOut);

		dataOut.writeInt(this.timeout);
		dataOut.write(this.charId);
		dataOut.writeInt(this.option);
		dataOut.writeInt(this.status);
		dataOut.writeInt(this.boxCount);
		dataOut.write(this.boxPtr);
		}
	}
