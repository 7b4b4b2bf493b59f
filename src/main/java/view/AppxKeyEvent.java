package view;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * A copy of a buffered KeyEvent, replayed by the view. The controls handle it instead of
 * buffering it again (see AppxControlUtils).
 */
public class AppxKeyEvent extends KeyEvent {

  /**
   * The target is the original event's component; a null component makes KeyEvent's constructor
   * throw.
   */
  public AppxKeyEvent (KeyEvent e) { this (e.getComponent (), e); }


  /**
   * With this form the replay can send the key to whichever control has the focus now.
   */
  public AppxKeyEvent (Component target, KeyEvent e) {

    // The fields are copied as they are: KeyEvent rejects a null source and, for KEY_TYPED, a
    // key code other than VK_UNDEFINED.
    super (target, e.getID (), e.getWhen (), e.getModifiers (), e.getKeyCode (),
      e.getKeyChar (), e.getKeyLocation ());

  } //end AppxKeyEvent


} //end AppxKeyEvent
