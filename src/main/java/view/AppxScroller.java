/*
 * Panel that occupies a rectangle of character cells on a Display, converting cell coordinates to
 * pixels through the display's character width and height. It holds no text of its own: getText
 * returns null and setText ignores its argument. Key handling sends Enter, the backquote and,
 * during a sequence, digits into the view's event buffer, and clears the view's option buffer on
 * any other typed key. Focus changes are only logged to standard error.
 */
package view;

import javax.swing.JPanel;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class AppxScroller extends JPanel implements AppxControl,
  ActionListener, FocusListener, KeyListener {

  Rectangle bounds;
  Display parent;
  private boolean touched = false;

  public AppxScroller (Display disp, int x, int y, int w, int h) {

    parent = disp;

    setOpaque (true);
    addFocusListener (this);
    addKeyListener (this);
    setCellBounds (x, y, w, h);

  } //end AppxScroller constructor


  public void actionPerformed (ActionEvent e) {

  } //end actionPerformed


  public void addScanButton (boolean flag) {  } //end addScanButton


  public boolean containsCell (int x, int y) {

    if (bounds.contains (new Point (x,y))) return true;
    return false;

  } //end containsCell


  public void focusGained (FocusEvent fe)
  {
    System.err.println ("focusGained="+fe);
  }


  public void focusLost (FocusEvent fe)
  {
    System.err.println ("focusLost="+fe);
  }


  public Rectangle getCellBounds () { return bounds; }


  /**
   * The cell origin is scaled to pixels and moved 3 left and 2 down; cell (10,5) with 8×16
   * characters gives (77,82).
   */
  public Point getLocation () {

    return new Point (bounds.x * parent.charWidth () - 3,
      bounds.y * parent.charHeight () + 2);

  } //getLocation


  /**
   * Six pixels are added to the width, so a 4-cell-wide scroller at 8 pixels per character asks
   * for 38 pixels.
   */
  public Dimension getPreferredSize () {

    return new Dimension (
      bounds.width * parent.charWidth () + 6,
      bounds.height * parent.charHeight ()
    );

  } //end getPreferredSize


  public String getText () { return null; }


  public boolean isFocusTransversable () { return true; }


  public boolean isManagingFocus () { return false; }


  public boolean isTouched () { return touched; }


  public void keyPressed (KeyEvent ke) {

    // Ctrl+Enter is left alone here. Plain Enter is handed to the view and consumed so no later
    // listener acts on it.
    if (ke.getKeyCode () == KeyEvent.VK_ENTER && !ke.isControlDown ()) {
      parent.getView ().bufferAppxEvent (ke);
      ke.consume ();
    }

  }


  public void keyReleased (KeyEvent ke) {

  }


  public void keyTyped (KeyEvent ke) {

    // Digits go to the buffer only while the view's seqIdx is above zero. Otherwise every other
    // typed key, digits included, clears the option buffer.
    if (ke.getKeyChar () == '`') {
      parent.getView ().bufferAppxEvent (ke);
      ke.consume ();
    } else if (parent.getView ().seqIdx > 0 && ke.getKeyChar () >= '0' &&
      ke.getKeyChar () <= '9') {
      parent.getView ().bufferAppxEvent (ke);
      ke.consume ();
    } else parent.getView ().clearOptionBuffer ();

  }


  public void setCellBounds (int x, int y, int w, int h) {

    bounds = new Rectangle (x, y, w, h);
  } //end setCellBounds


  public void setText (String text)
  {
  }


  public void setTouched (boolean f) { touched = f; }


} //end AppxScroller
