package comm;

/**
 * High attribute words, H*W ints; -1 means unchanged. Read as TUpdateAttribute reads the low ones.
 */
public class TUpdateExtendedAttribute extends TUpdateAttribute {

    /**
     * Only the type differs; start is inherited, so the size rule is the same.
     */
    public static final byte type = 27;

    public TUpdateExtendedAttribute() {
    }
}
