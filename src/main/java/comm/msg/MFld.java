package comm.msg;

import javax.swing.JComponent;

import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <pre>
 * <b>Class Hierarchy</b>
 *   MFld
 *
 * <b>Parent Class</b>
 *
 * </pre><p>
 */
public class MFld extends Message
	{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MFld.java,v 1.4 2000/04/11 13:04:58 pete Exp $";

	public static final int ELEM_LOG = 11;

	/** Indicates the field has no special content. */
	public static final byte FLD_SPEC_NONE = 0x00;
	/** Indicates the field has a picture. */
	public static final byte FLD_SPEC_PICTURE = 0x01;
	/** Indicates the field has a token. */
	public static final byte FLD_SPEC_TOKEN = 0x02;


	/** At row/column. */
	private byte row;

	/** At row/column. */
	private byte col;

	/** Size of the element. */
	private byte rows;

	/** Size of the element. */
	private byte cols;

	/** Type of content in <code>data</code>. */
	private byte type;

	private byte just;

	private byte hi;

	private byte lo;

	/** Indicates whether a null field is OK. */
	private byte nullOk;

	/** Indicates if the element contains special content. */
	private byte special;

	/** Length of the element's content in <code>data</code>. */
	private short dataLen;

	/** Contents which are displayed at row/column. */
	private byte[] data;

	/** GUI field. */
	private JComponent guiField;

	private long attr;

	/**
	 * The cache fields are filled by read only when special has the FLD_SPEC_TOKEN bit.
	 */
	private byte[] cacheId = new byte[8];
	private byte[] cacheSig = new byte[8];

	private short group;
	private byte[] ap = new byte[3];
	private byte[] ver = new byte[2];
	private byte filler;

	private int originalRow;

	public int originalCol;


	public String getAp()
		{
		return(new String(this.ap));
		}


	public long getAttributes()
		{
		return(this.attr);
		}


	/**
	 * Build the cache name from ap, version and cache id, or null if the
	 * field has no group.
	 */
	public String getCacheName()
		{
		// The name is 13 bytes: ap at 0–2, ver at 3–4 and the cache id at 5–12.
		byte[] cacheName = new byte[13];

		// A group of zero means there is no cache name, and null is returned.
		if (group != 0)
			{
			System.arraycopy(this.ap, 0, cacheName, 0, 3);
			System.arraycopy(this.ver, 0, cacheName, 3, 2);
			System.arraycopy(this.cacheId, 0, cacheName, 5, 8);

			return(new String(cacheName));
			}

		return(null);
		}


	/**
	 * Obtain the boundaries of the field.
	 *
	 * @return boundaries of the field.
	 */
	public Rectangle getCellBounds()
		{
		// Rectangle takes x, y, width, height, so col maps to x and row to y.
		return(new Rectangle(this.col, this.row, this.cols, this.rows));
		}


	public int getCol()
		{
		return(this.col);
		}


	public int getCols()
		{
		return(this.cols);
		}


	public String getData()
		{
		String retVal = null;

		// Returns null, not an empty string, when there is no data.
		if (this.dataLen > 0)
			{
			retVal = new String(this.data);
			}

		return(retVal);
		}


	public int getDataLen()
		{
		return(this.dataLen);
		}


	public int getGroup()
		{
		return(this.group);
		}


	public JComponent getGuiField()
		{
		return(this.guiField);
		}


	public String getId()
		{
		return(new String(this.cacheId));
		}


	public int getOriginalCol()
		{
		return(this.originalCol);
		}


	public int getOriginalRow()
		{
		return(this.originalRow);
		}


	public int getRow()
		{
		return(this.row);
		}


	public int getRows()
		{
		return(this.rows);
		}


	public String getSig()
		{
		return(new String(this.cacheSig));
		}


	public int getSpecial()
		{
		return(this.special);
		}


	public int getType()
		{
		return(this.type);
		}


	public String getVer()
		{
		return(new String(this.ver));
		}


	public boolean isNullOk()
		{
		if (this.nullOk == 0)
			{
			return(false);
			}
		else
			{
			return true;
			}
		}


	/**
	 * Lets the calling objects know if this field is scannable.
	 *
	 * @return true if this field is scannable.
	 */
	public boolean isScannable()
		{
		// Tests attr, not a box mask, against the MBox.SCAN bit.
		if ((this.attr & MBox.SCAN) != MBox.SCAN)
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
		// A fixed 8 is returned regardless of the data or token bytes read.
		return(8);
		}


	/**
	 * Read the message.
	 */
	public void read(DataInputStream dataIn) throws IOException
		{
		// Positions and sizes are signed bytes, so values above 127 read back negative.
		this.row = dataIn.readByte();
		this.col = dataIn.readByte();
		this.rows = dataIn.readByte();
		this.cols = dataIn.readByte();
		this.just = dataIn.readByte();
		this.hi = dataIn.readByte();
		this.lo = dataIn.readByte();
		this.nullOk = dataIn.readByte();
		// On the wire, nullOk precedes type and special, which differs from the field order above.
		this.type = dataIn.readByte();
		this.special = dataIn.readByte();
		this.dataLen = dataIn.readShort();

		// The position as received is saved before any later setRow or setCol moves it.
		this.setOriginalRow(this.row);
		this.setOriginalCol(this.col);

		// When dataLen is zero or negative, no data bytes are read and data stays null.
		if (this.dataLen > 0)
			{
			this.data = new byte[this.dataLen];
			dataIn.readFully(this.data);
			}

		// The token block is 8+8+2+3+2+1 = 24 bytes and follows the data only when the token bit
		// is set.
		if ((this.special & FLD_SPEC_TOKEN) == FLD_SPEC_TOKEN)
			{
			dataIn.readFully(this.cacheId);
			dataIn.readFully(this.cacheSig);
			this.group = dataIn.readShort();
			dataIn.readFully(this.ap);
			dataIn.readFully(this.ver);
			this.filler = dataIn.readByte();
			}
		}


	public void setAp(byte[] ap)
		{
		this.ap = ap;
		}


	public void setAttributes(long attr)
		{
		this.attr = attr;
		}


	public void setCol(int col)
		{
		// The value is truncated to a byte, so 300 is stored as 44.
		this.col = (byte)col;
		}


	public void setCols(int cols)
		{
		this.cols = (byte)cols;
		}


	/**
	 * Set the data, dropping trailing blanks.
	 */
	public void setData(String newData)
		{
		// "ab  " gives dataLen 2 and data "ab". An all-blank string gives dataLen 0, which getData
		// reports as null.
		this.dataLen = (short)newData.length();

		while (this.dataLen > 0 && newData.charAt(this.dataLen-1) == ' ')
			{
			this.dataLen--;
			}

		if (this.dataLen > 0)
			{
			this.data = newData.substring(0, this.dataLen).getBytes();
			}
		}


	public void setGroup(short group)
		{
		this.group = group;
		}


	public void setGuiField(JComponent guiField)
		{
		this.guiField = guiField;
		}


	public void setOriginalCol(int origCol)
		{
		this.originalCol = origCol;
		}


	public void setOriginalRow(int origRow)
		{
		this.originalRow = origRow;
		}


	public void setRow(int row)
		{
		this.row = (byte)row;
		}


	public void setSpecial(byte special)
		{
		this.special = special;
		}


	public void setSpecial(int special)
		{
		this.special = (byte)special;
		}


	public void setVer(byte[] v)
		{
		this.ver = v;
		}


	public String toString()
		{
		// The label reads "MField" although the class is MFld.
		return("MField[pos/size=" + this.row + "," + this.col + "/" + this.rows + "," +
				this.cols + ", type=" + this.type + ", just=" + this.just + ", hi/lo=" + this.hi +
				"," + this.lo + ", nullOk=" + this.nullOk + ", special=" + this.special +
				", dataLen=" + this.dataLen + ", data=" + this.getData() + "]");
		}


	/**
	 * Write the message.
	 */
	public void write(DataOutputStream dataOut) throws IOException
		{
		}
	}
