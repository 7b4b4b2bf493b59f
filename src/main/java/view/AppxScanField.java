package view;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import doc.Document;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A Component that implements a swing scannable field
 */

public class AppxScanField extends JComboBox implements 
	MouseListener,
	AppxControl,
	KeyListener,
	ActionListener,
	FocusListener,
	ItemListener
	{

	Rectangle bounds;
	Display parent;
	int maxSize;
	private boolean touched = false;
	private String ap;            // App Name
	private String ver;           // App Version
	private String id;            // Database
	private String sig;           // Signature
	private int    group;         // Group of Token
	private boolean tokensLoaded = false;
	private int pad;

	/** Set while the Alt key is held down */
	private boolean altKeyDown = false;

	/**
	 * @param rows maxSize
	 */
	public AppxScanField(Display tty, int rows, int cols, int pixPad ) {

		super();

		parent = tty;
		this.maxSize=rows;

		// Set Keyboard Mappings
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
		// F2 sends action command "257" to actionPerformed, which opens the popup; it is active
		// whenever the field's window has focus.
		registerKeyboardAction( this, Integer.toString( Document.OPT_SCAN ), stroke, WHEN_IN_FOCUSED_WINDOW );

		addKeyListener(this); // For Enter, Escape and the arrow keys
		addItemListener(this); // Marks the field touched on selection changes

		// Add Focus Listeners to the Comp and children
		addFocusListener(this);
		((JComponent)getRenderer()).addMouseListener(this);
		// Child components such as the arrow button get the same focus and key listeners so those
		// events are also handled while they hold focus.
		for(int i = 0;i < getComponentCount();i++){
		   getComponent(i).addFocusListener(this);
		   getComponent(i).addKeyListener(this);
		}

		// Set the Font
		setFont(parent.getStdFont());

		// The editor width is the given width less the pixel padding.
		setEditor(new AppxField(parent,cols - pixPad,true));
		((JComponent)getEditor()).setBorder(null);


		// Turn on Editing
		setEditable(true);
	}

	public AppxScanField (Display tty, int x, int y, int cols, int rows) {
		// The main constructor takes rows then cols, so the two swap places here; the cell
		// bounds still get cols as width and rows as height.
		this(tty,rows,cols,0); // Just pass back to main constructor

		setCellBounds(x,y,cols,rows);
	}

	public AppxScanField (Display tty, int x, int y,
						   int cols, int rows, int pixPad) {
		this(tty,rows,cols,pixPad); // Just pass back to main constructor
		pad = pixPad;
		setCellBounds(x,y,cols,rows);
	}

	public AppxScanField (Display tty, int x, int y,
						   int cols, int rows, boolean b, int pixPad) {
		this(tty,rows,cols,pixPad); // Just pass back to main constructor
		pad = pixPad;
		setCellBounds(x,y,cols,rows);
	}



	/**
	 * Shows the popup when the scan key is pressed
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			// Any other numeric command is ignored, and a non-numeric one is dropped through the
			// caught exception.
			if (Integer.parseInt(e.getActionCommand()) == Document.OPT_SCAN) showPopup();
		} catch (NumberFormatException exc) {}
	}

	/**
	 * Overrides AppxControl.addScanButton
	 *
	 * @return  void
	 */
	public void addScanButton(boolean b) {}
	

	public void buildList() {
		// Does nothing once tokensLoaded is set; nothing in this class sets it, so every call
		// rebuilds the list.
		if (tokensLoaded) return;
		// The previous selection is read before the list is cleared so it can be selected again if
		// it is still among the tokens.
		String item = (String) getSelectedItem();
		int def_item = 0;
		removeAllItems();
		// Index 0 is always a blank entry, which is also selected when the old item is no longer
		// present.
		addItem(" ");  // Add Blank Entry
		Enumeration e = parent.getView().getTokenElements(ap, ver, id, sig, group);
		while(e.hasMoreElements()) {
			String s = (String) e.nextElement();
			addItem(s);
			if (item != null && item.equals(s)) def_item = getItemCount() - 1;
		}
		setSelectedIndex(def_item); // Set Default Item
	}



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

	/**
	 * Listens for a focus gained, and sets the Border, Cursor, and Focus Component vars
	 */
	public void  focusGained(FocusEvent e) {
		if(parent.scrollerContains(bounds.x,bounds.y)) {
			setBorder(BorderFactory.createLineBorder(Color.black));
		}

		parent.getView().setFocusComponent(this);
		parent.getView().putCursor(getCellBounds().x,getCellBounds().y);
	}

	/**
	 * Listens for lost focus, sets empty border
	 */
	public void focusLost(FocusEvent e) {
		if(parent.scrollerContains(bounds.x,bounds.y)) {
			setBorder(BorderFactory.createEmptyBorder());
			repaint();
		}
		parent.getView().setFocusComponent(null);
	}

	public Rectangle getCellBounds() {
		return bounds;
	}	

	public Point getLocation(){
		if(parent.scrollerContains(bounds.x,bounds.y)) {
			return new Point(bounds.x*parent.charWidth() - 2,
						 bounds.y*parent.charHeight() + 3);
		}
		else {
			return new Point(bounds.x*parent.charWidth() - 3,
						 bounds.y*parent.charHeight() + 2);
		}
	}

	public int getPad() {
		return pad;
	}

    public Dimension getPreferredSize() {
		// Padding counts in character widths here, so pad 2 with 8-pixel characters adds 16
		// pixels.
		if(parent.scrollerContains(bounds.x,bounds.y))  // add in space for borders and indents
			return new Dimension((bounds.width + pad )*parent.charWidth()+ 4,
			bounds.height*parent.charHeight() - 2);
		else
			return new Dimension((bounds.width + pad)*parent.charWidth() + 6,
			bounds.height*parent.charHeight());
    }
		

	/**
	 * Returns the selected item, which may be null when nothing is selected.
	 */
	public String getText() {
		return (String) this.getSelectedItem();
	}

	public boolean isPopupVisible() {
		return getUI().isPopupVisible(this);
	}

	public boolean isTouched() {
		return touched;
	}

	public void itemStateChanged(ItemEvent e) {
		touched = true;
	}

	public void keyPressed(KeyEvent e) {
		// check for alt key 
		if ((e.getModifiers() & KeyEvent.ALT_MASK) != 0) altKeyDown = true;
		// While the popup is open, Enter, Escape and the arrows are left to the popup.
		if (isPopupVisible()) return;
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {

			parent.getView().bufferAppxEvent(e);  // Handles New Events
			e.consume();
		}
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			// Escape, Up and Down are queued to the view as action events with command numbers;
			// Shift+Down is consumed without queuing one.
			parent.getView().bufferAppxEvent(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,Integer.toString(Document.OPT_END)));  // Handles New Events
			e.consume();
		}
		if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			if (!e.isShiftDown()) parent.getView().bufferAppxEvent(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,Integer.toString(Document.OPT_DOWN)));
			e.consume();
		}
		if (e.getKeyCode() == KeyEvent.VK_UP) {
			parent.getView().bufferAppxEvent(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,Integer.toString(Document.OPT_UP)));
			e.consume();
		}
	}

	/** 
	 * Checks for altkeys down state
	 */
	public void keyReleased(KeyEvent e) {
		if ((e.getModifiers() & KeyEvent.ALT_MASK) == 0) altKeyDown = false;
	}

	public void keyTyped(KeyEvent e){}

	/**
	 * Registers a keystroke to an action
	 *
	 */
	private void mapKey( JComponent comp, int key, int mod, int action ) {
	   KeyStroke stroke = KeyStroke.getKeyStroke( key, mod );
	   comp.registerKeyboardAction(this, Integer.toString(action), stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}


	public void mouseClicked(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

    public void paintComponent(Graphics g) {
         super.paintComponent(g);
    }

	/**
	 * Determines what items in the popup match the char typed in;
	 * ignored while the Alt key is down
	 *
	 */
	public boolean selectWithKeyChar(char keychar) { 
		if (altKeyDown) return false;
		return super.selectWithKeyChar(keychar);
	}

	public void setCellBounds(int x, int y, int cols, int rows){
		bounds = new Rectangle(x,y,cols,rows);
	}

	public void setPad(int p) {
		pad = p;
	}

	/**
	 * Setting text appends an item rather than replacing the selection.
	 */
	public void setText(String s) {
		addItem(s);
	}


	/**
	 * Sets the key used for the Scan List
	 */
	public void setTokenKey(String app, String version, String database, String signature, int tokenGroup) {
		ap = app;
		ver = version;
		id = database;
		sig = signature;
		group = tokenGroup;

		buildList();
	}

	public void setTouched(boolean t){
		touched = t;
	}





	// A simple Vector-backed combo box model
	static  class DefaultComboBoxModel extends AbstractListModel implements ComboBoxModel {
		private final AppxScanField owner;
		Vector objects;
		Object selectedObject;

		public DefaultComboBoxModel(final AppxScanField owner) {
		    this.owner = owner;
			objects = new Vector();
		}

	// A simple model that uses a Vector of objects
	public DefaultComboBoxModel(final AppxScanField owner, Vector v) {
	    this.owner = owner;
		int i, n;
		
		objects = new Vector();
		
		n = v.size();
		for (i = 0; i < n; i++) {
			objects.addElement(v.elementAt(i));
		}
	}

	// A simple model that uses an array of objects
	public DefaultComboBoxModel(final AppxScanField owner, Object[] items) {
	    this.owner = owner;
		int i, n;

		objects = new Vector();
		n = items.length;
		for (i = 0; i < n; i++) {
		    objects.addElement(items[i]);
		}
	}

	// Adds an object to the model
	void addObject(Object anObject) {
		objects.addElement(anObject);

		// Listeners learn of the added element by its new last index.
		fireIntervalAdded(this, objects.size()-1, objects.size()-1);
	}

	/** Returns the value at the specified index */
	public Object getElementAt(int index) {
		if (0 <= index && index < objects.size())
			return objects.elementAt(index);
		else
			return null;
	}

	/** Returns the index-position of the specified object in the list. */
	public int getIndexOf(Object anObject) {
		return objects.indexOf(anObject);
	}

	/**
	 * A convenience method to get the selected item.
	 */
	public Object getSelectedItem() {
		return selectedObject;
	}

	/* Returns the total number of items in the model */
	public int getSize() {
		return objects.size();
	}

	/* Inserts an object to the model at the specified index */
	void insertObjectAt(Object anObject, int index) {
		objects.insertElementAt(anObject, index);
		
		fireIntervalAdded(this, index, index);
	}

	/* Removes all the objects from the model */
	void removeAllObjects() {
		// Size minus one is taken before clearing; for an empty model this reports the range 0 to
		// -1.
		int size = objects.size()-1;
		objects.removeAllElements();

		fireIntervalRemoved(this, 0, size);
	}

	/** Removes the specified object from the model */
	void removeObject(Object anObject) {
		int index = objects.indexOf(anObject);
		if (index != -1) {
			removeObjectAt(index);
		}
	}

	/** Removes an object at an index from the model */
	void removeObjectAt(int index) {
		objects.removeElementAt(index);

		fireIntervalRemoved(this, index, index);
	}
             
	/** Sets the selected item in the JComboBox */
	public void setSelectedItem(Object anObject) {
		selectedObject = anObject;

		// An index range of -1 to -1 reports a selection change rather than a change to any list
		// entry.
		fireContentsChanged(this, -1, -1);
	}
	}


}  // End of main Class

// end of file
