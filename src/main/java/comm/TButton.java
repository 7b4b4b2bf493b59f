/*
 * Reads one MButton from the input into the public button field, replacing the earlier one on each
 * start.
 */
package comm;

import comm.msg.MButton;

import java.io.IOException;

/**
 * Reads the buttons of the screen.
 */
public class TButton extends Transaction {

    public static final byte type = 75;

    public MButton button;

    public TButton() {
    }

    public void start() throws IOException {
	button = new MButton();
	button.read(in);
    }
}
