/*
 * Builds a fixed toolbar of pan, scroll, search, print-toggle and close controls for an on-screen
 * report view, and places it along the bottom edge of the display. Each button carries a Document
 * option code as its action command and sends its events to the CharView, which also handles the
 * toolbar's key and item events. Size and location are worked out from the display size and the
 * view's box insets, not from a layout manager. setCellBounds stores the rectangle it is given,
 * but the toolbar itself is placed by those computed values.
 */
package view;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

import doc.Document;

import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;

class PrintOnScreenPanel extends javax.swing.JToolBar {
    private ActionListener actHandler;
    private KeyListener    keyHandler;
    private ItemListener   itmHandler;
    private java.awt.GridBagLayout layout;
    private CharView view;
    private Display display;
    private JCheckBox print;
    private Rectangle bounds;


 public PrintOnScreenPanel(CharView vw, Display disp) {
  super();

  setMargin(new Insets(0,0,0,0));

  bounds = new Rectangle(0,0,0,0);

  view = vw;
  display = disp;
  // The view fills all three listener roles, so every control reports back to the same object.
  actHandler = view;
  keyHandler = view;
  itmHandler = view;

  // This must run after the handlers are assigned, because each control registers them as it is
  // built.
  makeToolbar();
  this.doLayout();
 } 


 private void addToToolBar(String tip, String iconFileName,
  int actionCode) {

	// A null icon file name adds a separator instead of a button, and the tip and actionCode are
	// then ignored.
	if (iconFileName == null){
	   addSeparator();
	} else {
           Icon icon =  view.loadIcon(iconFileName);
           JButton  b = new JButton(icon);
           b.setMargin(new Insets(0,0,0,0));
           b.setToolTipText(tip);
           b.addActionListener(actHandler);
	   // The option code travels as decimal text, so the listener has to parse it back from the
	   // action command.
	   b.setActionCommand(Integer.toString(actionCode));
	   b.addKeyListener(keyHandler);
         add(b);
 	}


 }


 public Rectangle getCellBounds() {
  return bounds; 
 }


 public java.awt.Point getLocation() {

  // x moves left by the left inset, and the bottom edge lands at the display height plus the
  // bottom inset. For example, height 400, bottom inset 30 and preferred height 26 give y = 400 +
  // 30 - 26 = 404.
  return new java.awt.Point(-view.boxInsets.left,
   (display.getSize().height +
   view.boxInsets.bottom) - this.getPreferredSize().height);
 }


 public java.awt.Dimension getPreferredSize() {
  java.awt.Dimension size; // overall size of the toolbar

  // The width spans the display plus both side insets. The height is the bottom inset less 2, but
  // never more than the toolbar's natural height: an inset of 30 gives 28, which a natural height
  // of 26 cuts to 26.
  size = new java.awt.Dimension((display.getSize().width +
   view.boxInsets.left + view.boxInsets.right),
   (view.boxInsets.bottom -2));
  if (size.height > super.getPreferredSize().height) 
    size.height = super.getPreferredSize().height;

  return size;
 }


 public boolean getPrintFlag() {
  return print.isSelected();
 }


 public boolean isManagingFocus() {
  return true;
 }


 private void makeButton(int x, int y, int width, int height,
  String tip, String iconFileName, int actionCode) {

    ImageIcon icon;
    Image img;
    JButton b;


    img = view.loadImage(iconFileName);
    icon = new ImageIcon(img);
    b = new JButton(icon);
    b.setMargin(new Insets(0,0,0,0));

    b.setToolTipText(tip);
    b.addActionListener(actHandler);
    b.setActionCommand(Integer.toString(actionCode));
    b.addKeyListener(keyHandler);
    add(b);
 }


 private void makeToolbar() {
  JButton b; // toolbar button

  // The toolbar itself also forwards its key presses to the view.
  this.addKeyListener(keyHandler);

        addToToolBar("Pan Left Margin", (view.theme + "panlf3.gif"),
	 Document.OPT_PAN_L_MARGIN);
        addToToolBar("Pan Screen Left", (view.theme + "panlf2.gif"),
	 Document.OPT_PAN_L_SCR);
        addToToolBar("Pan Column Left", (view.theme + "panlf1.gif"),
	 Document.OPT_PAN_L_1);

        addToToolBar("Pan Column Right", (view.theme + "panrt1.gif"),
	 Document.OPT_PAN_R_1);
        addToToolBar("Pan Screen Right", (view.theme + "panrt2.gif"),
	 Document.OPT_PAN_R_SCR);
        addToToolBar("Pan Right Margin", (view.theme + "panrt3.gif"),
	 Document.OPT_PAN_R_MARGIN);

       // Separators split the controls into groups: pan, scroll, search, print and close.
       addToToolBar(null,null,0); // separator

        addToToolBar("Scroll Top of Page", (view.theme + "scrup3.gif"),
	 Document.OPT_SCROLL_FIRST);
        addToToolBar("Scroll Screen Up", (view.theme + "scrup2.gif"),
	 Document.OPT_SCROLL_PREV);
        addToToolBar("Scroll Line Up", (view.theme + "scrup1.gif"),
	 Document.OPT_SCROLL_UP);

        addToToolBar("Scroll Line Down", (view.theme + "scrdn1.gif"),
	 Document.OPT_SCROLL_DOWN);
        addToToolBar("Scroll Screen Down", (view.theme + "scrdn2.gif"),
	 Document.OPT_SCROLL_NXT);
        addToToolBar("Scroll Bottom of Page",
        (view.theme + "scrdn3.gif"), Document.OPT_SCROLL_LAST);


        addToToolBar(null,null,0); // separator

        addToToolBar("Search", (view.theme + "search.gif"),
	 Document.OPT_SCAN);

        addToToolBar(null,null,0); // separator

	// The label sits to the left of the box, and getPrintFlag and setPrintFlag read and write this
	// checkbox.
	print = new JCheckBox("Print?");
	print.setHorizontalTextPosition(SwingConstants.LEFT);
	print.addItemListener(itmHandler);
	add(print);

        addToToolBar(null,null,0); // separator

	// Close uses a text label rather than an icon and sends OPT_END.
	b = new JButton("Close");
        b.setToolTipText("Close the Report Viewer");
        b.addActionListener(actHandler);
	b.setActionCommand(Integer.toString(Document.OPT_END));
	add(b);

  setFloatable(false);

 }


 public void setCellBounds(int x, int y, int width, int height) {
  bounds = new Rectangle(x,y,width,height);
  // The x, y, width and height arguments do not affect placement; only the computed location and
  // preferred size do.
  this.setBounds(new Rectangle(this.getLocation().x,
   this.getLocation().y, this.getPreferredSize().width,
   this.getPreferredSize().height));
  this.doLayout();
 }


 public void setPrintFlag(boolean b) {
  print.setSelected(b);
 }


}
