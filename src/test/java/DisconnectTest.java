import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.StandIn;
import view.CharView;

public class DisconnectTest {

    static Process client(String main, StandIn host) throws Exception {
        // The child uses this JVM's java binary and class path. Its combined output goes to
        // target/standin/<main>.out, so the child's output is there to inspect after a failure.
        return new ProcessBuilder(StandIn.java(), "-cp", System.getProperty("java.class.path"), main,
                "-look=java", "-host=localhost", "-port=" + host.port, "-user=appx", "-password=appx")
                .redirectErrorStream(true).redirectOutput(new java.io.File(StandIn.DIR, main + ".out")).start();
    }

    /** The program exits at DISCONNECT, so the client runs in a child JVM. */
    @Test
    public void commandLineSignOnPingThenEndExitsTheProgram() throws Exception {
        StandIn host = new StandIn("ping\nend\n");
        Process client = client("Appx", host);
        assertTrue("client exited", client.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, client.exitValue());
        // These checks run after the exit, so the log already holds every line and each waitFor
        // returns at once.
        host.waitFor("login vers=4 user=appx");
        host.waitFor("step 1: ping");
        host.waitFor("step 2: end");
    }

    @Test
    public void closingTheMainWindowEndsTheProgram() throws Exception {
        // The host sleeps longer than the 30 s exit wait below, so the client can only exit in
        // time through the window close that main sends.
        StandIn host = new StandIn("sleep 60000\n");
        Process client = client("DisconnectTest", host);
        host.waitFor("login ok");
        assertTrue("client exited", client.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, client.exitValue());
    }

    /** The child of the test above: the client as Appx.main starts it, then its window is closed. */
    public static void main(String[] args) throws Exception {
        CharView view = StandIn.client(args);
        StandIn.await("the main window", view::isShowing);
        // The close is dispatched on the event dispatch thread and waited for, the same way a
        // user's close would arrive.
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new WindowEvent(view, WindowEvent.WINDOW_CLOSING)));
    }
}
