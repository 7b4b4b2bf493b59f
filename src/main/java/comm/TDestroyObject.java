package comm;

import java.io.IOException;

/**
 * Reads the handle of the object to destroy.
 */
public class TDestroyObject extends Transaction {

    public static final byte type = 66;

    private int handle;

    public TDestroyObject() {
    }

    public int getHandle() {
	return handle;
    }

    public void start() throws IOException {
	// Only the handle is read; nothing is written back.
	handle = in.readInt();
    }
}
