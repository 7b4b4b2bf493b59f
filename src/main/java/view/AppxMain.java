/*
 * Reads launch parameters, builds the document, view and I/O handler, then logs in and runs the
 * server loop on its own thread. getStarted must run before start or connect, because it creates
 * the view and io that both use, and params must be filled before getStarted reads it. start
 * either opens a login dialog or calls connect directly. connect starts one comm thread that runs
 * run(), and when the server loop ends that thread hides the view and exits the JVM or stops the
 * applet.
 */
package view;

import javax.swing.JApplet;

import comm.IOHandler;

import debug.AppxDebug;

import doc.Document;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.util.Hashtable;

/*
Sets up and runs an APPX client session.
*/
public class AppxMain implements Runnable
{
    public static final String what_str = 
	"@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxMain.java,v 1.15 2000/05/01 14:34:09 devuser Exp $";

/**
 * Maps parameter names to values; getParameter casts each value to String and returns null for a
 * missing key.
 */
public Hashtable params;

/**
 * These settings are static, so they are shared by every AppxMain in the JVM, and each getStarted
 * call overwrites most of them.
 */
protected static String path = null;
protected static String user = null;
protected static String pass = null;
protected static int port;
protected static String host = null;
protected static String look = "windows";
protected static String mode = null;
protected static int rows = 21;
protected static int cols = 80;
protected static int vers;
protected static JApplet applet;
private UserDialog loginBox;
private static String browser = null;
private static String startAP = null;
private static String startDB = null;
private static String startTY = null;
private static String startPR = null;

private Document doc;
private IOHandler io;
private CharView view;

private Thread commHandlerThread;
private ThreadGroup tGroup;
private Thread guiThread;
private Thread comThread;				


public AppxMain() {
	super();
}

public AppxMain(JApplet a) {
	super();
	applet = a;
}

public boolean connect(UserDialog dia) {
	int rv = 0;

	// A port of 0 means no usable port parameter was given, so the default 8060 is used.
	if (port == 0) {
		port = 8060;
	}

	view.setStatusText("Logging into host " + host + ":" + Integer.toString(port));
	view.repaint();
	rv = io.connect(host,port, user, pass, startAP,startDB,startTY,startPR,false,dia);
	// A nonzero code from io.connect is a login failure; it is translated into status text and no
	// comm thread is started.
	if(rv != 0) {
		view.setStatusText(io.xlateMessage(rv));
		return false;
	}
	view.setTitle("APPX - " + host + ":" + port);


	// The null check keeps a second connect from starting a second server loop. tGroup is captured
	// in start().
	if(commHandlerThread == null) {
		commHandlerThread = new Thread(tGroup,this,"CommHandler");
		commHandlerThread.setPriority(Thread.MIN_PRIORITY);
		commHandlerThread.start();
	}
	view.requestFocus();	
	view.repaint();
	return true;
}

public String getParameter(String key) {
	return((String) params.get(key));
}

// Reads the parameters and builds the document, view and I/O handler
public void getStarted(JApplet a) {
	String parm;

	// parseInt throws NumberFormatException on null or non-numeric text, so a missing parameter
	// keeps the earlier value. For example, with no rows parameter, rows stays 21.
	try {
		AppxDebug.debugMask = Integer.parseInt(getParameter("debug"));
	} catch (NumberFormatException e) {
	}

	try {
		port = Integer.parseInt(getParameter("port"));
	} catch (NumberFormatException e) {
	}

	try {
		rows = Integer.parseInt(getParameter("rows"));
	} catch (NumberFormatException e) {
	}

	try {
		cols = Integer.parseInt(getParameter("cols"));
	} catch (NumberFormatException e) {
	}

	try {
		vers = Integer.parseInt(getParameter("version"));
	} catch (NumberFormatException e) {
	}


	applet = a;
	host = getParameter("host");
	user = getParameter("user");
	pass = getParameter("password");

	parm = getParameter("look");
	if(parm != null) {
		look = parm;
	}

	mode = getParameter("mode");
	if(mode == null) {
		mode = "both";
	}

	path = getParameter("pathname");

	/* if we are in local mode - genuine signon is bypassed */
	if(mode.equals("local")) {
		user = getParameter("pathname");
		pass = "any";
		host = "invoke";
		port = 8060;
	}

	startAP = getParameter("application");
	startDB = getParameter("database");
	startTY = getParameter("ptype");
	startPR = getParameter("process");

	if(System.getProperty("java.vendor").startsWith("Microsoft")) {	
		browser = "ie";
	}
	else {
		browser = "nav";
	}

	// Order matters: the view is built on the document, and io needs both of them.
	doc = new Document(cols,rows);
	view = new CharView(doc,a);
	io = new IOHandler(doc,view,vers);
	view.setBrowser(browser);
	setLook(look);

	if ( getParameter("datescan") != null ) {
		System.err.println("Enabling Date Chooser");
		doc.addForceFeature( IOHandler.FEATURE_DATE_CHOOSER );
	}

	if ( getParameter("font") != null ) {
		if ( getParameter("font").equals("fixed") ) {
			System.err.println("font=fixed");
			view.setFixedFont();
		}
	}


	parm = getParameter("bmode");
	if(parm != null) {
		view.setBaseMode(parm);
	}

	parm = getParameter("splash");
	if(parm != null) {
		view.setSplash(parm);
	}
	else {
		view.setSplash(view.theme + "splash.jpg");
	}

	parm = getParameter("smode");
	if(parm != null) {
		view.setSplashMode(parm);
	}

	// Do tiles after SetSplash
	int tile_ix=1;
	view.clearTiles();
	String tile_name = getParameter("tile"+tile_ix);

	if (tile_name == null )
		tile_name = view.theme + "tile"+tile_ix+".jpg";
	while (view.addTile(tile_name)) {
		tile_ix++;
		tile_name = getParameter("tile"+tile_ix);
		if (tile_name == null )
			tile_name = view.theme + "tile"+tile_ix+".jpg";
	}



	    view.setColorStdFg(getParameter("colorStdFg"));
	    view.setColorStdBg(getParameter("colorStdBg"));
	    view.setColorBoldFg(getParameter("colorBoldFg"));
	    view.setColorEditBg(getParameter("colorEditBg"));

	    view.setColorFrameFg(getParameter("colorFrameFg"));
	    view.setColorFrameBg(getParameter("colorFrameBg"));
	    view.setColorButtonFg(getParameter("colorButtonFg"));
	    view.setColorButtonBg(getParameter("colorButtonBg"));
	    view.setColorWindowBg(getParameter("colorWindowBg"));



	view.setShellCmd(getParameter("shell"));
	view.setOptKey(getParameter("optkey"));

	view.setVisible(true);

	guiThread = Thread.currentThread();
}

public String getStatusText() {
	if(view != null) {
		return(view.getStatusText());
	}
	else {
		return("");
	}
}

/**
 * Runs on the comm thread. It blocks in serverLoop until the session ends, and then tears down the
 * view.
 */
public void run() {

	comThread = Thread.currentThread();
	io.serverLoop();

	view.setVisible(false);
	view = null;

	// With no applet the client runs standalone, so the whole JVM exits.
	if (applet == null) {
		System.exit(0);
		return;
	}
	applet.stop();
}

/**
 * The look is stored even before the view exists, so getStarted can apply it to the view once it
 * is built.
 */
public void setLook(String s) {
	look = s;
	if(view != null) {
		view.setLook(s);
	}
}

/*
 * Login if the comm stream isn't connected.
 * @see UserDialog
 */
public void start() {
	view.setBackground(Color.lightGray);

	// Logs in only when there is no handler or it is disconnected. If either credential is
	// missing, a dialog collects them; otherwise connect runs at once.
	if((io == null) || (!io.connected())) {	

		tGroup = Thread.currentThread().getThreadGroup();

		if ((user == null) || (pass == null)) {
			loginBox = new UserDialog(this, look,mode);
		}
		else {
			connect(null);
		}
	}
}


}
