package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The base class of all Appx messages.
 */
public abstract class Message {

    public abstract int length();

    public abstract void read(DataInputStream dataIn) throws IOException;

    public abstract void write(DataOutputStream dataOut) throws IOException;

    /**
     * Read a string: int length, then that many ISO-8859-1 bytes. Length 0 gives "".
     */
    public static String readString(DataInputStream dataIn) throws IOException {
	int len = dataIn.readInt();
	// Checked before allocating, so a bad length is an IOException and not a
	// NegativeArraySizeException.
	if (len < 0) {
	    throw new IOException("negative string length " + len);
	}
	// Length 0 makes an empty array, and readFully then reads nothing.
	byte[] buf = new byte[len];
	dataIn.readFully(buf);
	return new String(buf, StandardCharsets.ISO_8859_1);
    }

    /**
     * Write a string as readString reads it; null or empty is length 0.
     */
    public static void writeString(DataOutputStream dataOut, String s) throws IOException {
	if (s == null) {
	    s = "";
	}
	dataOut.writeInt(s.length());
	// writeBytes keeps only the low byte of each char, so the byte count always equals s.length();
	// chars above 255 lose their high byte.
	dataOut.writeBytes(s);
    }
}
