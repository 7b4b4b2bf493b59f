/*
 * Reads one int per screen cell. The byte count is height * width * 4, taken from Document.siz
 * when start runs, and the bytes are decoded big-endian through an IntBuffer into data, row by
 * row.
 */
package comm;

import doc.Document;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Low attribute words, H*W ints; -1 means unchanged.
 */
public class TUpdateAttribute extends Transaction {

    public static final byte type = 22;

    public int[] data;

    public TUpdateAttribute() {
    }

    public void start() throws IOException {
	byte[] raw = new byte[Document.siz.height * Document.siz.width * 4];
	in.readFully(raw);
	data = new int[raw.length / 4];
	ByteBuffer.wrap(raw).asIntBuffer().get(data);
    }
}
