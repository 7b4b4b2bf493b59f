/*
 * Button labeled with a day number. When pressed, it tells each registered DaySelectionListener
 * which day was chosen, in the order the listeners were added.
 */
package view;

import javax.swing.JButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class DayButton extends JButton implements ActionListener {

  private int day;
  private Vector listeners;

  public DayButton (int day) {

    super (Integer.toString (day));
    this.day = day;
    addActionListener (this);

  } //end DayButton

  public void actionPerformed (ActionEvent ae) {

    if (listeners != null) for (int i = 0; i < listeners.size (); ++i) 
      ((DaySelectionListener)listeners.elementAt (i)).daySelected (day);

  } //end actionPerformed


  public void addDaySelectionListener (DaySelectionListener l) {

    // The listener vector is created on first add. Until then, actionPerformed notifies nobody and
    // removal does nothing.
    if (listeners == null) listeners = new Vector (1, 1);
    listeners.addElement (l);

  } //end addDaySelectionListener


  public void removeAllListeners () { listeners = new Vector (1, 1); }


  public void removeDaySelectionListener (DaySelectionListener l) {

    if (listeners != null) listeners.removeElement (l);

  } //end removeDaySelectionListener


} //end DayButton
