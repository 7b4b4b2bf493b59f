package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Status message: byte code, byte success (1/0).
 */
public class MStatus extends Message {

    public byte code;
    public boolean success;

    public MStatus() {
    }

    public MStatus(byte code, boolean success) {
	this.code = code;
	this.success = success;
    }

    public int length() {
	// Two one-byte fields.
	return 2;
    }

    public void read(DataInputStream dataIn) throws IOException {
	// The code keeps its sign; any nonzero success byte is true.
	code = dataIn.readByte();
	success = dataIn.readByte() != 0;
    }

    /**
     * Read from a raw stream; DataInputStream does not buffer, so no byte past the status is taken.
     */
    public void read(InputStream in) throws IOException {
	read(new DataInputStream(in));
    }

    public void write(DataOutputStream dataOut) throws IOException {
	// success goes out as exactly 1 or 0.
	dataOut.writeByte(code);
	dataOut.writeByte(success ? 1 : 0);
    }
}
