/*
 * The constructor decides the direction of the transfer. The three-argument form writes assignID,
 * kind and flags as ints, and getToken stays null. The empty form reads an MToken reply, which
 * rejects a negative count, and getToken returns it.
 */
package comm;

import comm.msg.MToken;

import java.io.IOException;

/**
 * TToken(assignID, kind, flags) writes the request; TToken() reads the MToken reply.
 */
public class TToken extends Transaction {

    public static final byte type = 79;

    private int assignID;
    private int kind;
    private int flags;
    private boolean request;
    private MToken token;

    public TToken() {
    }

    public TToken(int assignID, int kind, int flags) {
	this.assignID = assignID;
	this.kind = kind;
	this.flags = flags;
	this.request = true;
    }

    public MToken getToken() {
	return token;
    }

    public void start() throws IOException {
	if (request) {
	    out.writeInt(assignID);
	    out.writeInt(kind);
	    out.writeInt(flags);
	} else {
	    token = new MToken();
	    token.read(in);
	}
    }
}
