/*
 * Performs the whole login handshake in a single start. It writes the client version, six
 * length-prefixed strings and a secure flag byte, then blocks reading two flag bytes, the host's
 * version and a message string. The results are left in loginOK, serverOK and remote_version for
 * the caller. A null string is sent as length 0.
 */
package comm;

import comm.msg.Message;

import java.io.IOException;

import view.UserDialog;

/**
 * Sends the login and reads the host's answer.
 */
public class TLogin extends Transaction {

    public boolean loginOK;
    public boolean serverOK;
    public int remote_version;

    private String user, pass, oper, invoke, device, alanguage;
    private boolean secure;
    private int vers;
    private UserDialog userDialog;

    public TLogin(String user, String pass, String oper, String invoke,
		  String device, String alanguage, boolean secure, int vers,
		  UserDialog userDialog) {
	this.user = user;
	this.pass = pass;
	this.oper = oper;
	this.invoke = invoke;
	this.device = device;
	this.alanguage = alanguage;
	this.secure = secure;
	this.vers = vers;
	this.userDialog = userDialog;
    }

    public void start() throws IOException {
	// The dialog is optional; with null, neither the progress text nor the host's message is
	// shown.
	if (userDialog != null) {
	    userDialog.updateStat("Logging in...");
	}
	out.writeInt(vers);
	Message.writeString(out, user);
	Message.writeString(out, pass);
	Message.writeString(out, oper);
	Message.writeString(out, invoke);
	Message.writeString(out, device);
	Message.writeString(out, alanguage);
	out.writeByte(secure ? 1 : 0);

	loginOK = in.readByte() != 0;
	serverOK = in.readByte() != 0;
	remote_version = in.readInt();
	String message = Message.readString(in);
	// An empty message from the host leaves the dialog's "Logging in..." status in place.
	if (userDialog != null && message.length() > 0) {
	    userDialog.updateStat(message);
	}
    }
}
