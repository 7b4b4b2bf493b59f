/*
 * Decodes a button list: a count, followed by that many MBtn records read one after another into
 * btnBlock.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * <pre>
 * <b>Class Hierarchy</b>
 *   MButton
 *
 * </pre><p>
 */
public class MButton extends Message
	{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MButton.java,v 1.2 2000/03/29 18:55:09 pete Exp $";

	/** Message type. */
	public static final byte type = 'K';


	public int btnCount;
	public Vector btnBlock;


	public int length()
		{
		// Counts only the 4-byte record count, not the button records that follow it.
		return(4);
		}


	public void read(DataInputStream dataIn) throws IOException
		{
		MBtn tmpBtn = null;

		this.btnCount = dataIn.readInt();

		// A count of zero leaves an empty Vector. A negative count makes the Vector constructor
		// throw IllegalArgumentException.
		this.btnBlock = new Vector(this.btnCount);

		for (int i=0; i<this.btnCount; i++)
			{
			tmpBtn = new MBtn();
			tmpBtn.read(dataIn);
			this.btnBlock.addElement(tmpBtn);
			}
		}


	public void write(DataOutputStream dataOut) throws IOException
		{
		}
	}
