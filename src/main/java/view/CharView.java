package view;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import doc.Document;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The main window of the client. It holds the main Display and one Display
 * per window box, the status line and the menu bar, and it is the listener
 * of every control the Displays build.
 */
public class CharView extends JFrame
    implements ActionListener, KeyListener, MouseListener, ItemListener, AdjustmentListener
{
    /* cell metrics and fonts */
    public int charWidth, charHeight, charDescent;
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
    public boolean tabOutEnabled = true;
    public boolean autoSelect = true;
    public boolean paintComponents = false;

    /* images */
    public int basemode = 1;
    public Image splashImage;
    public String theme = "";

    public JoeSelectState selectState;
    public Component currentComponent;
    public String dataBase = "";

    /* option key: a character, or a key name such as HOME */
    public char optionKey = '`';
    public String optionSpecialKey = "";
    public int optionSpecialKeyId = 0;
    public int seqIdx = 0;

    private Document doc;
    private JApplet applet;
    private Display mainDisplay;
    private JStatusBar statusBar;
    private String statusText = "";
    private boolean webLook = false;
    private String browser;
    private String shellCmd;
    private int splashMode = 3;
    private Vector tiles = new Vector();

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
        measureFont();
        selectState = new JoeSelectState(this);

        statusBar = new JStatusBar();
        statusBar.addPane("", JStatusBar.IN);
        statusBar.addPane("", JStatusBar.IN, Color.black, 40);
        statusBar.addPane("", JStatusBar.IN, Color.black, 40);
        statusBar.addPane("", JStatusBar.IN, Color.black, 60);
        statusBar.addPane("", JStatusBar.IN, Color.black, 60);
        statusBar.setStretchedPane(0);

        mainDisplay = new Display(this, 0, 0, Document.siz.width, Document.siz.height - 3, true);
        mainDisplay.unlockScreen();

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainDisplay, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        getRootPane().setGlassPane(new SplashPane());
        addKeyListener(this);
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
        if (s.length() == 1) {
            optionKey = s.charAt(0);
            optionSpecialKey = "";
            optionSpecialKeyId = 0;
            return;
        }
        try {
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
     * the name holds "://", else from a file. With wait set, the image is
     * loaded in full and null is returned when it can't be.
     */
    public Image loadImage(String name, boolean wait)
    {
        Image img = null;
        try {
            if (applet != null) {
                img = applet.getImage(new URL(applet.getCodeBase(), name));
            } else if (name.indexOf("://") > 0) {
                img = Toolkit.getDefaultToolkit().getImage(new URL(name));
            } else if (new File(name).isFile()) {
                img = Toolkit.getDefaultToolkit().getImage(name);
            }
            if (img != null && wait) {
                MediaTracker mt = new MediaTracker(this);
                mt.addImage(img, 0);
                mt.waitForID(0);
                if (mt.isErrorID(0)) {
                    img = null;
                }
            }
        } catch (Exception e) {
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
     * A new host session: no option half typed and the splash gone.
     */
    public void newConnection()
    {
        clearOptionBuffer();
        splashImage = null;
        getRootPane().getGlassPane().setVisible(false);
    }

    public void updater()
    {
    }

    public Display lookupDisplay(int row, int col)
    {
        return null;
    }

    public void refresh()
    {
    }

    public void topBoxRedraw()
    {
    }

    public void adjustSize(int wi, int hi, int aw, int bh)
    {
    }

    public void putCursor(int x, int y)
    {
    }

    public void putCursor(int x, int y, boolean leave)
    {
    }

    public int putString(int x, int y, String s)
    {
        return 0;
    }

    public void putCharRepeat(int x, int y, char c, int n)
    {
    }

    //
    // --- input
    //
    public boolean bufferEvents()
    {
        return false;
    }

    public void bufferAppxEvent(KeyEvent ke)
    {
    }

    public void bufferAppxEvent(ActionEvent ae)
    {
    }

    public void processTypeaheadBuffer()
    {
    }

    public void clearOptionBuffer()
    {
        seqIdx = 0;
    }

    public void setFocusComponent(Component c)
    {
        currentComponent = c;
    }

    public void actionPerformed(ActionEvent e) {}
    public void keyPressed(KeyEvent e) {}
    public void keyReleased(KeyEvent e) {}
    public void keyTyped(KeyEvent e) {}
    public void mouseClicked(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void itemStateChanged(ItemEvent e) {}
    public void adjustmentValueChanged(AdjustmentEvent e) {}

    //
    // --- host services
    //
    public void loadUrl(String url)
    {
    }

    public void loadAppList(Vector v)
    {
    }

    public void loadFileList(Vector v)
    {
    }

    public void loadFieldList(Vector v)
    {
    }

    public Point getScanCursor()
    {
        return null;
    }

    public Rectangle getScanField()
    {
        return null;
    }

    public void setUserObjectHasFocus(boolean focus)
    {
    }

    public void addImageItem(int x, int y, String s)
    {
    }
}
