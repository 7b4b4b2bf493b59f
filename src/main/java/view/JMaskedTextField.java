package view;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import java.awt.event.KeyEvent;

/**
 * A text field with an input mask of one character per cell: "C" is an editable cell, "\x" the
 * literal x, and a leading ">" makes typed text upper case. The text is always the full-width
 * image, literals included. Typing overwrites editable cells and the caret skips literals;
 * Backspace and Delete blank a cell instead of shifting the text.
 */
public class JMaskedTextField extends JTextField {

  /**
   * Number of cells in use; image and fixed are sized to the mask length, so entries past cells
   * stay unused.
   */
  private int cells;
  private char[] image;     // per cell: the literal, or a blank for an editable cell
  private boolean[] fixed;  // per cell: true for a literal
  private boolean upper = false;

  public JMaskedTextField (String s, int columns) {

    super (s, columns);

  } //end JMaskedTextField


  /**
   * Blanks the editable cells of the selection and returns its start.
   */
  private int blank () {

    int start = getSelectionStart (), end = getSelectionEnd ();
    if (start < end) {

      char[] c = getText ().substring (start, end).toCharArray ();
      // Indexes fixed by text position, which holds because the text is always the full image.
      for (int i = 0; i < c.length; i++) if (!fixed [start + i]) c [i] = ' ';
      put (start, end - start, new String (c), false);

    } //end if
    return start;

  } //end blank


  /** The first editable cell at or after p, or cells if there is none. */
  private int next (int p) {

    while (p < cells && fixed [p]) p++;
    return p;

  } //end next


  /** The last editable cell before p, or -1 if there is none. */
  private int prev (int p) {

    // Steps back at least once, so a caret on an editable cell reaches the one before it.
    do p--; while (p >= 0 && fixed [p]);
    return p;

  } //end prev


  protected void processComponentKeyEvent (KeyEvent e) {

    int k = e.getKeyCode ();
    // Other keys return unconsumed here, so normal key handling still sees them.
    if (image == null || e.getID () != KeyEvent.KEY_PRESSED || !isEditable () ||
      (k != KeyEvent.VK_BACK_SPACE && k != KeyEvent.VK_DELETE)) return;

    int p = getSelectionStart ();
    if (p == getSelectionEnd ()) {

      // With no selection, Backspace blanks the editable cell before the caret and Delete the one
      // at or after it, skipping literals.
      int q = k == KeyEvent.VK_BACK_SPACE ? prev (p) : next (p);
      if (q >= 0 && q < cells) put (q, 1, " ", false);
      // Backspace moves the caret onto the blanked cell; Delete leaves it in place.
      if (k == KeyEvent.VK_BACK_SPACE && q >= 0) p = q;

    } else blank ();
    setCaretPosition (p);
    // Consumed so the default action does not also delete a character and shift the image.
    e.consume ();

  } //end processComponentKeyEvent


  /**
   * Replaces len characters at p with s. The FixedLengthPlainDocument that AppxFormatField
   * installs auto-tabs whenever an insert leaves it full, which the image always does, so its
   * limit is raised for the edit unless tab asks for the auto-tab.
   */
  private void put (int p, int len, String s, boolean tab) {

    Document d = getDocument ();
    FixedLengthPlainDocument f =
      d instanceof FixedLengthPlainDocument ? (FixedLengthPlainDocument)d : null;
    int max = f == null ? 0 : f.getMaxLength ();
    if (f != null && !tab) f.setMaxLength (max + s.length ());
    try {

      d.remove (p, len);
      d.insertString (p, s, null);

    } catch (BadLocationException e) {}
    // Restored even when a BadLocationException is ignored.
    if (f != null) f.setMaxLength (max);

  } //end put


  /**
   * Typed (and pasted) text overwrites the editable cells from the caret on; filling the last
   * one auto-tabs.
   */
  public void replaceSelection (String s) {

    if (image == null) { super.replaceSelection (s); return; }
    int p = blank ();
    // Characters beyond the last editable cell are dropped.
    for (int i = 0; s != null && i < s.length () && (p = next (p)) < cells; i++, p++) {

      String c = s.substring (i, i + 1);
      // Auto-tabs only on the character that fills the last editable cell: for mask "CC\-C", the
      // character put at cell 3.
      put (p, 1, upper ? c.toUpperCase () : c, next (p + 1) == cells);

    } //end for
    setCaretPosition (next (p));

  } //end replaceSelection


  public void setMask (String mask) {

    upper = mask.startsWith (">");
    image = new char [mask.length ()];
    fixed = new boolean [mask.length ()];
    cells = 0;
    // i walks the mask and cells walks the image; a backslash takes two mask characters for one
    // cell, so ">CC\-C" gives 4 cells.
    for (int i = upper ? 1 : 0; i < mask.length (); i++, cells++) {

      // A lone trailing backslash becomes an editable cell.
      fixed [cells] = mask.charAt (i) == '\\' && i + 1 < mask.length ();
      image [cells] = fixed [cells] ? mask.charAt (++i) : ' ';

    } //end for
    // Rebuilds the text under the new mask, keeping editable characters by position.
    setText (getText ());

  } //end setMask


  /**
   * Takes the editable cells from t by position (null or a short t leaves blanks) and the
   * literals from the mask.
   */
  public void setText (String t) {

    if (image == null) { super.setText (t); return; }
    char[] c = new char [cells];
    // Literal cells always come from the mask, whatever t holds there.
    for (int i = 0; i < cells; i++)
      c [i] = fixed [i] || t == null || i >= t.length () ? image [i] : t.charAt (i);
    put (0, getDocument ().getLength (), new String (c), false);

  } //end setText


} //end JMaskedTextField
