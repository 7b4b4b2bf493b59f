/*
 * Holds one named keymap. read fills the four id bytes, builds id from them, then reads a count
 * and that many MFunction entries into a new Vector; write sends the same layout back. length is 8
 * header bytes plus 12 per entry, so 3 entries give 44.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Keymap: byte id[4], int n, then n MFunction.
 */
public class MKeymap extends Message {

    /** The 4-byte name as new String(bytes), the same way as new String(MDisplay.keymap). */
    public String id;
    public Vector<MFunction> functions = new Vector<>();

    /**
     * write sends these bytes rather than id, so changing id alone does not change what is
     * written.
     */
    private byte[] idBytes = new byte[4];

    public MKeymap() {
    }

    public int length() {
	return 8 + 12 * functions.size();
    }

    public void read(DataInputStream dataIn) throws IOException {
	dataIn.readFully(idBytes);
	// new String uses the platform default charset, the same way CharView.mapKeys builds its
	// lookup key from the display's keymap bytes, so the two strings match.
	id = new String(idBytes);
	int n = dataIn.readInt();
	if (n < 0) {
	    throw new IOException("negative keymap size " + n);
	}
	functions = new Vector<>(n);
	for (int i = 0; i < n; i++) {
	    MFunction f = new MFunction();
	    f.read(dataIn);
	    functions.addElement(f);
	}
    }

    public void write(DataOutputStream dataOut) throws IOException {
	dataOut.write(idBytes);
	dataOut.writeInt(functions.size());
	for (int i = 0; i < functions.size(); i++) {
	    functions.elementAt(i).write(dataOut);
	}
    }
}
