/*
 * Starts the AppxMain client either as a Swing applet or as a standalone program, collecting its
 * settings into one Hashtable before starting it. As an applet, init reads each supported HTML
 * parameter with getParameter and the container then calls start; from the command line, main
 * parses -name=value arguments into the same keys and calls start itself. Both paths build a fresh
 * AppxMain in the static mainAppx field, fill its params table, hand off through getStarted, and
 * leave start to forward to whatever instance that field holds. Several parameter names are
 * renamed on the way, such as fg to colorStdFg.
 */
import javax.swing.JApplet;

import java.util.Hashtable;

import view.AppxMain;

/**
 * Serves as both the applet class and the command-line launcher; only the static mainAppx field
 * ties the two entry points to the running client.
 */
public class Appx extends JApplet {
	/**
	 * Identification literal; dumpWhatStrings prints the same text first but repeats it as a
	 * literal rather than reading this field, so the two must be kept in step by hand.
	 */
	public final static String what_str ="@(#)Appx $Header: /src/cvs/appx/Joe/Appx.java,v 1.21 2000/04/11 13:04:55 dev1 Exp $";
	/**
	 * Shared by init, main and start. It is null until one of the entry points runs, so start
	 * relies on init or main having been called first, and each entry point replaces any earlier
	 * instance.
	 */
	public static AppxMain mainAppx;

	/**
	 * Prints one header line and then a fixed list of identification strings to standard error. It
	 * reads and changes no state, so it may run any number of times, for example once per -what
	 * argument in main.
	 */
	public static void dumpWhatStrings() {
		System.err.println("Class Versions:");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/Appx.java,v 1.21 2000/04/11 13:04:55 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxMain.java,v 1.15 2000/05/01 14:34:09 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/UserDialog.java,v 1.13 2000/04/14 21:38:37 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/IOHandler.java,v 1.39 2000/05/01 14:38:38 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TAttach.java,v 1.5 1999/08/23 23:25:10 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TCommand.java,v 1.5 1999/08/24 12:08:13 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TFinish.java,v 1.5 1999/08/23 13:50:29 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TInit.java,v 1.6 1999/08/23 13:50:29 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TKeymap.java,v 1.5 1999/08/23 13:50:30 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TLoadUrl.java,v 1.6 1999/08/23 13:50:31 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TLogin.java,v 1.10 1999/08/24 12:08:16 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TPing.java,v 1.5 1999/08/24 12:08:17 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TShow.java,v 1.6 1999/08/24 12:50:17 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TUpdateAttribute.java,v 1.6 1999/08/24 12:50:18 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TUpdateScreen.java,v 1.5 1999/08/24 12:50:20 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/Transaction.java,v 1.6 1999/08/24 12:08:18 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/Compressor.java,v 1.5 1999/08/24 13:32:48 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MBox.java,v 1.11 2000/01/26 19:54:05 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MDataBlock.java,v 1.4 1998/10/14 20:33:54 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MDisplay.java,v 1.13 2000/05/05 15:51:56 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MFunction.java,v 1.3 1998/10/14 20:33:55 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MKeymap.java,v 1.5 1999/03/13 22:31:23 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MLogin.java,v 1.6 1998/11/11 15:07:44 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MRCBlock.java,v 1.4 1998/12/01 21:15:04 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MStatus.java,v 1.4 1998/10/14 20:33:57 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/Message.java,v 1.3 1998/10/14 20:33:58 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/debug/AppxDebug.java,v 1.8 2000/01/26 19:54:07 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/doc/Document.java,v 1.40 2000/05/05 15:51:57 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxTokenScan.java,v 1.9 1999/09/27 12:59:22 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxButton.java,v 1.20 2000/04/11 13:05:03 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxFocus.java,v 1.8 2000/03/01 20:09:30 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxScrollbar.java,v 1.13 2000/01/26 19:54:16 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/CharView.java,v 1.132 2000/05/05 15:52:00 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/Display.java,v 1.122 2000/05/08 17:57:41 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/ImgPanel.java,v 1.13 1999/09/01 15:00:22 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/JFLabel3D.java,v 1.10 1999/10/05 18:58:46 dev2 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/JStatusBar.java,v 1.9 1999/10/05 18:58:47 dev2 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/MenuButton.java,v 1.18 2000/05/03 21:44:40 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/StatusBar.java,v 1.6 1999/08/23 15:18:21 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/StatusBarItem.java,v 1.6 1999/08/23 15:18:22 dev1 Exp $");
		System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/ViewLayout.java,v 1.9 2000/04/11 13:05:12 dev1 Exp $");
	}

	/**
	 * Called by the applet container before start. Each parameter is copied only when present,
	 * because Hashtable.put throws NullPointerException on a null value. The checks are
	 * independent of one another, so their order only decides when the dump for what is printed.
	 */
	public void init() {
		// what and datescan are tested only for presence; their own values are never stored.
		String what, mode, font, pathname, port, host, version,
			look, application, database, fg, bg, boldFg, editBg, frameBg,
			windowBg, frameFg, buttonBg, buttonFg, tileValue, rows, cols, datescan,
			shell, optkey, user, password, process, debug, bmode, splash, smode,
			ptype;
		// Tile numbering starts at 1, so a tile0 parameter is never read.
		int i = 1;

		mainAppx = new AppxMain();
		mainAppx.params = new Hashtable();
		// Whatever value is given for datescan, the table stores the string true.
		if ((datescan = getParameter("datescan")) != null)
			mainAppx.params.put("datescan", "true");
		if ((mode = getParameter("mode")) != null)
			mainAppx.params.put("mode", mode);
		if ((font = getParameter("font")) != null)
			mainAppx.params.put("font", font);
		if ((pathname = getParameter("pathname")) != null)
			mainAppx.params.put("pathname", pathname);
		// what is not stored; its presence only triggers the dump to standard error.
		if ((what = getParameter("what")) != null)
			dumpWhatStrings();
		if ((port = getParameter("port")) != null)
			mainAppx.params.put("port", port);
		if ((host = getParameter("host")) != null)
			mainAppx.params.put("host", host);
		if ((version = getParameter("version")) != null)
			mainAppx.params.put("version", version);
		if ((user = getParameter("user")) != null)
			mainAppx.params.put("user", user);
		if ((password = getParameter("password")) != null)
			mainAppx.params.put("password", password);
		if ((look = getParameter("look")) != null)
			mainAppx.params.put("look", look);
		if ((application = getParameter("application")) != null)
			mainAppx.params.put("application", application);
		if ((database = getParameter("database")) != null)
			mainAppx.params.put("database", database);
		if ((ptype = getParameter("ptype")) != null)
			mainAppx.params.put("ptype", ptype);
		if ((process = getParameter("process")) != null)
			mainAppx.params.put("process", process);
		// The nine color parameters are stored under different keys: fg becomes colorStdFg, bg
		// becomes colorStdBg, and each of the other seven gets a color prefix with its first
		// letter capitalised, so buttonFg becomes colorButtonFg.
		if ((fg = getParameter("fg")) != null)
			mainAppx.params.put("colorStdFg", fg);
		if ((bg = getParameter("bg")) != null)
			mainAppx.params.put("colorStdBg", bg);
		if ((boldFg = getParameter("boldFg")) != null)
			mainAppx.params.put("colorBoldFg", boldFg);
		if ((editBg = getParameter("editBg")) != null)
			mainAppx.params.put("colorEditBg", editBg);
		if ((frameBg = getParameter("frameBg")) != null)
			mainAppx.params.put("colorFrameBg", frameBg);
		if ((windowBg = getParameter("windowBg")) != null)
			mainAppx.params.put("colorWindowBg", windowBg);
		if ((frameFg = getParameter("frameFg")) != null)
			mainAppx.params.put("colorFrameFg", frameFg);
		if ((buttonBg = getParameter("buttonBg")) != null)
			mainAppx.params.put("colorButtonBg", buttonBg);
		if ((buttonFg = getParameter("buttonFg")) != null)
			mainAppx.params.put("colorButtonFg", buttonFg);
		if ((rows = getParameter("rows")) != null)
			mainAppx.params.put("rows", rows);
		if ((cols = getParameter("cols")) != null)
			mainAppx.params.put("cols", cols);
		if ((shell = getParameter("shell")) != null)
			mainAppx.params.put("shell", shell);
		if ((optkey = getParameter("optkey")) != null)
			mainAppx.params.put("optkey", optkey);
		if ((debug = getParameter("debug")) != null)
			mainAppx.params.put("debug", debug);
		if ((bmode = getParameter("bmode")) != null)
			mainAppx.params.put("bmode", bmode);
		if ((splash = getParameter("splash")) != null)
			mainAppx.params.put("splash", splash);
		if ((smode = getParameter("smode")) != null)
			mainAppx.params.put("smode", smode);
		// Reads tile1, tile2 and so on up to the first missing number, each stored under its own
		// name. With tile1, tile2 and tile4 given, the loop stops at tile3, so tile4 is never
		// read.
		tileValue = getParameter("tile" + i);

		while (tileValue != null) {
			mainAppx.params.put("tile" + i, tileValue);
			i++;
			tileValue = getParameter("tile" + i);
		}

		// Passing the applet itself gives AppxMain this container; main passes null instead.
		mainAppx.getStarted(this);
	}

	/**
	 * Builds the same params table as init, but from -name=value command-line arguments.
	 */
	public static void main(String[] args) {

		mainAppx = new AppxMain();
		mainAppx.params = new Hashtable();
		// Arguments are handled in order, so a key given twice keeps its last value, and any
		// argument matching no prefix is skipped without notice.
		for (int i = 0; i < args.length; i++) {
			// Each branch tests with startsWith and then cuts at the prefix length, so every
			// substring index must equal its prefix's character count: -host=server has the
			// six-character prefix -host= and stores server. Only prefixes are compared, so -what
			// also matches -whatever, -datescan matches -datescanx, and the first matching branch
			// wins. Tiles are free-form: -tile3=img stores key tile3, the text after the dash up
			// to the first equals sign, with value img, and unlike init the numbers need not be
			// consecutive. -browser= is read only here.
			if (args[i].startsWith("-what"))
				dumpWhatStrings();
			else if (args[i].startsWith("-datescan"))
				mainAppx.params.put("datescan", "true");
			else if (args[i].startsWith("-mode="))
				mainAppx.params.put("mode", args[i].substring(6));
			else if (args[i].startsWith("-font="))
				mainAppx.params.put("font", args[i].substring(6));
			else if (args[i].startsWith("-pathname="))
				mainAppx.params.put("pathname", args[i].substring(10));
			else if (args[i].startsWith("-host="))
				mainAppx.params.put("host", args[i].substring(6));
			else if (args[i].startsWith("-port="))
				mainAppx.params.put("port", args[i].substring(6));
			else if (args[i].startsWith("-version="))
				mainAppx.params.put("version", args[i].substring(9));
			else if (args[i].startsWith("-user="))
				mainAppx.params.put("user", args[i].substring(6));
			else if (args[i].startsWith("-password="))
				mainAppx.params.put("password", args[i].substring(10));
			else if (args[i].startsWith("-look="))
				mainAppx.params.put("look", args[i].substring(6));
			else if (args[i].startsWith("-browser="))
				mainAppx.params.put("browser", args[i].substring(9));
			else if (args[i].startsWith("-application="))
				mainAppx.params.put("application", args[i].substring(13));
			else if (args[i].startsWith("-database="))
				mainAppx.params.put("database", args[i].substring(10));
			else if (args[i].startsWith("-process="))
				mainAppx.params.put("process", args[i].substring(9));
			else if (args[i].startsWith("-ptype="))
				mainAppx.params.put("ptype", args[i].substring(7));
			else if (args[i].startsWith("-fg="))
				mainAppx.params.put("colorStdFg", args[i].substring(4));
			else if (args[i].startsWith("-bg="))
				mainAppx.params.put("colorStdBg", args[i].substring(4));
			else if (args[i].startsWith("-boldFg="))
				mainAppx.params.put("colorBoldFg", args[i].substring(8));
			else if (args[i].startsWith("-editBg="))
				mainAppx.params.put("colorEditBg", args[i].substring(8));
			else if (args[i].startsWith("-frameFg="))
				mainAppx.params.put("colorFrameFg", args[i].substring(9));
			else if (args[i].startsWith("-frameBg="))
				mainAppx.params.put("colorFrameBg", args[i].substring(9));
			else if (args[i].startsWith("-windowBg="))
				mainAppx.params.put("colorWindowBg", args[i].substring(10));
			else if (args[i].startsWith("-buttonFg="))
				mainAppx.params.put("colorButtonFg", args[i].substring(10));
			else if (args[i].startsWith("-buttonBg="))
				mainAppx.params.put("colorButtonBg", args[i].substring(10));
			else if (args[i].startsWith("-debug="))
				mainAppx.params.put("debug", args[i].substring(7));
			else if (args[i].startsWith("-bmode="))
				mainAppx.params.put("bmode", args[i].substring(7));
			else if (args[i].startsWith("-splash="))
				mainAppx.params.put("splash", args[i].substring(8));
			else if (args[i].startsWith("-smode="))
				mainAppx.params.put("smode", args[i].substring(7));
			else if (args[i].startsWith("-rows="))
				mainAppx.params.put("rows", args[i].substring(6));
			else if (args[i].startsWith("-cols="))
				mainAppx.params.put("cols", args[i].substring(6));
			else if (args[i].startsWith("-shell="))
				mainAppx.params.put("shell", args[i].substring(7));
			else if (args[i].startsWith("-optkey="))
				mainAppx.params.put("optkey", args[i].substring(8));
			else if (args[i].startsWith("-tile") && args[i].indexOf('=') > 0)
				mainAppx.params.put(args[i].substring(1, args[i].indexOf('=')),
						args[i].substring(args[i].indexOf('=') + 1));

		}
		// No applet exists here, so null is passed, and start is called directly because no
		// container will call it.
		mainAppx.getStarted(null);
		mainAppx.start();
	}

	/**
	 * The applet container calls this after init and may call it again later.
	 */
	@Override
	public void start() {
		// Only forwards to the instance stored by the last init or main call.
		mainAppx.start();
	}

}
