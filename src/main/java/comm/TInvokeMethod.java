/*
 * Carries one remote method call through two start calls on the same object. The first reads the
 * handle, the method name and the tagged arguments through TCreateObject.readArgs. The caller then
 * finds the method from getMethodName, getClass and getArgument, invokes it, and sets the error
 * and return value. The second start writes the reply. The argument getters are valid only after
 * the first start.
 */
package comm;

import comm.msg.Message;

import java.io.IOException;

/**
 * Reads int handle, str method, int argc and argc typed arguments; the second start
 * writes the reply int error, then a typed value ('V' for none).
 */
public class TInvokeMethod extends Transaction {

    public static final byte type = 65;

    private int handle;
    private String methodName;
    private Object[] args;
    private int error;
    private Object returnArg;
    private boolean received;

    public TInvokeMethod() {
    }

    public int getArgCount() {
	return args.length;
    }

    public Class<?> getClass(int i) {
	// Integer gives int.class, Boolean boolean.class and anything else String.class, one for each
	// tag readArgs accepts.
	return TCreateObject.argClass(args[i]);
    }

    public Object getArgument(int i) {
	return args[i];
    }

    public String getMethodName() {
	return methodName;
    }

    public int getHandle() {
	return handle;
    }

    public void setReturnError(int error) {
	this.error = error;
    }

    public void setReturnArg(Object arg) {
	returnArg = arg;
    }

    public void start() throws IOException {
	if (!received) {
	    handle = in.readInt();
	    methodName = Message.readString(in);
	    args = TCreateObject.readArgs(in);
	    received = true;
	} else {
	    out.writeInt(error);
	    // The reply value carries a one-byte tag. null gives 'V' alone, an Integer gives 'I' and
	    // an int, a Boolean gives 'Z' and a byte 1 or 0, and any other object gives 'S' with its
	    // toString.
	    if (returnArg == null) {
		out.writeByte('V');
	    } else if (returnArg instanceof Integer) {
		out.writeByte('I');
		out.writeInt(((Integer) returnArg).intValue());
	    } else if (returnArg instanceof Boolean) {
		out.writeByte('Z');
		out.writeByte(((Boolean) returnArg).booleanValue() ? 1 : 0);
	    } else {
		out.writeByte('S');
		Message.writeString(out, returnArg.toString());
	    }
	}
    }
}
