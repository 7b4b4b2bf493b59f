import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.StandIn;

public class DisconnectTest {

    /** The program exits at DISCONNECT, so the client runs in a child JVM. */
    @Test
    public void commandLineSignOnPingThenEndExitsTheProgram() throws Exception {
        StandIn host = new StandIn("ping\nend\n");
        Process client = new ProcessBuilder(StandIn.java(), "-cp", System.getProperty("java.class.path"), "Appx",
                "-look=java", "-host=localhost", "-port=" + host.port, "-user=appx", "-password=appx")
                .redirectErrorStream(true).redirectOutput(new java.io.File(StandIn.DIR, "disconnect.out")).start();
        assertTrue("client exited", client.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, client.exitValue());
        host.waitFor("login vers=4 user=appx");
        host.waitFor("step 1: ping");
        host.waitFor("step 2: end");
    }
}
