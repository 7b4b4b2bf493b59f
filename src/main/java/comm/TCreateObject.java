package comm;

import comm.msg.Message;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads str className, int argc and argc typed arguments ('I' int, 'Z' byte 0/1,
 * 'S' str); the second start writes the reply int handle, int error.
 */
public class TCreateObject extends Transaction {

    public static final byte type = 64;

    private String className;
    private Object[] args;
    private int handle;
    private int error;
    private boolean received;

    public TCreateObject() {
    }

    /**
     * Valid only after the first start has read the request.
     */
    public int getArgCount() {
	return args.length;
    }

    public Class<?> getClass(int i) {
	return argClass(args[i]);
    }

    public Object getArgument(int i) {
	return args[i];
    }

    public String getClassName() {
	return className;
    }

    public void setReturnHandle(int handle) {
	this.handle = handle;
    }

    public void setReturnError(int error) {
	this.error = error;
    }

    /**
     * The first start reads the request; every later start writes the reply that setReturnHandle
     * and setReturnError set.
     */
    public void start() throws IOException {
	if (!received) {
	    className = Message.readString(in);
	    args = readArgs(in);
	    received = true;
	} else {
	    out.writeInt(handle);
	    out.writeInt(error);
	}
    }

    /**
     * Read int argc, then argc typed arguments as Integer, Boolean or String.
     */
    static Object[] readArgs(DataInputStream in) throws IOException {
	int argc = in.readInt();
	// Checked before the array is made, so a bad count is a protocol IOException and not a
	// NegativeArraySizeException.
	if (argc < 0) {
	    throw new IOException("negative argument count " + argc);
	}
	Object[] args = new Object[argc];
	for (int i = 0; i < argc; i++) {
	    int tag = in.readUnsignedByte();
	    switch (tag) {
	    case 'I':
		args[i] = Integer.valueOf(in.readInt());
		break;
	    case 'Z':
		// Any nonzero byte counts as true.
		args[i] = Boolean.valueOf(in.readByte() != 0);
		break;
	    case 'S':
		args[i] = Message.readString(in);
		break;
	    default:
		throw new IOException("unknown argument tag " + tag);
	    }
	}
	return args;
    }

    /**
     * The parameter class for the reflective lookup.
     */
    static Class<?> argClass(Object arg) {
	// Boxed values map to primitive parameter types, so a lookup finds m(int) and not m(Integer);
	// any other value is taken as String.
	if (arg instanceof Integer) {
	    return int.class;
	}
	if (arg instanceof Boolean) {
	    return boolean.class;
	}
	return String.class;
    }
}
