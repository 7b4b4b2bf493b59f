/*
 * Keeps a character-screen image of a session: one byte per cell in screen, one bit-flag long per
 * cell in attributes, plus the display, button, box and menu state that goes with it. The update
 * method reads the footer rows of that image for session details and the status message, sets the
 * autoskip mode bit, rebuilds the box and button lists, and then asks the registered CharView to
 * redraw. Requests the view makes go out through the registered IOHandler. User extension objects
 * are built and called by reflection and addressed by 1-based handles. registerIOHandler and
 * registerCharView must be called before any method that uses io or view, and display must be set
 * before update or the cursor methods run.
 */
package doc;

import comm.IOHandler;
import comm.TCreateObject;
import comm.TDestroyObject;
import comm.TInvokeMethod;
import comm.TMenu;
import comm.TUpdateLangId;
import comm.msg.MBox;
import comm.msg.MBtn;
import comm.msg.MButton;
import comm.msg.MDisplay;
import comm.msg.MRCBlock;
import comm.msg.MToken;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import view.CharView;
import view.Display;

public class Document {
	final public static String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/doc/Document.java,v 1.40 2000/05/05 15:51:57 pete Exp $";

	// OPTKEYS
	final public static int OPT_BASE = 256;    // $100
	/**
	 * Option codes fall into ranges: values from OPT_BASE (256) upward, pan options from
	 * OPT_PAN_BASE, system options from OPT_SYS_BASE and GUI options from OPT_GUI_BASE; each
	 * trailing comment gives the value in hex.
	 */
	final public static int OPT_SCAN = 257;    // $101
	final public static int OPT_SLCT_KEY = 259;    // $103
	final public static int OPT_PREV_IMG = 260;    // $104
	final public static int OPT_NXT_REC = 261;    // $105
	final public static int OPT_REDSPL = 262;    // $106
	final public static int OPT_SPLIT = 263;    // $107
	final public static int OPT_END_PARAG = 264;    // $108
	final public static int OPT_ADD_MODE = 265;    // $109
	final public static int OPT_DEL_MODE = 266;    // $10a
	final public static int OPT_INQ_MODE = 267;    // $10b
	final public static int OPT_CHG_MODE = 268;    // $10c
	final public static int OPT_SET_ATR = 271;    // $10f
	final public static int OPT_DIR_PROC_1 = 272;    // $110
	final public static int OPT_DIR_PROC_2 = 273;    // $111
	final public static int OPT_END = 274;    // $112
	final public static int OPT_HELP_ITM = 276;    // $114
	final public static int OPT_PRT_SCR = 277;    // $115
	final public static int OPT_CAN = 278;    // $116
	final public static int OPT_SHOW_MSG = 279;    // $117
	final public static int OPT_HELP_OPT = 280;    // $118
	final public static int OPT_ENTER = 304;    // $130
	final public static int OPT_ACK_DEL = 305;    // $131
	final public static int OPT_SCROLL_FIRST = 320;    // $140
	final public static int OPT_SCROLL_LAST = 321;    // $141
	final public static int OPT_SCROLL_PREV = 322;    // $142
	final public static int OPT_SCROLL_NXT = 323;    // $143
	final public static int OPT_SCROLL_UP = 324;    // $144
	final public static int OPT_SCROLL_DOWN = 325;    // $145
	final public static int OPT_JOIN = 329;    // $149

	/**
	 * OPT_PAN_BASE and OPT_PAN_TOP share the value 10000, so the pan range starts with
	 * OPT_PAN_TOP.
	 */
	final public static int OPT_PAN_BASE = 10000;
	final public static int OPT_PAN_TOP = 10000;
	final public static int OPT_PAN_BOT = 10001;
	final public static int OPT_PAN_L_MARGIN = 10002;
	final public static int OPT_PAN_R_MARGIN = 10003;
	final public static int OPT_PAN_UP_1 = 10004;
	final public static int OPT_PAN_UP_SCR = 10005;
	final public static int OPT_PAN_DOWN_1 = 10006;
	final public static int OPT_PAN_DOWN_SCR = 10007;
	final public static int OPT_PAN_L_1 = 10008;
	final public static int OPT_PAN_L_SCR = 10009;
	final public static int OPT_PAN_R_1 = 10010;
	final public static int OPT_PAN_R_SCR = 10011;

	/**
	 * OPT_FIND_PATTERN has the same value as OPT_PAN_MAX, so a check against the range
	 * OPT_PAN_BASE..OPT_PAN_MAX also matches it.
	 */
	final public static int OPT_FIND_PATTERN = 10012;

	final public static int OPT_PAN_MAX = 10012;

	/**
	 * OPT_SYS_BASE equals OPT_TAB, the first system option; the values from 20021 to 20024 are not
	 * used.
	 */
	final public static int OPT_SYS_BASE = 20000;
	final public static int OPT_TAB = 20000;
	final public static int OPT_BACK_TAB = 20001;
	final public static int OPT_UP = 20002;
	final public static int OPT_DOWN = 20003;
	final public static int OPT_L = 20004;
	final public static int OPT_R = 20005;
	final public static int OPT_INSERT = 20006;
	final public static int OPT_DEL_PREV_C = 20007;
	final public static int OPT_DEL_BEG_ITM = 20008;
	final public static int OPT_DEL_END_ITM = 20009;
	final public static int OPT_MOVE_BEG_ITM = 20010;
	final public static int OPT_MOVE_END_ITM = 20011;
	final public static int OPT_REDRAW_LINE = 20012;
	final public static int OPT_REDRAW_SCR = 20013;
	final public static int OPT_DEL_CUR_C = 20014;
	final public static int OPT_CUT = 20015;
	final public static int OPT_PASTE = 20016;
	final public static int OPT_GO_ADD = 20017;
	final public static int OPT_GO_INQ = 20018;
	final public static int OPT_GO_CHG = 20019;
	final public static int OPT_MACRO = 20020;
	final public static int OPT_HOME = 20025;
	final public static int OPT_NXT_LINE = 20026;


	// GUI options
	final public static int OPT_GUI_BASE = 30000;
	/**
	 * OPT_DATE_CHOOSER equals OPT_GUI_BASE and is the only GUI option.
	 */
	final public static int OPT_DATE_CHOOSER = 30000;
	
	
	/**
	 * 65535 is the largest unsigned 16-bit value, the top of the range an option code can take.
	 */
	final public static int OPT_NULL = 65535;    // $ffff

	//
	//Character defintions
	//
	final public static long CHR_NONE = 0x0;
	//
	//Editable, TABable, Pseudo, Invisable definitions
	//
	final public static long CHR_ED = 0x1;
	/**
	 * Each _BASE mask is the matching flag plus the next bit up (for example 0x3 = 0x1 | 0x2); a
	 * test with a _BASE mask needs both bits set.
	 */
	final public static long CHR_ED_BASE = 0x3;
	final public static long CHR_TAB = 0x4;
	final public static long CHR_TAB_BASE = 0xc;
	final public static long CHR_INVIS = 0x10;
	final public static long CHR_INVIS_BASE = 0x30;
	final public static long CHR_BRIGHT = 0x40;
	/**
	 * CHR_BOLD and CHR_BRIGHT share the bit 0x40, so these two flags cannot be told apart.
	 */
	final public static long CHR_BOLD = 0x40;
	final public static long CHR_REVERSE = 0x80;
	final public static long CHR_ULINE = 0x100;
	final public static long CHR_BLINK = 0x200;
	final public static long CHR_UCS = 0x400;
	final public static long CHR_NUM = 0x800;
	final public static long CHR_PSEUDO = 0x1000;
	final public static long CHR_PSEUDO_BASE = 0x3000;
	final public static long CHR_XPND = 0x4000;
	final public static long CHR_PRT_PSEUDO = 0x8000;
	final public static long CHR_SCROLL = 0x10000;
	final public static long CHR_SCROLL_REG = 0x20000;
	final public static long CHR_SCROLL_ACT = 0x40000;
	final public static long CHR_SCANNABLE = 0x80000;
	// when set, the character represents a graphical picture
	final public static long CHR_PICTURE = 0x100000;
	final public static long CHR_BORD_LINEDRAW = 0x200000;
	final public static long CHR_BORD_BOX = 0x8000000;
	final public static long CHR_BORD_OLINE = 0x10000000;
	final public static long CHR_BORD_ULINE = 0x20000000;
	final public static long CHR_BORD_OBS = 0x40000000;
	final public static long CHR_BORD_AROUND = 0x80000000L;
	/**
	 * The foreground and background colours are four-bit fields, not single flags: CHR_COLOR_FG
	 * covers bits 36 to 39 and CHR_COLOR_BG bits 32 to 35.
	 */
	final public static long CHR_COLOR_FG = 0xf000000000L;
	final public static long CHR_COLOR_BG = 0xf00000000L;
	/**
	 * CHR_NULL_OK is one bit; CHR_NULL_OK_NO and CHR_NULL_OK_YES are the two values that bit can
	 * take.
	 */
	final public static long CHR_NULL_OK = 0x800000000000000L;
	final public static long CHR_NULL_OK_NO = 0x0L;
	final public static long CHR_NULL_OK_YES = 0x800000000000000L;
	// Element Definitions
	final public static long CHR_ELEM_DEFINED = 0xf000000000000000L;
	/**
	 * The element types are values of the four-bit field CHR_ELEM_DEFINED (the top nibble), not
	 * separate flags; compare (attr & CHR_ELEM_DEFINED) with one of these to find the type.
	 */
	final public static long CHR_ELEM_NONE = 0x0L;
	final public static long CHR_ELEM_ALP_CONT = 0x1000000000000000L;
	final public static long CHR_ELEM_ALP_NCON = 0x2000000000000000L;
	final public static long CHR_ELEM_ALP_JDAT = 0x3000000000000000L;
	final public static long CHR_ELEM_ALP_GDAT = 0x4000000000000000L;
	final public static long CHR_ELEM_BIN = 0x5000000000000000L;
	final public static long CHR_ELEM_BIN_JDAT = 0x6000000000000000L;
	final public static long CHR_ELEM_BIN_GDAT = 0x7000000000000000L;
	final public static long CHR_ELEM_PD_FIXED = 0x8000000000000000L;
	final public static long CHR_ELEM_PD_JDATE = 0x9000000000000000L;
	final public static long CHR_ELEM_PD_GDATE = 0xa000000000000000L;
	final public static long CHR_ELEM_LOG = 0xb000000000000000L;
	final public static long CHR_ELEM_PD_VAR = 0xc000000000000000L;
	final public static long CHR_ELEM_ALP_SUBS = 0xd000000000000000L;
	final public static long CHR_ELEM_ALP_COMP = 0xe000000000000000L;
	/**
	 * CHR_ELEM_UNV_DATE is the same value as the whole CHR_ELEM_DEFINED mask.
	 */
	final public static long CHR_ELEM_UNV_DATE = 0xf000000000000000L;

	// defines for "easier" use
	final public static long TABABLE = CHR_TAB_BASE;
	/**
	 * These aliases are the two-bit _BASE masks, so code that tests them, such as the autoskip
	 * check in update, needs both bits set.
	 */
	final public static long EDITABLE = CHR_ED_BASE;
	final public static long PSEUDO = CHR_PSEUDO_BASE;
	final public static long INVISABLE = CHR_INVIS_BASE;
	
	/**
	 * Each of these values includes 2097152, which is 0x200000, the CHR_BORD_LINEDRAW bit; other
	 * attribute bits are ORed on top of it.
	 */
	final public static long CHR_LINE_LOWERED = 2097152L;
	final public static long CHR_LINE_RAISED = 2097216L;
	final public static long CHR_LINE_TYPE_LINE = 2097152L;
	final public static long CHR_LINE_TYPE_ETCH = 2097280L;
	final public static long CHR_LINE_TYPE_BEVEL = 2113536L;
	final public static long CHR_LINE_TYPE_SOFTBEVEL = 2113664L;

	// border styles
	final public static int BORDER_STYLE_NONE = 5;
	/**
	 * Border styles go up in steps of 10 from 10 to 80, with NONE as 5; BORDER_STYLE_MAX is the
	 * highest one and can be used as a range limit.
	 */
	final public static int BORDER_STYLE_SIMPLE_LINE = 10;
	final public static int BORDER_STYLE_SIMPLE_LINE_WIDER = 20;
	final public static int BORDER_STYLE_ETCHED_SUNKEN = 30;
	final public static int BORDER_STYLE_ETCHED_RAISED = 40;
	final public static int BORDER_STYLE_BEVEL_SUNKEN = 50;
	final public static int BORDER_STYLE_BEVEL_RAISED = 60;
	final public static int BORDER_STYLE_SOFT_BEVEL_SUNKEN = 70;
	final public static int BORDER_STYLE_SOFT_BEVEL_RAISED = 80;
		
	final public static int BORDER_STYLE_MAX = BORDER_STYLE_SOFT_BEVEL_RAISED;
	
	// Session / Procedure information
	public TUpdateLangId langId;
	/**
	 * The session strings are cut out of the footer rows by update at the column offsets that
	 * calcFooterPointer finds.
	 */
	public String userId;
	public String dataBase;
	public String applId;
	public String currMode;
	public String statusMessage;

	// display image and information
	public byte[][] screen;
	/**
	 * Every grid has siz.height rows and siz.width columns and is indexed [row][col]; localInit
	 * fills only screen, with spaces.
	 */
	public byte[][] cache;
	public byte[][] Schanges;
	public byte[][] boxmap;
	public long[][] attributes;
	/**
	 * siz is static, so the size set by the last Document constructed is the one every instance
	 * sees.
	 */
	public static Dimension siz;
	public MDisplay display;
	public MButton button;
	public boolean finish = false;
	/**
	 * keymap, locked, finish and keyboard handling are not read or written by any method shown
	 * here.
	 */
	public Hashtable keymap;
	public boolean locked = false;

	// user defined objects list
	public Vector userObjects;

	// sync objects
	public static final Object syncLock = "syncLock";

	/**
	 * io and view are null until registerIOHandler and registerCharView are called; only
	 * isConnected checks io for null.
	 */
	private IOHandler io;
	private CharView view;
	private Thread serverLoop;
	private String procId;

	
	
	/**
	 * fields is stored as given by addField and returned by getFields without a copy.
	 */
	private Vector fields;
	
	
	// footer pointers
	private int userIdP;
	/**
	 * These are column offsets into the row at siz.height - 3; zero means calcFooterPointer has
	 * not found them yet.
	 */
	private int dataBaseP;
	private int applIdP;
	private int currModeP;
	/**
	 * objectWithFocus is set by setUserObjectHasFocus and cleared after an event is fired or focus
	 * is dropped.
	 */
	private AppxExtension	objectWithFocus;
	/**
	 * boxList and btnList are rebuilt by filterBoxes on every update; getBoxes and getButtons need
	 * update to have run at least once first.
	 */
	private Vector boxList;
	private Vector btnList;
	/**
	 * menuList holds the menus for the current screen; menuListSave holds the previous list,
	 * handed over by resetMenus, so that addMenu can reuse saved entries.
	 */
	private Vector menuList = new Vector();
	private Vector menuListSave = new Vector();
	private TokenCache tokenCache;
	/**
	 * Feature bits in this mask are reported as present by checkForFeature without asking io.
	 */
	private int forceFeatureMask;
	
	/**
	 * Construct a document with the default 80x24 screen size
	 */
	public Document() {
		// This constructor uses 24 rows as given, while the sized constructor adds three footer
		// rows; it also leaves langId null.
		localInit(80, 24);
	}

	/**
	 * Builds a document with specified screen size (as floor)
	 *
	 * @param width 	the width in character columns
	 * @param height 	the height in character rows
	 */
	public Document(int width, int height) {

		// Width is raised to at least 80, so getLine(row, 0, 79) is always in range; height is not
		// clamped.
		if (width < 80) {
			width = 80;
		}
		// Three extra rows are added for the footer, which update reads at siz.height - 3, - 2 and
		// - 1; for example, 24 requested rows give a 27-row grid.
		localInit(width, height + 3);
		// This is the default language setting until updateLangId replaces it.
		langId = new TUpdateLangId("   ", 'Y', 'y', 'N', 'n');

	}

	/**
	 * Saves the field specifications for later use in object querying
	 * the screen
	 */
	public void addField(Vector fields) {
		// Replaces any earlier field list instead of adding to it.
		this.fields = fields;
	}
	
	public void addForceFeature(int feature) {
		// Sets the given bits in the mask and leaves the bits already set.
		forceFeatureMask |= feature;
	}

	public void addImageItem(String id, String data, int z, int type) {
		// Passes the call straight to io.
		io.addImageItem(id, data, z, type);
	}

	public void addMenu(TMenu menu) {
		// A menu flagged for reuse is not stored itself; instead, the saved menu from the previous
		// list with the same menu number is added. Only the first match is added, and if there is
		// no match nothing is added.
		if (menu.getMenuUse()) {
			// The loop ends either by returning when the saved list runs out or by setting e to
			// null after a match.
			Enumeration e = menuListSave.elements();
			while (e != null) {
				if (!e.hasMoreElements()) {
					return;
				}
				TMenu lmenu = (TMenu) e.nextElement();
				// Menus are matched only by menu number; nothing else in the two menus is
				// compared.
				if (lmenu.getMenuNo() == menu.getMenuNo()) {
					menuList.addElement(lmenu);
					e = null;
				}
			}
		} else {
			// A menu not flagged for reuse is added as it is, even if an entry with the same
			// number is already in the list.
			menuList.addElement(menu);
		}
	}

	/**
	 * Handles are 1-based slot numbers: the first null slot is reused, otherwise the object is
	 * appended. For example, with [A, null, C] a new object goes into index 1 and gets handle 2;
	 * with an empty list it is appended and gets handle 1.
	 */
	private int cacheUserObject(Object object) {
		int handle = -1;
		// look for an empty slot
		for (int index = 0; index < userObjects.size(); index++) {
			// Null slots are left by uncacheUserObject, so freed handles are given out again.
			if (userObjects.elementAt(index) == null) {
				// nail handle below
				handle = index + 1;
				// place object in slot
				userObjects.setElementAt(object, index);
				break;
			}
		}

		if (handle == -1) {
			// no empty slots found so add to end
			userObjects.addElement(object);

			// now get the handle
			handle = userObjects.size();
		}

		// Never returns -1, because the append branch always sets a handle.
		return handle;
	}

	/**
	 * Takes the first three ':' characters on the footer row at siz.height - 3 as the labels for
	 * database, application and user, in that order, and puts each value two columns to the right
	 * of its colon. For example, a colon at column 10 gives dataBaseP 12. Pointers already set are
	 * not changed. currModeP is always set to siz.width - 9, which is 71 for 80 columns, and this
	 * marks that the pointers have been computed.
	 */
	private void calcFooterPointer() {
		for (int x = 0; x < siz.width; x++) {
			if (screen[siz.height - 3][x] == ':') {
				if (this.dataBaseP == 0) {
					this.dataBaseP = x + 2;
				} else if (this.applIdP == 0) {
					this.applIdP = x + 2;
				} else if (this.userIdP == 0) {
					this.userIdP = x + 2;
				}
			}
		}
		// need to figure out a better way to do this.
		this.currModeP = siz.width - 9;
	}

	public boolean checkForFeature(int feature) {
		// A feature counts as forced only if all of its bits are in the mask; feature 0 always
		// passes. Otherwise io decides.
		if ((feature & this.forceFeatureMask) == feature) {
			return true;
		} else {
			return io.checkForFeature(feature);
		}
	}

	/**
	 * Error code 3 means the class is missing, not an AppxExtension or failed to construct, and 4
	 * means no matching constructor. The handle is set on the extension only after it has been
	 * stored in the user object list.
	 */
	public void createLocalObject(TCreateObject create) {
		// The classes and arguments are read in parallel so that constructor lookup and the call
		// use the same order.
		int numberOfArgs = create.getArgCount();
		Class[] classes = new Class[numberOfArgs];
		Object[] arguments = new Object[numberOfArgs];
		for (int index = 0; index < numberOfArgs; index++) {
			classes[index] = create.getClass(index);
			arguments[index] = create.getArgument(index);
		}

		try {
			// Loads the class without running its static initialisers, so a class that is not an
			// AppxExtension is refused before any of its code runs.
			Class objectClass = Class.forName(create.getClassName(), false, Document.class.getClassLoader());
			// A class that is not an AppxExtension never gets a handle and is never stored.
			if (!AppxExtension.class.isAssignableFrom(objectClass)) {
				create.setReturnError(3);
				System.out.println("Document.createLocalObject: " + objectClass.getName() + " is not an AppxExtension");
				return;
			}
			// getConstructor finds only public constructors whose parameter types match exactly;
			// anything else gives NoSuchMethodException and error 4.
			Constructor constructor = objectClass.getConstructor(classes);

			// If construction fails, createObject returns null and the object is refused.
			Object userObj = createObject(constructor, arguments);
			// createObject returns null on any reflective failure, so no slot is taken.
			if (userObj == null) {
				create.setReturnError(3);
				return;
			}
			// handle is returned to calling procedure
			int handle = cacheUserObject(userObj);
			// push handle back to server
			create.setReturnHandle(handle);
			((AppxExtension) userObj).setHandle(handle);
			((AppxExtension) userObj).setDocument(this);
		} catch (ClassNotFoundException notFound) {
			// Error 3 here means the class name could not be loaded.
			create.setReturnError(3);
			System.out.println(notFound);
		} catch (NoSuchMethodException nsm) {
			// Error 4 means no public constructor matched the argument classes.
			create.setReturnError(4);
			System.out.println(nsm);
		}
	}

	/**
	 * Returns the new instance, or null after printing the exception if construction throws
	 * InstantiationException, IllegalAccessException, IllegalArgumentException or
	 * InvocationTargetException.
	 */
	public static Object createObject(Constructor constructor, Object[] arguments) {
		Object object = null;

		try {
			object = constructor.newInstance(arguments);
		} catch (InstantiationException instantiationException) {
			System.out.println(instantiationException);
		} catch (IllegalAccessException illegalAccessException) {
			System.out.println(illegalAccessException);
		} catch (IllegalArgumentException illegalArgumentException) {
			System.out.println(illegalArgumentException);
		} catch (InvocationTargetException invocationTargetException) {
			System.out.println(invocationTargetException);
		}

		return object;
	}
	
	/**
	 * Returns a four-character column: the three-letter name plus a space when every bit of bit is
	 * set in map, otherwise four spaces, so that the decoded strings line up.
	 */
	private static String decodeBit(long map, long bit, String bitName) {
		String bitString = "    ";
		if ((map & bit) == bit)
		{
			bitString = bitName + " ";
		}
		
		return bitString;
	}
	
	
	/**
	 * Decodes only the scroll and border bits, nine columns of four characters each, 36 characters
	 * in all.
	 */
	public static String decodeChrBitsBoxes(long map) {
		String bitString = "";
		
		bitString += decodeBit(map, Document.CHR_SCROLL, "SCR");
		bitString += decodeBit(map, Document.CHR_SCROLL_REG, "REG");
		bitString += decodeBit(map, Document.CHR_SCROLL_ACT, "ACT");
		
		bitString += decodeBit(map, Document.CHR_BORD_LINEDRAW, "DRW");
		bitString += decodeBit(map, Document.CHR_BORD_BOX, "BOX");
		bitString += decodeBit(map, Document.CHR_BORD_OLINE, "BOL");
		bitString += decodeBit(map, Document.CHR_BORD_ULINE, "BUL");
		bitString += decodeBit(map, Document.CHR_BORD_OBS, "OBS");
		bitString += decodeBit(map, Document.CHR_BORD_AROUND, "ARN");
		
		
		
		return bitString;
	}


	/**
	 * Decodes the flags from 0x2 upward, 28 columns of four characters each. The raw values 0x2,
	 * 0x8, 0x20 and 0x2000 are the upper bits of the ED, TAB, INVIS and PSEUDO _BASE masks.
	 */
	public static String decodeChrBitsFull(long map) {
		String bitString = "";
		
		bitString += decodeBit(map, 0x2, "E_B");
		bitString += decodeBit(map, Document.CHR_TAB, "TAB");
		bitString += decodeBit(map, 0x8, "T_B");
		bitString += decodeBit(map, Document.CHR_INVIS, "INV");
		bitString += decodeBit(map, 0x20, "I_B");
		bitString += decodeBit(map, Document.CHR_BOLD, "BLD");
		bitString += decodeBit(map, Document.CHR_REVERSE, "REV");
		bitString += decodeBit(map, Document.CHR_ULINE, "ULN");
		bitString += decodeBit(map, Document.CHR_BLINK, "BLN");
		bitString += decodeBit(map, Document.CHR_UCS, "UCS");
		bitString += decodeBit(map, Document.CHR_NUM, "NUM");
		bitString += decodeBit(map, Document.CHR_PSEUDO, "PSB");
		bitString += decodeBit(map, 0x2000, "P_B");
		bitString += decodeBit(map, Document.CHR_XPND, "XPN");
		bitString += decodeBit(map, Document.CHR_PRT_PSEUDO, "PRT");
		bitString += decodeBit(map, Document.CHR_SCROLL, "SCR");
		bitString += decodeBit(map, Document.CHR_SCROLL_REG, "REG");
		bitString += decodeBit(map, Document.CHR_SCROLL_ACT, "ACT");
		bitString += decodeBit(map, Document.CHR_SCANNABLE, "SCN");
		bitString += decodeBit(map, Document.CHR_PICTURE, "PIC");
		bitString += decodeBit(map, Document.CHR_BORD_LINEDRAW, "DRW");
		bitString += decodeBit(map, Document.CHR_BORD_BOX, "BOX");
		bitString += decodeBit(map, Document.CHR_BORD_OLINE, "BOL");
		bitString += decodeBit(map, Document.CHR_BORD_ULINE, "BUL");
		bitString += decodeBit(map, Document.CHR_BORD_OBS, "OBS");
		bitString += decodeBit(map, Document.CHR_BORD_AROUND, "ARN");
		bitString += decodeBit(map, Document.CHR_NULL_OK, "NOK");
		// Because decodeBit needs all four bits, EDF appears only for the element value 0xf
		// (CHR_ELEM_UNV_DATE), not for every defined element.
		bitString += decodeBit(map, Document.CHR_ELEM_DEFINED, "EDF");
		
		return bitString;
	}
	
	/**
	 * Passes the call straight to io.
	 */
	public void deferEdit(int row, int col, int len, int mode, int action) {
		io.deferEdit(row, col, len, mode, action);
	}

	public void delForceFeature(int feature) {
		// Clears only the given bits; other forced features stay set.
		this.forceFeatureMask &= ~feature;
	}

	public void destroyLocalObject(TDestroyObject destroy) {
		// Handles are 1-based: the object at slot handle - 1 runs cleanup before its slot is set
		// to null for reuse.
		int handle = destroy.getHandle();
		((AppxExtension) userObjects.elementAt(handle - 1)).cleanup();
		uncacheUserObject(handle);
	}

	public void event() {
		io.sendShow();
	}

	public void event(short menu) {
		// Status 1 together with the option code is set on display before sendShow, so the option
		// is sent with the show request.
		display.status = 1;
		display.option = menu;
		io.sendShow();
	}

	/**
	 * Rebuilds boxList and btnList from display.boxBlock. Buttons are first reassigned to box ids
	 * by syncButtonsToBoxes, so that the id match below uses the adjusted ids.
	 */
	private void filterBoxes() {
		MBox currentBox;
		MBox lastBox = null;
		syncButtonsToBoxes();
		boxList = new Vector();
		btnList = new Vector();
				 // Boxes are walked from last to first and each kept box is inserted at the front,
				 // so boxList keeps the original order.
				 for (int index = display.boxBlock.size(); index > 0; index--) {
				 	currentBox = (MBox) display.boxBlock.elementAt(index - 1);
					// A box is skipped when its begin and end equal those of the box kept just
					// before it (the next one in original order), so adjacent duplicates appear
					// once. For example, boxes A, B, B' where B' has the same corners as B give
					// [A, B'].
					if ((lastBox == null)
							|| (!currentBox.begin.equals(lastBox.begin)
							|| !currentBox.end.equals(lastBox.end))) {
						lastBox = currentBox;
						// The later of two duplicates is the one kept, because the walk meets it
						// first.
						boxList.insertElementAt(currentBox, 0);

						// now add the buttons falling in this box
						if ((button != null) && (button.btnBlock != null)) {
							Enumeration btnEnum = button.btnBlock.elements();
							while (btnEnum.hasMoreElements()) {
								MBtn currentBtn = (MBtn) btnEnum.nextElement();
								// Since the walk runs backwards, btnList holds the buttons of the
								// last box first.
								if (currentBtn.box == currentBox.boxId) {
									btnList.addElement(currentBtn);
								}
							}
						}

					}
				}
	}

	/**
	 * Sends the focused object's handle and selected index to io once, then clears focus; does
	 * nothing if no object has focus.
	 */
	public void fireObjectEvent() {
		if (objectWithFocus != null) {
			io.fireObjectEvent(objectWithFocus.getHandle(), objectWithFocus.getSelectedIndex());
			objectWithFocus = null;
		}
	}
	
	/**
	 * Sends the given handle and index, but only while some object has focus; focus is then
	 * cleared.
	 */
	public void fireObjectEvent(int handle, int selectedIndex) {
		if (objectWithFocus != null) {
			io.fireObjectEvent(handle, selectedIndex);
			objectWithFocus = null;
		}
	}
	
	public void getAppList() {
		io.getAppList();
	}

	public long[] getAttributes(int row) {
		return attributes[row];
	}

	public long[] getAttributes(int row, int startCol) {
		// Reads to the last column; clamping is done by the three-argument version.
		return getAttributes(row, startCol, siz.width - 1);
	}

	/**
	 * Row and columns are clamped into the grid, and reversed columns are swapped. For example, on
	 * 80 columns (5, 90, 70) gives startCol 79 and endCol 70, which are swapped to 70..79, a
	 * 10-element copy. The one-argument version returns the live row array instead.
	 */
	public long[] getAttributes(int row, int startCol, int endCol) {

		if (row < 0) {
			row = 0;
		}
		if (row >= siz.height) {
			row = siz.height - 1;
		}
		if (startCol < 0) {
			startCol = 0;
		}
		if (startCol >= siz.width) {
			startCol = siz.width - 1;
		}
		if (endCol < 0) {
			endCol = 0;
		}
		if (endCol >= siz.width) {
			endCol = siz.width - 1;
		}
		if (endCol < startCol) {
			int temp = endCol;
			endCol = startCol;
			startCol = temp;
		}

		// The result is a new array, so changing it does not change attributes.
		long[] attrs = new long[endCol - startCol + 1];
		System.arraycopy(this.attributes[row], startCol, attrs, 0, (endCol - startCol) + 1);
		return attrs;
	}

	public int getBoxCol(int boxId) {
		try {
			// An out-of-range or missing box array is logged and gives 0 instead of an exception.
			return display.boxAdjCol[boxId];
		} catch (Exception e) {
			System.err.println("Document.getBoxCol(" + boxId + ") Exception=" + e);
			return 0;
		}
	}

	public int getBoxRow(int boxId) {
		try {
			return display.boxAdjRow[boxId];
		} catch (Exception e) {
			System.err.println("Document.getBoxRow(" + boxId + ") Exception=" + e);
			return 0;
		}
	}

	/**
	 * Enumerations over the current lists; filterBoxes replaces the lists without changing an
	 * enumeration already handed out.
	 */
	public Enumeration getBoxes() {
		return boxList.elements();
	}

	public Enumeration getButtons() {
		return btnList.elements();
	}

	public MRCBlock getCursorPos() {
		return display.cursor;
	}

	public void getFieldList(String begin, String end) {
		io.getFieldList(begin, end);
	}

	public Vector getFields() {
		return fields;
	}
	
	public void getFileList() {
		io.getAppList();
	}

	public void getFileList(String fileName) {
		io.getFileList(fileName);
	}

	/**
	 * Returns the row array itself, so writes to it change the screen; there is no clamping.
	 */
	public byte[] getLine(int row) {
		return screen[row];
	}

	public byte[] getLine(int row, int startCol) {
		return getLine(row, startCol, siz.width - 1);
	}

	/**
	 * Clamps and swaps like getAttributes and returns a new array; for example, (0, 0, 4) copies
	 * the first five bytes of row 0.
	 */
	public byte[] getLine(int row, int startCol, int endCol) {

		if (row < 0) {
			row = 0;
		}
		if (row >= siz.height) {
			row = siz.height - 1;
		}
		if (startCol < 0) {
			startCol = 0;
		}
		if (startCol >= siz.width) {
			startCol = siz.width - 1;
		}
		if (endCol < 0) {
			endCol = 0;
		}
		if (endCol >= siz.width) {
			endCol = siz.width - 1;
		}
		if (endCol < startCol) {
			int temp = endCol;
			endCol = startCol;
			startCol = temp;
		}

		byte[] buffer = new byte[endCol - startCol + 1];
		System.arraycopy(this.screen[row], startCol, buffer, 0, (endCol - startCol) + 1);
		return buffer;
	}

	public Enumeration getMenus() {
		return menuList.elements();
	}

	public byte getMode() {
		return display.mode;
	}

	public String getProcId() {
		return this.procId;
	}

	public int getTimeout() {
		// Timeouts from 0 to 60000 are passed through; any other value gives 0.
		if ((display.timeout >= 0) && (display.timeout <= 60000)) {
			return display.timeout;
		} else {
			return 0;
		}
	}

	public Enumeration getTokenElements(String ap, String ver, String id, String sig, int group) {
		// Needs registerIOHandler to have created tokenCache first.
		return tokenCache.getTokenElements(ap, ver, id, sig, group);
	}

	/**
	 * Handles are 1-based; handle 1 is slot 0.
	 */
	private Object getUserObject(int handle) {
		return userObjects.elementAt(handle - 1);
	}

	public void invokeLocalMethod(TInvokeMethod invoke) {
		int numberOfArgs = invoke.getArgCount();
		Class[] classes = new Class[numberOfArgs];
		Object[] arguments = new Object[numberOfArgs];

		for (int index = 0; index < numberOfArgs; index++) {
			classes[index] = invoke.getClass(index);
			arguments[index] = invoke.getArgument(index);
		}
		try {
			String methodName = invoke.getMethodName();
			int handle = invoke.getHandle();
			// A freed handle gives null here, and the getClass call that follows then throws a
			// NullPointerException that is not caught.
			Object userObject = getUserObject(handle);
			Class objectClass = userObject.getClass();
			Method method = objectClass.getMethod(methodName, classes);
			Object result = method.invoke(userObject, arguments);
			// Success is reported before the result is checked; a void or null result leaves the
			// return argument unset.
			invoke.setReturnError(0);
			if (result == null) {
				return;
			}
			// Any non-null result is passed back whole.
			invoke.setReturnArg(result);
		} catch (NoSuchMethodException noSuchMethodException) {
			invoke.setReturnError(3);
			System.out.println(noSuchMethodException);
			return;
		} catch (IllegalAccessException illegalAccessException) {
			invoke.setReturnError(3);
			System.out.println(illegalAccessException);
			return;
		} catch (IllegalArgumentException illegalArgumentException) {
			invoke.setReturnError(3);
			System.out.println(illegalArgumentException);
			return;
		} catch (InvocationTargetException invocationTargetException) {
			invoke.setReturnError(3);
			System.out.println(invocationTargetException);
			// The exception thrown inside the invoked method is printed as well, to standard
			// error.
			System.err.println(invocationTargetException.getTargetException());
		}
	}

	public boolean isConnected() {
		// Reports false before registerIOHandler has been called.
		if (io == null) {
			return false;
		}
		
		return io.connected();
	}

	public void loadAppList(Vector apps) {
		view.loadAppList(apps);
	}

	public void loadFieldList(Vector fieldList) {
		view.loadFieldList(fieldList);
	}

	public void loadFileList(Vector files) {
		view.loadFileList(files);
	}

	public void loadToken(MToken token) {
	}

	public void loadUrl(String urlReference) {
		view.loadUrl(urlReference);
	}

	private void localInit(int width, int height) {
		this.userObjects = new Vector();

		// The five grids are allocated with the same height and width, so a row and column valid
		// in one is valid in all.
		this.boxmap = new byte[height][width];
		this.screen = new byte[height][width];
		this.cache = new byte[height][width];
		this.Schanges = new byte[height][width];
		this.attributes = new long[height][width];
		this.siz = new Dimension(width, height);

		for (int col = 0; col < width; col++)
			for (int row = 0; row < height; row++) {
				// The screen starts filled with 0x20 (space); the other grids start at zero.
				this.screen[row][col] = 0x20;
			}
	}

	public Point lookupCursorPosition() {
		// Point takes (x, y), so the column comes first here.
		return new Point(display.cursor.column, display.cursor.row);
	}

	public Display lookupDisplay(int row, int col) {
		return view.lookupDisplay(row, col);
	}

	public Display lookupDisplay(Point where) {
		// The point's y is the row and its x the column.
		return view.lookupDisplay(where.y, where.x);
	}

	public Rectangle lookupFieldExtents(int row, int col) {
		Display display;
		Rectangle result = null;
		display = lookupDisplay(row, col);
		// Returns null when no Display covers that position.
		if (display != null) {
			result = display.lookupFieldExtents(row, col);
		}
		return result;
	}

	public Rectangle lookupFieldExtents(Point where) {
		Display display;
		Rectangle result = null;
		display = lookupDisplay(where.y, where.x);
		if (display != null) {
			result = display.lookupFieldExtents(where.y, where.x);
		}
		return result;
	}

	public Point lookupScanCursor() {
		return view.getScanCursor();
	}

	public Rectangle lookupScanField() {
		return view.getScanField();
	}

	public String lookupScreenText(int row, int startCol, int length) {
		byte[] line;
		// Takes a 1-based row and column. For example, (1, 1, 5) reads row 0, columns 0..4. A
		// length of 0 gives endCol = startCol - 2, which is clamped or swapped, so at least one
		// character is always returned.
		line = getLine(row - 1, startCol - 1, startCol - 1 + length - 1);

		return new String(line);
	}

	public void moveImageItem(int id, int x, int y, int z) {
		io.moveImageItem(id, x, y, z);
	}

	public void newMethod(MToken token) {
	}

	public void registerCharView(CharView cv) {
		this.view = cv;
	}

	public void registerIOHandler(IOHandler ioHandler) {
		this.io = ioHandler;
		// The token cache is bound to this handler; registering a new handler replaces the cache.
		tokenCache = new TokenCache(io);
	}

	/**
	 * The current menus are kept for reuse by addMenu and a fresh list is started.
	 */
	public void resetMenus() {
		menuListSave = menuList;
		menuList = new Vector();
	}

	public void resizeImageItem(int id, int upper_left_x, int upper_left_y, int lower_right_x, int lower_right_y, int z) {
		io.resizeImageItem(id, upper_left_x, upper_left_y, lower_right_x, lower_right_y, z);
	}

	public void sendShow() {
		io.sendShow();
	}

	public void setCharacter(int row, int col, byte character) {
		// Moves the cursor to the cell before writing it; neither index is clamped.
		setCursorPos(row, col);
		screen[row][col] = character;
	}

	public void setCharacter(int row, int col, int character) {
		setCharacter(row, col, (byte) character);
	}

	public void setCursorPos(int row, int col) {
		// Changes display.cursor in place, so getCursorPos and lookupCursorPosition see the new
		// position.
		this.display.cursor.row = row;
		this.display.cursor.column = col;
	}

	public void setForceFeature(int feature) {
		// Replaces the whole mask, unlike addForceFeature and delForceFeature.
		this.forceFeatureMask = feature;
	}

	public void setProcId(String procId) {
		this.procId = procId;
	}

	public void setStatusText(String message) {
		this.view.setStatusText(message);
	}

	public void setUserObjectHasFocus(AppxExtension obj, boolean focus) {
		// Stores the object that fireObjectEvent reports and tells the view about the focus state.
		this.objectWithFocus = obj;
		this.view.setUserObjectHasFocus(focus);
	}

	public void setUserObjectHasFocus(boolean focus) {
		// Clears the stored object, so a later fireObjectEvent does nothing.
		this.objectWithFocus = null;
		this.view.setUserObjectHasFocus(focus);
	}
	
	
	public Dimension size() {
		return siz;
	}

	/**
	 * Gives each button the id of the first box, searching from the end of display.boxBlock, whose
	 * id is not greater than the button's box id. A button with box 7, against boxes with ids 2, 5
	 * and 9, gets 5. A button with no such box gets -1.
	 */
	private void syncButtonsToBoxes() {
		MBtn currentBtn;
		MBox currentBox = null;
		int boxIndex = 0;

		// sync boxes
		if ((button != null) && (button.btnBlock != null)) {
			for (Enumeration btnEnum = button.btnBlock.elements();
						 (btnEnum != null) && btnEnum.hasMoreElements();) {
				currentBtn = (MBtn) btnEnum.nextElement();
				boolean notFound = true;
				// The search starts at index size(), which is past the end; elementAt throws
				// there, the exception is caught and the index moves down to the last real box.
				for (boxIndex = display.boxBlock.size();
						 (boxIndex >= 0) && notFound; boxIndex--) {
					try {
						currentBox = (MBox) display.boxBlock.elementAt(boxIndex);
						// The first box found from the end whose id is not greater than the
						// button's wins, and notFound ends the loop.
						if (currentBox.boxId <= currentBtn.box) {
							currentBtn.box = currentBox.boxId;
							boxIndex++;
							notFound = false;
						}
					} catch (Exception e) {
					}
				}

				if (notFound) {
					// -1 matches no box id in filterBoxes, so such a button is left out of
					// btnList.
					currentBtn.box = -1;
				}

			}
		}
	}

	/**
	 * Frees the slot for reuse by cacheUserObject; this does not call cleanup.
	 */
	private void uncacheUserObject(int handle) {
		// if user does not cleanup object then this is how they free up memory
		userObjects.setElementAt(null, handle - 1);
	}
	
	public void updateLangId(TUpdateLangId msg) {
		this.langId = msg;
	}

	public void update() {
		// first and last are the defaults used when no non-blank character is found in their half
		// of the row.
		int first = 0;
		int last = this.siz.width - 1;
		// The message row is siz.height - hpOffset: the second-to-last row normally, and the last
		// row in the else branch below.
		int hpOffset = 2;

		// pull off non thread related data
		if (this.currModeP == 0) {
			// On the first update only the pointers are computed and currMode is not set.
			calcFooterPointer();
		} else if (this.screen[this.siz.height - 1][0] == 'K') {
			// When the last row starts with 'K', the seven characters at currModeP give the mode;
			// otherwise a fixed mode is used and the message is read from the last row.
			this.currMode = new String(this.screen[this.siz.height - 1], this.currModeP, 7);
		} else {
			this.currMode = "EM Cmpl";
			hpOffset = 1;
		}
		
		// Fixed widths of 3, 3 and 6 characters are read at the pointers; a pointer still 0 reads
		// from column 0.
		this.userId = new String(this.screen[this.siz.height - 3], this.userIdP, 3);
		this.dataBase = new String(this.screen[this.siz.height - 3], this.dataBaseP, 3);
		this.applId = new String(this.screen[this.siz.height - 3], this.applIdP, 6);

		// calculate message
		for (int x = 0; x < this.siz.width / 2; x++) {
			// first is the first non-blank in the left half; on 80 columns only columns 0..39 are
			// checked.
			if (this.screen[this.siz.height - hpOffset][x] != ' ') {
				first = x;
				break;
			}
		}
		// last is the last non-blank in the right half, found by scanning from 79 down to 41 on 80
		// columns; if both halves are blank, first 0 and last 79 take the whole row.
		for (int x = this.siz.width - 1; x > this.siz.width / 2; x--) {
			if (this.screen[this.siz.height - hpOffset][x] != ' ') {
				last = x;
				break;
			}
		}
		// When last is not greater than first, the message is null.
		if (last > first) {
			this.statusMessage = new String(this.screen[this.siz.height - hpOffset], first, last - first + 1);
		} else {
			this.statusMessage = null;
		}

		// check for screen  'autoskip'  and advance cursor if so
		if ((((this.attributes[0][0] & Document.PSEUDO) == Document.PSEUDO) && ((this.attributes[0][0] & Document.EDITABLE) != Document.EDITABLE))
		|| (((this.attributes[0][0] & Document.PSEUDO) != Document.PSEUDO) && ((this.attributes[0][0] & Document.EDITABLE) == Document.EDITABLE))) {
			// The autoskip bit 16 in mode is set when exactly one of PSEUDO and EDITABLE is fully
			// set on cell (0,0); if both are set, or neither, mode is not changed.
			this.display.mode |= 16;
		}

		//filter out boxes that only have highlighting
		filterBoxes();

		// The view redraws last, after the footer values, mode and box and button lists are up to
		// date.
		this.view.updater();

	}

	
}
