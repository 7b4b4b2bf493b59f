/*
 * Receives the host's application list: an int count, then that many length-prefixed strings,
 * gathered into a new Vector. A count of zero or less gives an empty list, and getList returns
 * null until start has run.
 */
package comm;

import comm.msg.Message;

import java.io.IOException;
import java.util.Vector;

/**
 * Reads the application list: int n, then n strings.
 */
public class TAppList extends Transaction {

    public static final byte type = 28;

    private Vector<String> list;

    public TAppList() {
    }

    public Vector<String> getList() {
	return list;
    }

    public void start() throws IOException {
	int n = in.readInt();
	list = new Vector<>();
	for (int i = 0; i < n; i++) {
	    list.addElement(Message.readString(in));
	}
    }
}
