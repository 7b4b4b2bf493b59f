/*
 * One object carries both halves of the exchange. The first start reads the host's mask; the
 * caller then calls setCliMask; every later start writes cliMask. getSrvMask is 0 before the first
 * start.
 */
package comm;

import java.io.IOException;

/**
 * Reads the host's feature mask, then (second start) writes the client's.
 */
public class TFeatureExch extends Transaction {

    public static final byte type = 68;

    private int srvMask;
    private int cliMask;
    private boolean received;

    public TFeatureExch() {
    }

    public int getSrvMask() {
	return srvMask;
    }

    public void setCliMask(int mask) {
	cliMask = mask;
    }

    public void start() throws IOException {
	if (!received) {
	    srvMask = in.readInt();
	    received = true;
	} else {
	    out.writeInt(cliMask);
	}
    }
}
