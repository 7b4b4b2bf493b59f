/*
 * Reads one length-prefixed ISO-8859-1 string, the URL to open; url() returns null until start has
 * run.
 */
package comm;

import comm.msg.Message;

import java.io.IOException;

/**
 * Reads a URL to open.
 */
public class TLoadUrl extends Transaction {

    public static final byte type = 26;

    private String url;

    public TLoadUrl() {
    }

    public String url() {
	return url;
    }

    public void start() throws IOException {
	url = Message.readString(in);
    }
}
