package comm;

import java.io.IOException;

/**
 * Answers INIT with the protocol version.
 */
public class TInit extends Transaction {

    public static final byte type = 10;

    public TInit() {
    }

    public void start() throws IOException {
	// Only the version int is written; nothing is read back.
	out.writeInt(IOHandler.vers);
    }
}
