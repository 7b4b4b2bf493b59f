/*
 * A basic combo box UI whose arrow button is a plain east-pointing BasicArrowButton and whose
 * border is the look and feel's TextField.border, so the combo is framed like a text field.
 */
package view;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * A <code>ComboBoxUI</code> with a basic arrow button and a text field border.
 *
 * @see     javax.swing.plaf.basic.BasicComboBoxUI
 */
public class AppxComboBoxUI extends BasicComboBoxUI
{
    protected JButton createArrowButton() {
        return new BasicArrowButton(BasicArrowButton.EAST);
    }

    /**
     * Swing calls this factory to build the delegate; each call returns a new instance, so no
     * state is shared between combo boxes.
     */
    public static ComponentUI createUI(JComponent c)
    {
        return new AppxComboBoxUI();
    }

    protected void installDefaults()
    {
        super.installDefaults();

        // Installing the border after the superclass defaults makes it replace the default combo
        // border.
        LookAndFeel.installBorder(comboBox, "TextField.border");
    }
}
