package view;

import javax.swing.BorderFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class AppxFormatField 
	extends	JMaskedTextField 	
	implements
	AppxControl,
	ActionListener,
	FocusListener,
	KeyListener
 	{

	Rectangle bounds;

	Display parent;
	private boolean touched = false;
	private boolean upperCase = false;
	private int maxLen;
	private boolean addScanButton = false;

	public	AppxFormatField(Display parent, int x, int y, int mask_len, int rows, boolean up) {
		this(parent, mask_len, up);
		// Bounds are in character cells, not pixels: width is the mask length and height the rows
		// argument.
		setCellBounds(x, y, mask_len, rows);
	}

	public AppxFormatField(Display parent, int len, boolean up) {
		super(null,len);
		setDocument(new FixedLengthPlainDocument(len,up,this,parent));

		upperCase = up;
		maxLen = len;
		// Must stay ahead of setFont and the isWebLook check, which dereference parent.
		this.parent = parent;


		setOpaque(true);

		setFont(parent.getStdFont());
		addFocusListener(this);
		addKeyListener(this);

		if (parent.getView().isWebLook()) setBorder(BorderFactory.createLineBorder(Color.darkGray));
    }

	/*
	 * This is a no op method
	 */
    public void actionPerformed(ActionEvent e) {}

	/*
	 * Turn on or off scan button
	 */
	public void addScanButton(boolean b) { addScanButton = b;}

    /**
     * Tells whether the given cell lies within the field's cell bounds.
     *
     * @param x the x coordinate of the cell
     * @param y the y coordinate of the cell
     * @returns true if the cell is contained by the field, and otherwise false
     */
	public boolean containsCell(int x, int y) {
		if(bounds.contains(new Point(x,y))) return true;
		return false;
	}


	/* This method handles FocusGained events thrown by the field so
     * the cursor can be properly positioned, the field can be highlighted,
     * and the text can be selected.
     *
     * @param e  the FocusEvent that was thrown
     * @return  void
     *
     * @see focusLost
     */
	public void focusGained(FocusEvent e) {
		if(parent.scrollerContains(bounds.x,bounds.y)) {
			setBorder(BorderFactory.createLineBorder(Color.black));
		}

		if (parent.getView().autoSelect) selectAll();
		else { 
		// Without auto-select, the caret goes to the end of the current text with nothing
		// selected.
		int index = getText().length();
		setSelectionStart(index);
		setSelectionEnd(index);
	}

		// The view cursor is moved only while the screen is unlocked; the border and selection
		// change either way.
		if (!parent.screenLocked) parent.getView().putCursor(getCellBounds().x,getCellBounds().y);
	}

    /**
     * This method handles FocusLost Events thrown by the field so
     * the field can be unhighlighted
     *
     * @param e  the FocusEvent that was thrown
     * @return  void
     *
     * @see focusGained
     */
	public void focusLost(FocusEvent e) {
		if(parent.scrollerContains(bounds.x,bounds.y)) {
			setBorder(BorderFactory.createLineBorder(Color.lightGray));
			repaint();
		}

		// Clearing the selection on exit keeps a selectAll from a previous focus from lingering.
		setSelectionStart(0);
		setSelectionEnd(0);
	}

	public Rectangle getCellBounds() {
		return bounds;
	}	

	public Point getLocation(){
		// Cell to pixel: at x=10 with 8-pixel characters the field starts at pixel 78 in web look
		// or in the scroller, otherwise 77.
		if (parent.getView().isWebLook() || parent.scrollerContains(bounds.x,bounds.y))
			return new Point(bounds.x*parent.charWidth() - 2,
						 bounds.y*parent.charHeight() + 3);
		else
			return new Point(bounds.x*parent.charWidth() - 3,
						 bounds.y*parent.charHeight() + 2);
	}

    /**
     * Sizes the field from its cell bounds, leaving room for the border.
     */
    public Dimension getPreferredSize() {
 		// Width is cells times char width plus 4 or 6 pixels, e.g. 10 cells at 8 pixels gives 84
 		// or 86.
 		if (parent.getView().isWebLook() ||parent.scrollerContains(bounds.x,bounds.y))  // add in space for borders and indents
            return new Dimension(bounds.width*parent.charWidth() + 4,
                bounds.height*parent.charHeight() - 2);
        else
        	return new Dimension(bounds.width*parent.charWidth() + 6,
                bounds.height*parent.charHeight());
    }

	public boolean isManagingFocus(){
		return false;
	}

	public boolean isTouched() {
		return touched;
	}

	public void keyPressed(KeyEvent e) {
		// Stops here when the shared handler returns false, so the right-arrow rule below never
		// runs then.
		if (!AppxControlUtils.keyPressed(e,parent)) return;
		// Right arrow at the last position is consumed and leaves the caret at maxLen instead of
		// moving on.
		if (e.getKeyCode() == KeyEvent.VK_RIGHT && getCaretPosition() == maxLen)  {
			setSelectionStart(maxLen);
			setSelectionEnd(maxLen);
			e.consume();
		}

	}

	public void keyReleased(KeyEvent e) { AppxControlUtils.keyReleased(e,parent); }

	public void keyTyped(KeyEvent e){ AppxControlUtils.keyTyped(e,parent);}

	public void setCellBounds(int x, int y, int width, int height){
		bounds = new Rectangle( x, y, width, height );
	}

    /**
     * Sets the mask for the Field, forcing upper case when the field
     * is an upper case field.
     *
     * @param mask_str The format string
     * @return void
     *
     */
	public void setMask(String mask_str) {
		// A leading ">" is prepended to the mask for upper-case fields, e.g. "AAA" becomes ">AAA".
		if (upperCase) mask_str = ">" + mask_str;
		super.setMask(mask_str);
    }

	public void setTouched(boolean t){
		touched = t;
	}

 }
