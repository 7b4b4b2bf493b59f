package standin;

import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import view.CharView;

/**
 * Runs stubs/HostStandIn.java on a free loopback port with a script of the test's, and starts
 * the client in this JVM the way Appx.main does.
 */
public class StandIn {

    public static final File BASE = new File(System.getProperty("basedir", "..")).getAbsoluteFile();
    public static final File DIR = new File(BASE, "target/standin");

    public final int port;
    private final Process process;
    private final List<String> log = new ArrayList<>();

    public StandIn(String script, String... options) throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        List<String> cmd = new ArrayList<>(Arrays.asList(java(), new File(BASE, "stubs/HostStandIn.java").getPath(),
                "-port=" + port));
        cmd.addAll(Arrays.asList(options));
        cmd.add(file("host" + port + ".script", script).getPath());
        process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = r.readLine()) != null; ) {
                    synchronized (log) {
                        log.add(line);
                        log.notifyAll();
                    }
                }
            } catch (IOException e) {
            }
        });
        // As a daemon, the reader thread does not keep the test JVM alive after the tests finish.
        reader.setDaemon(true);
        reader.start();
        waitFor("listening on");
    }

    public static String java() {
        return new File(System.getProperty("java.home"), "bin/java").getPath();
    }

    /** Writes a script, screen or data file into target/standin. */
    public static File file(String name, String text) throws IOException {
        DIR.mkdirs();
        File f = new File(DIR, name);
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
        return f;
    }

    /** The first log line from index on that contains text; fails after 20 s. */
    public String waitFor(String text) {
        return waitFor(text, 0);
    }

    /**
     * from lets a caller skip older lines. For example, it can pass lines() taken before an action
     * so that it matches only output logged after it. The 20 s deadline is fixed once, before the
     * loop, so it does not restart after each wake-up.
     */
    public String waitFor(String text, int from) {
        long end = System.currentTimeMillis() + 20000;
        synchronized (log) {
            while (true) {
                for (int i = from; i < log.size(); i++) {
                    if (log.get(i).contains(text)) {
                        return log.get(i);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("stand-in never logged \"" + text + "\"; its log:\n" + String.join("\n", log));
                }
                try {
                    // wait releases the lock so the reader can add lines. After each wake-up the
                    // whole list is scanned again from `from`.
                    log.wait(left);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    public String text() {
        synchronized (log) {
            return String.join("\n", log);
        }
    }

    public int lines() {
        synchronized (log) {
            return log.size();
        }
    }

    /** Starts the client with Appx.main and these options, signed on to this stand-in. */
    public CharView signOn(String... options) throws Exception {
        // The caller's options come after these defaults.
        List<String> args = new ArrayList<>(Arrays.asList("-look=java", "-host=localhost", "-port=" + port,
                "-user=appx", "-password=appx"));
        args.addAll(Arrays.asList(options));
        return client(args.toArray(new String[0]));
    }

    public static CharView client(String... args) throws Exception {
        // Disposing the earlier windows first helps view() find the window this call opens.
        for (Frame f : Frame.getFrames()) {
            f.dispose();
        }
        // Appx is in the unnamed package, so a class in the named package standin cannot refer to
        // it directly and must use reflection. The cast to Object passes args as the single
        // String[] argument instead of spreading it as varargs.
        Class.forName("Appx").getMethod("main", String[].class).invoke(null, (Object) args);
        return view();
    }

    /** The newest main window. */
    public static CharView view() {
        CharView v = null;
        // Keeps the last CharView in the order getFrames returns them. The result is null if there
        // is none.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof CharView) {
                v = (CharView) f;
            }
        }
        return v;
    }

    /** Types the text as key events posted to the control with the focus; '\n' is Enter. */
    public static void type(String text) throws Exception {
        for (char c : text.toCharArray()) {
            if (c == '\n') {
                key(KeyEvent.VK_ENTER, 0);
                continue;
            }
            post(KeyEvent.KEY_PRESSED, KeyEvent.getExtendedKeyCodeForChar(c), KeyEvent.CHAR_UNDEFINED, 0);
            // Only KEY_TYPED carries the character; the press and release carry the key code from
            // getExtendedKeyCodeForChar.
            post(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, c, 0);
            post(KeyEvent.KEY_RELEASED, KeyEvent.getExtendedKeyCodeForChar(c), KeyEvent.CHAR_UNDEFINED, 0);
        }
        // Returns only after the event dispatch thread has handled the events posted above.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Presses and releases a key such as VK_F5. */
    public static void key(int code, int modifiers) throws Exception {
        // Enter carries '\n' as its key character on both the press and the release, and no
        // KEY_TYPED is posted.
        post(KeyEvent.KEY_PRESSED, code, code == KeyEvent.VK_ENTER ? '\n' : KeyEvent.CHAR_UNDEFINED, modifiers);
        post(KeyEvent.KEY_RELEASED, code, code == KeyEvent.VK_ENTER ? '\n' : KeyEvent.CHAR_UNDEFINED, modifiers);
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static void post(int id, int code, char c, int modifiers) throws Exception {
        // Blocks until some component has the focus, since the event needs an owner to be sent to.
        await("a control with the focus",
              () -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != null);
        Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        Toolkit.getDefaultToolkit().getSystemEventQueue()
            .postEvent(new KeyEvent(owner, id, System.currentTimeMillis(), modifiers, code, c));
    }

    /** Polls a condition for up to 20 s. */
    public static void await(String what, java.util.function.BooleanSupplier ok) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before the deadline, so a condition that is already true passes
        // at once. The sleep between checks is 50 ms.
        while (!ok.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
