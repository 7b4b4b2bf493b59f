package view;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.StandIn;

public class InputTest {

    /**
     * A form with a text field, a two-row field preset to four words, and a one-cell field over
     * the text N at 9,10, which the test finds as a check box. The host button carries action 7.
     */
    static final String FORM = "box 0 0 20 79 0\ntext 0 0  Order\nattr 0 0 80 80\n"
        + "text 5 2 Item\nfield 5 10 1 12 1\ntext 7 2 Note\nfield 7 10 2 10 1 0 one two three four\n"
        + "text 9 2 Paid\ntext 9 10 N\nfield 9 10 1 1 11\n"
        + "button 0 12 10 1 8 @ST=Ship@SAC=7\ncursor 5 10\nkeymap KM01\n";

    @Test
    public void typedFieldsAndEnterAreSentAtTheFieldCells() throws Exception {
        StandIn.file("form.screen", FORM);
        StandIn host = new StandIn("screen form.screen\n");
        CharView view = host.signOn();
        host.waitFor("sent");
        StandIn.type("Bolt");
        // The size check comes before get(0) because the fields may not exist yet when the wait
        // starts.
        StandIn.await("the typed item", () -> !ScreenTest.all(view.getContentPane(), AppxField.class).isEmpty()
            && ScreenTest.all(view.getContentPane(), AppxField.class).get(0).getText().trim().equals("Bolt"));
        AppxCheckBox paid = ScreenTest.all(view.getContentPane(), AppxCheckBox.class).get(0);
        // Focus is moved on the event thread and then awaited, so the typed y goes to the check
        // box.
        SwingUtilities.invokeAndWait(paid::requestFocusInWindow);
        StandIn.await("the check box's focus", paid::isFocusOwner);
        StandIn.type("y");
        StandIn.await("the check box's state", () -> paid.getAppxState() == AppxCheckBox.STATE_TRUE);
        StandIn.type("\n");
        // Enter answers option 304, with the cursor at the focused check box's cell, 9,10.
        host.waitFor("answer option=304 cursor=9,10");
        host.waitFor("changed 5 10 \"Bolt\"");
        host.waitFor("changed 9 10 \"Y\"");
        // The preset words wrap over two rows of ten cells: "one two" fits on row 7 with "two" at
        // column 14, and "three" would pass column 19, so it opens row 8.
        host.waitFor("changed 7 14 \"two\"");
        host.waitFor("changed 8 10 \"three\"");

        StandIn.file("tab.screen", "text 5 2 Item\nfield 5 10 1 12 1\ntext 6 2 Qty\nfield 6 20 1 4 1\ncursor 5 10\nmode 1a\n");
        StandIn tab = new StandIn("screen tab.screen\n");
        CharView next = tab.signOn();
        tab.waitFor("sent");
        StandIn.await("the item field", () -> !ScreenTest.all(next.getContentPane(), AppxField.class).isEmpty()
            && ScreenTest.all(next.getContentPane(), AppxField.class).get(0).isFocusOwner());
        AppxField item = ScreenTest.all(next.getContentPane(), AppxField.class).get(0);
        // replaceSelection inserts at the caret without key events, and the typed x follows it,
        // giving Bolt-M8x.
        SwingUtilities.invokeAndWait(() -> item.replaceSelection("Bolt-M8"));
        StandIn.type("x\n");
        tab.waitFor("changed 5 10 \"Bolt-M8x\"");
    }

    @Test
    public void maskedFieldTakesDigitsBetweenItsLiterals() throws Exception {
        // The slashes at columns 12 and 15 have their own attr lines. The digits fill the cells
        // around them: 12 goes to 10-11, 25 to 13-14 and 2000 to 16-19, and each part is sent as
        // its own changed line.
        StandIn.file("due.screen", "text 5 2 Due\ntext 5 10   /  /\nfield 5 10 1 10 1\nattr 5 12 1 0\nattr 5 15 1 0\n"
            + "cursor 5 10\n");
        StandIn host = new StandIn("screen due.screen\n");
        CharView view = host.signOn();
        host.waitFor("sent");
        StandIn.await("the masked field", () -> !ScreenTest.all(view.getContentPane(), AppxFormatField.class).isEmpty());
        StandIn.type("12252000\n");
        host.waitFor("changed 5 10 \"12\"");
        host.waitFor("changed 5 13 \"25\"");
        host.waitFor("changed 5 16 \"2000\"");
    }

    @Test
    public void optionKeyDigitsKeymapAndHostButtonSendTheirOptions() throws Exception {
        StandIn.file("form.screen", FORM);
        // The keymap binds key code 116, which is KeyEvent.VK_F5, to option 274. The form is shown
        // three times, once for each answer.
        StandIn host = new StandIn("keymap KM01 116:0:274\nscreen form.screen\nscreen form.screen\nscreen form.screen\n");
        CharView view = host.signOn();
        host.waitFor("screen form.screen sent");
        StandIn.type("`12\n");
        host.waitFor("answer option=12 ");
        // Later waits start from this log position, so the earlier answer cannot satisfy them.
        int at = host.lines();
        StandIn.key(KeyEvent.VK_F5, 0);
        host.waitFor("answer option=274 ", at);
        at = host.lines();
        StandIn.await("the host button", () -> !ScreenTest.all(view.getContentPane(), MenuButton.class).isEmpty());
        SwingUtilities.invokeAndWait(() -> ScreenTest.all(view.getContentPane(), MenuButton.class).get(0).doClick());
        host.waitFor("answer option=7 ", at);
    }

    @Test
    public void keysTypedWhileTheHostOwnsTheScreenReachTheNextScreenInOrder() throws Exception {
        StandIn.file("two.screen", "text 5 2 Item\nfield 5 10 1 12 1\ntext 6 2 Qty\nfield 6 20 1 4 1\ncursor 5 10\n");
        // The host sleeps after the first answer. Keys typed during the sleep are expected to
        // reach the next screen in order.
        StandIn host = new StandIn("screen two.screen\nsleep 1500\nscreen two.screen\n");
        CharView view = host.signOn();
        host.waitFor("sent");
        StandIn.type("\n");
        host.waitFor("answer option=304");
        int at = host.lines();
        // Tab moves from the item field at 5,10 to the quantity field at 6,20, so Nut and 7 land
        // in different fields.
        StandIn.type("Nut\t7\n");
        host.waitFor("answer option=304", at);
        host.waitFor("changed 5 10 \"Nut\"", at);
        host.waitFor("changed 6 20 \"7\"", at);
    }

    @Test
    public void scrollRegionSendsScrollOptions() throws Exception {
        StandIn.file("list.screen", "text 2 2 Lines\nbox 4 2 12 60 10000\ncursor 4 2\n");
        StandIn host = new StandIn("screen list.screen\nscreen list.screen\n");
        CharView view = host.signOn();
        host.waitFor("sent");
        Display main = ScreenTest.all(view.getContentPane(), Display.class).get(0);
        // Moving the scroll bar back one unit answers option 324, and jumping to its maximum
        // answers 321.
        SwingUtilities.invokeAndWait(() -> main.scrollB.setValue(main.scrollB.getValue() - 1));
        host.waitFor("answer option=324");
        int at = host.lines();
        SwingUtilities.invokeAndWait(() -> main.scrollB.setValue(main.scrollB.getMaximum()));
        host.waitFor("answer option=321", at);
    }

    @Test
    public void screenWithTimeoutAnswersByItself() throws Exception {
        // Without any input, the timeout line makes the screen answer option 0 on its own.
        StandIn.file("clock.screen", "text 2 2 Waiting\ntimeout 300\n");
        StandIn host = new StandIn("screen clock.screen\n");
        host.signOn();
        host.waitFor("answer option=0 ");
    }
}
