package comm;

import java.io.IOException;

/**
 * Keep-alive: no body and no reply.
 */
public class TPing extends Transaction {

    public static final byte type = 25;

    public TPing() {
    }

    /**
     * The header alone is the whole message; nothing is read or written.
     */
    public void start() throws IOException {
    }
}
