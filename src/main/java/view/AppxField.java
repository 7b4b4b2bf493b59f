/*
 * A fixed-length text field placed on the character-cell grid that also serves as a combo box
 * editor; its FixedLengthPlainDocument is built from maxLen and upperCase. When the view's
 * guiEnabled flag is off, Left at the first position and Right at maxLen move the view cursor out
 * of the field; other keys pass through AppxControlUtils, which may buffer them for the view.
 * Focus changes set or clear the view's currentComponent, switch the border inside the scroller
 * region, move the view cursor and set the selection.
 */
package view;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class AppxField
    extends JTextField
    implements ComboBoxEditor, AppxControl, ActionListener, FocusListener, KeyListener
{
        Rectangle bounds;
        Display parent;
        private boolean touched = false;
        private boolean upperCase = false;
        private int maxLen;
        private boolean addScanButton = false;
	
	
    public AppxField(Display parent, int x, int y, int maxLen,
                     int rows, boolean upperCase) {

        // The cell width equals maxLen, so the field is as many columns wide as the characters it
        // holds.
        this(parent, maxLen, upperCase);
        setCellBounds(x, y, maxLen, rows);

    }
    
    public AppxField(Display parent, int maxLen, boolean upperCase) {

       	// Starts with no text and maxLen columns; the document is replaced straight after.
       	super(null, maxLen);
        
        
        setDocument(new FixedLengthPlainDocument(maxLen, upperCase, this, parent));
        
        this.upperCase = upperCase;
        this.maxLen = maxLen;
        this.parent = parent;

        // Gives single-row bounds at 0, 0 so bounds is never null; the six-argument constructor
        // then replaces them with the real position.
        setCellBounds(0, 0, maxLen, 1);
	
        setOpaque(true);
        
        setFont(new JComboBox().getFont());
	setFont(this.parent.getStdFont());
	
        addFocusListener(this);
    	addKeyListener(this);
	
        if (parent.getView().isWebLook()) {
          setBorder(BorderFactory.createLineBorder(Color.darkGray));
        }
    }

  public void actionPerformed(ActionEvent ae) {

        // Acts only when a special key string is set and the special key is Home; the event is
        // re-buffered with command 222, keeping its source, id and modifiers.
        if (parent.getView().optionSpecialKey.length() > 0
            && parent.getView().optionSpecialKeyId == KeyEvent.VK_HOME) {
            ActionEvent newAE = new ActionEvent(ae.getSource(), ae.getID(),
                                                "222", ae.getModifiers());
            parent.getView().bufferAppxEvent(newAE);

        }
    }
    
  public void addScanButton(boolean flag) {
    addScanButton = flag;
  }
    
  // AppxControl
  public boolean containsCell(int x, int y) {
    if (bounds.contains(new Point(x, y)))
      return true;
    else
      return false;
  }

  // FocusListener
  public void focusGained(FocusEvent e) {
    // Lets the view know which field has focus; focusLost sets it back to null.
    parent.getView().currentComponent = this;
    if (parent.scrollerContains(bounds.x, bounds.y)) {
	      setBorder(BorderFactory.createLineBorder(Color.black));
	      repaint();
    }
    if (!parent.screenLocked)
      parent.getView().putCursor(getCellBounds().x, getCellBounds().y);

    
    // With autoSelect the whole text is selected; otherwise the caret goes to the end with nothing
    // selected.
    if (parent.getView().autoSelect)
        selectAll();
    else {      
        int txtLen = getText().length();
	setSelectionStart(txtLen);
	setSelectionEnd(txtLen);	
    } 
}
    
  public void focusLost(FocusEvent e) {
    parent.getView().currentComponent = null;
    if (parent.scrollerContains(bounds.x, bounds.y)) {
	 setBorder(BorderFactory.createLineBorder(Color.lightGray));
	 repaint();
    }
    // The selection is cleared so a field without focus shows no highlight.
    setSelectionStart(0);
    setSelectionEnd(0);
  }

  // ComboBoxEditor
  public Component getEditorComponent() {
    return this;
  }

  // ComboBoxEditor
  public Object getItem() {
    return getText();
  }

  // AppxControl
  public Rectangle getCellBounds() {
    return bounds;
  }

  // AppxControl
  public Point getLocation() {
    // Uses the same cell-to-pixel offsets as the combo box, so fields and combo boxes line up on
    // the grid.
    if (parent.getView().isWebLook() || 
	parent.scrollerContains(bounds.x, bounds.y))
      return new Point(bounds.x*parent.charWidth()-2, bounds.y*parent.charHeight()+3);
    else
      return new Point(bounds.x*parent.charWidth()-3, bounds.y*parent.charHeight()+2);
 
  }

  // AppxControl
  public Dimension getPreferredSize() {
    // Example: width 10, height 1 and an 8 by 16 pixel cell give 84 by 14 with the web look or
    // inside the scroller, and 86 by 16 otherwise; no pad is added here.
    if (parent.getView().isWebLook() || 
	parent.scrollerContains(bounds.x, bounds.y))
      return new Dimension(bounds.width*parent.charWidth()+4, bounds.height*parent.charHeight()-2);
    else
      return new Dimension(bounds.width*parent.charWidth()+6, bounds.height*parent.charHeight());
  }

  /**
   * Returning false lets Tab and Shift+Tab move focus instead of being handled by the field.
   */
  public boolean isManagingFocus(){return false;}
    
  // AppxControl
  public boolean isTouched() {
    return touched;
  }
  
  // KeyListener
  public void keyPressed(KeyEvent ke) {
    // Example: maxLen 10 at column 5; Right with the caret at 10 puts the view cursor on column
    // 15, and Left with the caret at 0 puts it on column 4. The key is consumed in both cases, so
    // the view rather than the field decides where input goes next.
    if (!parent.getView().guiEnabled &&
        ke.getKeyCode() == KeyEvent.VK_RIGHT) {
                    
        if (getCaretPosition() == maxLen) {                            
            parent.getView().putCursor(getCellBounds().x + getCaretPosition(),
                                   getCellBounds().y, true);                        
            ke.consume();
            return;
        }
        
    } else if (!parent.getView().guiEnabled &&
               ke.getKeyCode() == KeyEvent.VK_LEFT) {
                  
        if (getCaretPosition() == 0) {
            parent.getView().putCursor(getCellBounds().x + 
                                       getCaretPosition() - 1,
                                       getCellBounds().y, true);
            ke.consume();
            return;
        }    
        
    } else {    
    

    	// The view cursor follows the caret before the key is handled.
    	if (!parent.getView().guiEnabled)
          parent.getView().putCursor(getCellBounds().x + getCaretPosition(), getCellBounds().y);

    	
    	// Stops when the key was buffered while the view is buffering events.
    	if (!AppxControlUtils.keyPressed(ke, parent)) 
            return;

    	// Right at the end of the text only collapses any selection to the end and is consumed.
    	if (ke.getKeyCode() == KeyEvent.VK_RIGHT &&
        getCaretPosition() == getText().length()) {
            setSelectionStart(getText().length());
            setSelectionEnd(getText().length());
            ke.consume();
    	}
    }
    
  }
    
  // KeyListener
  public void keyReleased(KeyEvent ke) {

    AppxControlUtils.keyReleased(ke, parent);
    
  }

  // HANDLE EVENTS
  public void keyTyped(KeyEvent e) {
	
	AppxControlUtils.keyTyped(e, parent);
	
  }
  
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
  }

  // AppxControl
  public void setCellBounds(int x, int y, int width, int height) {
    bounds = new Rectangle(x, y, width, height);
  }

  // ComboBoxEditor
  public void setItem(Object o) {
    // null clears the field rather than showing the text "null".
    if (o != null)
      setText(o.toString());
    else
      setText("");
  }

  // AppxControl
  public void setTouched(boolean t) {
    touched = t;
  }
}
