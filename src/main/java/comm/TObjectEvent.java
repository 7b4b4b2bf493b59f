package comm;

import java.io.IOException;

/**
 * Sent unprompted: writes its own header HDR(3,67), then int handle, int value.
 */
public class TObjectEvent extends Transaction {

    public static final byte type = 67;

    private int handle;
    private int value;

    public TObjectEvent() {
    }

    public void setReturnHandle(int handle) {
	this.handle = handle;
    }

    /** The callers pass the 1-based list selection here. */
    public void setReturnError(int value) {
	this.value = value;
    }

    public void start() throws IOException {
	// Not a reply, so the header is written here: kind 3, then this class's type byte 67.
	out.writeInt(3);
	out.writeByte(type);
	out.writeInt(handle);
	out.writeInt(value);
    }
}
