package comm;

import comm.msg.MFld;

import java.io.IOException;
import java.util.Vector;

/**
 *  This transaction reads field blocks to add, up to a block with no columns
 */
public class TAddField extends Transaction {

    public static final String what_str = 
	"@(#)Appx $Header: /src/cvs/appx/Joe/comm/TAddField.java,v 1.2 1999/08/23 13:50:25 pete Exp $";
     
    public static final byte type = 72;
     
    public Vector fldBlocks;
     
    public TAddField() {
    }
	
    /**
     * Null until start() has run.
     */
    public Vector getList() {
	return fldBlocks;
    }

    public void start() throws IOException {
	MFld fld;

	fldBlocks = new Vector();
	fld = new MFld();
	fld.read(in);
	// A block with zero columns ends the list and is not stored. If the first block has zero
	// columns the list is empty.
	while (fld.getCols() != 0) {
	    fldBlocks.addElement(fld);
	    fld = new MFld();
	    fld.read(in);
	}
    }
}
