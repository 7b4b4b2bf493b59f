/*
 * Runs the client's main window. Each screen the Document holds becomes a stack of Displays, one
 * for the main box and one per window box, with fields, buttons, menus and key bindings added, and
 * the user's answer goes back through the Document. The comm thread calls updater, which runs
 * update on the event thread and waits. Input arriving while the host owns the screen is queued in
 * typeahead under Document.syncLock and replayed after processTypeaheadBuffer. Keys and actions
 * meet in option, which moves the focus for system options and otherwise harvests the controls'
 * text and calls Document.event.
 */
package view;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import comm.IOHandler;
import comm.TMenu;
import comm.TShow;
import comm.msg.MBox;
import comm.msg.MBtn;
import comm.msg.MFld;
import comm.msg.MFunction;
import comm.msg.MKeymap;
import comm.msg.MMnu;
import comm.msg.MRCBlock;

import doc.Document;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.EventQueue;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The main window of the client. It holds the main Display and one Display
 * per window box, the status line and the menu bar, and it is the listener
 * of every control the Displays build.
 */
public class CharView extends JFrame
    implements ActionListener, KeyListener, MouseListener, MouseMotionListener, ItemListener,
               AdjustmentListener, DaySelectionListener, KeyEventDispatcher
{
    /* cell metrics and fonts */
    public int charWidth, charHeight, charDescent;
    /**
     * Filled by measureFont: one cell on the top, left and right, and 30 pixels below.
     */
    public Insets boxInsets;
    public Font normalFont, footerFont, footerFontB, footerFont2, footnoteFont, defaultFont;
    public boolean fixedFont = false;

    /* colours; colorTable is indexed by an attribute colour nibble less one */
    public Color[] colorTable = {
        Color.black, new Color(0, 0, 128), new Color(0, 128, 0), new Color(0, 128, 128),
        new Color(128, 0, 0), new Color(128, 0, 128), new Color(128, 128, 0), Color.lightGray,
        Color.gray, Color.blue, Color.green, Color.cyan,
        Color.red, Color.magenta, Color.yellow, Color.white };
    public Color stdFgColor = Color.black, stdBgColor = Color.lightGray, boldFgColor = new Color(0, 0, 128);
    public Color editBgColor = Color.white, editBgColor2 = new Color(255, 255, 224), scanBgColor = new Color(224, 255, 255);
    public Color frameFgColor = Color.white, frameBgColor = new Color(0, 0, 128);
    public Color buttonFgColor = Color.black, buttonBgColor = new Color(0xFF, 0xFF, 0xCC);
    public Color windowColor = Color.white;
    public Color logYesColor = new Color(0, 128, 0), logNoColor = Color.red;
    public Color ilfModColor = Color.blue, ilfVerbColor = new Color(128, 0, 0), ilfLitColor = new Color(0, 128, 0),
        ilfCommColor = Color.gray, ilfLabelColor = new Color(128, 0, 128), ilfExitColor = Color.red;

    /* switches the Displays and controls read */
    public boolean guiEnabled = true;
    public boolean gridEnabled = false;
    public boolean imageEditor = false;
    public boolean windowsTitleBar = false;
    public boolean optNumEnabled = false;
    public boolean tabOutEnabled = false;
    public boolean autoSelect = true;
    public boolean paintComponents = false;

    /* images */
    public int basemode = 1;
    public Image splashImage;
    /**
     * When the resource is missing, String.valueOf gives the text "null", not a null reference.
     */
    public String theme = String.valueOf(CharView.class.getResource("/theme/"));

    public JoeSelectState selectState;
    public Component currentComponent;
    public String dataBase = "";

    /* option key: a character, or a key name such as HOME */
    public char optionKey = '`';
    public String optionSpecialKey = "";
    public int optionSpecialKeyId = 0;
    /**
     * The option-sequence state: 0 with no sequence, 1 after the option key, then one more per
     * digit typed. Enter with seqIdx above 1 therefore has at least one digit to parse.
     */
    public int seqIdx = 0;

    private Document doc;
    private JApplet applet;
    private Display mainDisplay;
    private Vector displays = new Vector();
    private JToolBar toolBar = new JToolBar();
    private JPopupMenu popup = new JPopupMenu();
    private JStatusBar statusBar;
    private String statusText = "";
    private boolean webLook = false;
    private String browser;
    private String shellCmd;
    private int splashMode = 3;
    private Vector tiles = new Vector();
    /**
     * Queued KeyEvents and ActionEvents, oldest first, read and changed under Document.syncLock
     * together with hostOwns.
     */
    private Vector typeahead = new Vector();
    /**
     * True from an answer (send, timedOut) or a new connection until processTypeaheadBuffer runs;
     * while true, bufferEvents makes input queue.
     */
    private boolean hostOwns = true;
    /**
     * True only while replay hands one queued event on, so the buffer methods act on that event
     * instead of queueing it again.
     */
    private boolean replaying;
    private StringBuffer optDigits = new StringBuffer();
    /**
     * The KeyStrokes mapKeys bound on the root pane, kept so the next screen can unbind them.
     */
    private Vector mappedKeys = new Vector();
    private boolean userObjectHasFocus;
    /**
     * Both values are recorded when an OPT_SCAN answer is sent and stay until the next one.
     */
    private Point scanCursor;
    private Rectangle scanField;
    /**
     * The value a scroll region's bar goes back to after each move; adjustmentValueChanged reads
     * how far the bar moved from it as the scroll option.
     */
    private static final int SCROLL_REST = 3;
    private JFrame palette;
    /**
     * The palette's lists: 0 applications, 1 files, 2 fields, the indexes loadAppList,
     * loadFileList and loadFieldList pass to showList.
     */
    private JList[] lists = new JList[3];
    /**
     * The user's own setting; tabOutEnabled is this or the screen's mode bit 16, recomputed in
     * update.
     */
    private boolean tabOut = false;
    private JDialog chooser;
    /**
     * dateField, datePattern and month hold the open date chooser's field, format and shown month
     * between showMonth and daySelected.
     */
    private AppxControl dateField;
    private String datePattern;
    private Calendar month;
    /**
     * Created with delay 0; only update starts it, with the screen's timeout as the initial delay
     * and no repeats. It fires timedOut on the event thread.
     */
    private Timer timeout = new Timer(0, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            timedOut();
        }
    });

    /**
     * Entry i names placement i + 1, so "tile" is 1, "middle" 3 and "bottom-left" 11, the numbers
     * SplashPane switches on.
     */
    private static final String[] modeNames = { "tile", "stretch", "middle", "top", "right", "bottom",
        "left", "top-right", "top-left", "bottom-right", "bottom-left" };

    public CharView(Document doc, JApplet applet)
    {
        super("APPX");
        this.doc = doc;
        this.applet = applet;
        doc.registerCharView(this);

        normalFont = new Font("Monospaced", Font.PLAIN, 12);
        footerFont = new Font("SansSerif", Font.PLAIN, 12);
        footerFontB = footerFont.deriveFont(Font.BOLD);
        footerFont2 = new Font("SansSerif", Font.PLAIN, 11);
        footnoteFont = new Font("SansSerif", Font.PLAIN, 9);
        defaultFont = normalFont;
        // measureFont fills charWidth, charHeight, charDescent and boxInsets, which mousePressed
        // and the palette's size use later.
        measureFont();
        selectState = new JoeSelectState(this);

        statusBar = new JStatusBar();
        // Pane 0 stretches and holds the status text. Panes 1 to 4 get the user id, database,
        // application and mode in update.
        statusBar.addPane("", JStatusBar.IN);
        statusBar.addPane("", JStatusBar.IN, Color.black, 40);
        statusBar.addPane("", JStatusBar.IN, Color.black, 40);
        statusBar.addPane("", JStatusBar.IN, Color.black, 60);
        statusBar.addPane("", JStatusBar.IN, Color.black, 60);
        statusBar.setStretchedPane(0);

        // The main Display spans the full width and every row except the last three.
        mainDisplay = new Display(this, 0, 0, Document.siz.width, Document.siz.height - 3, true);
        mainDisplay.unlockScreen();
        // A block step moves the bar from rest 3 to 1 or 5, which adjustmentValueChanged reads as
        // a page back or forward. A unit step lands on 2 or 4, a line. Either reads as first or
        // last when it reaches an end of the bar.
        mainDisplay.scrollB.setBlockIncrement(2);
        mainDisplay.setTransferHandler(dropper);
        mainDisplay.addMouseMotionListener(this);
        displays.addElement(mainDisplay);
        toolBar.setFloatable(false);
        toolBar.setVisible(false);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainDisplay, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getRootPane().setGlassPane(new SplashPane());
        addKeyListener(this);
        // The focus manager hands every key to this dispatcher before any component sees it;
        // dispatchKeyEvent uses that to queue keys.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
        // As a standalone program, closing the window exits; under an applet the window only
        // hides.
        setDefaultCloseOperation(applet == null ? EXIT_ON_CLOSE : HIDE_ON_CLOSE);
        pack();
    }

    /**
     * Cell size from the grid font; the main box keeps one cell around
     * its cells and room below them for the print-on-screen toolbar.
     */
    private void measureFont()
    {
        FontMetrics fm = getFontMetrics(normalFont);
        charWidth = fm.charWidth('W');
        charHeight = fm.getHeight();
        charDescent = fm.getDescent();
        boxInsets = new Insets(charHeight, charWidth, 30, charWidth);
    }

    /**
     * Debug output sink; the text carries its own line ends.
     */
    public static void logPrint(String s)
    {
        System.err.print(s);
    }

    //
    // --- start-up settings
    //
    public void setBrowser(String s)
    {
        browser = s;
    }

    public void setLook(String s)
    {
        webLook = s != null && s.equalsIgnoreCase("web");
        repaint();
    }

    public boolean isWebLook()
    {
        return webLook;
    }

    public void setFixedFont()
    {
        fixedFont = true;
    }

    /**
     * A placement is a number 1-11 or its name (tile, stretch, middle, ...).
     */
    private int parseMode(String s, int dflt)
    {
        // Names are tried first, ignoring case; for example "Middle" gives 3 and " 5 " gives 5
        // after the trim. "x" or null keeps dflt, since the exception from parsing or trimming is
        // caught. Numbers aren't range-checked; SplashPane draws 3 and any value it doesn't list
        // centered.
        for (int i = 0; i < modeNames.length; i++) {
            if (modeNames[i].equalsIgnoreCase(s)) {
                return i + 1;
            }
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    public void setBaseMode(String s)
    {
        basemode = parseMode(s, basemode);
    }

    public void setSplash(String name)
    {
        splashImage = loadImage(name, true);
        // The glass pane is shown only when the splash image loaded in full.
        getRootPane().getGlassPane().setVisible(splashImage != null);
    }

    public void setSplashMode(String s)
    {
        splashMode = parseMode(s, splashMode);
    }

    public void clearTiles()
    {
        tiles = new Vector();
    }

    /**
     * Returns false when the image can't be loaded, which ends the list.
     */
    public boolean addTile(String name)
    {
        Image img = loadImage(name, true);
        if (img == null) {
            return false;
        }
        tiles.addElement(img);
        // Only the first tile goes to the main Display here; update later gives Display i tile i
        // modulo the tile count.
        if (tiles.size() == 1) {
            mainDisplay.setTileImage(img);
        }
        return true;
    }

    /**
     * A colour is "%r,g,b" as in the host's button tokens, or anything
     * Color.decode reads ("#ffcc00", "0xffcc00", a decimal number).
     */
    private Color parseColor(String s, Color dflt)
    {
        if (s == null) {
            return dflt;
        }
        try {
            // "%0,0,128" gives navy. Fewer than three parts, a non-number or a part outside 0-255
            // throws, is caught, and keeps dflt.
            if (s.startsWith("%")) {
                StringTokenizer st = new StringTokenizer(s.substring(1), ",");
                return new Color(Integer.parseInt(st.nextToken().trim()), Integer.parseInt(st.nextToken().trim()),
                                 Integer.parseInt(st.nextToken().trim()));
            }
            return Color.decode(s.trim());
        } catch (Exception e) {
            System.err.println("CharView: bad colour " + s);
            return dflt;
        }
    }

    public void setColorStdFg(String s) { stdFgColor = parseColor(s, stdFgColor); }
    public void setColorStdBg(String s) { stdBgColor = parseColor(s, stdBgColor); }
    public void setColorBoldFg(String s) { boldFgColor = parseColor(s, boldFgColor); }
    public void setColorEditBg(String s) { editBgColor = parseColor(s, editBgColor); }
    public void setColorFrameFg(String s) { frameFgColor = parseColor(s, frameFgColor); }
    public void setColorFrameBg(String s) { frameBgColor = parseColor(s, frameBgColor); }
    public void setColorButtonFg(String s) { buttonFgColor = parseColor(s, buttonFgColor); }
    public void setColorButtonBg(String s) { buttonBgColor = parseColor(s, buttonBgColor); }
    public void setColorWindowBg(String s) { windowColor = parseColor(s, windowColor); }

    public void setShellCmd(String s)
    {
        shellCmd = s;
    }

    /**
     * A single character is the option key; a longer value names a key
     * (HOME, F12, ...) as KeyEvent's VK_ constants do.
     */
    public void setOptKey(String s)
    {
        if (s == null || s.length() == 0) {
            return;
        }
        // A one-character value clears any named key, so key() goes back to matching typed
        // characters.
        if (s.length() == 1) {
            optionKey = s.charAt(0);
            optionSpecialKey = "";
            optionSpecialKeyId = 0;
            return;
        }
        try {
            // The name is looked up by reflection, so "home" becomes VK_HOME. An unknown name is
            // logged and leaves the previous key in place.
            optionSpecialKeyId = KeyEvent.class.getField("VK_" + s.toUpperCase()).getInt(null);
            optionSpecialKey = s.toUpperCase();
        } catch (Exception e) {
            System.err.println("CharView: unknown option key " + s);
        }
    }

    //
    // --- status line
    //
    public void setStatusText(String s)
    {
        setStatusText(s, 0);
    }

    public void setStatusText(final String s, final int pct)
    {
        // The field is set at once, but the pane is set later on the event thread. The Runnable
        // reads the field when it runs, so after two quick calls both runs show the later text,
        // each with its own pct.
        statusText = s == null ? "" : s;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusBar.setPaneText(0, statusText, Color.black, Color.lightGray, pct);
            }
        });
    }

    public String getStatusText()
    {
        return statusText;
    }

    //
    // --- services for the Displays and controls
    //
    public boolean checkForFeature(int f)
    {
        return doc.checkForFeature(f);
    }

    public boolean isLogYes(char c)
    {
        return c == doc.langId.logYesUpper || c == doc.langId.logYesLower;
    }

    public boolean isLogNo(char c)
    {
        return c == doc.langId.logNoUpper || c == doc.langId.logNoLower;
    }

    public Enumeration getTokenElements(String ap, String ver, String id, String sig, int group)
    {
        return doc.getTokenElements(ap, ver, id, sig, group);
    }

    public Applet getMainApplet()
    {
        return applet;
    }

    public Image loadImage(String name)
    {
        return loadImage(name, false);
    }

    /**
     * Loads relative to the applet's code base under an applet, as a URL when
     * the name starts with a protocol ("http:", "file:", "jar:"), else from a
     * file. With wait set, the image is loaded in full and null is returned
     * when it can't be.
     */
    public Image loadImage(String name, boolean wait)
    {
        Image img = null;
        try {
            if (applet != null) {
                img = applet.getImage(new URL(applet.getCodeBase(), name));
            } else if (name.indexOf(':') > 1) {
                img = Toolkit.getDefaultToolkit().getImage(new URL(name));
            } else if (new File(name).isFile()) {
                img = Toolkit.getDefaultToolkit().getImage(name);
            }
            // The MediaTracker wait blocks until loading ends; an image that fails to load becomes
            // null.
            if (img != null && wait) {
                MediaTracker mt = new MediaTracker(this);
                mt.addImage(img, 0);
                mt.waitForID(0);
                if (mt.isErrorID(0)) {
                    img = null;
                }
            }
        } catch (Exception e) {
            // A bad URL, an interrupted wait or any other failure also gives null.
            img = null;
        }
        return img;
    }

    public ImageIcon loadIcon(String name)
    {
        Image img = loadImage(name, true);
        return img == null ? null : new ImageIcon(img);
    }

    /**
     * Shows the splash image over the main box until the first screen.
     */
    class SplashPane extends JComponent
    {
        public void paintComponent(Graphics g)
        {
            if (splashImage == null) {
                return;
            }
            int w = splashImage.getWidth(null), h = splashImage.getHeight(null);
            Dimension d = getSize();
            // Centered by default, which placement 3 and any unlisted value keep; each case below
            // moves one or both coordinates to an edge.
            int x = (d.width - w) / 2, y = (d.height - h) / 2;
            switch (splashMode) {
            case 2: g.drawImage(splashImage, 0, 0, d.width, d.height, this); return;
            case 4: y = 0; break;
            case 5: x = d.width - w; break;
            case 6: y = d.height - h; break;
            case 7: x = 0; break;
            case 8: x = d.width - w; y = 0; break;
            case 9: x = 0; y = 0; break;
            case 10: x = d.width - w; y = d.height - h; break;
            case 11: x = 0; y = d.height - h; break;
            case 1:
                // Tiling steps by the image size from the top-left corner, and the pane clips the
                // last row and column.
                for (y = 0; y < d.height; y += h) {
                    for (x = 0; x < d.width; x += w) {
                        g.drawImage(splashImage, x, y, this);
                    }
                }
                return;
            }
            g.drawImage(splashImage, x, y, this);
        }
    }

    //
    // --- screen update (commands from the host)
    //
    /**
     * A new host session: no input queued or half typed, and the splash gone.
     */
    public void newConnection()
    {
        // The event thread reads typeahead and hostOwns under the same lock, so both change
        // together.
        synchronized (Document.syncLock) {
            typeahead.removeAllElements();
            hostOwns = true;
        }
        clearOptionBuffer();
        dropSplash();
    }

    private void dropSplash()
    {
        splashImage = null;
        getRootPane().getGlassPane().setVisible(false);
    }

    /**
     * Rebuilds the window from the Document after a SHOW. It runs on the comm
     * thread, which waits while the event thread does the Swing work; a token
     * field built here reads its tokens from the host before the comm thread
     * reads on.
     */
    public void updater()
    {
        Runnable r = new Runnable() {
            public void run() {
                update();
            }
        };
        // On the event thread, update runs directly, because invokeAndWait called from that thread
        // throws an Error.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            // An exception from update arrives wrapped in InvocationTargetException, and it is
            // only printed here.
            e.printStackTrace();
        }
    }

    /**
     * One Display per window box above the main one; linedraw boxes are
     * frames and scroll boxes scroll regions of the Display they lie in.
     */
    private void update()
    {
        dataBase = doc.dataBase == null ? "" : doc.dataBase;
        Rectangle whole = mainDisplay.getCellBounds();
        // The old Displays are kept so that one whose cell bounds match a new box is reused rather
        // than rebuilt.
        Vector old = displays, frames = new Vector(), scrolls = new Vector();
        displays = new Vector();
        displays.addElement(mainDisplay);
        // The main Display is reset to no box and mask 0; a box that covers exactly its area sets
        // them again below.
        mainDisplay.setBoxId((short) -1);
        mainDisplay.setMask(0);
        for (Enumeration e = doc.getBoxes(); e.hasMoreElements(); ) {
            MBox b = (MBox) e.nextElement();
            // Box corners are inclusive. Begin (row 2, col 5) and end (row 10, col 40) give x 5, y
            // 2, width 36 and height 9.
            Rectangle r = new Rectangle(b.begin.column, b.begin.row,
                                        b.end.column - b.begin.column + 1, b.end.row - b.begin.row + 1);
            Display d = mainDisplay;
            // Linedraw and scroll boxes get no Display, and continue skips the setBoxId below.
            // They are attached further on to the Display that holds them.
            if ((b.mask & Document.CHR_BORD_LINEDRAW) != 0) {
                frames.addElement(b);
                continue;
            } else if ((b.mask & MBox.SCROLL) != 0) {
                scrolls.addElement(r);
                continue;
            } else if (!r.equals(whole)) {
                d = null;
                // The search starts at 1 to skip the main Display. A match is taken out of old, so
                // two equal boxes never share one Display and the reused one isn't removed from
                // the main Display below.
                for (int i = 1; i < old.size() && d == null; i++) {
                    if (((Display) old.elementAt(i)).getCellBounds().equals(r)) {
                        d = (Display) old.elementAt(i);
                        old.removeElementAt(i);
                    }
                }
                if (d == null) {
                    d = new Display(this, r.x, r.y, r.width, r.height, false);
                    d.scrollB.setBlockIncrement(2);
                    d.setTransferHandler(dropper);
                    d.addMouseMotionListener(this);
                }
                displays.addElement(d);
            }
            d.setBoxId(b.boxId);
            d.setMask(b.mask);
        }
        // Old box Displays that weren't reused are taken off the main Display.
        for (int i = 1; i < old.size(); i++) {
            mainDisplay.remove((Display) old.elementAt(i));
        }
        // The last box the Document lists is taken as the top box, the one that gets the focus and
        // the cursor.
        Display top = (Display) displays.lastElement();
        MRCBlock cursor = doc.getCursorPos();
        for (int i = 0; i < displays.size(); i++) {
            Display d = (Display) displays.elementAt(i);
            Rectangle bd = d.getCellBounds();
            d.lockScreen();
            for (int y = 0; y < bd.height; y++) {
                for (int x = 0; x < bd.width; x++) {
                    // Each cell comes from the screen at the Display's offset; masking with 0xff
                    // turns the signed byte into a char from 0 to 255.
                    d.putChar(x, y, (char) (doc.screen[bd.y + y][bd.x + x] & 0xff), doc.attributes[bd.y + y][bd.x + x]);
                }
            }
            // Cells that any later Display covers are cleared here, so only the top-most Display
            // shows them.
            for (int j = i + 1; j < displays.size(); j++) {
                d.clearRegion(((Display) displays.elementAt(j)).getCellBounds());
            }
            d.clearLinedraw();
            d.setScroller(null);
            for (int j = 0; j < frames.size(); j++) {
                MBox f = (MBox) frames.elementAt(j);
                // A frame goes to the Display that lookupDisplay finds at its top-left cell, the
                // top-most one holding it; scroll regions go the same way, and each later match
                // calls setScroller again.
                if (lookupDisplay(f.begin.row, f.begin.column) == d) {
                    d.addLinedraw(f);
                }
            }
            for (int j = 0; j < scrolls.size(); j++) {
                Rectangle r = (Rectangle) scrolls.elementAt(j);
                if (lookupDisplay(r.y, r.x) == d) {
                    d.setScroller(r);
                }
            }
            if (d == top) {
                d.setTopBox();
                d.setFocusBox();
                // The cursor is made relative to the top Display. Screen cursor (row 12, col 30)
                // in a box at x 20, y 10 gives (10, 2).
                d.putCursor(cursor.column - bd.x, cursor.row - bd.y);
            } else {
                d.unsetTopBox();
                d.unsetFocusBox();
            }
            d.putCursor(d == top);
            // With two tiles, the Displays alternate between them; with none, each gets null.
            d.setTileImage(tiles.isEmpty() ? null : (Image) tiles.elementAt(i % tiles.size()));
            d.updater();
        }
        Vector fields = doc.getFields();
        for (int i = 0; fields != null && i < fields.size(); i++) {
            MFld f = (MFld) fields.elementAt(i);
            // Each field goes back to its original row and column and loses its old control before
            // a Display builds a new one.
            f.setRow(f.getOriginalRow());
            f.setCol(f.getOriginalCol());
            f.setGuiField(null);
            // Field rows and columns are 1-based and lookupDisplay takes 0-based cells, hence the
            // -1. A field outside every Display gets no control.
            Display d = lookupDisplay(f.getRow() - 1, f.getCol() - 1);
            if (d != null) {
                d.addField(f);
            }
        }
        for (Enumeration e = doc.getButtons(); e.hasMoreElements(); ) {
            MBtn b = (MBtn) e.nextElement();
            for (int i = 0; i < displays.size(); i++) {
                Display d = (Display) displays.elementAt(i);
                // A button is built only in the Display whose box id matches its box, with its
                // position made relative to that Display.
                if (d.getBoxId() == b.box && b.data != null) {
                    Rectangle bd = d.getCellBounds();
                    d.addTokenizedButton(new String(b.data), b.pos.row - bd.y, b.pos.column - bd.x,
                                         b.size.row, b.size.column);
                }
            }
        }
        for (int i = 0; i < displays.size(); i++) {
            Display d = (Display) displays.elementAt(i);
            // Each box Display is added at index 0, and in Swing's z-order a lower index paints on
            // top. The last one added, the top box, therefore ends up in front.
            if (i > 0) {
                mainDisplay.add(d, 0);
            }
            d.postUpdater();
        }
        // Bit 16 of the screen's mode turns tab-out on for this screen even when the user's option
        // is off.
        tabOutEnabled = tabOut || (doc.getMode() & 16) != 0;
        // In the image editor, field controls also get this view's mouse listeners, so a press on
        // a control starts a selection gesture.
        for (int i = 0; imageEditor && fields != null && i < fields.size(); i++) {
            JComponent gui = ((MFld) fields.elementAt(i)).getGuiField();
            if (gui != null) {
                gui.addMouseListener(this);
                gui.addMouseMotionListener(this);
            }
        }
        // The palette's application list is asked for only once, before the palette exists. It
        // needs an ILF editor top box or the image editor, and the host must offer the palette
        // feature.
        if (palette == null && (top.isIlfEditor() || imageEditor)
            && checkForFeature(IOHandler.FEATURE_DATA_PALETTE_SUPPORT)) {
            doc.getAppList();
        }
        buildMenus();
        mapKeys();
        // Any earlier screen's timer stops. A new one starts only for a waiting screen with a
        // positive timeout, which Timer takes as milliseconds.
        timeout.stop();
        if (doc.getTimeout() > 0 && (doc.getMode() & TShow.M_WAIT) != 0) {
            timeout.setInitialDelay(doc.getTimeout());
            timeout.setRepeats(false);
            timeout.restart();
        }
        statusBar.setPaneText(1, doc.userId);
        statusBar.setPaneText(2, doc.dataBase);
        statusBar.setPaneText(3, doc.applId);
        statusBar.setPaneText(4, doc.currMode);
        setStatusText(doc.statusMessage == null ? "" : doc.statusMessage.trim());
        if ((doc.getMode() & TShow.M_ALARM) != 0) {
            Toolkit.getDefaultToolkit().beep();
        }
        dropSplash();
        // The window is repacked only when a change of Displays or toolbar changed its preferred
        // size.
        if (!getSize().equals(getPreferredSize())) {
            pack();
        }
        mainDisplay.validate();
        // Each Display has been locked since its rebuild began, and all of them are unlocked only
        // after controls, menus and layout are in place, just before the one repaint.
        for (int i = 0; i < displays.size(); i++) {
            ((Display) displays.elementAt(i)).unlockScreen();
        }
        mainDisplay.repaint();
    }

    /**
     * The host's menus for this screen: menu items in the menu bar, toolbar
     * items in the toolbar, pop-up items in the pop-up of the right button.
     */
    private void buildMenus()
    {
        JMenuBar bar = new JMenuBar();
        toolBar.removeAll();
        popup = new JPopupMenu();
        for (Enumeration e = doc.getMenus(); e.hasMoreElements(); ) {
            TMenu m = (TMenu) e.nextElement();
            Enumeration items = m.getMenuItems();
            // A top-level menu with no items but a command becomes a plain item in the bar, which
            // sends that command when clicked.
            if ((items == null || !items.hasMoreElements()) && m.getMenuCommand() != null) {
                JMenuItem b = new JMenuItem(m.getLabel());
                b.setActionCommand(m.getMenuCommand());
                b.addActionListener(this);
                bar.add(b);
                continue;
            }
            JMenu menu = new JMenu(m.getLabel());
            if (m.getShortcut() != ' ') {
                menu.setMnemonic(m.getShortcut());
            }
            while (items != null && items.hasMoreElements()) {
                MMnu it = (MMnu) items.nextElement();
                // An item goes into its menu when flagged for it, or when it has no usage flag at
                // all. The toolbar and pop-up flags add more copies of the same item.
                if (it.menuUsageMenu || !(it.menuUsageToolbar || it.menuUsagePopup)) {
                    addMenuItem(menu, new JMenuItem(), it);
                }
                if (it.menuUsageToolbar) {
                    addMenuItem(toolBar, new JButton(), it);
                }
                if (it.menuUsagePopup) {
                    addMenuItem(popup, new JMenuItem(), it);
                }
            }
            bar.add(menu);
        }
        JMenu options = new JMenu("Options");
        // on must list the switches in OPTIONS order, since item i shows on[i]; setOption maps a
        // name back by the same index.
        boolean[] on = { guiEnabled, gridEnabled, imageEditor, optNumEnabled, tabOut, autoSelect, windowsTitleBar };
        for (int i = 0; i < OPTIONS.length; i++) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(OPTIONS[i], on[i]);
            item.addActionListener(this);
            options.add(item);
        }
        bar.add(options);
        JMenu help = new JMenu("Help");
        JMenuItem about = new JMenuItem("About");
        about.addActionListener(this);
        help.add(about);
        bar.add(help);
        setJMenuBar(bar);
        // The toolbar shows only when this screen put something in it.
        toolBar.setVisible(toolBar.getComponentCount() > 0);
        getRootPane().revalidate();
    }

    private void addMenuItem(JComponent owner, AbstractButton b, MMnu it)
    {
        if (it.menuSepBefore) {
            // A toolbar takes its own separator; menus and the pop-up take JPopupMenu.Separator.
            owner.add(owner instanceof JToolBar ? new JToolBar.Separator() : new JPopupMenu.Separator());
        }
        b.setText(it.menuLabel);
        b.setToolTipText(it.menuTooltip);
        b.setActionCommand(it.menuCommand);
        b.setEnabled(!it.menuDisable);
        // A space means the item has no mnemonic.
        if (it.menuShortcut != ' ') {
            b.setMnemonic(it.menuShortcut);
        }
        if (it.menuColorFg != null) {
            // The host's colour numbers are 1-based indexes into colorTable: 1 is black and 16
            // white.
            b.setForeground(colorTable[it.menuColorFg.intValue() - 1]);
        }
        if (it.menuColorBg != null) {
            b.setBackground(colorTable[it.menuColorBg.intValue() - 1]);
        }
        if (it.menuIconEnabled != null) {
            b.setIcon(loadIcon(it.menuIconEnabled));
        }
        if (it.menuIconDisabled != null) {
            b.setDisabledIcon(loadIcon(it.menuIconDisabled));
        }
        if (it.menuIconRollover != null) {
            b.setRolloverIcon(loadIcon(it.menuIconRollover));
        }
        // A null or unknown position name keeps the button's current value, through
        // swingConstant's default.
        b.setHorizontalTextPosition(swingConstant(it.menuSetHorizTextPos, b.getHorizontalTextPosition()));
        b.setVerticalTextPosition(swingConstant(it.menuSetVertTextPos, b.getVerticalTextPosition()));
        b.setHorizontalAlignment(swingConstant(it.menuSetHorizAlign, b.getHorizontalAlignment()));
        b.setVerticalAlignment(swingConstant(it.menuSetVertAlign, b.getVerticalAlignment()));
        b.addActionListener(this);
        owner.add(b);
        if (it.menuSepAfter) {
            owner.add(owner instanceof JToolBar ? new JToolBar.Separator() : new JPopupMenu.Separator());
        }
    }

    /**
     * A SwingConstants name such as LEFT, as the host's button tokens give it.
     */
    private int swingConstant(String name, int dflt)
    {
        try {
            // The name is looked up by reflection: "LEFT" gives SwingConstants.LEFT, which is 2. A
            // null or unknown name throws, is caught, and gives dflt.
            return SwingConstants.class.getField(name).getInt(null);
        } catch (Exception e) {
            return dflt;
        }
    }

    /**
     * The top-most Display whose cells hold the screen cell (col,row).
     */
    public Display lookupDisplay(int row, int col)
    {
        // The search runs from the last Display, the top-most, down to the main one, whose area is
        // checked last. A cell outside the main Display too gives null.
        for (int i = displays.size() - 1; i >= 0; i--) {
            Display d = (Display) displays.elementAt(i);
            if (d.getCellBounds().contains(col, row)) {
                return d;
            }
        }
        return null;
    }

    private Display topDisplay()
    {
        return (Display) displays.lastElement();
    }

    public void refresh()
    {
        mainDisplay.validate();
        mainDisplay.repaint();
    }

    public void topBoxRedraw()
    {
        topDisplay().repaint();
    }

    public void adjustSize(int wi, int hi, int aw, int bh)
    {
        pack();
    }

    /**
     * The cursor of the top Display, cells relative to it; the Document gets
     * it in screen cells for the next answer.
     */
    public void putCursor(int x, int y)
    {
        Display d = topDisplay();
        Rectangle bd = d.getCellBounds();
        d.putCursor(x, y);
        // Before the first screen the Document has no display, and only the view's cursor moves.
        if (doc.display != null) {
            // The Display's cursor goes back to screen cells: (3, 1) in a box at x 20, y 10
            // becomes row 11, column 23.
            doc.setCursorPos(d.getCursorPos().y + bd.y, d.getCursorPos().x + bd.x);
        }
        d.repaint();
    }

    /**
     * With leave set the cursor leaves the control for the Display's own
     * focus catcher.
     */
    public void putCursor(int x, int y, boolean leave)
    {
        putCursor(x, y);
        Component[] c = topDisplay().getComponents();
        // The focus catcher is enabled first, because a disabled component can't take the focus.
        for (int i = 0; leave && i < c.length; i++) {
            if (c[i] instanceof AppxFocus) {
                c[i].setEnabled(true);
                c[i].requestFocus();
            }
        }
    }

    /**
     * Writes into the top Display and into the screen sent to the host;
     * returns the number of cells written.
     */
    public int putString(int x, int y, String s)
    {
        Display d = topDisplay();
        Rectangle bd = d.getCellBounds();
        // The text is clipped to the Display's width. Width 40, x 35 and "HELLO WORLD" write 5
        // cells, "HELLO"; an x at or past the width writes none.
        int n = Math.max(0, Math.min(s.length(), bd.width - x));
        d.putString(x, y, s.substring(0, n));
        for (int i = 0; i < n && doc.display != null; i++) {
            doc.setCharacter(y + bd.y, x + i + bd.x, s.charAt(i));
        }
        return n;
    }

    public void putCharRepeat(int x, int y, char c, int n)
    {
        // A negative count is treated as 0, so nothing is written.
        char[] s = new char[Math.max(n, 0)];
        java.util.Arrays.fill(s, c);
        putString(x, y, new String(s));
    }

    //
    // --- input
    //
    /**
     * Input is queued while the host owns the screen: from an answer until
     * the next screen that waits, and while the Document is locked. The
     * queue keeps its order, so nothing passes it while it holds anything.
     */
    public boolean bufferEvents()
    {
        return doc.locked || hostOwns || !typeahead.isEmpty();
    }

    public void bufferAppxEvent(KeyEvent ke)
    {
        synchronized (Document.syncLock) {
            // replaying lets the replayed event through. Holding the lock makes the check and the
            // enqueue one step against replay and newConnection; key itself runs outside the lock.
            if (!replaying && bufferEvents()) {
                typeahead.addElement(ke);
                return;
            }
        }
        key(ke);
    }

    public void bufferAppxEvent(ActionEvent ae)
    {
        synchronized (Document.syncLock) {
            if (!replaying && bufferEvents()) {
                typeahead.addElement(ae);
                return;
            }
        }
        try {
            // The action command carries the option number. A command that isn't a number is
            // dropped by the catch below.
            int opt = Integer.parseInt(ae.getActionCommand().trim());
            if (opt == Document.OPT_DATE_CHOOSER) {
                dateChooser(ae.getSource());
            } else {
                // A scan button first moves the cursor to its field, because send records the scan
                // field from the cursor. The field's 1-based position becomes 0-based.
                MFld f = opt == Document.OPT_SCAN && ae.getSource() instanceof AppxButton
                    ? fieldOf((AppxButton) ae.getSource()) : null;
                if (f != null) {
                    doc.setCursorPos(f.getOriginalRow() - 1, f.getOriginalCol() - 1);
                }
                option(opt);
            }
        } catch (NumberFormatException e) {
        }
    }

    /**
     * The focus manager sees a key before any control and moves the focus
     * on Tab at once, so while input is queued every key of this window is
     * queued here, except while a host's object has the keyboard.
     */
    public boolean dispatchKeyEvent(KeyEvent e)
    {
        // Three kinds of key pass untouched: replayed AppxKeyEvents, keys while a host's object
        // has the keyboard, and keys of other windows such as the palette or the date chooser.
        if (e instanceof AppxKeyEvent || userObjectHasFocus || SwingUtilities.getRoot(e.getComponent()) != this) {
            return false;
        }
        synchronized (Document.syncLock) {
            if (!replaying && bufferEvents()) {
                typeahead.addElement(e);
                // Returning true consumes the key, so no component sees it and the focus doesn't
                // move on Tab.
                return true;
            }
        }
        return false;
    }

    /**
     * Called by the comm thread when a screen that waits has come; the queue
     * is replayed on the event thread, keys as AppxKeyEvents to the control
     * with the focus, until one of them answers the host again. Each key
     * waits for the focus moves asked for before it.
     */
    public void processTypeaheadBuffer()
    {
        // With hostOwns false, bufferEvents turns false once the queue empties; the replay runs on
        // the event thread.
        hostOwns = false;
        SwingUtilities.invokeLater(replayer);
    }

    private Runnable replayer = new Runnable() {
        public void run() {
            replay();
        }
    };

    /**
     * One queued event a turn of the event thread, so that the focus moves
     * it causes are made before the next one is sent.
     */
    private void replay()
    {
        KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();
        Object e = null;
        synchronized (Document.syncLock) {
            // Replay stops when the queue is empty or when an answer has given the screen back to
            // the host; the next processTypeaheadBuffer starts it again.
            if (typeahead.isEmpty() || hostOwns) {
                return;
            }
            // While a focus change is still queued nothing is taken; this turn posts itself again
            // below, so the event waits until those focus events are handled.
            if (q.peekEvent(FocusEvent.FOCUS_LOST) == null && q.peekEvent(FocusEvent.FOCUS_GAINED) == null) {
                e = typeahead.remove(0);
            }
        }
        replaying = true;
        try {
            if (e instanceof KeyEvent) {
                Component target = fm.getFocusOwner() != null ? fm.getFocusOwner() : topDisplay();
                // redispatchEvent delivers the key at once, while replaying is still set. Wrapping
                // it in an AppxKeyEvent makes dispatchKeyEvent let it through instead of queueing
                // it again.
                fm.redispatchEvent(target, new AppxKeyEvent(target, (KeyEvent) e));
            } else if (e != null) {
                // An action goes back through bufferAppxEvent, which, with replaying set, runs it
                // now.
                bufferAppxEvent((ActionEvent) e);
            }
        } finally {
            replaying = false;
        }
        // The replay always posts itself again; the loop ends only at the return above.
        SwingUtilities.invokeLater(replayer);
    }

    /**
     * Enter answers the host, or ends an option typed as the option key and
     * its digits.
     */
    private void key(KeyEvent ke)
    {
        if (ke.getID() == KeyEvent.KEY_PRESSED) {
            // A named option key starts a sequence when pressed; a character option key starts one
            // when typed, below.
            if (optionSpecialKeyId > 0 && ke.getKeyCode() == optionSpecialKeyId) {
                clearOptionBuffer();
                seqIdx = 1;
            } else if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                // Option key, then "12", then Enter leaves seqIdx 3 and sends option 12. The
                // option key alone, then Enter, sends OPT_ENTER.
                int opt = seqIdx > 1 ? Integer.parseInt(optDigits.toString()) : Document.OPT_ENTER;
                clearOptionBuffer();
                option(opt);
            }
        } else if (ke.getID() == KeyEvent.KEY_TYPED) {
            char c = ke.getKeyChar();
            // The character option key counts only when no named key is set.
            if (optionSpecialKey.length() == 0 && c == optionKey) {
                clearOptionBuffer();
                seqIdx = 1;
            } else if (seqIdx > 0 && c >= '0' && c <= '9') {
                optDigits.append(c);
                seqIdx++;
            }
        }
    }

    public void clearOptionBuffer()
    {
        seqIdx = 0;
        optDigits.setLength(0);
    }

    /**
     * System options move the focus here; everything else goes to the host.
     */
    private void option(int opt)
    {
        // Options from OPT_SYS_BASE up to OPT_GUI_BASE stay in the client. Only tab, back-tab, up
        // and down act, by moving the focus; the rest of that range does nothing.
        if (opt >= Document.OPT_SYS_BASE && opt < Document.OPT_GUI_BASE) {
            KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            if (opt == Document.OPT_TAB || opt == Document.OPT_DOWN) {
                fm.focusNextComponent();
            } else if (opt == Document.OPT_BACK_TAB || opt == Document.OPT_UP) {
                fm.focusPreviousComponent();
            }
        } else if (!imageEditor || opt != 200) {
            send(opt);
        }
    }

    /**
     * The answer: the controls' text goes into the screen, then the option.
     */
    private void send(int opt)
    {
        // While a host's object has the keyboard, the answer is that object's event; hostOwns and
        // the timer are left as they are.
        if (userObjectHasFocus) {
            doc.fireObjectEvent();
            return;
        }
        harvest();
        if (opt == Document.OPT_SCAN) {
            // A scan answer records the cursor and the extents of the field there, kept for
            // getScanCursor and getScanField.
            scanCursor = doc.lookupCursorPosition();
            Display d = lookupDisplay(scanCursor.y, scanCursor.x);
            scanField = d == null ? null : d.lookupFieldExtents(scanCursor.y, scanCursor.x);
        }
        // hostOwns is set before Document.event, so input from now on is queued until the next
        // waiting screen.
        hostOwns = true;
        timeout.stop();
        doc.event((short) opt);
    }

    /**
     * Writes the text of every field control into the screen at the
     * field's cells: a check box as the language's yes or no, a text area
     * wrapped over its rows as the Display joined them.
     */
    private void harvest()
    {
        Vector fields = doc.getFields();
        for (int i = 0; fields != null && i < fields.size(); i++) {
            MFld f = (MFld) fields.elementAt(i);
            JComponent gui = f.getGuiField();
            // Only AppxControl controls have text to write back; other fields keep the screen as
            // it is.
            if (!(gui instanceof AppxControl)) {
                continue;
            }
            String text = ((AppxControl) gui).getText();
            if (gui instanceof AppxCheckBox) {
                int state = ((AppxCheckBox) gui).getAppxState();
                // A check box writes the upper-case yes or no letter, or a space in its third
                // state.
                text = state == AppxCheckBox.STATE_TRUE ? "" + doc.langId.logYesUpper
                    : state == AppxCheckBox.STATE_FALSE ? "" + doc.langId.logNoUpper : " ";
            }
            text = text == null ? "" : text;
            int row = f.getOriginalRow() - 1, col = f.getOriginalCol() - 1;
            for (int r = 0; r < f.getRows(); r++) {
                int n = text.length();
                // In a multi-row field each row takes at most cols characters. A '\266' mark
                // inside that span ends the row just after it, or else the row breaks at the last
                // space. Cols 10 and "ABCDE FGHIJKL" give row "ABCDE", then "FGHIJKL" once the
                // leading space is dropped.
                if (f.getRows() > 1) {
                    n = Math.min(n, f.getCols());
                    int br = text.indexOf('\266');
                    if (br >= 0 && br < n) {
                        n = br + 1;
                    } else if (n < text.length() && text.lastIndexOf(' ', n) > 0) {
                        n = text.lastIndexOf(' ', n);
                    }
                }
                // Each row is padded with spaces to the field's width, and text past it is cut.
                // The byte cast keeps each char's low 8 bits.
                for (int c = 0; c < f.getCols(); c++) {
                    doc.screen[row + r][col + c] = (byte) (c < n ? text.charAt(c) : ' ');
                }
                text = text.substring(n);
                if (text.startsWith(" ")) {
                    text = text.substring(1);
                }
            }
        }
    }

    /**
     * The keys of the host keymap that the screen names answer with their
     * option wherever the focus is.
     */
    private void mapKeys()
    {
        // The bindings of the previous screen are removed first, so keys of a keymap the screen no
        // longer names stop answering.
        for (int i = 0; i < mappedKeys.size(); i++) {
            getRootPane().unregisterKeyboardAction((KeyStroke) mappedKeys.elementAt(i));
        }
        mappedKeys.removeAllElements();
        // The keymap is found by the display's keymap bytes read as a string, the same way MKeymap
        // builds its id.
        MKeymap map = doc.keymap == null ? null : (MKeymap) doc.keymap.get(new String(doc.display.keymap));
        for (int i = 0; map != null && i < map.functions.size(); i++) {
            MFunction f = (MFunction) map.functions.elementAt(i);
            KeyStroke k = KeyStroke.getKeyStroke(f.keyCode, f.modifiers);
            // The action command is the option number as text, which actionPerformed hands to
            // bufferAppxEvent to queue or parse. WHEN_IN_FOCUSED_WINDOW makes the key act wherever
            // the focus is in this window.
            getRootPane().registerKeyboardAction(this, Integer.toString(f.option), k, JComponent.WHEN_IN_FOCUSED_WINDOW);
            mappedKeys.addElement(k);
        }
    }

    public void setFocusComponent(Component c)
    {
        currentComponent = c;
    }

    public void actionPerformed(ActionEvent e)
    {
        // The only check-box menu items built here are the Options items.
        if (e.getSource() instanceof JCheckBoxMenuItem) {
            setOption(e.getActionCommand(), ((JCheckBoxMenuItem) e.getSource()).isSelected());
        } else if ("About".equals(e.getActionCommand())) {
            AboutDialog about = new AboutDialog();
            about.setServerPid(doc.getProcId());
            about.showIt();
        } else if (imageEditor && e.getSource() instanceof MenuButton) {
            // A drag that starts on the button ends with its click, which leaves the gesture be.
            MenuButton b = (MenuButton) e.getSource();
            Rectangle r = b.getCellBounds();
            // The click that ends a move or resize starting on the button leaves that gesture
            // alone instead of selecting the button.
            if (selectState.getState() != JoeSelectState.SS_MOVING && selectState.getState() != JoeSelectState.SS_RESIZING) {
                select(r, JoeSelectState.SS_TYPE_BUTTON);
                selectState.setActiveButton(b);
            }
        } else {
            bufferAppxEvent(e);
        }
    }

    /**
     * The Options menu: the view's switches; the screen is built again.
     */
    private void setOption(String name, boolean on)
    {
        if (name.equals(OPTIONS[0])) {
            guiEnabled = on;
        } else if (name.equals(OPTIONS[1])) {
            gridEnabled = on;
        } else if (name.equals(OPTIONS[2])) {
            imageEditor = on;
            selectState.clearState();
        } else if (name.equals(OPTIONS[3])) {
            optNumEnabled = on;
        } else if (name.equals(OPTIONS[4])) {
            // Both flags are set so the change takes effect now; the next update recomputes
            // tabOutEnabled from tabOut and the mode bit.
            tabOut = tabOutEnabled = on;
        } else if (name.equals(OPTIONS[5])) {
            autoSelect = on;
        } else if (name.equals(OPTIONS[6])) {
            windowsTitleBar = on;
        }
        // The screen is rebuilt only once a first screen exists.
        if (doc.display != null) {
            update();
        }
    }

    private static final String[] OPTIONS = { "Swing controls", "Cell grid", "Image editor",
        "Option numbers on buttons", "Tab out of full fields", "Select field text on entry", "Title bar on row 0" };

    public void keyPressed(KeyEvent e)
    {
        bufferAppxEvent(e);
    }

    public void keyReleased(KeyEvent e)
    {
        bufferAppxEvent(e);
    }

    public void keyTyped(KeyEvent e)
    {
        bufferAppxEvent(e);
    }

    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}

    /**
     * A click on the top box moves the cursor to that cell; the right
     * button opens the host's pop-up menu.
     */
    public void mousePressed(MouseEvent e)
    {
        // Every gesture works in the main Display's coordinates, whichever component got the
        // press.
        Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), mainDisplay);
        if (e.isPopupTrigger() && popup.getComponentCount() > 0) {
            popup.show(e.getComponent(), e.getX(), e.getY());
        } else if (imageEditor && e.getClickCount() == 2 && selectState.selectRect != null && selectState.contains(p)) {
            doc.deferEdit(selectState.getSelectRow(), selectState.getSelectCol(), selectState.getSelectWidth(),
                          selectState.getType(), 0);
        } else if (imageEditor) {
            selectState.mouseDown(p.x, p.y, this);
            if (selectState.getState() == JoeSelectState.SS_SELECT_START) {
                // Pixels become cells past the inset: with a 7-pixel cell and a left inset of 7, x
                // 100 gives column (100 - 7) / 7 = 13.
                pick((p.x - boxInsets.left) / charWidth, (p.y - boxInsets.top) / charHeight);
                if (selectState.getState() != JoeSelectState.SS_NONE) {
                    // A new selection from pick gets a second mouseDown, so the gesture starts on
                    // it.
                    selectState.mouseDown(p.x, p.y, this);
                }
            }
        } else if (e.getSource() == topDisplay()) {
            Insets in = topDisplay().getInsets();
            // Outside the image editor, a press on the top Display moves the cursor to the cell
            // under it, using that Display's own insets.
            putCursor((e.getX() - in.left) / charWidth, (e.getY() - in.top) / charHeight);
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        if (e.isPopupTrigger() && popup.getComponentCount() > 0) {
            popup.show(e.getComponent(), e.getX(), e.getY());
        } else if (imageEditor) {
            Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), mainDisplay);
            int gesture = selectState.mouseUp(p.x, p.y);
            if (gesture != JoeSelectState.SS_MOVING && gesture != JoeSelectState.SS_RESIZING) {
                return;
            }
            // The item's id is its original cell numbered row by row: width 80, row 3 and column
            // 10 give 250.
            int id = selectState.getOriginalRow() * Document.siz.width + selectState.getOriginalCol();
            int col = selectState.getSelectCol(), row = selectState.getSelectRow();
            if (gesture == JoeSelectState.SS_MOVING) {
                doc.moveImageItem(id, col, row, 0);
            } else {
                // The lower-right corner is inclusive: column 10 with width 5 gives lrx 14.
                doc.resizeImageItem(id, col, row, col + selectState.getSelectWidth() - 1,
                                    row + selectState.getSelectHeight() - 1, 0);
            }
            // The new position becomes the origin, so the next gesture's id is worked out from
            // where the item now is.
            selectState.updateOrigin();
            topBoxRedraw();
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        if (imageEditor && selectState.getState() != JoeSelectState.SS_NONE) {
            selectState.mouseDragged(SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), mainDisplay),
                                     mainDisplay.getGraphics(), this);
        }
    }

    public void mouseMoved(MouseEvent e)
    {
        if (imageEditor) {
            selectState.mouseMoved(SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), mainDisplay),
                                   mainDisplay);
        }
    }

    /**
     * The image editor selects the field, or else the text, at a cell of
     * the main box; blank cells select nothing.
     */
    private void pick(int col, int row)
    {
        Vector fields = doc.getFields();
        for (int i = 0; fields != null && i < fields.size(); i++) {
            MFld f = (MFld) fields.elementAt(i);
            // Only fields whose control lies on the main Display can be picked.
            if (f.getGuiField() != null && f.getGuiField().getParent() == mainDisplay
                && f.getCellBounds().contains(col, row)) {
                select(f.getCellBounds(), JoeSelectState.SS_TYPE_FIELD);
                return;
            }
        }
        int x = col, w = 0;
        // The run of printable characters around the cell is selected. In row "  ABC DEF", a press
        // at column 3 gives x 2, width 3, "ABC".
        while (x > 0 && mainDisplay.getChar(x - 1, row) > ' ') {
            x--;
        }
        while (x + w < mainDisplay.getColumns() && mainDisplay.getChar(x + w, row) > ' ') {
            w++;
        }
        if (w == 0) {
            selectState.clearState();
        } else {
            select(new Rectangle(x, row, w, 1), JoeSelectState.SS_TYPE_TEXT);
        }
    }

    private void select(Rectangle r, int type)
    {
        selectState.clearState();
        // The rectangle becomes inclusive corners: x 2, width 3 give columns 2 to 4.
        selectState.setSelectRect(r.getLocation(), new Point(r.x + r.width - 1, r.y + r.height - 1), mainDisplay, type);
        topBoxRedraw();
    }

    /**
     * An item dropped in the image editor: the palette's reference, the
     * cell it was dropped on, the main box and a field.
     */
    public void addImageItem(int x, int y, String s)
    {
        // The position is "row,col": x 10, y 4 give "4,10", sent with z 0 as a field.
        doc.addImageItem(s, y + "," + x, 0, JoeSelectState.SS_TYPE_FIELD);
    }

    /**
     * The print-on-screen toolbar's "Print?" box is the title's yes or no
     * cell, which the host reads back.
     */
    public void itemStateChanged(ItemEvent e)
    {
        Rectangle bd = mainDisplay.getCellBounds();
        char c = e.getStateChange() == ItemEvent.SELECTED ? doc.langId.logYesUpper : doc.langId.logNoUpper;
        // The box is the cell six from the right of row 0, column 74 on an 80-wide screen, and it
        // is written to both the Display and the screen.
        mainDisplay.putChar(bd.width - 6, 0, c);
        doc.screen[bd.y][bd.x + bd.width - 6] = (byte) c;
        mainDisplay.repaint();
    }

    /**
     * The scroll region's bar rests in the middle; a move sends the scroll
     * option that matches it and the bar goes back.
     */
    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        JScrollBar b = (JScrollBar) e.getSource();
        int v = e.getValue();
        // Nothing is sent while the bar is dragged, or for the event that setValue below causes
        // when the bar returns to rest.
        if (b.getValueIsAdjusting() || v == SCROLL_REST) {
            return;
        }
        // From rest 3: the minimum or the last position gives first or last, 2 gives up, 1 (below
        // 3 but not 2) gives a page back, 4 gives down, and 5 or more a page forward.
        int opt = v <= b.getMinimum() ? Document.OPT_SCROLL_FIRST
            : v >= b.getMaximum() - b.getVisibleAmount() ? Document.OPT_SCROLL_LAST
            : v == SCROLL_REST - 1 ? Document.OPT_SCROLL_UP
            : v < SCROLL_REST ? Document.OPT_SCROLL_PREV
            : v == SCROLL_REST + 1 ? Document.OPT_SCROLL_DOWN : Document.OPT_SCROLL_NXT;
        b.setValue(SCROLL_REST);
        bufferAppxEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, Integer.toString(opt)));
    }

    /**
     * A screen with a timeout that the user leaves alone answers by itself.
     */
    private void timedOut()
    {
        // The timer answers only when nothing is queued and the user holds the screen. It sends
        // the controls' text with Document.event's default option.
        if (!bufferEvents()) {
            harvest();
            hostOwns = true;
            doc.event();
        }
    }

    /**
     * The field whose side a scan or date button stands at.
     */
    private MFld fieldOf(AppxButton b)
    {
        Point at = b.getCellLocation();
        Vector fields = doc.getFields();
        for (int i = 0; fields != null && i < fields.size(); i++) {
            MFld f = (MFld) fields.elementAt(i);
            // The button stands right after its field, on the same row and in the same Display. A
            // field at column 10 with 8 columns matches a button at column 18.
            if (f.getGuiField() != null && f.getGuiField().getParent() == b.getParent()
                && f.getRow() == at.y && f.getCol() + f.getCols() == at.x) {
                return f;
            }
        }
        return null;
    }

    /**
     * The date button beside a date field opens a month of day buttons.
     */
    private void dateChooser(Object source)
    {
        MFld f = fieldOf((AppxButton) source);
        if (f == null) {
            return;
        }
        dateField = (AppxControl) f.getGuiField();
        String text = dateField.getText() == null ? "" : dateField.getText();
        datePattern = datePattern(text);
        month = Calendar.getInstance();
        try {
            SimpleDateFormat format = new SimpleDateFormat(datePattern);
            format.setLenient(false);
            // Text that doesn't parse in the pattern leaves the month at today.
            month.setTime(format.parse(text.trim()));
        } catch (ParseException e) {
        }
        showMonth();
        // The dialog is placed next to the button only after showMonth has built and shown it.
        chooser.setLocationRelativeTo((Component) source);
    }

    /**
     * The field's own date format, from the digits and separators it holds:
     * year first when its first part is four digits, else month, day, year.
     */
    private static String datePattern(String text)
    {
        // Trailing blanks are dropped; runs of digits and spaces are the parts and the text
        // between them the separators. "12/31/2024" gives "MM/dd/yyyy", "2024-12-31" gives
        // "yyyy-MM-dd", "123124" gives "MMddyy", and anything else the US default.
        Matcher m = Pattern.compile("[0-9 ]+").matcher(text.replaceAll("\\s+$", ""));
        Vector parts = new Vector(), seps = new Vector();
        int end = -1;
        while (m.find()) {
            if (end >= 0) {
                seps.addElement(text.substring(end, m.start()));
            }
            parts.addElement(m.group());
            end = m.end();
        }
        if (parts.size() == 3) {
            if (((String) parts.elementAt(0)).length() >= 4) {
                return "yyyy" + seps.elementAt(0) + "MM" + seps.elementAt(1) + "dd";
            }
            return "MM" + seps.elementAt(0) + "dd" + seps.elementAt(1)
                + (((String) parts.elementAt(2)).length() >= 4 ? "yyyy" : "yy");
        } else if (parts.size() == 1 && ((String) parts.elementAt(0)).trim().length() == 8) {
            return "yyyyMMdd";
        } else if (parts.size() == 1 && ((String) parts.elementAt(0)).trim().length() == 6) {
            return "MMddyy";
        }
        return "MM/dd/yyyy";
    }

    private void showMonth()
    {
        // The dialog is reused while stepping months; only its content is rebuilt.
        if (chooser == null) {
            chooser = new JDialog(this, "Date");
        }
        JPanel days = new JPanel(new GridLayout(0, 7));
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            days.add(new JLabel(names[i], SwingConstants.CENTER));
        }
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Blank cells pad the first week. A month starting on a Wednesday (day 4) gets three.
        for (int i = Calendar.SUNDAY; i < first.get(Calendar.DAY_OF_WEEK); i++) {
            days.add(new JLabel());
        }
        for (int i = 1; i <= month.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            DayButton d = new DayButton(i);
            d.addDaySelectionListener(this);
            days.add(d);
        }
        JPanel head = new JPanel(new BorderLayout());
        head.add(monthButton("<", -1), BorderLayout.WEST);
        head.add(new JLabel(new SimpleDateFormat("MMMM yyyy").format(month.getTime()), SwingConstants.CENTER));
        head.add(monthButton(">", 1), BorderLayout.EAST);
        chooser.getContentPane().removeAll();
        chooser.getContentPane().add(head, BorderLayout.NORTH);
        chooser.getContentPane().add(days, BorderLayout.CENTER);
        chooser.pack();
        chooser.setVisible(true);
    }

    private JButton monthButton(String label, final int step)
    {
        JButton b = new JButton(label);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Calendar.add carries into the year, so stepping back from January shows December
                // of the year before.
                month.add(Calendar.MONTH, step);
                showMonth();
            }
        });
        return b;
    }

    /**
     * The chosen day goes into the date field in the field's format.
     */
    public void daySelected(int day)
    {
        month.set(Calendar.DAY_OF_MONTH, day);
        dateField.setText(new SimpleDateFormat(datePattern).format(month.getTime()));
        dateField.setTouched(true);
        chooser.dispose();
        // The dialog is dropped, so the next date button builds a new one.
        chooser = null;
        dateField.requestFocus();
    }

    //
    // --- host services
    //
    /**
     * Shows a document the host names: through the browser under an applet,
     * else with the shell command, else with the desktop's browser.
     */
    public void loadUrl(String url)
    {
        try {
            if (applet != null) {
                applet.getAppletContext().showDocument(new URL(url), "_blank");
            } else if (shellCmd != null) {
                // Runtime.exec splits this one string at whitespace, so a URL with spaces reaches
                // the command as several arguments.
                Runtime.getRuntime().exec(shellCmd + " " + url);
            } else {
                Desktop.getDesktop().browse(new URI(url));
            }
        } catch (Exception e) {
            // Any failure only shows in the status line.
            setStatusText("Cannot open " + url + ": " + e);
        }
    }

    public void loadAppList(Vector v)
    {
        showList(0, v);
    }

    public void loadFileList(Vector v)
    {
        showList(1, v);
    }

    public void loadFieldList(Vector v)
    {
        showList(2, v);
    }

    /**
     * The data palette: the host's applications, the files of the one chosen
     * and the fields of the file chosen, each a list to drag into an ILF
     * editor screen. An item is the drag text that Display.stringDrop reads:
     * its kind at [1], the application at [2,5), the file at [5,13).
     */
    private void showList(final int i, final Vector v)
    {
        // The palette is built on the event thread the first time a list arrives; later calls only
        // replace one list.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (palette == null) {
                    palette = new JFrame("Data Palette");
                    palette.setAutoRequestFocus(false);
                    palette.getContentPane().setLayout(new GridLayout(1, 3));
                    for (int k = 0; k < lists.length; k++) {
                        final JList l = lists[k] = new JList();
                        final int kind = k;
                        l.setFont(normalFont);
                        l.setDragEnabled(true);
                        l.addListSelectionListener(new ListSelectionListener() {
                            public void valueChanged(ListSelectionEvent e) {
                                String s = (String) l.getSelectedValue();
                                // An application item needs at least 5 characters and a file item
                                // at least 13. Selecting a field does nothing.
                                if (e.getValueIsAdjusting() || s == null || s.length() < (kind == 0 ? 5 : 13)) {
                                    return;
                                }
                                if (kind == 0) {
                                    // Choosing an application asks for its files with characters 2
                                    // to 4; choosing a file asks for its fields with the
                                    // application and the trimmed file name.
                                    doc.getFileList(s.substring(2, 5));
                                } else if (kind == 1) {
                                    doc.getFieldList(s.substring(2, 5), s.substring(5, 13).trim());
                                }
                            }
                        });
                        palette.getContentPane().add(new JScrollPane(l));
                    }
                    // The palette is 90 cells wide and as tall as this window, just to its right.
                    palette.setSize(3 * 30 * charWidth, getHeight());
                    palette.setLocation(getX() + getWidth(), getY());
                }
                lists[i].setListData(v);
                palette.setVisible(true);
            }
        });
    }

    /**
     * Every Display takes dropped palette items where its canDrop allows.
     */
    private TransferHandler dropper = new TransferHandler() {
        public boolean canImport(TransferSupport t)
        {
            // Only drops of text are taken, and only where the target Display's canDrop allows.
            return t.isDrop() && t.isDataFlavorSupported(DataFlavor.stringFlavor)
                && ((Display) t.getComponent()).canDrop(t.getDropLocation().getDropPoint());
        }

        public boolean importData(TransferSupport t)
        {
            try {
                // importData checks canImport again, and any failure reading the text turns the
                // drop down.
                if (canImport(t)) {
                    ((Display) t.getComponent()).stringDrop(t.getDropLocation().getDropPoint(),
                        (String) t.getTransferable().getTransferData(DataFlavor.stringFlavor));
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }
    };

    public Point getScanCursor()
    {
        return scanCursor;
    }

    public Rectangle getScanField()
    {
        return scanField;
    }

    /**
     * While a host's object (the scan list) has the keyboard, the top box is
     * no focus box, so painting its cursor doesn't take the focus back.
     */
    public void setUserObjectHasFocus(boolean focus)
    {
        userObjectHasFocus = focus;
        if (focus) {
            // Giving the focus back makes the top box a focus box again and repaints it, so its
            // cursor shows.
            topDisplay().unsetFocusBox();
        } else {
            topDisplay().setFocusBox();
            topDisplay().repaint();
        }
    }

}
