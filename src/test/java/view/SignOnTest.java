/*
 * Tests the client's sign-on dialog. Each step fills the Remote tab of the UserDialog frame and
 * clicks Connect on the Swing event thread, then checks the dialog's message, the view's title and
 * the saved login.ini. The first test tries a closed port, then a StandIn that expects another
 * password, then one that accepts the login, and then waits for the handshake lines. The second
 * test starts in local mode and reads the handshake from a log file.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.StandIn;

public class SignOnTest {

    /**
     * Searches the component tree depth first and returns only showing buttons, so a button on a
     * hidden tab is skipped; returns null when nothing matches.
     */
    static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && k.isShowing() && text.equals(((AbstractButton) k).getText())) {
                return (AbstractButton) k;
            }
            if (k instanceof Container) {
                AbstractButton b = button((Container) k, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    static void connect(UserDialog ud, String password, int port) throws Exception {
        // The fields are set in one event-thread call that finishes before the click is queued, so
        // Connect reads the new values.
        SwingUtilities.invokeAndWait(() -> {
            ud.tPane.setSelectedIndex(ud.tPane.indexOfTab("Remote"));
            ud.username.setText("appx");
            ud.password.setText(password);
            ud.remotehost.setText("localhost");
            ud.portid.setText(Integer.toString(port));
        });
        SwingUtilities.invokeAndWait(() -> button(ud.getContentPane(), "Connect").doClick());
    }

    @Test
    public void dialogRefusesWrongPasswordThenSignsOnAndHandshakes() throws Exception {
        StandIn refusing = new StandIn("ping\n", "-password=secret");
        CharView view = StandIn.client("-look=java");
        UserDialog ud = null;
        // If no UserDialog is open, ud stays null and connect throws NullPointerException.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof UserDialog) {
                ud = (UserDialog) f;
            }
        }
        int closed;
        // Binding port 0 and closing the socket at once gives a free port with no listener, so the
        // connect is refused.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        connect(ud, "appx", closed);
        assertEquals("Connection refused by host", ud.msg.getText());

        connect(ud, "wrong", refusing.port);
        refusing.waitFor("login refused");
        assertEquals("Incorrect login information", ud.msg.getText());
        assertTrue("dialog stays open", ud.isShowing());

        StandIn host = new StandIn("ping\n");
        connect(ud, "appx", host.port);
        assertFalse("dialog closed", ud.isShowing());
        assertEquals("APPX - localhost:" + host.port, view.getTitle());
        assertTrue(Files.readString(new File(StandIn.DIR.getParentFile(), "login.ini").toPath())
                .contains("login.remote.serverPort=" + host.port));
        host.waitFor("init vers=4");
        host.waitFor("features client=fffb");
        host.waitFor("attach rows=24 cols=80");
        host.waitFor("step 1: ping");
    }

    @Test
    public void localModeStartsTheEngineAndAttaches() throws Exception {
        File log = new File(StandIn.DIR, "local.log");
        // Deleting the log stops the check below from passing on a line left by an earlier run.
        log.delete();
        File script = StandIn.file("local.script", "ping\n");
        CharView view = StandIn.client("-look=java", "-mode=local", "-pathname=" + StandIn.java() + " "
                + new File(StandIn.BASE, "stubs/HostStandIn.java") + " -log=" + log + " " + script);
        assertEquals("APPX - invoke:8060", view.getTitle());
        StandIn.await("the engine's handshake", () -> {
            try {
                return Files.readString(log.toPath()).contains("step 1: ping");
            } catch (Exception e) {
                return false;
            }
        });
        String text = Files.readString(log.toPath());
        assertTrue(text, text.contains("greeting 03 01 sent") && text.contains("attach rows=24 cols=80"));
    }
}
