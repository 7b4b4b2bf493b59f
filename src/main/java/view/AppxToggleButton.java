/*
 * Toggle button positioned in character cells on a Display, with an extra pixel offset rectangle
 * added to its location and size. updateOptions copies the appearance and state of a MenuButton
 * onto it. Several of the setters it calls skip the Swing setter when the value already matches.
 * Mouse handling calls doClick itself when a click arrives straight after the pointer enters. When
 * the view enables it, painting overlays the action command as a small shortcut label. The web
 * look removes the border, uses the view's button colors and trims a pixel from each dimension.
 */
package view;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class AppxToggleButton extends JToggleButton implements 
  AppxControl {

  public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxToggleButton.java,v 1.1 2000/04/24 16:31:09 devuser Exp $";

  /**
   * Widget kind codes held in widgetType; this class only stores the value and returns it.
   */
  public static final int WIDGET_TYPE_BUTTON = 1;
  public static final int WIDGET_TYPE_LABEL = 2;
  public static final int WIDGET_TYPE_PICTURE = 3;

  private Display parent;
  private Rectangle offset, bounds;

  boolean contentAreaFilled = true;
  /**
   * mouseTracker is 0 when idle, 1 after the pointer enters, and 2 for a click this class handled
   * itself.
   */
  int widgetType = WIDGET_TYPE_BUTTON, mouseTracker;

  public AppxToggleButton (Display disp) { this (disp, 0, 0, 0, 0); }


  public AppxToggleButton (Display disp, int x, int y, int w, int h) {

    parent = disp;

    setDoubleBuffered (true);
    setOpaque (true);
    bounds = new Rectangle (x, y, w, h);
    // The offset starts at zero and is added to the pixel location and size. setOffset changes
    // this same rectangle in place.
    offset = new Rectangle (0, 0, 0, 0);

    if (parent.getView ().isWebLook ()) {

      setBorder (BorderFactory.createEmptyBorder ());
      setBackground (parent.getView ().buttonBgColor);
      setForeground (parent.getView ().buttonFgColor);

    } //end if

  } //end AppxToggleButton


  public void addScanButton (boolean flag) { } //end addScanButton


  public boolean containsCell (int x, int y) {

    if (bounds.contains (new Point (x,y))) return true;
    return false;

  } //end containsCell


  private void drawNumericShortcut (Graphics g) {

    // The label is drawn in black with the footnote font at the bottom-right corner, 3 pixels in
    // from the right edge. Its position is measured against the preferred size, not the current
    // size.
    Font f = parent.getView ().footnoteFont;
    FontMetrics fm = getFontMetrics (f);
    g.setFont (f);
    g.setColor (Color.black);
    g.drawString (getActionCommand (), 
      getPreferredSize ().width - fm.stringWidth (getActionCommand ()) - 3,
      getPreferredSize ().height - fm.getAscent () + 5);

  } //end drawNumericShortcut


  // Getters
  public Rectangle getCellBounds () { return bounds; }


  public Point getLocation () {

    // The pixel origin is the cell origin plus 4 pixels down, plus the offset; cell (2,3) with
    // 8×16 characters and a zero offset gives (16,52).
    return new Point (
      bounds.x * parent.charWidth () + offset.x, 
      bounds.y * parent.charHeight () + 4 + offset.y
    );

  } //getLocation


  public Rectangle getOffset () { return offset; }


  public Dimension getPreferredSize () {

    // A 1×1 cell area falls back to Swing's own preferred size and ignores the offset.
    if (bounds.width == 1 && bounds.height == 1) 
      return super.getPreferredSize ();

    // In the web look each dimension is one pixel smaller: 10×1 cells at 8×16 with no offset give
    // 79×15 instead of 80×16.
    if (parent.getView ().isWebLook ()) return new Dimension (
      bounds.width * parent.charWidth () + offset.width - 1,
      bounds.height * parent.charHeight () + offset.height - 1
    );
    else return new Dimension (
      bounds.width * parent.charWidth () + offset.width,
      bounds.height * parent.charHeight () + offset.height
    );

  } //end getPreferredSize


  public int getWidgetType () { return widgetType; }


  public boolean isFocusTransversable () { return true; }


  public boolean isManagingFocus () { return false; }


  public boolean isTouched () { return false; }


  public void paintComponent (Graphics g) {

    super.paintComponent (g);

    // The shortcut is painted after the normal button, so it sits on top.
    if (parent.getView ().optNumEnabled) drawNumericShortcut (g);

  } //end paintComponent


  public void processMouseEvent (MouseEvent e) {

    switch (e.getID ()) {

      case MouseEvent.MOUSE_ENTERED:
        mouseTracker = 1;
        break;

      case MouseEvent.MOUSE_CLICKED:
        // Only a click that follows an enter with no press, release or exit in between is handled
        // here. In an enter, press, release, click sequence the press has already reset the
        // tracker to 0, so the click goes to Swing.
        if (mouseTracker == 1) { 

          doClick (); 
          mouseTracker = 2; 

        } //end if
        // A click without a prior enter resets the tracker.
        else mouseTracker = 0;
        break;

      case MouseEvent.MOUSE_PRESSED:
        mouseTracker = 0;
        break;

      case MouseEvent.MOUSE_EXITED:
        mouseTracker = 0;
        break;

      case MouseEvent.MOUSE_RELEASED:
        mouseTracker = 0;
        break;

    } //end case

    // The click handled here is withheld from Swing's processing, and the tracker returns to idle.
    if (mouseTracker != 2) super.processMouseEvent (e);
    else mouseTracker = 0;

  } //end processMouseEvent


  public void setActionCommand (String s) { 

    // The command is replaced when none is set or it differs, so an equal value changes nothing.
    if (getActionCommand () == null || !getActionCommand ().equals (s))
      super.setActionCommand (s);

  } //end setActionCommand


  public void setBorderPainted (boolean b) { 

    if (isBorderPainted () != b) super.setBorderPainted (b);

  } //end setBorderPainted


  public void setCellBounds (int x, int y, int w, int h) {

    bounds = new Rectangle (x, y, w, h);

  } //end setCellBounds


  public void setContentAreaFilled (boolean b) { 

    // Maps onto opacity, not the content-area property. The component becomes opaque or
    // transparent, and only when that differs from its current opacity.
    if (isOpaque () != b) super.setOpaque (b);

  } //end setContentAreaFilled


  public void setEnabled (boolean b) {

    if (isEnabled () != b) super.setEnabled (b);

  } //end setEnabled


  public void setFocusPainted (boolean b) { 

    if (isFocusPainted () != b) super.setFocusPainted (b);

  } //end setFocusPainted


  public void setIcon (ImageIcon i) { 

    ImageIcon current = (ImageIcon)getIcon ();
    // The icon is replaced unless both icons exist and the current description is non-null and
    // equal to the new one's. Equal descriptions count as the same image.
    if (current == null || i == null || current.getDescription () == null ||
      !current.getDescription ().equals (i.getDescription ())) super.setIcon (i);

  } //end setIcon


  public void setMargin (Insets insets) {

    // Replaces the margin when none is set or the new insets differ.
    if (getMargin () != null && !getMargin ().equals (insets)) 
      super.setMargin (insets);
    else if (getMargin () == null) super.setMargin (insets);

  } //end setMargin


  /**
   * Copies the fields into the existing offset rather than keeping the given rectangle.
   */
  public void setOffset (Rectangle r) { setOffset (r.x, r.y, r.width, r.height); }


  public void setOffset (int x, int y, int w, int h) {

    offset.x = x;
    offset.y = y;
    offset.width = w;
    offset.height = h;

  } //end setOffset


  public void setTouched (boolean flag) {  } //end setTouched


  public void setWidgetType (int t) { widgetType = t; }


  public void updateOptions (MenuButton b) {

    // Values go through this class's guarded setters where they exist, so unchanged properties
    // skip the Swing setter. The offset is copied last.
    setActionCommand (b.getActionCommand ());
    setToolTipText (b.getToolTipText ());
    setBackground (b.getBackground ());
    setForeground (b.getForeground ());
    setFont (b.getFont ());
    setRolloverEnabled (b.isRolloverEnabled ());
    setRolloverIcon (b.getRolloverIcon ());
    setDisabledIcon (b.getDisabledIcon ());
    setRolloverSelectedIcon (b.getRolloverSelectedIcon ());
    setPressedIcon (b.getPressedIcon ());
    setSelectedIcon (b.getSelectedIcon ());
    setIcon (b.getIcon ());
    setText (b.getText ());
    setSelected (b.isSelected ());
    setBorderPainted (b.isBorderPainted ());
    setFocusPainted (b.isFocusPainted ());
    setEnabled (b.isEnabled ());
    // The source button's opacity sets this button's opacity through setContentAreaFilled.
    setContentAreaFilled (b.isOpaque ());
    setHorizontalAlignment (b.getHorizontalAlignment ());
    setVerticalAlignment (b.getVerticalAlignment ());
    setHorizontalTextPosition (b.getHorizontalTextPosition ());
    setVerticalTextPosition (b.getVerticalTextPosition ());
    setMnemonic (b.getMnemonic ());
    setMargin (b.getMargin ());
    setOffset (b.getOffset ());

  } //end updateOptions


} //end AppxToggleButton
