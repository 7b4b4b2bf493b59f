/*
 * Decodes a menu message: a header with type, an ignored byte, item count and data length, then
 * the data bytes and the MMnu item records. After the records are read, parseData splits the data
 * on '@' into prefixed settings for label, shortcut, number, use flag and command. Tokens with
 * unknown prefixes are ignored, and a later token with the same prefix overwrites an earlier one.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <pre>
 * <b>Class Hierarchy</b>
 *   MMenu
 *
 * <b>Parent Class</b>
 *
 * </pre><p>
 */
public class MMenu extends Message
	{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MMenu.java,v 1.4 2000/05/05 15:57:42 pete Exp $";

	/** Message type. */
	public static final byte type = 'Q';

	/**
	 * Stays -1 until read sets it.
	 */
	public byte menuType = (byte)-1;
	public int mnuCount;
	public int dataLen;
	public byte[] data;
	public Vector mnuBlock;

	public String menuLabel;

	public char menuShortcut;

	public int menuNo;

	public boolean menuUse;

	public String menuCommand;


	public int length()
		{
		return(4);
		}


	private void parseData()
		{
		StringTokenizer parser;
		String current;

		// Defaults are restored first, so settings missing from this message do not carry over
		// from an earlier read.
		this.menuLabel = null;
		this.menuShortcut = ' ';
		this.menuNo = -1;
		this.menuUse = false;
		this.menuCommand = null;

		if ( this.dataLen > 0 )
			{
			// StringTokenizer drops empty tokens, so "ST=File@@SMN=F" yields two tokens.
			parser = new StringTokenizer(new String(this.data), "@");

			while (parser.hasMoreTokens())
				{
				current = parser.nextToken();

				if (current.startsWith("ST="))
					{
					this.menuLabel = current.substring(3);
					}
				else if (current.startsWith("SMN="))
					{
					// A bare "SMN=" keeps the blank default.
					if (current.length() > 4)
						this.menuShortcut = current.charAt(4);
					}
				else if (current.startsWith("SMT="))
					{
					// A value that is not a number throws NumberFormatException out of read.
					this.menuNo = Integer.parseInt(current.substring(4));
					}
				else if (current.startsWith("USE="))
					{
					// Only 'T' sets the flag. A bare "USE=" throws
					// StringIndexOutOfBoundsException.
					if (current.charAt(4) == 'T')
						{
						this.menuUse = true;
						}
					}
				else if (current.startsWith("SAC="))
					{
					this.menuCommand = current.substring(4);
					}
				}
			}
		}


	public void read(DataInputStream dataIn) throws IOException
		{
		MMnu tmpMenu = null;

		this.menuType = dataIn.readByte();
		dataIn.readByte();
		this.mnuCount = dataIn.readShort();
		this.dataLen = dataIn.readShort();

		if (this.dataLen > 0)
			{
			this.data = new byte[this.dataLen];
			dataIn.readFully(this.data);
			}
		else
			{
			// An empty array rather than null, so data is never null after read.
			this.data = new byte[0];
			}

		this.mnuBlock = new Vector(this.mnuCount);
		for (int i=0; i<this.mnuCount; i++)
			{
			tmpMenu = new MMnu();
			tmpMenu.read(dataIn);
			this.mnuBlock.addElement(tmpMenu);
			}

		this.parseData();
		}


	public void write(DataOutputStream dataOut) throws IOException
		{
		}
	}
