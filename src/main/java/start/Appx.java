/*
 * Starts the program either as an applet or as a stand-alone program. In both cases it collects
 * named settings into a Hashtable on a shared AppxMain and then hands control to it. The applet
 * path reads settings with getParameter in init, while main parses command-line arguments of the
 * form -name=value. Both paths rename the colour settings, such as fg to colorStdFg, so AppxMain
 * sees the same keys either way. The static mainAppx field holds the AppxMain created by init or
 * main, and start forwards to it, so init or main must run before start.
 */
package start;

import javax.swing.JApplet;

import java.util.Hashtable;

import view.AppxMain;

/**
 * Runs in a browser through the JApplet life cycle, where init comes before start, or from the
 * command line through main, which performs both steps itself.
 */
public class Appx extends JApplet {

  /**
   * Printed first by dumpWhatStrings, ahead of the fixed lines for the other classes.
   */
  public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/Appx.java,v 1.20 2000/03/09 15:34:25 devuser Exp $";
  /**
   * Writes a heading and then one identification line per class to standard error, leaving
   * standard output untouched. It is triggered by the what applet parameter or by any argument
   * starting with -what, and it returns without stopping startup.
   */
  public static void dumpWhatStrings() {
    System.err.println("Class Versions:");
    System.err.println(what_str);
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxMain.java,v 1.15 2000/05/01 14:34:09 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/UserDialog.java,v 1.13 2000/04/14 21:38:37 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/IOHandler.java,v 1.39 2000/05/01 14:38:38 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TAttach.java,v 1.5 1999/08/23 23:25:10 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TCommand.java,v 1.5 1999/08/24 12:08:13 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TFinish.java,v 1.5 1999/08/23 13:50:29 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TInit.java,v 1.6 1999/08/23 13:50:29 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TKeymap.java,v 1.5 1999/08/23 13:50:30 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TLoadUrl.java,v 1.6 1999/08/23 13:50:31 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TLogin.java,v 1.10 1999/08/24 12:08:16 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TPing.java,v 1.5 1999/08/24 12:08:17 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TShow.java,v 1.6 1999/08/24 12:50:17 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TUpdateAttribute.java,v 1.6 1999/08/24 12:50:18 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/TUpdateScreen.java,v 1.5 1999/08/24 12:50:20 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/Transaction.java,v 1.6 1999/08/24 12:08:18 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/Compressor.java,v 1.5 1999/08/24 13:32:48 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MBox.java,v 1.11 2000/01/26 19:54:05 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MDataBlock.java,v 1.4 1998/10/14 20:33:54 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MDisplay.java,v 1.13 2000/05/05 15:51:56 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MFunction.java,v 1.3 1998/10/14 20:33:55 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MKeymap.java,v 1.5 1999/03/13 22:31:23 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MLogin.java,v 1.6 1998/11/11 15:07:44 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MRCBlock.java,v 1.4 1998/12/01 21:15:04 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/MStatus.java,v 1.4 1998/10/14 20:33:57 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/comm/msg/Message.java,v 1.3 1998/10/14 20:33:58 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/debug/AppxDebug.java,v 1.8 2000/01/26 19:54:07 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/doc/Document.java,v 1.40 2000/05/05 15:51:57 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxTokenScan.java,v 1.9 1999/09/27 12:59:22 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxButton.java,v 1.20 2000/04/11 13:05:03 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxFocus.java,v 1.8 2000/03/01 20:09:30 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxScrollbar.java,v 1.13 2000/01/26 19:54:16 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/CharView.java,v 1.132 2000/05/05 15:52:00 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/Display.java,v 1.122 2000/05/08 17:57:41 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/ImgPanel.java,v 1.13 1999/09/01 15:00:22 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/JFLabel3D.java,v 1.10 1999/10/05 18:58:46 otheruser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/JStatusBar.java,v 1.9 1999/10/05 18:58:47 otheruser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/MenuButton.java,v 1.18 2000/05/03 21:44:40 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/StatusBar.java,v 1.6 1999/08/23 15:18:21 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/StatusBarItem.java,v 1.6 1999/08/23 15:18:22 devuser Exp $");
    System.err.println("@(#)Appx $Header: /src/cvs/appx/Joe/view/ViewLayout.java,v 1.9 2000/04/11 13:05:12 devuser Exp $");
  }

  /**
   * Shared by init, main and start. Each call to init or main replaces it with a new AppxMain, and
   * start dereferences it, so calling start before either of them would throw a
   * NullPointerException.
   */
  public static AppxMain mainAppx;

  // params:
  // datescan - any
  // mode
  // font
  // pathname
  // colorStdFg
  // colorStdBg
  // colorBoldFg
  // colorEditBg
  // colorWindowBg
  // frameBg
  // frameFg

  public void init() {
    String arg;

    // Created before any parameter is read so that the params table below can be attached to it.
    mainAppx = new AppxMain();

    // Assigned a fresh table before any put. Every value stored is non-null because each put is
    // guarded by a null check, which matters since Hashtable rejects null values.
    mainAppx.params = new Hashtable();

    // Only the presence of datescan counts: whatever value the page gives, the stored value is the
    // string "true".
    if((arg = getParameter("datescan")) != null)
      mainAppx.params.put("datescan", "true");

    if((arg = getParameter("mode")) != null)
      mainAppx.params.put("mode", arg);

    if((arg = getParameter("font")) != null)
      mainAppx.params.put("font", arg);

    if((arg = getParameter("pathname")) != null)
      mainAppx.params.put("pathname", arg);

    // Unlike the other checks this stores nothing; it only prints the identification lines, and
    // startup continues normally.
    if((arg = getParameter("what")) != null)
      dumpWhatStrings();

    if((arg = getParameter("port")) != null)
      mainAppx.params.put("port", arg);

    if((arg = getParameter("host")) != null)
      mainAppx.params.put("host", arg);

    if((arg = getParameter("version")) != null)
      mainAppx.params.put("version", arg);

    if((arg = getParameter("user")) != null)
      mainAppx.params.put("user", arg);

    if((arg = getParameter("password")) != null)
      mainAppx.params.put("password", arg);

    if((arg = getParameter("look")) != null)
      mainAppx.params.put("look", arg);

    if((arg = getParameter("application")) != null)
      mainAppx.params.put("application", arg);

    if((arg = getParameter("database")) != null)
      mainAppx.params.put("database", arg);

    if((arg = getParameter("ptype")) != null)
      mainAppx.params.put("ptype", arg);

    if((arg = getParameter("process")) != null)
      mainAppx.params.put("process", arg);

    // From here on several short page parameter names are stored under longer keys, for example fg
    // under colorStdFg, matching the keys main uses for -fg= and the other colour options.
    if((arg = getParameter("fg")) != null)
      mainAppx.params.put("colorStdFg", arg);

    if((arg = getParameter("bg")) != null)
      mainAppx.params.put("colorStdBg", arg);

    if((arg = getParameter("boldFg")) != null)
      mainAppx.params.put("colorBoldFg", arg);

    if((arg = getParameter("editBg")) != null)
      mainAppx.params.put("colorEditBg", arg);

    if((arg = getParameter("frameBg")) != null)
      mainAppx.params.put("colorFrameBg", arg);

    if((arg = getParameter("windowBg")) != null)
      mainAppx.params.put("colorWindowBg", arg);

    if((arg = getParameter("frameFg")) != null)
      mainAppx.params.put("colorFrameFg", arg);

    if((arg = getParameter("buttonBg")) != null)
      mainAppx.params.put("colorButtonBg", arg);

    if((arg = getParameter("buttonFg")) != null)
      mainAppx.params.put("colorButtonFg", arg);

    // Rows and cols are stored as the raw strings from the page; nothing here checks that they are
    // numbers.
    if((arg = getParameter("rows")) != null)
      mainAppx.params.put("rows", arg);

    if((arg = getParameter("cols")) != null)
      mainAppx.params.put("cols", arg);

    if((arg = getParameter("shell")) != null)
      mainAppx.params.put("shell", arg);

    if((arg = getParameter("optkey")) != null)
      mainAppx.params.put("optkey", arg);

    if((arg = getParameter("debug")) != null)
      mainAppx.params.put("debug", arg);

    if((arg = getParameter("bmode")) != null)
      mainAppx.params.put("bmode", arg);

    if((arg = getParameter("splash")) != null)
      mainAppx.params.put("splash", arg);

    if((arg = getParameter("smode")) != null)
      mainAppx.params.put("smode", arg);

    // Tile parameters are numbered from 1 and read until the first missing number. With tile1,
    // tile2 and tile4 on the page, tile1 and tile2 are stored and tile4 is never read; if tile1 is
    // absent, no tile is read at all.
    int i = 1;
    while((arg = getParameter("tile" + i)) != null) {
      mainAppx.params.put("tile" + i, arg);
      i += 1;
    }

    // Hands over the applet itself, whereas main passes null; the applet host then calls start
    // separately.
    mainAppx.getStarted(this);
  }

  // -rows=40 -cols=80
  public static void main(String argv[]) {
    // Same setup as init, but values come from argv instead of page parameters. The browser option
    // is read only here and has no applet counterpart.
    mainAppx = new AppxMain();

    mainAppx.params = new Hashtable();
    
    // Arguments are checked in order, so a later duplicate such as a second -rows= overwrites the
    // earlier value, and an argument matching no prefix is silently skipped.
    for(int i=0; i<argv.length; i++) {
      // Matched by prefix alone, so any argument beginning with -what, with or without a value,
      // prints the identification lines. The same holds for -datescan below, whose stored value is
      // always "true".
      if(argv[i].startsWith("-what")) {
        dumpWhatStrings();
      } else if(argv[i].startsWith("-datescan")) {
	mainAppx.params.put("datescan", "true");
      } else if(argv[i].startsWith("-mode=")) {
	// Each substring offset is the length of its prefix including the '=', so "-mode=abc" yields
	// "abc" and "-mode=" yields an empty string.
	mainAppx.params.put("mode", argv[i].substring(6));
      } else if(argv[i].startsWith("-font=")) {
	mainAppx.params.put("font", argv[i].substring(6));
      } else if(argv[i].startsWith("-pathname=")) {
	// The prefix "-pathname=" is ten characters long, so substring(10) keeps exactly the text
	// after the '='.
	mainAppx.params.put("pathname", argv[i].substring(10));
      } else if(argv[i].startsWith("-host=")) {
	mainAppx.params.put("host", argv[i].substring(6));
      } else if(argv[i].startsWith("-port=")) {
	mainAppx.params.put("port", argv[i].substring(6));
      } else if(argv[i].startsWith("-version=")) {
	mainAppx.params.put("version", argv[i].substring(9));
      } else if(argv[i].startsWith("-user=")) {
	mainAppx.params.put("user", argv[i].substring(6));
      } else if(argv[i].startsWith("-password=")) {
	mainAppx.params.put("password", argv[i].substring(10));
      } else if(argv[i].startsWith("-look=")) {
	mainAppx.params.put("look", argv[i].substring(6));
      } else if(argv[i].startsWith("-browser=")) {
	// Stored only on this path; init never looks for a browser parameter.
	mainAppx.params.put("browser", argv[i].substring(9));
      } else if(argv[i].startsWith("-application=")) {
	mainAppx.params.put("application", argv[i].substring(13));
      } else if(argv[i].startsWith("-database=")) {
	mainAppx.params.put("database", argv[i].substring(10));
      } else if(argv[i].startsWith("-process=")) {
	mainAppx.params.put("process", argv[i].substring(9));
      } else if(argv[i].startsWith("-ptype=")) {
	mainAppx.params.put("ptype", argv[i].substring(7));
      } else if(argv[i].startsWith("-fg=")) {
	// The colour options are renamed here just as in init, so "-fg=x" and the applet parameter fg
	// both end up under colorStdFg.
	mainAppx.params.put("colorStdFg", argv[i].substring(4));
      } else if(argv[i].startsWith("-bg=")) {
	mainAppx.params.put("colorStdBg", argv[i].substring(4));
      } else if(argv[i].startsWith("-boldFg=")) {
	mainAppx.params.put("colorBoldFg", argv[i].substring(8));
      } else if(argv[i].startsWith("-editBg=")) {
	mainAppx.params.put("colorEditBg", argv[i].substring(8));
      } else if(argv[i].startsWith("-frameFg=")) {
	mainAppx.params.put("colorFrameFg", argv[i].substring(9));
      } else if(argv[i].startsWith("-frameBg=")) {
	mainAppx.params.put("colorFrameBg", argv[i].substring(9));
      } else if(argv[i].startsWith("-windowBg=")) {
	mainAppx.params.put("colorWindowBg", argv[i].substring(10));
      } else if(argv[i].startsWith("-buttonFg=")) {
	mainAppx.params.put("colorButtonFg", argv[i].substring(10));
      } else if(argv[i].startsWith("-buttonBg=")) {
	mainAppx.params.put("colorButtonBg", argv[i].substring(10));
      } else if(argv[i].startsWith("-debug=")) {
	mainAppx.params.put("debug", argv[i].substring(7));
      } else if(argv[i].startsWith("-bmode=")) {
	mainAppx.params.put("bmode", argv[i].substring(7));
      } else if(argv[i].startsWith("-splash=")) {
	mainAppx.params.put("splash", argv[i].substring(8));
      } else if(argv[i].startsWith("-smode=")) {
	mainAppx.params.put("smode", argv[i].substring(7));
      } else if(argv[i].startsWith("-rows=")) {
	mainAppx.params.put("rows", argv[i].substring(6));
      } else if(argv[i].startsWith("-cols=")) {
	mainAppx.params.put("cols", argv[i].substring(6));
      } else if(argv[i].startsWith("-shell=")) {
	mainAppx.params.put("shell", argv[i].substring(7));
      } else if(argv[i].startsWith("-optkey=")) {
	mainAppx.params.put("optkey", argv[i].substring(8));
      } else if(argv[i].startsWith("-tile") && argv[i].indexOf('=') > 0) { // inc. = sign
	// The key is the text between the leading dash and the first '=', and the value is everything
	// after it, so "-tile3=x" stores "tile3" -> "x". An argument starting with "-tile" that has no
	// '=' is ignored.
	mainAppx.params.put(argv[i].substring(1, argv[i].indexOf('=')), argv[i].substring(argv[i].indexOf('=') + 1));
      }
    }

    // With no applet to pass, null is given, and main must call start itself because no browser
    // will.
    mainAppx.getStarted(null);
    mainAppx.start();
  }

  public void start() {
    // Forwards the applet start call to the AppxMain built in init; main calls mainAppx.start
    // directly rather than through this method.
    mainAppx.start();
  }
}
