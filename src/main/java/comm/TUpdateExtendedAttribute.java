package comm;

import doc.Document;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * High attribute words, H*W ints; -1 means unchanged.
 */
public class TUpdateExtendedAttribute extends Transaction {

    public static final byte type = 27;

    public int[] data;

    public TUpdateExtendedAttribute() {
    }

    public void start() throws IOException {
	byte[] raw = new byte[Document.siz.height * Document.siz.width * 4];
	in.readFully(raw);
	data = new int[raw.length / 4];
	ByteBuffer.wrap(raw).asIntBuffer().get(data);
    }
}
