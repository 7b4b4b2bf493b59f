/*
 * One token value as a length-prefixed string. val starts empty, so length is 4 before any read.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One token value: str val.
 */
public class MTokenItem extends Message {

    private String val = "";

    public MTokenItem() {
    }

    public String getVal() {
	return val;
    }

    /**
     * The 4-byte prefix plus one byte per char, as writeString writes the low byte of each char;
     * "ABC" gives 7.
     */
    public int length() {
	return 4 + val.length();
    }

    public void read(DataInputStream dataIn) throws IOException {
	val = readString(dataIn);
    }

    public void write(DataOutputStream dataOut) throws IOException {
	writeString(dataOut, val);
    }
}
