package view;

import javax.swing.JComponent;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.net.URL;

public class ImgPanel extends JComponent {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/ImgPanel.java,v 1.13 1999/09/01 15:00:22 pete Exp $";

    Applet applet;
    Image image;
    Dimension size;
    Rectangle bounds;
    boolean border;
    boolean allbits;
    String lastURL, msg;
    int counter;

    /**
     * Constructor for an image panel.
     * For formatting, a border can be displayed.
     *
     * @param   applet      Applet's this pointer (if applet context) or null.
     * @param   imageURL    The image URL or file name.
     * @param   x           The X coordinate.
     * @param   y           The Y coordinate.
     * @param   w           The width.
     * @param   h           The height.
     * @param   border      Draw border ? true : false.
     */
    public ImgPanel(Applet applet, String imageURL,
                    int x, int y, int w, int h, boolean border) {
	setVisible(false);
	// Any string that cannot match a real URL works, so the first setURL always loads.
	lastURL = "last";		// Some non-null initial string
	this.border = border;
	bounds = new Rectangle(x, y, w, h);
	this.applet = applet;
	msg = "";

	// Start with image invisible and zero size
	allbits = true;
	setSize(0,0);
	size = new Dimension(0,0);
	setURL(applet, imageURL, border);
    }

    private void drawField(Graphics g) {
	Dimension cs = getPreferredSize();
	// The frame is drawn inside the preferred size, two pixels deep, with each pass shrinking the
	// right and bottom edges by one.
	int x = 0, y = 0, w = cs.width-1, h = cs.height-1;
	g.setColor(Color.white);
	g.drawLine(x, h, w, h);
	g.drawLine(w, y, w, h);

	w--; h--;
	g.setColor(Color.gray);
	g.drawLine(x, y, x, h);
	g.drawLine(x, y, w, y);

	x++; y++;
	g.setColor(Color.lightGray);
	g.drawLine(x, h, w, h);
	g.drawLine(w, y, w, h);

	w--; h--;
	g.setColor(Color.black);
	g.drawLine(x, y, x, h);
	g.drawLine(x, y, w, y);
    }

    /**
     * For graphical placement, get our "cell" bounds.
     * @return Rectangle of x, y, width and height of our cell.
     */
    public Rectangle getCellBounds() {
	return(bounds);
    }

    /**
     * Get the locaion in Pixels for our cell placement.
     */
    public Point getLocation() {
	// The parent must be a Display; any other container throws ClassCastException here.
	Display p = (Display)getParent();
	return new Point(bounds.x * p.charWidth(),
			     bounds.y * p.charHeight() + 1);
    }

    public Dimension getPreferredSize() {
	// A 1x1 cell means natural size: the image's own pixel size is used instead of the character
	// grid.
	if (bounds.width == 1 && bounds.height == 1) {
	    return(size);
	}
        Display p = (Display)getParent();
        // Cells are in character units, so a 10x3 cell with 8x16 pixel characters gives 80x48
        // pixels.
        return new Dimension(bounds.width * p.charWidth(),
				    bounds.height * p.charHeight());
    }

    public boolean imageUpdate(Image img, int flags,
			       int x, int y, int w, int h) {
	// Returning true keeps this observer registered, so later flags still arrive after an error.
	if ((flags & ERROR) != 0) {
	    msg = "Load Error!";
	    repaint();
	    return(true);
	}
	if ((flags & ABORT) != 0) {
	    msg = "Abort Error!";
	    repaint();
	    return(true);
	}
	// Only a complete image triggers resizing, since width and height may be unknown before that.
	if ((flags & ALLBITS) != 0) {
	    allbits = true;
	    showTheImage();
	    return(true);
	}
	// Partial loads hide the image and show msg in paint until ALLBITS arrives.
	allbits = false;
	return(true);
    }

    public void paint(Graphics g) {
	// Frame the bounds area when a border is wanted
        if ((bounds.width != 1 || bounds.height != 1) && border) {
	    drawField(g);
	}

	// While loading or after an error only the status text is drawn.
	if (!allbits) {
	    FontMetrics fm = g.getFontMetrics();
	    g.drawString(msg, 4, 4+fm.getAscent());
	    return;
	}

	// Size is 1x1, do the raw image or a border, otherwise draw
	// with bounds
	if (bounds.width == 1 && bounds.height == 1 && border) {
	    g.drawImage(image, 2, 2, this);
	    drawField(g);
	    return;
	}
	Dimension d = getPreferredSize();
	if (border) {
	    // The image is inset by 2 pixels on each side to leave room for the two-pixel frame.
	    g.drawImage(image, 2, 2, d.width-4, d.height-4, this);
	} else {
	    g.drawImage(image, 0, 0, d.width, d.height, this);
	}
    }

    /**
     * For graphical placement, set our "cell" bounds for layout.
     * @param x     Delta X from upper left display corner.
     * @param y     Delta Y from upper left display corner.
     * @param width Number of columns wide field should be.
     * @param height Number of rows tall field should be.
     */
    public void setCellBounds(int x, int y, int width, int height) {
	bounds = new Rectangle(x, y, width, height);
    }

    /**
     * Load a new image and display it after proper framing.
     * Do not reload the same image, just display it again.
     */
    public void setURL(Applet applet, String imageURL, boolean border) {
	// Do not reload the same image, just display it again
	if (lastURL.compareTo(imageURL) == 0) {
	    // Only a complete image is shown again; a failed or loading one keeps its message.
	    if (allbits) showTheImage();
	    return;
	}

	// Application (no applet)
	if (applet == null) {
	    // Full URL (like http: etc...)
	    if (imageURL.indexOf("://") > 0) {
		try {
		    image = getToolkit().getImage(new URL(imageURL));
		} catch (MalformedURLException e) {
		    System.err.println("loadImage() malformed URL="+imageURL);
		    msg = "Load Error!";
		    allbits = false;
		    repaint();
		    return;
		}
	    // Else must be a file in current working dir
	    } else {
		image = getToolkit().getImage(imageURL);
	    }
	} else {
	    // Applet (must load relative to applet codebase)
	    URL codeDir = this.applet.getCodeBase();
	    image = this.applet.getImage(codeDir, imageURL);
	}
	lastURL = imageURL;
	msg = "Loading";
	counter = 0;
	allbits = false;

	// Image possibly cached from before, resize and display
	if (this.prepareImage(image, this)) {
	    showTheImage();
	}
    }

    private void showTheImage() {
	// Natural sized view since we're unconstrained
	if (bounds.width == 1 && bounds.height == 1) {
	    if (border) {
		// The extra 4 pixels hold the 2-pixel frame on each side, so a 100x50 image gets a 104x54
		// size.
		size = new Dimension(image.getWidth(null)+4,
				     image.getHeight(null)+4);
	    } else {
		size = new Dimension(image.getWidth(null),
				     image.getHeight(null));
	    }
	    setSize(size);
	}
	allbits = true;
	// Invalidate so the parent's layout picks up the new size.
	invalidate();
	repaint();
    }
}
