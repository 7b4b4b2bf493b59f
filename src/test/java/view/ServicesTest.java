/*
 * Checks client services driven by host commands: file download and upload, opening a URL through
 * a shell command, and token lists for combo-box fields with their cache on disk. It also covers
 * scan-list objects the host creates and controls, and dragging items from the host's palette
 * lists onto an editor screen. Each test scripts a StandIn, signs on, acts on the client through
 * Swing or a Robot, and waits for the host lines that report the outcome. The lists helper reads
 * CharView's private palette array by reflection.
 */
package view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.StandIn;

public class ServicesTest {

    @Test
    public void fileGoesToTheClientAndBackWhole() throws Exception {
        // A seeded Random gives the same 5000 bytes on every run. Earlier results are deleted so
        // that a leftover file cannot pass the byte comparisons.
        byte[] data = new byte[5000];
        new Random(7).nextBytes(data);
        File src = new File(StandIn.DIR, "data.bin"), got = new File(StandIn.DIR, "got.bin");
        File saved = new File(StandIn.DIR, "saved");
        Files.write(src.toPath(), data);
        got.delete();
        saved.mkdirs();
        new File(saved, "got.bin").delete();
        // The download writes data.bin to got on the client. The upload then sends got back, and
        // it is expected to land under the -save directory with the same name.
        StandIn host = new StandIn("download data.bin " + got + "\nupload " + got + "\n", "-save=" + saved);
        host.signOn();
        host.waitFor("download saved=" + got + " ok=true bytes=5000");
        assertArrayEquals(data, Files.readAllBytes(got.toPath()));
        host.waitFor("upload name=got.bin bytes=5000 ok=true");
        assertArrayEquals(data, Files.readAllBytes(new File(saved, "got.bin").toPath()));
    }

    @Test
    public void urlReachesTheShellCommand() throws Exception {
        File out = new File(StandIn.DIR, "url.out");
        out.delete();
        // The script writes its first argument into url.out, and the client is expected to pass
        // the URL as that argument. echo adds the trailing newline checked below.
        File shell = StandIn.file("open.sh", "#!/bin/sh\necho \"$1\" > " + out + "\n");
        shell.setExecutable(true);
        StandIn host = new StandIn("url http://localhost/help.html\n");
        host.signOn("-shell=" + shell);
        StandIn.await("the shell command", () -> out.length() > 0);
        assertEquals("http://localhost/help.html\n", Files.readString(out.toPath()));
    }

    /**
     * The fieldtoken line names group 7 with ABC, 01, COLORSET and signature SIGNED01. The cache
     * file checked below joins the first three, lowercased, with the group number: abc01colorset7.
     */
    static final String COLOUR = "text 5 2 Colour\nattr 5 10 10 80000\nfield 5 10 1 10 1 2 Green\n"
        + "fieldtoken 7 ABC 01 COLORSET SIGNED01\ncursor 5 10\n";

    /**
     * Waits for the combo box, then looks it up again, because the await yields only a boolean.
     */
    static JComboBox combo(CharView view) throws Exception {
        StandIn.await("the token field", () -> !ScreenTest.all(view.getContentPane(), AppxComboBox.class).isEmpty());
        return ScreenTest.all(view.getContentPane(), AppxComboBox.class).get(0);
    }

    @Test
    public void tokenFieldListsTheHostsTokensThenTheCachedOnes() throws Exception {
        File cache = new File(StandIn.BASE, "target/cache/tokens/abc01colorset7");
        // Deleting the cache first leaves the host's tokens line as the only source in the first
        // session.
        cache.delete();
        StandIn.file("colour.screen", COLOUR);
        StandIn host = new StandIn("tokens 7 Red|Green|Blue\nscreen colour.screen\n");
        CharView view = host.signOn();
        host.waitFor("tokens group=7 count=3");
        JComboBox box = combo(view);
        // Three host tokens give four items, with the tokens from index 1 on: Red at 1, Green at
        // 2, Blue at 3. The field's preset value, Green, is selected.
        assertEquals(4, box.getItemCount());
        assertEquals("Blue", box.getItemAt(3));
        assertEquals("Green", box.getSelectedItem());
        JComboBox typed = box;
        // Alt is pressed and released and then B is pressed, all dispatched straight to the combo
        // box on the event thread. The test expects this to select Blue and write the cache.
        SwingUtilities.invokeAndWait(() -> {
            typed.dispatchEvent(new KeyEvent(typed, KeyEvent.KEY_PRESSED, 0, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED));
            typed.dispatchEvent(new KeyEvent(typed, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED));
            typed.dispatchEvent(new KeyEvent(typed, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_B, 'b'));
        });
        assertEquals("Blue", box.getSelectedItem());
        assertTrue("saved in the cache", cache.isFile());

        // The second session sends no tokens line. The list is expected to come from the cache,
        // and no token request should reach the host.
        StandIn again = new StandIn("screen colour.screen\n");
        view = again.signOn();
        again.waitFor("sent");
        box = combo(view);
        assertEquals(4, box.getItemCount());
        assertEquals("Red", box.getItemAt(1));
        assertFalse("no token request", again.text().contains("tokens group"));

        // Only the signature changes, to SIGNED02, and the host then sends new tokens, Cyan and
        // Magenta, which replace the cached list.
        StandIn.file("colour2.screen", COLOUR.replace("SIGNED01", "SIGNED02"));
        StandIn changed = new StandIn("tokens 7 Cyan|Magenta\nscreen colour2.screen\n");
        view = changed.signOn();
        changed.waitFor("tokens group=7 count=2");
        assertEquals("Magenta", combo(view).getItemAt(2));

        // Group 8 has its own cache file, deleted here so that its tokens come from the host.
        new File(StandIn.BASE, "target/cache/tokens/abc01colorset8").delete();
        StandIn.file("size.screen", COLOUR.replace("fieldtoken 7", "fieldtoken 8"));
        StandIn other = new StandIn("tokens 8 Small|Large\nscreen size.screen\n");
        view = other.signOn();
        other.waitFor("tokens group=8 count=2");
        assertEquals("Large", combo(view).getItemAt(2));
    }

    /**
     * The constructor always throws, so creating this class fails during construction.
     */
    public static class Broken extends AppxTokenScan {
        public Broken() { throw new IllegalStateException(); }
    }

    @Test
    public void objectsOfNoExtensionOrWithoutTheConstructorAreRefused() throws Exception {
        // Of the four creates, the test expects three to answer error=3 and one to answer error=4;
        // only Broken's constructor throws. Waiting for step 5, the ping, ensures all four creates
        // have been answered.
        StandIn host = new StandIn("create java.lang.String\ncreate no.such.Scan\ncreate view.AppxTokenScan I:1\n"
            + "create view.ServicesTest$Broken\nping\n");
        host.signOn();
        host.waitFor("step 5: ping");
        // split yields one more piece than there are matches, so length - 1 counts them.
        assertEquals(3, host.text().split("create handle=0 error=3").length - 1);
        assertTrue(host.text().contains("create handle=0 error=4"));
    }

    @Test
    public void scanListShowsAtTheFieldAndItsChoiceReachesTheHost() throws Exception {
        StandIn.file("pick.screen", "text 5 2 Colour\nfield 5 10 1 10 1 0 Green\nattr 5 10 10 80003\n"
            + "text 8 2 Size\nfield 8 10 1 4 1\ncursor 8 10\n");
        // Each block creates a scan object, fills it, shows it, waits for the user's choice and
        // destroys it. Both objects are expected to get handle 1.
        StandIn host = new StandIn("screen pick.screen\ncreate view.AppxTokenScan\n"
            + "invoke $ addListItem S:Red\ninvoke $ addListItem S:Green\ninvoke $ showTheList\nwait\ndestroy $\n"
            + "create view.AppxTokenScan\ninvoke $ addListItem S:Red\ninvoke $ addListItem S:Green\n"
            + "invoke $ addListItem S:Blue\ninvoke $ showTheList\nwait\ndestroy $\n");
        CharView view = host.signOn();
        host.waitFor("sent");
        // The button with command 257 answers with the cursor on the Colour field at 5,10, and the
        // first list is shown there.
        PartsTest.click(PartsTest.command(view.getContentPane(), "257"));
        host.waitFor("answer option=257 cursor=5,10");
        host.waitFor("create handle=1 error=0");
        host.waitFor("invoke showTheList error=0");
        Display main = ScreenTest.all(view.getContentPane(), Display.class).get(0);
        JList list = ScreenTest.all(main, JList.class).get(0);
        JScrollPane pane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, list);
        // The list's scroll pane starts just under the field, at row 6 plus 2 pixels. The preset
        // Green is selected, at index 1.
        assertEquals(main.getInsets().top + 6 * view.charHeight + 2, pane.getY());
        assertEquals(1, list.getSelectedIndex());
        SwingUtilities.invokeAndWait(() -> {
            Point p = list.indexToLocation(0);
            // Clicking the first row reports value 1, so the values sent are one-based.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, p.x + 2, p.y + 2, 1, false));
        });
        host.waitFor("object-event handle=1 value=1");
        // The second object's list has three items. Keys are sent only after that list owns the
        // focus, and Down then Enter are expected to report value 3.
        StandIn.await("the second list's focus", () -> ScreenTest.all(main, JList.class).stream()
            .anyMatch(l -> l.getModel().getSize() == 3 && l.isFocusOwner()));
        StandIn.key(KeyEvent.VK_DOWN, 0);
        StandIn.key(KeyEvent.VK_ENTER, 0);
        host.waitFor("object-event handle=1 value=3");

        StandIn.file("off.screen", "text 8 2 Note\ncursor 8 2\nkeymap KM02\n");
        // F5 is bound to 257 on a screen with no field, and the object and its addListItem are
        // still expected to succeed.
        StandIn off = new StandIn("keymap KM02 116:0:257\nscreen off.screen\ncreate view.AppxTokenScan\n"
            + "invoke $ addListItem S:Red\nping\n");
        off.signOn();
        off.waitFor("sent");
        StandIn.key(KeyEvent.VK_F5, 0);
        off.waitFor("answer option=257");
        off.waitFor("create handle=1 error=0");
        off.waitFor("invoke addListItem error=0");
    }

    @Test
    public void itemDraggedFromTheHostsListsLandsInTheEditorScreen() throws Exception {
        StandIn.file("ilf.screen", "text 0 0  Procedure\ntext 0 68 Input  (ORD)\nattr 0 0 80 80\n"
            + "box 0 0 20 79 0\nattr 2 0 80 3\nattr 3 0 80 3\nattr 4 0 80 3\nattr 5 0 80 3\nattr 6 0 80 3\n"
            + "button 0 19 70 1 8 @ST=Save@SAC=304\ncursor 2 0\n");
        StandIn host = new StandIn("applist A2ORDOrders|A2INVInvoices\nfilelist F3ORDCUSTOMER\n"
            + "fieldlist D4ORDCUSTOMERCUSTOMER SHIPPING ADDR\nscreen ilf.screen\n");
        CharView view = host.signOn();
        // The palette's first list is expected to get the two applications from the applist line.
        host.waitFor("list 28 sent count=2");
        StandIn.await("the data palette", () -> lists(view)[0] != null && lists(view)[0].getModel().getSize() == 2);
        // Choosing an application makes the client request its files, and choosing a file makes it
        // request that file's fields. Each list fills from the host's reply.
        SwingUtilities.invokeAndWait(() -> lists(view)[0].setSelectedIndex(0));
        host.waitFor("filelist request path=ORD");
        StandIn.await("the file list", () -> lists(view)[1].getModel().getSize() == 1);
        SwingUtilities.invokeAndWait(() -> lists(view)[1].setSelectedIndex(0));
        host.waitFor("fieldlist request app=ORD field=CUSTOMER");
        StandIn.await("the field list", () -> lists(view)[2].getModel().getSize() == 1);

        JList fields = lists(view)[2];
        Display main = ScreenTest.all(view.getContentPane(), Display.class).get(0);
        Point from = fields.getLocationOnScreen(), to = main.getLocationOnScreen();
        Point at = fields.indexToLocation(0);
        from.translate(at.x + 5, at.y + 5);
        to.translate(main.getInsets().left + 20 * view.charWidth + 2, main.getInsets().top + 5 * view.charHeight + 2);
        // A Robot moves the real pointer. It presses on the field entry, moves to cell column 20,
        // row 5 in ten steps 40 ms apart, and then releases.
        Robot robot = new Robot();
        robot.setAutoDelay(40);
        robot.mouseMove(from.x, from.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 10; i++) {
            robot.mouseMove(from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10);
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // The dropped text is the 26 characters ORD:CUSTOMER SHIPPING ADDR, starting at column 20
        // of row 5.
        StandIn.await("the dropped text", () -> main.getString(20, 5, 26).equals("ORD:CUSTOMER SHIPPING ADDR"));
        SwingUtilities.invokeAndWait(() -> ScreenTest.all(main, MenuButton.class).get(0).doClick());
        // On Save, the words are reported at their cells: ORD:CUSTOMER at column 20, and ADDR at
        // 20 + 22 = 42.
        host.waitFor("changed 5 20 \"ORD:CUSTOMER\"");
        host.waitFor("changed 5 42 \"ADDR\"");
    }

    /**
     * Reads CharView's private lists field by reflection. The tests use indexes 0, 1 and 2 as the
     * application, file and field lists. Any reflection failure becomes an AssertionError.
     */
    static JList[] lists(CharView view) {
        try {
            java.lang.reflect.Field f = CharView.class.getDeclaredField("lists");
            f.setAccessible(true);
            return (JList[]) f.get(view);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
