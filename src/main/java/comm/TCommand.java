package comm;

import java.io.IOException;

/**
 * The 5-byte command header: int kind, byte command.
 * TCommand() reads one; TCommand(kind, command) writes one.
 */
public class TCommand extends Transaction {

    public int command;
    private int kind;
    private boolean send;

    public TCommand() {
    }

    public TCommand(int kind, byte command) {
	this.kind = kind;
	// Masked to 0-255, so a byte of (byte) 0x80 is held as 128, the same value readUnsignedByte
	// gives.
	this.command = command & 0xFF;
	this.send = true;
    }

    public void start() throws IOException {
	if (send) {
	    out.writeInt(kind);
	    out.writeByte(command);
	} else {
	    kind = in.readInt();
	    command = in.readUnsignedByte();
	}
    }
}
