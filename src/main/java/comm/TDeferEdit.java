/*
 * Sends a deferred edit and reads nothing back. It writes the cell as an MRCBlock built from row
 * and column, then len, mode and action as ints, in that order.
 */
package comm;

import comm.msg.MRCBlock;

import java.io.IOException;

/**
 * Writes RC(row, col), then int len, int mode, int action.
 */
public class TDeferEdit extends Transaction {

    public static final byte type = 78;

    private int row, col, len, mode, action;

    public TDeferEdit(int row, int col, int len, int mode, int action) {
	this.row = row;
	this.col = col;
	this.len = len;
	this.mode = mode;
	this.action = action;
    }

    public void start() throws IOException {
	new MRCBlock(row, col).write(out);
	out.writeInt(len);
	out.writeInt(mode);
	out.writeInt(action);
    }
}
