package standin;

import android.app.Application;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * What a test class that runs the app against the backend stand-in starts from: one stand-in for
 * the class, and the app's singletons forgotten before and after each test. Each test has a new
 * Application, created before its set-up runs; the singletons would keep the previous one.
 */
public abstract class StandInTest {

    protected static StandInServer server;

    protected final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startStandIn() throws IOException {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    @Before
    public void forgetSingletons() throws Exception {
        StandIn.forgetSingletons();
    }

    @After
    public void forgetSingletonsOfThisTest() throws Exception {
        StandIn.forgetSingletons();
    }
}
