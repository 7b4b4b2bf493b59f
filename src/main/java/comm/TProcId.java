/*
 * Reads the host's process id as a length-prefixed string, kept as text; pid() returns null until
 * start has run.
 */
package comm;

import comm.msg.Message;

import java.io.IOException;

/**
 * Reads the host's process id.
 */
public class TProcId extends Transaction {

    public static final byte type = 69;

    private String pid;

    public TProcId() {
    }

    public String pid() {
	return pid;
    }

    public void start() throws IOException {
	pid = Message.readString(in);
    }
}
