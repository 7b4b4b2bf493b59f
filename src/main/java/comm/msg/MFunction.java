/*
 * One keymap entry of three big-endian ints, read and written in the same order, so length is
 * fixed at 12 bytes. CharView.mapKeys turns each entry into a KeyStroke from keyCode and modifiers
 * and binds it to the option as an action command.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One keymap entry: int keyCode (VK_*), int modifiers (InputEvent masks), int option (OPT_*).
 */
public class MFunction extends Message {

    public int keyCode;
    public int modifiers;
    public int option;

    public MFunction() {
    }

    public int length() {
	return 12;
    }

    public void read(DataInputStream dataIn) throws IOException {
	keyCode = dataIn.readInt();
	modifiers = dataIn.readInt();
	option = dataIn.readInt();
    }

    public void write(DataOutputStream dataOut) throws IOException {
	dataOut.writeInt(keyCode);
	dataOut.writeInt(modifiers);
	dataOut.writeInt(option);
    }
}
