package view;

import java.util.EventListener;

/**
 * Told the day number of a DayButton when it is pressed.
 */
public interface DaySelectionListener extends EventListener {

  /**
   * Called once for each press, with that button's day number.
   */
  public void daySelected (int day);

} //end DaySelectionListener
