/*
 * Sends one item to add and reads nothing back. It writes two length-prefixed strings, id and
 * data, then z and the item type as big-endian ints.
 */
package comm;

import comm.msg.Message;

import java.io.IOException;

/**
 * Writes str id, str data, int z, int type.
 */
public class TAddItem extends Transaction {

    public static final byte type = 70;

    private String id;
    private String data;
    private int z;
    private int itemType;

    public TAddItem(String id, String data, int z, int type) {
	this.id = id;
	this.data = data;
	this.z = z;
	// The constructor parameter named type hides the static message code type, so the item's own
	// type is kept in itemType.
	this.itemType = type;
    }

    public void start() throws IOException {
	Message.writeString(out, id);
	Message.writeString(out, data);
	out.writeInt(z);
	out.writeInt(itemType);
    }
}
