/*
 * Text model that caps its length at maxLength and can uppercase inserts. When the display's view
 * enables it and the screen is not locked, it moves focus to the next component once an insert
 * fills the field.
 */
package view;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class FixedLengthPlainDocument extends PlainDocument {

  private int maxLength;
  private boolean upperCaseOnly = false;
  private JComponent parent;
  private Display disp;

  public FixedLengthPlainDocument 
    (int max, boolean upperCaseOnly, JComponent c, Display disp) {

    maxLength = max;
    this.upperCaseOnly = upperCaseOnly;
    parent = c;
    this.disp = disp;

  } //end FixedLengthPlainDocument


  public int getMaxLength () { return maxLength; }


  public void insertString (int offs, String str, AttributeSet a) 
    throws BadLocationException {

    String s = str;
    // Oversized inserts are cut to the space left: with maxLength 5 and 3 characters present,
    // "abcd" becomes "ab". Math.max keeps the cut at zero when the text already exceeds a lowered
    // maxLength.
    if (s != null && getLength () + s.length () > maxLength) {

      // keep only what still fits
      s = s.substring (0, Math.max (0, maxLength - getLength ()));

    } //end if

    if (s != null && isUpperCaseOnly ()) 
      super.insertString (offs, s.toUpperCase (), a);
    else super.insertString (offs, s, a);

    // Auto-tab fires when an insert leaves the field full. Inserts trimmed to nothing do not
    // trigger it.
    if (disp != null && !disp.screenLocked && 
      disp.getView ().tabOutEnabled && s != null && 
      s.length () > 0 && getLength () >= maxLength) 
      FocusManager.getCurrentManager ().focusNextComponent (parent);

  } //end insertString


  public boolean isUpperCaseOnly () { return upperCaseOnly; }


  /**
   * Lowering the limit does not trim existing text; only later inserts are cut.
   */
  public void setMaxLength (int max) { maxLength = max; }


  public void setUpperCaseOnly (boolean upperCaseOnly) { this.upperCaseOnly = upperCaseOnly; }


} //end FixedLengthPlainDocument
