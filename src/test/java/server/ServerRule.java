/*
 * A JUnit rule that, around each test, starts ReplacementServer in a new temporary folder and
 * stores its URL under server_address in SPUtils. That is the address the app's requests read.
 * after() stops the server and deletes the folder. fail() tells the running server, through its
 * /control endpoint, which parts should answer errors.
 */
package server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lannotix.sbcapp.Tools.SPUtils;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** The replacement server on a free port with a fresh data folder, the app's server address pointing at it. */
public class ServerRule extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    private ReplacementServer server;
    private String address;

    @Override
    protected void before() throws Throwable {
        folder.create();
        server = ReplacementServer.start(0, folder.getRoot());
        address = "http://127.0.0.1:" + server.getPort();
        SPUtils.getInstance().put("server_address", address);
    }

    @Override
    protected void after() {
        server.stop();
        folder.delete();
    }

    /** A folder of the server's data: "uploads" or "reports". */
    public File dir(String name) {
        return new File(folder.getRoot(), name);
    }

    /** Makes the named parts ("upload", "report", "firmware") answer an error. */
    public void fail(String parts) throws Exception {
        // Opening and closing the stream sends the GET without reading the reply. parts goes into
        // the query unencoded.
        new URL(address + "/control?fail=" + parts).openStream().close();
    }

    /**
     * This stops the server in the middle of a test. after() still calls stop on it a second time.
     */
    public void stop() {
        server.stop();
    }

    /** Runs the main looper until done holds; fails after 30 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Unlike ScreenSupport.waitFor, this runs every task already due on the main looper
        // without advancing its clock. The final assert fails without a message.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
