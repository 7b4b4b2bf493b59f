package comm;

import comm.msg.MRCBlock;

import java.awt.Dimension;
import java.io.IOException;

/**
 * Sends the screen size (height, width) as an RC block.
 */
public class TAttach extends Transaction {

    public static final byte type = 17;

    private Dimension size;

    public TAttach(Dimension size) {
	this.size = size;
    }

    public void start() throws IOException {
	// The size goes out in MRCBlock's own layout, not field by field here.
	new MRCBlock(size).write(out);
    }
}
