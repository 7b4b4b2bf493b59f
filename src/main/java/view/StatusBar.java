/*
 * Lays out one row of five text sections: message, user, database, application and mode, each a
 * StatusBarItem that colours itself by its text. The setters only pass a string to the matching
 * section. Size and position come from the parent, which must be a Display: the bar is the full
 * display width, one character tall, and sits at the display's height.
 */
package view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class StatusBar extends javax.swing.JPanel {
  public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/StatusBar.java,v 1.6 1999/08/23 15:18:21 devuser Exp $";
    private GridBagLayout layout = new GridBagLayout();
    private StatusBarItem message;
    private StatusBarItem user;
    private StatusBarItem appl;
    private StatusBarItem db;
    private StatusBarItem mode;


/** Creates new StatusBar */

 public StatusBar() {
  super();

  this.setLayout(layout);

  GridBagConstraints constraints  = new GridBagConstraints();
  // Every section gets these equal weights and BOTH fill, so all of them stretch with the panel.
  constraints.weightx     = 100;
  constraints.weighty     = 100;
  constraints.gridx       = 0;
  constraints.gridy       = 0;
  // The message item takes the first column; later items reuse this constraints object, so every
  // field not reset below carries over.
  constraints.gridwidth   = 1;
  constraints.gridheight  = 1;
  constraints.fill        = GridBagConstraints.BOTH;

  message = new StatusBarItem();
  layout.setConstraints(message,constraints);
  this.add(message);

  // Each further item starts where the previous one ends, still on row 0, with its own grid width.
  constraints.gridx = 1;
  // Columns run message 0, user 1 to 3, database 4 to 6, application 7 to 12, and mode 13 to 19.
  constraints.gridwidth = 3;
  user = new StatusBarItem();
  layout.setConstraints(user,constraints);
  this.add(user);

  constraints.gridx = 4;
  constraints.gridwidth = 3;
  db = new StatusBarItem();
  layout.setConstraints(db,constraints);
  this.add(db);

  constraints.gridx = 7;
  constraints.gridwidth = 6;
  appl = new StatusBarItem();
  layout.setConstraints(appl,constraints);
  this.add(appl);

  constraints.gridx = 13;
  constraints.gridwidth = 7;
  mode = new StatusBarItem();
  layout.setConstraints(mode,constraints);
  this.add(mode);
 }


 public java.awt.Point getLocation() {
  Display display;

  // The cast fails if the parent is not a Display, and the call fails if there is no parent yet.
  display = (Display)this.getParent(); 
  return new java.awt.Point(0,display.getSize().height);
 }


 public Dimension getPreferredSize() {
  Display display;

  display = (Display)this.getParent(); 
  return new Dimension(display.getSize().width, display.charHeight());
 }


 /**
  * StatusBarItem.setText clears the section for a string starting with two spaces and throws on
  * null.
  */
 public void setApplication (String str) {
  appl.setText(str);
 }


 public void setDatabase (String str) {
  db.setText(str);
 }


 public void setMessage (String msg) {
  message.setText(msg);
 }


 public void setMode (String str) {
  mode.setText(str);
 }


 public void setUser (String str) {
  user.setText(str);
 }

}
