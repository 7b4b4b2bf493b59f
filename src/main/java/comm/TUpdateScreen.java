package comm;

import doc.Document;

import java.io.IOException;

/**
 * Screen characters, H*W bytes row by row; 0 means unchanged.
 * Read if no data is set, otherwise written.
 */
public class TUpdateScreen extends Transaction {

    public static final byte type = 21;

    public byte[] data;

    public TUpdateScreen() {
    }

    public TUpdateScreen(byte[] answer) {
	data = answer;
    }

    public void start() throws IOException {
	// The direction depends on whether data is null, so after one read a second start writes back
	// what it read.
	if (data == null) {
	    // One byte per cell, rows times columns, sized from Document.siz.
	    data = new byte[Document.siz.height * Document.siz.width];
	    in.readFully(data);
	} else {
	    out.write(data);
	}
    }
}
