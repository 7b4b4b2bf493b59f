package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.StandIn;

public class PartsTest {

    /**
     * Waits until a showing button with this action command exists, then searches again, because
     * the await keeps only a boolean. The result is the first match in ScreenTest.all's
     * depth-first order.
     */
    static AbstractButton command(Component in, String command) throws Exception {
        StandIn.await("a button for " + command, () -> find(in, command) != null);
        return find(in, command);
    }

    static AbstractButton find(Component in, String command) {
        for (AbstractButton b : ScreenTest.all((java.awt.Container) in, AbstractButton.class)) {
            // Hidden buttons are skipped, so a command also carried by a control that is not
            // showing does not match.
            if (command.equals(b.getActionCommand()) && b.isShowing()) {
                return b;
            }
        }
        return null;
    }

    static void click(AbstractButton b) throws Exception {
        // invokeAndWait returns only after doClick and its listeners have run on the event
        // dispatch thread.
        SwingUtilities.invokeAndWait(b::doClick);
    }

    @Test
    public void pageScreenShowsTheToolbarAndItsPrintBox() throws Exception {
        StandIn.file("page.screen", "text 0 1  Page 1 of 3\ntext 0 66 Print?\ntext 0 74 N\nattr 0 0 80 80\n"
            + "text 2 2 Sales report\ntext 3 2 Widgets       12\n");
        StandIn host = new StandIn("screen page.screen\n");
        CharView view = host.signOn();
        host.waitFor("sent");
        // The page screen is expected to gain a toolbar whose down button has command 325, and a
        // check box for the Print? N cell, which starts unticked.
        AbstractButton down = command(view.getContentPane(), "325");
        JCheckBox print = ScreenTest.all(view.getContentPane(), JCheckBox.class).get(0);
        assertFalse(print.isSelected());
        // The box is ticked before paging, so the Y goes out with the same answer.
        click(print);
        click(down);
        host.waitFor("answer option=325");
        host.waitFor("changed 0 74 \"Y\"");
    }

    @Test
    public void dateButtonPicksADayIntoTheField() throws Exception {
        StandIn.file("date.screen", "text 5 2 Due\ntext 5 10 12/25/2000\nfield 5 10 1 10 7 0 12/25/2000\ncursor 5 10\n");
        // The StandIn gets -features=bfff and the sign-on gets -datescan. With these, the date
        // field gets a button with command 30000.
        StandIn host = new StandIn("screen date.screen\n", "-features=bfff");
        CharView view = host.signOn("-datescan");
        host.waitFor("sent");
        click(command(view.getContentPane(), "30000"));
        Window chooser = null;
        // The chooser is the showing window that holds DayButtons. December 2000 has 31 days,
        // which matches the count checked next.
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && !ScreenTest.all(w, DayButton.class).isEmpty()) {
                chooser = w;
            }
        }
        assertEquals(31, ScreenTest.all(chooser, DayButton.class).size());
        for (DayButton d : ScreenTest.all(chooser, DayButton.class)) {
            if (d.getText().equals("3")) {
                click(d);
            }
        }
        // Picking day 3 rewrites only the day part of 12/25/2000. On Enter, the host is expected
        // to see the change start at column 10 + 3 = 13.
        assertEquals("12/03/2000", ScreenTest.all(view.getContentPane(), AppxField.class).get(0).getText().trim());
        StandIn.type("\n");
        host.waitFor("changed 5 13 \"03\"");
    }

    /**
     * Dispatches straight to the component on the event thread, so x and y are in the component's
     * own coordinates and the real pointer does not move. Every event carries the left-button
     * mask.
     */
    static void mouse(Component c, int id, int x, int y, int clicks) throws Exception {
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
            InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1)));
    }

    static JCheckBoxMenuItem option(CharView view, String name) {
        // The Options menu is taken as the second-to-last menu, with Help as the last. A missing
        // item fails the test with its name.
        JMenu options = view.getJMenuBar().getMenu(view.getJMenuBar().getMenuCount() - 2);
        for (int i = 0; i < options.getItemCount(); i++) {
            if (options.getItem(i).getText().equals(name)) {
                return (JCheckBoxMenuItem) options.getItem(i);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void imageEditorMovesResizesEditsAndAddsItems() throws Exception {
        StandIn.file("paint.screen", "box 0 0 20 79 0\ntext 5 2 Name\nfield 5 10 1 10 1\nbutton 0 14 40 1 10 @ST=Ship@SAC=7\ncursor 5 10\n");
        StandIn host = new StandIn("screen paint.screen\n");
        CharView view = host.signOn();
        host.waitFor("sent");
        StandIn.await("the menu bar", () -> view.getJMenuBar() != null);
        click(option(view, "Image editor"));
        assertTrue(view.imageEditor);
        AppxField name = ScreenTest.all(view.getContentPane(), AppxField.class).get(0);
        int cw = view.charWidth, ch = view.charHeight;
        // Dragging the field at 5,10 two character widths to the right moves it to column 12,
        // which is reported with its item id.
        mouse(name, MouseEvent.MOUSE_PRESSED, 10, 5, 1);
        mouse(name, MouseEvent.MOUSE_DRAGGED, 10 + 2 * cw, 5, 1);
        mouse(name, MouseEvent.MOUSE_RELEASED, 10 + 2 * cw, 5, 1);
        host.waitFor("move-item id=410 x=12 y=5 z=0");

        Display main = ScreenTest.all(view.getContentPane(), Display.class).get(0);
        Rectangle r = view.selectState.selectRect;
        // Press one pixel past the selection's lower-right corner, then drag three cells right and
        // one down. The field covers columns 12-21 of row 5, so its lower-right corner becomes
        // 24,6.
        int x = r.x + r.width + 1, y = r.y + r.height + 1;
        mouse(main, MouseEvent.MOUSE_PRESSED, x, y, 1);
        mouse(main, MouseEvent.MOUSE_DRAGGED, x + 3 * cw, y + ch, 1);
        mouse(main, MouseEvent.MOUSE_RELEASED, x + 3 * cw, y + ch, 1);
        host.waitFor("resize-item id=412 ulx=12 uly=5 lrx=24 lry=6 z=0");

        r = view.selectState.selectRect;
        // A double press inside the selection asks to edit the item. len 13 is the field's width
        // of 10 plus the 3 columns added by the resize.
        mouse(main, MouseEvent.MOUSE_PRESSED, r.x + 5, r.y + 5, 2);
        host.waitFor("defer-edit row=5 col=12 len=13 mode=1 action=0");

        // The drop point is one pixel inside cell column 30, row 10, past the insets. The new item
        // is reported with data in row,column order, 10,30.
        Point at = new Point(main.getInsets().left + 30 * cw + 1, main.getInsets().top + 10 * ch + 1);
        SwingUtilities.invokeAndWait(() -> main.stringDrop(at, "D4ORDCUSTOMERCUSTOMER SHIPPING ADDR"));
        host.waitFor("add-item id=ORDCUSTOMER SHIPPING ADDR data=10,30 z=0 type=1");

        MenuButton ship = ScreenTest.all(main, MenuButton.class).get(0);
        // Two clicks and a double press on the host button come before a three-cell drag from
        // column 40 to 43. The count below expects exactly one edit request for the button,
        // because splitting on the request text gives one more piece than there are matches.
        click(ship);
        click(ship);
        mouse(ship, MouseEvent.MOUSE_PRESSED, 5, 5, 2);
        mouse(ship, MouseEvent.MOUSE_PRESSED, 5, 5, 1);
        mouse(ship, MouseEvent.MOUSE_DRAGGED, 5 + 3 * cw, 5, 1);
        mouse(ship, MouseEvent.MOUSE_RELEASED, 5 + 3 * cw, 5, 1);
        host.waitFor("move-item id=1160 x=43 y=14 z=0");
        assertEquals(1, host.text().split("defer-edit row=14 col=40 len=10 mode=3").length - 1);
    }

    @Test
    public void optionsSwitchTheViewAndAboutShowsTheProcessId() throws Exception {
        StandIn.file("opts.screen", "text 5 2 Name\nfield 5 10 1 10 1 0 Acme\ntext 8 3 2) Change\ntext 9 2 12) Report\n"
            + "cursor 5 10\n");
        StandIn host = new StandIn("screen opts.screen\n", "-pid=4711");
        CharView view = host.signOn();
        host.waitFor("sent");
        StandIn.await("the menu bar", () -> view.getJMenuBar() != null);
        assertEquals("Change", command(view.getContentPane(), "2").getText());
        click(option(view, "Option numbers on buttons"));
        click(option(view, "Cell grid"));
        assertTrue(view.optNumEnabled && view.gridEnabled);
        click(option(view, "Title bar on row 0"));
        Display main = ScreenTest.all(view.getContentPane(), Display.class).get(0);
        BufferedImage shot = new BufferedImage(main.getWidth(), main.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> main.paint(shot.getGraphics()));
        // The title bar option is checked by painting into an image and reading the pixel just
        // above the vertical adjustment, which should be gray.
        assertEquals(Color.gray.getRGB(), shot.getRGB(main.getInsets().left + 5, main.getInsets().top + main.getVertAdj() - 1));
        // With Swing controls off, the AppxField components go away and the menu item shows
        // unchecked.
        click(option(view, "Swing controls"));
        assertFalse(view.guiEnabled);
        assertTrue(ScreenTest.all(view.getContentPane(), AppxField.class).isEmpty());
        assertFalse(option(view, "Swing controls").isSelected());

        JMenu help = view.getJMenuBar().getMenu(view.getJMenuBar().getMenuCount() - 1);
        // The first Help item opens an AboutDialog, found among the showing frames. Row 1, column
        // 1 of its table shows the -pid given to the StandIn.
        click(help.getItem(0));
        AboutDialog about = null;
        for (Frame f : Frame.getFrames()) {
            if (f instanceof AboutDialog && f.isShowing()) {
                about = (AboutDialog) f;
            }
        }
        JTable table = ScreenTest.all(about.getContentPane(), JTable.class).get(0);
        assertEquals("4711", table.getValueAt(1, 1));
    }

    @Test
    public void appletStartsThroughTheBrowserStandIn() throws Exception {
        StandIn host = new StandIn("url http://localhost/doc.html\nsleep 60000\n");
        Process browser = new ProcessBuilder(StandIn.java(), "-cp", System.getProperty("java.class.path"),
            new java.io.File(StandIn.BASE, "stubs/AppletStandIn.java").getPath(), "host=localhost",
            "port=" + host.port, "user=appx", "password=appx", "look=java", "ptype=PT", "process=PR")
            .redirectErrorStream(true).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(browser.getInputStream()))) {
            // The host expects a login with user appx, ptype PT as device and process PR as
            // alanguage, followed by an 80 by 24 attach.
            host.waitFor("login vers=4 user=appx oper= invoke= device=PT alanguage=PR");
            host.waitFor("attach rows=24 cols=80");
            String line;
            // Reads the child's output until its showDocument line. The host's url command should
            // open the page in _blank.
            while ((line = out.readLine()) != null && !line.startsWith("showDocument")) {
            }
            assertEquals("showDocument http://localhost/doc.html _blank", line);
        } finally {
            // destroy ends the child JVM even when a wait or an assertion fails.
            browser.destroy();
        }
    }
}
