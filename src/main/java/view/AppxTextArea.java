/*
 * Scrolling, word-wrapping multi-line text field placed on a Display's character-cell grid: a
 * JTextArea inside a scroll pane that always shows a vertical bar and never a horizontal one. Text
 * crosses the control boundary with newlines swapped for the character '\266' in getText, and
 * swapped back in setText. Focus and key listeners sit on the inner text area, not the pane. Key
 * events pass first through AppxControlUtils and are consumed here only once the text has reached
 * maxSize. Colors and focus requests are forwarded to the inner area.
 */
package view;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class AppxTextArea extends JScrollPane implements AppxControl,
  FocusListener, KeyListener {

  Rectangle bounds;
  Display parent;

  int maxSize;
  JTextArea text;
  private boolean touched = false;

  public AppxTextArea (Display disp, int x, int y, int w, int h) {

    // The cell height becomes the row count and the cell width the column count.
    this (disp, h, w);
    setCellBounds (x, y, w, h);

  } //end AppxTextArea


  public AppxTextArea (final Display disp, int rows, int cols) {

    super (VERTICAL_SCROLLBAR_ALWAYS, HORIZONTAL_SCROLLBAR_NEVER);

    text = new JTextArea (rows, cols) {

      public boolean isManagingFocus () { return false; }

    };
    // JTextArea installs its own traversal keys, so Tab would insert a tab character.
    text.setFocusTraversalKeys (KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
    text.setFocusTraversalKeys (KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);

    setViewportView (text);
    setViewportBorder (null);

    text.setLineWrap (true);
    text.setWrapStyleWord (true);

    parent = disp;

    // Twice the visible cell capacity, so a 4-row, 20-column area allows 160 characters before
    // keys are consumed.
    maxSize = rows * cols * 2;
    text.setFont (parent.getStdFont ());
    text.addFocusListener (this);
    text.addKeyListener (this);

  } //end AppxTextArea


  public void actionPerformed (ActionEvent ae) {  } //end actionPerformed


  public void addScanButton (boolean flag) {  } //end addScanButton


  //Auxiliary methods
  public boolean containsCell (int x, int y) {

    if (bounds.contains (new Point (x,y))) return true;
    return false;

  } //end containsCell


  public void focusGained (FocusEvent fe) {

    // With autoSelect the whole text is selected on entry. Otherwise the selection collapses to
    // the end, leaving the caret after the last character.
    parent.getView ().putCursor (bounds.x, bounds.y);
    if (parent.getView ().autoSelect) text.selectAll ();
    else {

      int n = getText ().length ();
      text.setSelectionStart (n);
      text.setSelectionEnd (n);

    } //end else

  } //end focusGained


  public void focusLost (FocusEvent fe) { 
    
    // Collapses the selection to the start so no highlight remains after focus leaves.
    text.setSelectionStart (0);
    text.setSelectionEnd (0);

  } //end focusLost


  //Getters
  public Rectangle getCellBounds () { return bounds; }


  public Point getLocation () {

    return new Point (bounds.x * parent.charWidth () - 2,
      bounds.y * parent.charHeight () + 2);

  } //getLocation


  public Dimension getPreferredSize () {

    return new Dimension (
      bounds.width * parent.charWidth () + 4,
      bounds.height * parent.charHeight ()
    );

  } //end getPreferredSize


  public String getText () {

    if (text == null) return null;
    // Each newline is replaced by '\266' before the text leaves the control; null is returned only
    // while the inner area is unset.
    return text.getText ().replace ('\n','\266');

  } //end getText


  public boolean isTouched () { return touched; }


  public void keyPressed (KeyEvent ke) {

    if (AppxControlUtils.keyPressed (ke, parent)) {

      if (ke.getKeyCode () == KeyEvent.VK_ENTER && ke.isControlDown ()) {
        // XOR removes the Ctrl modifier from Ctrl+Enter, so later handling sees a plain Enter.
        ke.setModifiers (ke.getModifiers () ^ KeyEvent.CTRL_MASK);
      } //end if

      // The key is consumed only when every clause is false: the text length equals both
      // bounds.width and maxSize, the character lies between ' ' and 'z', and it is not an action
      // key.
      if (text.getText ().length () != bounds.width ||
        ke.getKeyChar () < ' ' || ke.getKeyChar () > 'z' ||
        text.getText ().length () != maxSize ||
        ke.isActionKey ()) { } else ke.consume ();

    } //end if

  } //end keyPressed}


  public void keyReleased (KeyEvent ke) {

    if (AppxControlUtils.keyReleased (ke, parent)) {

      // Once the text holds maxSize characters, non-action keys at or above ' ' are consumed.
      // Below that limit, and for control characters and action keys, the event passes through.
      if (text.getText ().length () != maxSize ||
        ke.isActionKey () || ke.getKeyChar () < ' ') { } else ke.consume ();

    } //end if

  } //end keyReleased


  public void keyTyped (KeyEvent ke) {

    if (AppxControlUtils.keyTyped (ke, parent)) {

      // Applies the same maxSize limit as keyReleased to typed characters.
      if (text.getText ().length () != maxSize ||
        ke.isActionKey () || ke.getKeyChar () < ' ') { } else ke.consume ();

    } //end if

  } //end keyTyped


  public void requestFocus () { text.requestFocus (); }


  public void setBackground (Color c) {

    // Before the inner area exists the color goes to the pane itself; after that it goes only to
    // the text area.
    if (text != null) text.setBackground (c);
    else super.setBackground (c);

  } //end setBackground


  public void setCellBounds (int x, int y, int w, int h) {

    bounds = new Rectangle (x, y, w, h);

  } //end setCellBounds


  public void setForeground (Color c) {

    if (text != null) text.setForeground (c);
    else super.setForeground (c);

  } //end setForeground


  public void setText (String s) {

    // A null string leaves the current text unchanged.
    if (s != null) text.setText (s.replace ('\266','\n'));

  } //end setText


  public void setTouched (boolean f) { touched = f; }


} //end AppxTextArea
