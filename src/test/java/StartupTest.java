/*
 * Checks that starting Appx.main with no arguments shows both the main window and the login
 * dialog.
 */
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.junit.Test;

import view.CharView;
import view.UserDialog;

public class StartupTest {

    @Test
    public void mainWithoutUserShowsWindowAndLoginDialog() throws Exception {
        Appx.main(new String[0]);
        // An empty task run with invokeAndWait returns only after the events queued before it have
        // run, so the windows are showing before the frames are checked.
        SwingUtilities.invokeAndWait(() -> { });
        boolean window = false, login = false;
        for (Frame f : Frame.getFrames()) {
            window |= f instanceof CharView && f.isShowing();
            login |= f instanceof UserDialog && f.isShowing();
        }
        assertTrue("main window shown", window);
        assertTrue("login dialog shown", login);
    }
}
