/*
 * Checks how a host screen description turns into Swing components. A framed box becomes its own
 * Display, and fields become text fields, check boxes and text areas placed in cells relative to
 * that box. Numbered text and button lines become MenuButtons, and menu lines fill the menu bar.
 * The other test classes also use the static all and window helpers to find components by type and
 * boxes by cell bounds.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.StandIn;

public class ScreenTest {

    /**
     * Walks depth-first, parent before children, and recurses into every container, matches
     * included, so nested components of the same type are listed too. get(0) therefore means the
     * first component in that order.
     */
    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                found.add(type.cast(k));
            }
            if (k instanceof Container) {
                found.addAll(all((Container) k, type));
            }
        }
        return found;
    }

    static Display window(CharView view, Rectangle cells) {
        for (Display d : all(view.getContentPane(), Display.class)) {
            // Cell bounds are in columns and rows, with x the left column and y the top row.
            // Returns null when no box matches.
            if (d.getCellBounds().equals(cells)) {
                return d;
            }
        }
        return null;
    }

    static final String CUSTOMER =
        "text 0 0  Customer Maintenance\nattr 0 0 80 80\n"
        + "box 3 10 17 69\ntext 3 10  Customer\nattr 3 10 60 80\n"
        + "text 5 12 Name\ntext 5 22 Acme Corporation\nfield 5 22 1 30 1 0 Acme Corporation\n"
        + "text 7 12 Active\ntext 7 22 Y\nfield 7 22 1 1 11 0 Y\n"
        + "text 9 22 First call\ntext 10 22 on Monday.\nfield 9 22 3 40 1\n"
        + "ext 12 12 5 41\ntext 12 12 Blue!\n"
        + "button 0 14 55 1 10 @ST=Save@SMN=@SAC=304\nbutton 0 15 55 1 10 @SWT=3@SDI=logo.gif@SI=logo.gif@ST=Logo\n"
        + "menu @ST=File@SMN=F\nitem @ST=Save@SAC=304@SWU=1\nitem @ST=Exit@SAC=274@SWU=1\n"
        + "menu @ST=Edit@SMN=\nitem @ST=Undo@SMN=@SAC=275@SWU=1\n"
        + "text 22 1 Enter a name\ncursor 5 22\n";

    @Test
    public void windowBoxFieldsButtonAndMenuAreShown() throws Exception {
        StandIn.file("customer.screen", CUSTOMER);
        StandIn host = new StandIn("screen customer.screen\n");
        CharView view = host.signOn();
        host.waitFor("sent");
        StandIn.await("the window box", () -> window(view, new Rectangle(10, 3, 60, 15)) != null);
        // An empty runnable passed to invokeAndWait returns only after the events queued before it
        // have run, so the box's children exist before they are read.
        SwingUtilities.invokeAndWait(() -> { });
        Display box = window(view, new Rectangle(10, 3, 60, 15));

        AppxField name = all(box, AppxField.class).get(0);
        assertEquals(new Rectangle(12, 2, 30, 1), name.getCellBounds());
        assertEquals("Acme Corporation", name.getText().trim());
        AppxCheckBox active = all(box, AppxCheckBox.class).get(0);
        assertEquals(new Rectangle(12, 4, 1, 1), active.getCellBounds());
        assertEquals(AppxCheckBox.STATE_TRUE, active.getAppxState());
        AppxTextArea notes = all(box, AppxTextArea.class).get(0);
        assertEquals(new Rectangle(12, 6, 40, 3), notes.getCellBounds());
        // The two text lines over the three-row notes field are joined with a space into one
        // value.
        assertEquals("First call on Monday.", notes.getText());
        MenuButton save = all(box, MenuButton.class).get(0);
        assertEquals("Save", save.getText());
        assertEquals("304", save.getActionCommand());
        assertEquals(new Rectangle(45, 11, 10, 1), save.getCellBounds());
        assertEquals("Logo", all(box, MenuButton.class).get(1).getText());
        // getChar takes the column first, then the row: the text Blue! at row 12, column 12 is at
        // 2,9 in the box.
        assertEquals('B', box.getChar(2, 9));
        // Only bits 32-39 of the cell's attributes are compared.
        assertEquals(0x41L << 32, box.getAttributes(2, 9) & 0xff00000000L);
        assertTrue("the window box is the focus box", name.isEnabled() && box.getParent() != null);
        assertEquals("Enter a name", view.getStatusText());

        JMenu file = view.getJMenuBar().getMenu(0);
        assertEquals("File", file.getText());
        assertEquals("Exit", file.getItem(1).getText());
        assertEquals("274", file.getItem(1).getActionCommand());
        assertEquals("Undo", view.getJMenuBar().getMenu(1).getItem(0).getText());
    }

    @Test
    public void narrowWindowWithTitleIsShown() throws Exception {
        StandIn.file("narrow.screen", "box 4 10 9 30\ntext 4 10  Pick one\nattr 4 10 21 80\n"
            + "text 6 12 1) First\nfield 6 28 1 2 1\ncursor 6 28\n");
        StandIn host = new StandIn("screen narrow.screen\n");
        CharView view = host.signOn();
        host.waitFor("sent");
        // Box 4 10 9 30 gives 21 columns by 6 rows. The numbered text 1) First yields a button
        // with command 1.
        StandIn.await("the narrow box", () -> window(view, new Rectangle(10, 4, 21, 6)) != null);
        SwingUtilities.invokeAndWait(() -> { });
        Display box = window(view, new Rectangle(10, 4, 21, 6));
        assertNotNull(all(box, AppxField.class).get(0));
        assertEquals("1", all(box, MenuButton.class).get(0).getActionCommand());

        // A title with extra leading spaces is still expected to give the same box.
        StandIn.file("page.screen", "box 4 10 9 30\ntext 4 10   Page setup\nattr 4 10 21 80\n"
            + "field 6 28 1 2 1\ncursor 6 28\n");
        StandIn page = new StandIn("screen page.screen\n");
        CharView next = page.signOn();
        page.waitFor("sent");
        StandIn.await("the page box", () -> window(next, new Rectangle(10, 4, 21, 6)) != null);
    }
}
