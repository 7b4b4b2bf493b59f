package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/** The StatusBarItem class controls the graphical presentation of a
single StatusBar section.  Different messages are indicated by
different colors.

*/

public class StatusBarItem  extends javax.swing.JPanel {

    public static final String  what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/StatusBarItem.java,v 1.6 1999/08/23 15:18:22 devuser Exp $";
    private String text = null;


/** Creates new StatusBarItem */ 

 public StatusBarItem() {
  super();

 }
 

 public void paint(Graphics pg) {
  Dimension size;
  Color forecolor = Color.blue;
  Color backcolor = Color.lightGray;

  size = this.getPreferredSize();

// choose the colors by message type
  if (text != null) {
   // Prefix selects the colours: Warning gives black on yellow, Error white on red, one leading
   // space the default blue on grey, anything else black on green.
   if (text.startsWith("Warning")) {
    forecolor = Color.black;
    backcolor = Color.yellow;
   } else {
    if (text.startsWith("Error")) {
     forecolor = Color.white;
     backcolor = Color.red;
    } else {
     if (text.startsWith(" ")) {
      forecolor = Color.blue;
      backcolor = Color.lightGray;
     } else {
      forecolor = Color.black;
      backcolor = Color.green;
     }
    }
   }
  } // end if !=null

  pg.setColor(backcolor);

// fill the inner area of the section
  pg.fillRect(3,3, size.width-6, size.height-6);

// draw the border lines around the section
  pg.setColor(Color.gray);
  pg.drawLine(0,0,0,size.height-1);
  pg.drawLine(0,0,size.width-1,0);
  pg.setColor(Color.white);
  pg.drawLine(size.width-1,0,size.width-1,size.height-1);
  pg.drawLine(0,size.height-1,size.width-1,size.height-1);

  if (text != null) {
   pg.setColor(forecolor);
   // Baseline at 70% of height, e.g. 14 for a 20-pixel section.
   pg.drawString(text,6,(int)(size.height* 0.7000000000000001));
  }

 }


 public void setText(String str) {
  // Text starting with two spaces clears the section, so the paint step draws an empty box.
  if (str.startsWith("  ")) {
    text = null;
  } else {
    text = str;
  }
  this.repaint();
 }


}
