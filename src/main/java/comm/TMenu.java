/*
 * Reads one menu block from the transaction's stream and exposes its parts through getters;
 * serverLoop passes the object to the document after start has run.
 */
package comm;

import comm.msg.MMenu;

import java.io.IOException;
import java.util.Enumeration;

public class TMenu extends Transaction {

    public static final String what_str = 
	"@(#)Appx $Header: /src/cvs/appx/Joe/comm/TMenu.java,v 1.2 2000/05/03 21:44:31 pete Exp $";
     
    public static final byte type = 81;
    public MMenu menu;
     
    public TMenu() {	
    }

    public String getLabel() {
        return menu.menuLabel;
    }

    public String getMenuCommand() {
    	return menu.menuCommand;
    }

    /**
     * Returns null when no menu has been read or the block has no item list; the other getters
     * throw NullPointerException before start.
     */
    public Enumeration getMenuItems() {
    	if (menu != null) {
	    if(menu.mnuBlock != null) {
		return menu.mnuBlock.elements();
	    }
	}
	return null;
    }

    public int getMenuNo() {
	return menu.menuNo;
    }

    public boolean getMenuUse() {
    	return menu.menuUse;
    }

    public char getShortcut() {
	return menu.menuShortcut;
    }

     
    public void start() throws IOException {
	// Reads only once, so a later start on the same object keeps the first menu.
	if (menu == null) {
	    menu = new MMenu();
	    menu.read(in);
	}
    }
}
