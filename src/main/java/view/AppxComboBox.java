/*
 * A Swing combo box placed on a Display's character-cell grid: bounds holds its position and size
 * in cells, and getLocation and getPreferredSize turn them into pixels with the parent's charWidth
 * and charHeight. setTokenKey stores a token key and calls buildList, which reloads the items from
 * the view's token elements and keeps the previous selection when its text is still present. While
 * the popup is closed, Enter, Escape, Up, Down and the view's special option key go to the view's
 * event buffer and are consumed, and F2 opens the popup. Any item event marks the control as
 * touched, which callers read and reset through isTouched and setTouched.
 */
package view;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.plaf.metal.MetalComboBoxButton;
import javax.swing.plaf.metal.MetalComboBoxIcon;
import javax.swing.plaf.metal.MetalComboBoxUI;

import doc.Document;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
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

// To handle the case where an item is selected via the
// keyboard, be sure to override selectWithKeyChar(char).
//
public class AppxComboBox
  extends JComboBox
  implements MouseListener, AppxControl,
             KeyListener, ActionListener, FocusListener, ItemListener {

  
        /**
         * Position and size in character cells: x is the column, y the row, width the number of
         * characters and height the number of rows. setCellBounds replaces it, and it must be set
         * before focus, location or size methods run, since they read it directly.
         */
        Rectangle bounds;
        Display parent;
        int maxSize;
        /**
         * Set to true by itemStateChanged on any item event, so selection changes made while
         * buildList reloads the list also set it; callers clear it with setTouched.
         */
        private boolean touched = false;
        /**
         * ap, ver, id, sig and group together form the key passed to the view's getTokenElements
         * when the list is built.
         */
        private String ap;
        private String ver;
        private String id;
        private String sig;
        private int group;
        /**
         * buildList reloads the items only while this is false.
         */
        private boolean tokensLoaded = false;
	/**
	 * Extra character columns added to the cell width in getPreferredSize.
	 */
	private int pad;
	/**
	 * True while a key press carried the Alt modifier; selectWithKeyChar then refuses to jump to
	 * an item.
	 */
	private boolean altKeyDown = false;
	

    
  /**
   * Delegates to the three-argument constructor, then places the box at column x, row y, width
   * characters wide and rows rows high.
   */
  public AppxComboBox(Display parent, int x, int y, int width, int rows) {
    this(parent, rows, width);
    setCellBounds(x, y, width, rows);
  }

  public AppxComboBox(Display parent, int x, int y, int width, int rows,
                      int pad) {
    // pad must be assigned after the delegated constructor returns, because that constructor
    // resets pad to 0 as its last step; assigning it first would lose the value.
    this(parent, rows, width);
    this.pad = pad;
    setCellBounds(x, y, width, rows);
  }
  
  /**
   * Leaves bounds unset, so callers must follow with setCellBounds. The width argument is not used
   * here; rows is kept in maxSize.
   */
  public AppxComboBox(Display parent, int rows, int width) {
    super();
    this.parent = parent;

    // With the web look, the UI becomes a Metal combo UI whose arrow button has a dark gray line
    // border, small margins and a white background.
    if (this.parent.getView().isWebLook()) {
    	setUI(new MetalComboBoxUI() {
            protected JButton createArrowButton() {
              JButton button = new MetalComboBoxButton(comboBox,
			new MetalComboBoxIcon(),
			comboBox.isEditable(), 
			currentValuePane,
			listBox);
		button.setBorder(BorderFactory.createLineBorder(Color.darkGray));
		button.setMargin(new Insets(0, 1, 1, 3));
		button.setBackground(Color.white);
		return button;
	    }
	});
	setBackground(Color.white);
    }
	
	
    this.maxSize = rows;

    // F2 opens the popup.
    KeyStroke f2 = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
    // F2 is bound with action command "257", and actionPerformed turns that command back into
    // showPopup(). It fires only while this combo or one of its parts has focus.
    registerKeyboardAction(this, Integer.toString(Document.OPT_SCAN), f2, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
   
    // The control listens to its own key, item and focus events, so the handlers below run for it.
    addKeyListener(this);
    addItemListener(this);
    addFocusListener(this);
    ((JComponent)getRenderer()).addMouseListener(this); //add mouse listener to the renderer
    
    // Child components such as the arrow button also get the focus and key listeners, so focus
    // changes and key presses on them reach the same handlers.
    for (int i = 0; i < getComponentCount(); i++) {
	getComponent(i).addFocusListener(this);
   	getComponent(i).addKeyListener(this);
    }

    // Resets pad on every construction; only the six-argument constructor sets it again
    // afterwards.
    pad = 0;

    setFont(this.parent.getStdFont());
  }

  
    /**
     * Only a command that parses to Document.OPT_SCAN opens the popup; other numeric commands are
     * ignored, and a non-numeric command is dropped by catching the NumberFormatException.
     */
    public void actionPerformed(ActionEvent ae) {
      try{
	  int option = Integer.parseInt(ae.getActionCommand());
          if (option == Document.OPT_SCAN) {
            showPopup();
          }      
      } catch (NumberFormatException nfe) {}
    }
     
    /**
     * Returns false without changing the selection while Alt is held, so Alt key combinations do
     * not move to an item whose text starts with that letter.
     */
    public boolean selectWithKeyChar(char keyChar) {
	if (altKeyDown)
	  return false;
	return super.selectWithKeyChar(keyChar);
    }
    
    // FocusListener
    public void focusGained(FocusEvent e) {
      // The black focus border is drawn only when the cell lies in the parent's scroller region;
      // the view cursor moves to the cell unless the screen is locked.
      if (parent.scrollerContains(bounds.x, bounds.y))
        setBorder(BorderFactory.createLineBorder(Color.black));
      if (!parent.screenLocked)
        parent.getView().putCursor(bounds.x, bounds.y);
    }

    // FocusListener
    public void focusLost(FocusEvent e) {
      // Puts back the light gray border given to controls inside the scroller region.
      if (parent.scrollerContains(bounds.x, bounds.y)) {
        setBorder(BorderFactory.createLineBorder(Color.lightGray));
        repaint();
      }
    }

    public void keyPressed(KeyEvent ke) {

	// altKeyDown is set only when a press carries the Alt modifier. keyReleased clears it once a
	// release no longer carries Alt, such as the release of Alt itself.
	if ((ke.getModifiers() & KeyEvent.ALT_MASK) != 0)
	  altKeyDown = true;
	
	// While the popup is open, keys are left to the popup, so arrows and Enter move through and
	// pick from the list rather than going to the view.
	if (isPopupVisible())
	  return;
	
    	// The special key is active only when its id is positive; the key event itself is buffered
    	// and consumed.
    	if (parent.getView().optionSpecialKeyId > 0 && parent.getView().optionSpecialKeyId == ke.getKeyCode()) {
            parent.getView().bufferAppxEvent(ke);
            ke.consume();
        }

        // Enter is passed on as the raw key event, not as an option action.
        if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
            parent.getView().bufferAppxEvent(ke);
            ke.consume();
        }

        // Escape is turned into an OPT_END action event sourced from this control.
        if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
            parent.getView().bufferAppxEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Integer.toString(Document.OPT_END)));
            ke.consume();
        }

        // Down becomes OPT_DOWN; Shift+Down is consumed without being buffered, so it neither
        // changes the selection nor reaches the view.
        if (ke.getKeyCode() == KeyEvent.VK_DOWN) {
            if (!ke.isShiftDown()) {
                parent.getView().bufferAppxEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Integer.toString(Document.OPT_DOWN)));
            }
            ke.consume();
        }

        if (ke.getKeyCode() == KeyEvent.VK_UP) {
            parent.getView().bufferAppxEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Integer.toString(Document.OPT_UP)));
            ke.consume();
            
        }
   
    }
    
   //Handle various key events.
    public void keyReleased(KeyEvent ke) {

	    
	// Any release without the Alt modifier clears the flag.
	if ((ke.getModifiers() & KeyEvent.ALT_MASK) == 0)
	  altKeyDown = false;
	    	
    }

    public void keyTyped(KeyEvent ke) {
	
 
    }

    private void mapKey(JComponent c, int keyCode, int modifiersEx, int funKeyId) {
        KeyStroke k = KeyStroke.getKeyStroke(keyCode, modifiersEx);
        c.registerKeyboardAction(this, Integer.toString(funKeyId), k, WHEN_IN_FOCUSED_WINDOW);
    }

    public void mouseClicked(MouseEvent ev){
	return;
    }
    
    public void mouseEntered(MouseEvent ev){
	return;
    }
    
    public void mouseExited(MouseEvent ev){
	return;
    }
    
    public void mousePressed(MouseEvent ev){
	return;
    }
    
    public void mouseReleased(MouseEvent ev){
        return;
    }

    public void paintComponent(Graphics g) {

        super.paintComponent(g);
    }

    /**
     * Part of AppxControl; a combo box has no scan button, so the flag is ignored.
     */
    public void addScanButton(boolean flag) {
        return;
    }

    // Build the dropdown list.
    public void buildList() {
      // The blank first item means index 0 stands for no token. Example: tokens A, B and C with
      // "B" selected give the items " ", A, B and C; B is added when the count is 3, so index 2 is
      // selected. If the old text is not among the tokens, the blank entry is selected.
      if (!tokensLoaded) {
        // The current text is read before removeAllItems, which clears the selection.
        String text = (String)getSelectedItem();

        int selectedIndex = 0;
        removeAllItems();
        addItem(" ");

        for (Enumeration e = parent.getView().getTokenElements(ap, ver, id, sig, group); 
  	     e.hasMoreElements() ; ) {
          
          String tokenText = (String)e.nextElement();
          addItem(tokenText);

          // restore the previously selected index
          if (text != null && text.equals(tokenText))
            selectedIndex = getItemCount() - 1;
        }

        setSelectedIndex(selectedIndex);
      }
    }
 
    // AppxControl
    public boolean containsCell(int x, int y) {
        // x and y are a column and row in cells, not pixels.
        if (bounds.contains(new Point(x, y)))
            return true;
        else
            return false;
    }

    // AppxControl
    public Rectangle getCellBounds() {
        return bounds;
    }

    // AppxControl
    public Point getLocation() {
      // Example: bounds at column 10, row 5 with an 8 by 16 pixel cell gives (78, 83) with the web
      // look or inside the scroller, and (77, 82) otherwise.
      if (parent.getView().isWebLook() || 
	  parent.scrollerContains(bounds.x, bounds.y))
	return new Point(bounds.x*parent.charWidth()-2, bounds.y*parent.charHeight()+3);
      else
        return new Point(bounds.x*parent.charWidth()-3, bounds.y*parent.charHeight()+2);
    }

    public int getPad() {
      return pad;
    }

    // AppxControl
    public Dimension getPreferredSize() {
	// Example: width 20, pad 2, height 1 and an 8 by 16 pixel cell give 180 by 14 with the web
	// look or inside the scroller, and 182 by 16 otherwise.
	if (parent.getView().isWebLook() || 
	    parent.scrollerContains(bounds.x, bounds.y))
	  return new Dimension((bounds.width + pad) * parent.charWidth()+4, bounds.height * parent.charHeight() - 2);
	else
	  return new Dimension((bounds.width + pad) * parent.charWidth()+6, bounds.height * parent.charHeight());
    }

    /**
     * Asks the installed UI delegate directly, so it works with both the Metal UI set for the web
     * look and the default UI.
     */
    public boolean isPopupVisible() {
      return getUI().isPopupVisible(this);
    }
    
    // AppxControl
    public String getText() {
        // Returns the selected item cast to String; this is null when nothing is selected.
        return (String)getSelectedItem();
    }

    // AppxControl
    public boolean isTouched() {
        return touched;
    }

    // ItemListener
    public void itemStateChanged(ItemEvent e) {
        // Every item event counts, both selection and deselection.
        touched = true;
    }

    // AppxControl
    public void setCellBounds(int x, int y, int width, int height) {
        bounds = new Rectangle(x, y, width, height);
    }

 
    public void setPad(int pad) {
      this.pad = pad;
    }

    // AppxControl
    public void setText(String s) {
        
        // Appends s as another list entry rather than replacing the text.
        addItem(s);
    }
    
    /**
     * Stores the key and rebuilds the list at once, so the items always match the most recent key.
     */
    public void setTokenKey(String ap, String ver, String id, String sig, int group) {
        this.ap = ap;
        this.ver = ver;
        this.id = id;
        this.sig = sig;
        this.group = group;

        buildList();
    }

    // AppxControl
    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    /**
     * A Vector-backed combo box model; inside this class its name hides
     * javax.swing.DefaultComboBoxModel. The owner reference is stored but not read by the shown
     * methods.
     */
    static class DefaultComboBoxModel extends AbstractListModel
        implements ComboBoxModel
    {
        Vector objects;
        Object selectedObject;
        private final AppxComboBox owner;

        public DefaultComboBoxModel(AppxComboBox outer) {
            owner = outer;
            objects = new Vector();
        }

        /**
         * Copies the elements one by one, so later changes to v do not change the model.
         */
        public DefaultComboBoxModel(AppxComboBox outer, final Vector v) {
            owner = outer;
            objects = new Vector();
            int size = v.size();
            for (int i = 0; i < size; i++)
                objects.addElement(v.elementAt(i));
        }

        public DefaultComboBoxModel(AppxComboBox outer, final Object[] items) {
            owner = outer;
            objects = new Vector();
            int i = 0;
            int c = items.length;
            for (; i < c; i++)
                objects.addElement(items[i]);
        }

        /**
         * Reports the new last index as a one-element added interval so listening lists refresh.
         */
        void addObject(Object obj) {
            objects.addElement(obj);
            fireIntervalAdded(this, objects.size()-1, objects.size()-1);
        }
    
        /**
         * An index outside 0 to size minus one gives null instead of an exception.
         */
        public Object getElementAt(int index) {
            if ((index >=0) && (index < objects.size()))
                return objects.elementAt(index);
            else
                return null;
        }
    
        public int getIndexOf(Object anObject) {
            return objects.indexOf(anObject);
        }
    
        public Object getSelectedItem() {
            return selectedObject;
        }
    
        public int getSize() {
            return objects.size();
        }
    
        void insertObjectAt(Object obj, int idx) {
            objects.insertElementAt(obj, idx);
            fireIntervalAdded(this, idx, idx);
        }
    
        /**
         * oldSize holds the last index before clearing; for an empty list the reported removed
         * interval is 0 to -1.
         */
        void removeAllObjects() {
            int oldSize = objects.size()-1;
            objects.removeAllElements();
            fireIntervalRemoved(this, 0, oldSize);
        }
    
        /**
         * An object not in the list is ignored.
         */
        void removeObject(Object anObject) {
            int idx = objects.indexOf(anObject);
            if (idx != -1)
                removeObjectAt(idx);
        }
    
        void removeObjectAt(int idx) {
            objects.removeElementAt(idx);
            fireIntervalRemoved(this, idx, idx);
        }
    
        /**
         * Firing contents-changed with -1 and -1 is the Swing way of signalling a selection change
         * rather than a change to the items.
         */
        public void setSelectedItem(Object anObject) {
            selectedObject = anObject;
            fireContentsChanged(this, -1, -1);
        }
    }
}
