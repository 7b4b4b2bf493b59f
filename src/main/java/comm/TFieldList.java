/*
 * The constructor decides the direction of the transfer. The two-argument form writes the
 * application and field name strings and reads nothing, so getList stays null. The empty form
 * reads an int count and that many strings into a new Vector, which is empty when the count is
 * zero or negative.
 */
package comm;

import comm.msg.Message;

import java.io.IOException;
import java.util.Vector;

/**
 * TFieldList(appName, fieldName) writes the request; TFieldList() reads the list:
 * int n, then n strings.
 */
public class TFieldList extends Transaction {

    public static final byte type = 49;

    private String appName;
    private String fieldName;
    private boolean request;
    private Vector<String> list;

    public TFieldList() {
    }

    public TFieldList(String appName, String fieldName) {
	this.appName = appName;
	this.fieldName = fieldName;
	this.request = true;
    }

    public Vector<String> getList() {
	return list;
    }

    public void start() throws IOException {
	if (request) {
	    Message.writeString(out, appName);
	    Message.writeString(out, fieldName);
	} else {
	    int n = in.readInt();
	    list = new Vector<>();
	    for (int i = 0; i < n; i++) {
		list.addElement(Message.readString(in));
	    }
	}
    }
}
