/*
 * Decodes one button record in wire order: type, a filler byte, the owning box number, position
 * and size blocks, then a length-prefixed payload. toString renders the decoded fields as text.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <pre>
 * <b>Class Hierarchy</b>
 *   MBtn
 *
 * </pre><p>
 */
public class MBtn extends Message
	{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MBtn.java,v 1.1 1999/10/07 18:58:59 pete Exp $";

	/** Button type. */
	public static final int TYPE_BUTTON = 1;


	public byte type;
	public byte filler;
	public short box;
	public MRCBlock pos;
	public MRCBlock size;
	public int dataLen;
	public byte[] data;


	public int length()
		{
		// This is a fixed value that leaves out the variable payload.
		return(24);
		}


	public void read(DataInputStream dataIn) throws IOException
		{
		this.type = dataIn.readByte();
		this.filler = dataIn.readByte();
		this.box = dataIn.readShort();

		this.pos = new MRCBlock();
		this.pos.read(dataIn);

		this.size= new MRCBlock();
		this.size.read(dataIn);

		this.dataLen = dataIn.readInt();

		// When the length is zero or negative, no payload is read, data stays null, and toString
		// prints null.
		if (this.dataLen > 0)
			{
			this.data = new byte[this.dataLen];
			dataIn.readFully(this.data);
			}

		// Bump the size up by one row and column
		this.size.row++;
		// The size no longer matches the wire value after this step. For example, a 2x10 block
		// becomes 3x11.
		this.size.column++;
		}


	public String toString()
		{
		String retVal;

		retVal = "MBtn[type=" + this.type +
					", box=" + this.box +
					", pos=" + this.pos +
					", size=" + this.size +
					", dataLen=" + this.dataLen +
					", data=" + (this.data != null ? new String(this.data) : null) +
					"]";

		return(retVal);
		}


	public void write(DataOutputStream dataOut) throws IOException
		{
		}
	}
