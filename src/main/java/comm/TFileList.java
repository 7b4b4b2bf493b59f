/*
 * The constructor decides the direction of the transfer. With a path it writes that one string and
 * getList stays null. The empty form reads an int count and that many strings into a new Vector,
 * which is empty for a count of zero or less.
 */
package comm;

import comm.msg.Message;

import java.io.IOException;
import java.util.Vector;

/**
 * TFileList(path) writes the request; TFileList() reads the list: int n, then n strings.
 */
public class TFileList extends Transaction {

    public static final byte type = 29;

    private String path;
    private boolean request;
    private Vector<String> list;

    public TFileList() {
    }

    public TFileList(String path) {
	this.path = path;
	this.request = true;
    }

    public Vector<String> getList() {
	return list;
    }

    public void start() throws IOException {
	if (request) {
	    Message.writeString(out, path);
	} else {
	    int n = in.readInt();
	    list = new Vector<>();
	    for (int i = 0; i < n; i++) {
		list.addElement(Message.readString(in));
	    }
	}
    }
}
