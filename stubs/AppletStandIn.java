// AppletStandIn: a stand-in for the web browser that runs the client as an applet. It is not a
// browser: no applet host is served for Java 17, so this does only the browser's part for the
// client's Appx applet: an AppletStub that gives the page parameters, then init() and start().
//
// Usage (the client's classes on the class path, no build step):
//   java -cp target/classes stubs/AppletStandIn.java name=value ...
// e.g.  java -cp target/classes stubs/AppletStandIn.java host=localhost port=8060 user=appx password=appx
// Each name=value is a <param> of the page. The code base is the current folder. A document the
// client asks the browser to show is printed as "showDocument URL TARGET".

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppletStandIn implements AppletStub, AppletContext {
    private final Map<String, String> params = new HashMap<>();
    private final URL base;
    private final Applet applet;

    AppletStandIn(Applet applet) throws Exception {
        this.applet = applet;
        base = new File(".").getAbsoluteFile().toURI().toURL();
    }

    public static void main(String[] args) throws Exception {
        Applet applet = (Applet) Class.forName("Appx").getDeclaredConstructor().newInstance();
        AppletStandIn page = new AppletStandIn(applet);
        for (String a : args) {
            int eq = a.indexOf('=');
            page.params.put(a.substring(0, eq), a.substring(eq + 1));
        }
        applet.setStub(page);
        applet.init();
        applet.start();
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return base; }
    public URL getCodeBase() { return base; }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    // AppletContext
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
    public void showStatus(String status) { System.out.println("status " + status); }
    /**
     * A browser keeps the stream under its key; this stub drops it, so getStream always gives null
     * and getStreamKeys gives no keys.
     */
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
