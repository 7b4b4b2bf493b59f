/*
 * Sends a resize of an item and reads nothing back. It writes six ints: the id, the upper-left
 * corner, the lower-right corner, then z. CharView passes the lower-right corner inclusive, as col
 * + width - 1.
 */
package comm;

import java.io.IOException;

/**
 * Writes int id, ulx, uly, lrx, lry, z.
 */
public class TResizeItem extends Transaction {

    public static final byte type = 77;

    private int id, ulx, uly, lrx, lry, z;

    public TResizeItem(int id, int ulx, int uly, int lrx, int lry, int z) {
	this.id = id;
	this.ulx = ulx;
	this.uly = uly;
	this.lrx = lrx;
	this.lry = lry;
	this.z = z;
    }

    public void start() throws IOException {
	out.writeInt(id);
	out.writeInt(ulx);
	out.writeInt(uly);
	out.writeInt(lrx);
	out.writeInt(lry);
	out.writeInt(z);
    }
}
