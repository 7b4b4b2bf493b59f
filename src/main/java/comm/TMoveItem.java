/*
 * Sends a move of an item and reads nothing back. It writes four big-endian ints: the id, then x,
 * y and z.
 */
package comm;

import java.io.IOException;

/**
 * Writes int id, x, y, z.
 */
public class TMoveItem extends Transaction {

    public static final byte type = 76;

    private int id, x, y, z;

    public TMoveItem(int id, int x, int y, int z) {
	this.id = id;
	this.x = x;
	this.y = y;
	this.z = z;
    }

    public void start() throws IOException {
	out.writeInt(id);
	out.writeInt(x);
	out.writeInt(y);
	out.writeInt(z);
    }
}
