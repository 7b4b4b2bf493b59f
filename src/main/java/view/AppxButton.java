/*
 * Draws and places the small CLOSE, SCAN, CHECK and DATE buttons on a Display, each tagged with an
 * action command built from a Document option constant. The constructor fixes the button type and
 * a cell position. getLocation and getPreferredSize then work out pixel geometry on every call
 * from the parent's character size, insets and web-look flag. paintComponent lets Swing paint the
 * button and then draws each type's glyph with single-pixel lines, in grey when disabled. The
 * AppxControl cell methods are fixed answers or do nothing.
 */
package view;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import doc.Document;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The special buttons we have in APPX: CLOSE, SCAN, CHECK and DATE.
 * A CLOSE button lives in the top right corner of the screen.
 * A SCAN or DATE button is placed at a character cell position.
 */

public class AppxButton extends JButton implements AppxControl {

    public final static String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxButton.java,v 1.20 2000/04/11 13:05:03 devuser Exp $";
    /* Button tags */
    public static final int CLOSE = 1;
    public static final int SCAN = 2; 
    public static final int CHECK = 3;
    public static final int DATE = 4;

    /**
     * Holds a character column and row, not pixels; only SCAN and DATE use it, and getLocation
     * scales it by the parent's character size.
     */
    private Point position;
    private int buttonType;
    private Display parent;
    
    /**
     * Defaults to a CLOSE button at cell (0,0).
     */
    public AppxButton (Display parent) {
	this(parent, 0, 0, CLOSE);
    }
	
    public AppxButton (Display parent, int buttonType) {
	this(parent, 0, 0, buttonType);
    }
    
    
    /**
     * parent must not be null, because the web-look check dereferences it straight away. In web
     * look the border is dark grey, SCAN and DATE get a white background and the others a pale
     * yellow one.
     */
    public AppxButton(Display parent, int x, int y, int buttonType) {
	setFocusPainted(false);
	// Save pointer to the display we are on..
	this.parent = parent;
	
	setOpaque(true);
	
	this.buttonType = buttonType;
	position = new Point(x, y);
	
	/* Web look? */
	if (this.parent.getView().isWebLook()) {
	    setBorder(BorderFactory.createLineBorder(Color.darkGray));

	    if ((buttonType == SCAN) || (buttonType == DATE)) {
		setBackground(Color.white);
	    } else {
		setBackground(new Color(0xFF, 0xFF, 0xCC));
	    }
	}

	// The action command is the decimal string of the matching Document option; a type outside the
	// four leaves it unset.
	switch(buttonType) {
	case CLOSE:
	    setActionCommand(Integer.toString(Document.OPT_END));
	    break;
	case SCAN:
	    setActionCommand(Integer.toString(Document.OPT_SCAN));
	    break;
	case CHECK:
	    setActionCommand(Integer.toString(Document.OPT_ENTER));
	    break;
	case DATE:
	    setActionCommand(Integer.toString(Document.OPT_DATE_CHOOSER));
	    break;
	}  
    }
	
    public void addScanButton(boolean flag) {
    }
	
    /**
     * Answers false for every cell, so cell-based hit tests never pick this button.
     */
    public boolean containsCell(int col, int row) {
	return false;
    }
	
    /**
     * Returns null, so callers must cope with a null rectangle.
     */
    public Rectangle getCellBounds()
    {
	return null;
    }
    /**
     * Returns the constructor's cell position, not a pixel location.
     */
    public Point getCellLocation()
    {
	return position;
    }

    /**
     * Replaces Component.getLocation with a position computed fresh on each call from the parent's
     * current size, so the button follows parent resizes.
     */
    public Point getLocation() {
    Dimension d;

	switch(buttonType) {
	case CLOSE:
	    if (parent.getView().isWebLook()) {
		d = getPreferredSize();
		int newy;
		int newx;

		// Example: top inset 30, left inset 4, parent width 600, charHeight 16 gives a web size of
		// 11x10; newy = (30-10)/2+1 = 11 and newx = 600-11+4-11 = 582.
		newy = ((parent.getInsets().top - d.height)/2) + 1;
		newx = parent.getSize().width - d.width + parent.getInsets().left - newy;

		// Subtracting the top inset makes y negative (11-30 = -19 in the example), so the button
		// sits vertically centred in the top inset band.
		newy = newy - parent.getInsets().top;

		return new Point(newx, newy);
	    }

	    // Classic look: charHeight pixels in from the right edge, 2 pixels plus the parent's
	    // vertical adjustment down.
	    return new Point((parent.getSize().width-parent.charHeight()),  (2 + parent.getVertAdj()));
	case CHECK:
	    if (parent.getView().isWebLook()) {
		d = getPreferredSize();
		int newy;
		int newx;

		newy = ((parent.getInsets().top - d.height)/2 ) + 1;
		// CHECK sits one button width plus 2 pixels left of where CLOSE goes, so the two stand
		// side by side.
		newx = (parent.getSize().width - d.width - d.width - 2) +
			parent.getInsets().left - newy;

		newy = newy - parent.getInsets().top;

		return new Point(newx, newy);
	    }

	    // The same spacing in classic look: the preferred width plus 2 pixels left of the CLOSE x.
	    return new Point(parent.getSize().width-getPreferredSize().width-2-parent.charHeight(), 
			     2 + parent.getVertAdj());
	case SCAN:
	case DATE:
	    if (parent.getView().isWebLook()) {
		// SCAN and DATE map their cell to pixels: column times charWidth plus 1 (web) or 2, row
		// times charHeight plus 3. Example: cell (10,5) with 8x16 cells in classic look gives
		// (82,83).
		return new Point((position.x * parent.charWidth()) + 1, 
				 (position.y * parent.charHeight()) + 3);
	    }

	    return new Point((position.x * parent.charWidth()) + 2,
			     (position.y * parent.charHeight()) + 3);
		
	}
	
	// Any other type is placed at the origin.
	return new Point(0, 0);
    }
    /**
     * Sizes follow the font cell. With charHeight 16 and charWidth 8: CLOSE and CHECK are 14x12
     * classic or 11x10 web; SCAN and DATE are 18x14.
     */
    public Dimension getPreferredSize () {

	switch(buttonType) {
	case CLOSE:
	case CHECK: 

	    if (parent.getView().isWebLook()) {
		return (new Dimension(parent.charHeight() - 5,
				      parent.charHeight() - 6));
	    }

	    return (new Dimension(parent.charHeight() - 2, parent.charHeight() - 4));
		
		
	case SCAN:
	case DATE: 	
	    return(new Dimension(2 * parent.charWidth()+2, parent.charHeight()-2));
	}
	
	return(new Dimension(0, 0));
    }
    /**
     * Every branch returns false, so keyboard focus traversal never stops on any of these buttons.
     */
    public boolean isFocusTraversable() {
	switch(buttonType) {
	case DATE:
	case SCAN:
	    return false;
	    
	default:
	    if (parent.isIlfEditor()) {
		return false;
	    }
	    return false;
	}
    }
    /**
     * True only when a parent exists and reports isIlfEditor.
     */
    public boolean isManagingFocus() {
	if (parent != null && parent.isIlfEditor()) {
	    return true;
	}
	return false;
    }
    public boolean isTouched() {
	return false;
    }
    
    /**
     * Each glyph is centred on the preferred size rather than the actual bounds, so it stays put
     * if the button is laid out larger.
     */
    public void paintComponent(Graphics g) {
	super.paintComponent(g);
	
	if (buttonType == CLOSE) {
	    Dimension d = getPreferredSize();
	    Point p = new Point(d.width/2+1, d.height/2 );
	    
	    // The +1 and -1 cancel, leaving x at half the width; classic look also lifts the centre
	    // one pixel.
	    p.x -= 1;
	    if (!parent.getView().isWebLook()) {
		p.y -= 1;
	    }
	    if (isEnabled()) {
		g.setColor(Color.black);
	    } else {
		// When disabled a white copy is drawn one pixel right and down, then the grey strokes go
		// on top for an embossed look.
		g.setColor(Color.white);
		g.drawLine(p.x - 3, p.y - 2, p.x + 3, p.y + 4);
		g.drawLine(p.x - 2, p.y - 2, p.x + 4, p.y + 4);
		g.drawLine(p.x - 3, p.y + 4, p.x + 3, p.y - 2);
		g.drawLine(p.x - 2, p.y + 4, p.x + 4, p.y - 2);
		g.setColor(Color.gray);
	    }
	    g.drawLine(p.x-4, p.y-3, p.x+2, p.y+3);
	    g.drawLine(p.x-3, p.y-3, p.x+3, p.y+3);
	    g.drawLine(p.x-4, p.y+3, p.x+2, p.y-3);
	    g.drawLine(p.x-3, p.y+3, p.x+3, p.y-3);
	    
	}
	/* Draw the checkmark on affirmative */
	if (buttonType == CHECK) {
	    // The checkmark uses the same centring and the same white-under-grey disabled treatment as
	    // the CLOSE cross.
	    Dimension d = getPreferredSize();
	    Point p = new Point(d.width/2+1, d.height/2 );
	    
	    p.x -= 1;
	    if (!parent.getView().isWebLook()) {
		p.y -= 1;
	    }

	    if (isEnabled()) {
		g.setColor(Color.black);
	    } else {
	        g.setColor(Color.white);
		g.drawLine(p.x -3, p.y + 1, p.x - 1, p.y +3);
		g.drawLine(p.x -3, p.y + 2, p.x - 1, p.y +4);
		g.drawLine(p.x -1, p.y + 3, p.x + 4, p.y - 2);
		g.drawLine(p.x -1, p.y + 4, p.x + 4, p.y - 1);
		g.setColor(Color.gray);
	    }
	    
	    g.drawLine(p.x - 4, p.y, p.x - 2, p.y + 2);
	    g.drawLine(p.x - 4, p.y + 1, p.x - 2, p.y + 3);
	    g.drawLine(p.x - 2, p.y + 2, p.x + 3, p.y - 3);
	    g.drawLine(p.x - 2, p.y + 3, p.x + 3, p.y - 2);
	}
	    
	if (buttonType == SCAN) {
	    Dimension d = getPreferredSize();
	    Point p = new Point(d.width/2, d.height/2 );
	    // The SCAN glyph is laid out in a 10x10 pixel grid whose top-left corner is 5 pixels up
	    // and left of the centre.
	    Point p2 = new Point(p.x - 5, p.y - 5);
	    if (isEnabled()) {
		g.setColor(Color.black);
	    } else {
		g.setColor(Color.gray);
	    }
	    
	    g.drawLine(p2.x, p2.y + 3, p2.x, p2.y + 9);
	    g.drawLine(p2.x + 1, p2.y + 2, p2.x + 1, p2.y + 3);
	    g.drawLine(p2.x + 2, p2.y, p2.x + 2, p2.y + 9);
	    g.drawLine(p2.x + 3, p2.y, p2.x + 3, p2.y + 9); 
	    
	    g.drawLine(p2.x + 5, p2.y + 4, p2.x + 5, p2.y + 6);
	    g.drawLine(p2.x + 6, p2.y, p2.x + 6, p2.y + 9); 
	    g.drawLine(p2.x + 7, p2.y, p2.x + 7, p2.y + 9); 
	    g.drawLine(p2.x + 8, p2.y + 2, p2.x + 8, p2.y + 9); 
	    g.drawLine(p2.x + 9, p2.y + 3, p2.x + 9, p2.y + 9); 
	    
	    g.drawLine(p2.x + 4, p2.y + 4, p2.x + 5, p2.y + 4); 
	    
	    g.drawLine(p2.x + 1, p2.y + 6, p2.x + 5, p2.y + 6); 
	    
	    g.drawLine(p2.x + 1, p2.y + 9, p2.x + 2, p2.y + 9); 
	}
	
	if (buttonType == DATE) {
	    Dimension d = getPreferredSize();
	    Point p = new Point(d.width/2+1, d.height/2 );
	    Point p2 = new Point(p.x - 5, p.y - 5);
	    if (isEnabled()) {
		g.setColor(Color.blue);
	    } else {
		g.setColor(Color.gray);
	    }
	    // Lines with equal endpoints plot single pixels: a row of blue dots every 2 pixels, a red
	    // line below, then black dot rows every 2 pixels down to p2.y+10.
	    g.drawLine(p2.x - 2, p2.y, p2.x - 2, p2.y);
	    g.drawLine(p2.x, p2.y, p2.x, p2.y);
	    g.drawLine(p2.x + 2, p2.y, p2.x + 2, p2.y);
	    g.drawLine(p2.x + 4, p2.y, p2.x + 4, p2.y);
	    g.drawLine(p2.x + 6, p2.y, p2.x + 6, p2.y);
	    g.drawLine(p2.x + 8, p2.y, p2.x + 8, p2.y);
	    if (isEnabled()) {
		g.setColor(Color.red);
	    } else {
		g.setColor(Color.gray);
	    }
	    g.drawLine(p2.x - 2, p2.y + 2, p2.x + 8, p2.y + 2);
	    if (isEnabled()) {
		g.setColor(Color.black);
	    } else {
		g.setColor(Color.gray);
	    }

	    g.drawLine(p2.x, p2.y + 4, p2.x, p2.y + 4);
	    g.drawLine(p2.x + 2, p2.y + 4, p2.x + 2, p2.y + 4);
	    g.drawLine(p2.x + 4, p2.y + 4, p2.x + 4, p2.y + 4);
	    g.drawLine(p2.x + 6, p2.y + 4, p2.x + 6, p2.y + 4);
	    g.drawLine(p2.x + 8, p2.y + 4, p2.x + 8, p2.y + 4);

	    g.drawLine(p2.x - 2, p2.y + 6, p2.x - 2, p2.y + 6);
	    g.drawLine(p2.x, p2.y + 6, p2.x, p2.y + 6);
	    g.drawLine(p2.x + 2, p2.y + 6, p2.x + 2, p2.y + 6);
	    g.drawLine(p2.x + 4, p2.y + 6, p2.x + 4, p2.y + 6);
	    g.drawLine(p2.x + 6, p2.y + 6, p2.x + 6, p2.y + 6);
	    g.drawLine(p2.x + 8, p2.y + 6, p2.x + 8, p2.y + 6);

	    g.drawLine(p2.x - 2, p2.y + 8, p2.x - 2, p2.y + 8);
	    g.drawLine(p2.x, p2.y + 8, p2.x, p2.y + 8);
	    g.drawLine(p2.x + 2, p2.y + 8, p2.x + 2, p2.y + 8);
	    g.drawLine(p2.x + 4, p2.y + 8, p2.x + 4, p2.y + 8);
	    g.drawLine(p2.x + 6, p2.y + 8, p2.x + 6, p2.y + 8);
	    g.drawLine(p2.x + 8, p2.y + 8, p2.x + 8, p2.y + 8);

	    g.drawLine(p2.x - 2, p2.y + 10, p2.x - 2, p2.y + 10);
	    g.drawLine(p2.x, p2.y + 10, p2.x, p2.y + 10);
	    g.drawLine(p2.x + 2, p2.y + 10, p2.x + 2, p2.y + 10);
	    g.drawLine(p2.x + 4, p2.y + 10, p2.x + 4, p2.y + 10);
	    g.drawLine(p2.x + 6, p2.y + 10, p2.x + 6, p2.y + 10);
	}
    }
    
    /**
     * Does nothing; no cell bounds are kept.
     */
    public void setCellBounds(int col, int row, int width, int height) {
    }
    /**
     * Does nothing, so isTouched stays false.
     */
    public void setTouched(boolean touched) {
    }
}

/* End of AppxButton.java */
