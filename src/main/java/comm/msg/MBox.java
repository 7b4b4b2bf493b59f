package comm.msg;

import doc.Document;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class encapsulates a Appx message used in the contruction of
 * pages to be sent to the host for illustration. The message received
 * is a box, which is a rectangular area on an illustrated page.
 */

public class MBox extends Message
	{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MBox.java,v 1.11 2000/01/26 19:54:05 pete Exp $";

	/** Border has been removed from the box. */
	public static final int BORD_REMOVED = 0x00000001;
	/** Scrolling area. */
	public static final int SCROLL = 0x00010000;
	/** Scrolling region. */
	public static final int SCROLL_REG = 0x00020000;
	/** Active scrolling area. */
	public static final int SCROLL_ACT = 0x00040000;
	/** Scannable. */
	public static final int SCAN = 0x00080000;
	/** Border box. */
	public static final int BORDER = 0x08000000;
	/** Around. */
	public static final int AROUND = 0x80000000;


	/** Top left corner. */
	public MRCBlock begin;
	/** Bottom right corner. */
	public MRCBlock end;

	/** Flags of the box. */
	public int mask;

	/** Number of regions in the window. */
	public int regionCount;

	/** Current region number. */
	public int currentRegion;

	/**
	 * Only reached through getAttributes and setAttributes; read and write never touch it.
	 */
	public long attr;

	/** Description of the field. */
	public String label;

	/** Sequence identifier of the box. */
	public short boxId;

	/**
	 * Construct the message. Set defaults.
	 */
	public MBox()
		{
		}


	/**
	 * Construct a box with the given corners, flags and region info.
	 */
	public MBox(int beginRow, int beginCol, int endRow, int endCol, int donMask, int regionCount, int currentRegion)
		{
		this.begin = new MRCBlock(beginRow, beginCol);
		this.end = new MRCBlock(endRow, endCol);
		this.mask = donMask;
		this.regionCount = regionCount;
		this.currentRegion = currentRegion;
		}


	public long getAttributes()
		{
		return(this.attr);
		}


	/**
	 * Ascertains if the box is a border.
	 */
	public boolean isBorderBox()
		{
		// True only when the BORDER bit is set, whatever other bits the mask holds.
		if ((this.mask & MBox.BORDER) != MBox.BORDER)
			{
			return(false);
			}
		else
			{
			return(true);
			}
		}


	/**
	 * We supply the length of the message since it's variable.
	 */
	public int length()
		{
		// Counts both corner blocks plus the 4-byte mask, matching what write emits.
		return(this.begin.length() + this.end.length()	+ 4);
		}


	public void mergeMask(int mask)
		{
		// ORs the given bits into the mask and leaves the existing bits set.
		this.mask |= mask;
		}


	/**
	 * Read the message.
	 */
	public void read(DataInputStream dataIn) throws IOException
		{
		this.begin= new MRCBlock();
		this.begin.read(dataIn);
		this.end = new MRCBlock();
		this.end.read(dataIn);
		this.mask = dataIn.readInt();
		// Region info is not on the wire, so each read resets it to zero.
		this.regionCount = 0;
		this.currentRegion = 0;
		}


	/**
	 * Clears only the given bits and keeps the others.
	 */
	public void removeMask(int mask)
		{
		this.mask &= ~mask;
		}


	public void setAttributes(long attr)
		{
		this.attr = attr;
		}


	public String toString()
		{
		String retVal;

		retVal = "MBox(";

		// One-digit ids are padded with a space so they line up with two-digit ones, as in "MBox(
		// 7)" and "MBox(12)".
		if (this.boxId < 10)
			{
			retVal += " ";
			}

		retVal += "" + this.boxId + ")[b=" + this.begin + ",e=" + this.end +
					";" + Integer.toHexString(this.mask) + ", " +
					Document.decodeChrBitsBoxes(this.mask) + "]";

		return(retVal);
		}


	/**
	 * Write the message.
	 */
	public void write(DataOutputStream dataOut) throws IOException
		{
		// Only the corners and mask are written; region info, attr, label and boxId stay local.
		this.begin.write(dataOut);
		this.end.write(dataOut);
		dataOut.writeInt(this.mask);
		}
	}
