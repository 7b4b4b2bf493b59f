/*
 * Popup list that shows choices for a scan field on a Display and reports the pick to the Document
 * as a 1-based index through fireObjectEvent. setDocument must run first: it finds the display,
 * the field rectangle and the field's current screen text. addListItem compares each entry with
 * that text to preselect a match. After the items are added, showTheList builds the list in a
 * bordered scroll pane, sizes it and takes focus. Clicks, Enter and focus loss each fire the
 * event, and cleanup removes the pane and clears the document's focus flag.
 */
package view;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import doc.AppxExtension;
import doc.Document;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class AppxTokenScan implements AppxExtension, FocusListener, KeyListener {

  public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxTokenScan.java,v 1.9 1999/09/27 12:59:22 devuser Exp $";

  JList list;
  JScrollPane pane;
  DefaultListModel model;
  Rectangle field, bounds;
  Display parent;
  Document document;

  Vector items;

  int myHandle;
  String originalValue;
  /**
   * Zero-based model index of the entry matching the field's original text, or -1 when none
   * matched.
   */
  int selectedIndex = -1;

  public AppxTokenScan () {

    model = new DefaultListModel ();
    items = new Vector ();

  } //end AppxTokenScan


  public void addListItem (String s) {

    items.addElement (s);
    model.addElement (s);
    // Each trimmed entry is compared with the trimmed field text; when several match, the last one
    // wins. originalValue is set by setDocument, so that call must come first.
    if (originalValue.equals (s.trim ())) selectedIndex = model.getSize () - 1;

  } //end addListItem


  public void cleanup () {

    if (list != null) {

      list.removeFocusListener (this);
      pane.setVisible (false);
      parent.remove (pane);

    } //end if

    // Runs whether or not the list was shown.
    document.setUserObjectHasFocus (false);

  } //end cleanup


  public void finalize () { }


  public void focusGained (FocusEvent e) {

  } //end focusGained


  public void focusLost (FocusEvent e) {

    // With nothing selected, getSelectedIndex returns -1, so the event carries 0.
    document.fireObjectEvent (myHandle, list.getSelectedIndex () + 1);

  } //end focusLost


  public Rectangle getCellBounds () { return bounds; }


  public int getHandle () { return myHandle; }


  public Point getLocation () {

    return new Point (
      bounds.x * parent.charWidth () - 2,
      bounds.y * parent.charHeight () + 2
    );

  } //end getLocation


  public Dimension getPreferredSize () {

    Dimension d = (list == null) ? new Dimension (0, 0) : list.getPreferredSize ();
    // The width grows to cover the field whenever the list is narrower than the field width plus 4
    // pixels.
    if (bounds.width * parent.charWidth () + 4 > d.width) 
      d.width = bounds.width * parent.charWidth () + 2;

    d.height = parent.charHeight () * bounds.height;
    return d;

  } //end getPreferredSize


  /**
   * Returns a 1-based value, so 0 means no entry was preselected.
   */
  public int getSelectedIndex () { return selectedIndex + 1; }


  public boolean isManagingFocus () { return true; }


  public void itemStateChanged (ItemEvent e) { }


  public void keyPressed (KeyEvent ke) { }


  public void keyReleased (KeyEvent ke) { 
    
    if (ke.getKeyCode () == KeyEvent.VK_ENTER) 
      document.fireObjectEvent (myHandle, list.getSelectedIndex () + 1);

  } //end keyReleased


  public void keyTyped (KeyEvent ke) { }


  public void setCellBounds (int x, int y, int w, int h) {

    bounds = new Rectangle (x, y, w, h);

  } //end setCellBounds


  public void setDocument (Document doc) {

    document = doc ;
    Point p = document.lookupScanCursor ();
    parent = document.lookupDisplay (p);
    field = document.lookupScanField ();
    // The list starts one row below the field with a provisional height of 8 rows, which
    // showTheList replaces.
    if (field != null) setCellBounds (field.x, field.y + 1, field.width, 8);
    // The field text is read at one row and one column past the field's origin, with a length two
    // less than the field width, then trimmed. With no field the value is an empty string.
    originalValue = field == null ? "" :
      document.lookupScreenText (field.y + 1, field.x + 1, field.width - 2).trim ();

  } //end setDocument
  

  public void setHandle (int handle) {

    myHandle = handle;

  } //end setHandle
  
  
  public void showTheList () {

    document.setUserObjectHasFocus (this, true);
    list = new JList (model);
    list.setSelectionMode (ListSelectionModel.SINGLE_SELECTION); 
    if (selectedIndex != -1) list.setSelectedIndex (selectedIndex);

    pane = new JScrollPane (list);
    pane.setBorder (BorderFactory.createLineBorder (Color.black));

    // Index 0 puts the pane first among the display's children, which Swing paints above the
    // others.
    parent.add (pane, 0);
    // The height is one row per item, at least 3, then clipped to the display. With bounds.y 18,
    // 10 items and a display 20 rows high, it becomes 20 - 18 + 1 = 3.
    bounds.height = items.size ();
    if (bounds.height < 3) bounds.height = 3;
    Rectangle r = parent.getCellBounds ();
    if  (bounds.y + bounds.height > r.height) 
      bounds.height = r.height - bounds.y + 1;
    pane.setBounds (
      getLocation ().x + parent.getInsets ().left, getLocation ().y + parent.getInsets ().top,
      getPreferredSize ().width, getPreferredSize ().height
    );
    list.setFixedCellWidth (getPreferredSize ().width);
    list.setVisibleRowCount (bounds.height);

    list.addMouseListener (new MouseAdapter () {

      public void mouseClicked (MouseEvent me) {

        int loc = list.locationToIndex (me.getPoint ());
        // locationToIndex maps the point to the nearest row, and that value plus one is fired at
        // once.
        document.fireObjectEvent (myHandle, loc + 1);

      } //end mouseClicked

    });

    list.addKeyListener (this);
    list.addFocusListener (this);
    // Focus moves into the list, so a later loss of focus reports the current selection.
    list.requestFocus ();
    document.setStatusText ("");
    parent.refresh ();

  } //end showTheList


} //end AppxTokenScan
