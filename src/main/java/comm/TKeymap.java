/*
 * Reads one MKeymap (four id bytes, a count, then that many entries) into the public map field, a
 * new object on each start.
 */
package comm;

import comm.msg.MKeymap;

import java.io.IOException;

/**
 * Reads one keymap.
 */
public class TKeymap extends Transaction {

    public static final byte type = 19;

    public MKeymap map;

    public TKeymap() {
    }

    public void start() throws IOException {
	map = new MKeymap();
	map.read(in);
    }
}
