/*
 * A counted list of MTokenItem values. read takes an int count, rejects a negative one, and reads
 * that many items into a new Vector; write sends the vector's size, then each item.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Token block: int count, then count MTokenItem.
 */
public class MToken extends Message {

    private int tokenCount;
    private Vector<MTokenItem> tokenBlock = new Vector<>();

    public MToken() {
    }

    public Vector<MTokenItem> getTokenBlock() {
	return tokenBlock;
    }

    /**
     * Holds the count from the last read; it is 0 before any read and is not updated by write.
     */
    public int getTokenCount() {
	return tokenCount;
    }

    /**
     * 4 bytes for the count plus each item's own length; items "AB" and "" give 4 + 6 + 4 = 14.
     */
    public int length() {
	int len = 4;
	for (int i = 0; i < tokenBlock.size(); i++) {
	    len += tokenBlock.elementAt(i).length();
	}
	return len;
    }

    public void read(DataInputStream dataIn) throws IOException {
	tokenCount = dataIn.readInt();
	if (tokenCount < 0) {
	    throw new IOException("negative token count " + tokenCount);
	}
	tokenBlock = new Vector<>(tokenCount);
	for (int i = 0; i < tokenCount; i++) {
	    MTokenItem item = new MTokenItem();
	    item.read(dataIn);
	    tokenBlock.addElement(item);
	}
    }

    public void write(DataOutputStream dataOut) throws IOException {
	dataOut.writeInt(tokenBlock.size());
	for (int i = 0; i < tokenBlock.size(); i++) {
	    tokenBlock.elementAt(i).write(dataOut);
	}
    }
}
