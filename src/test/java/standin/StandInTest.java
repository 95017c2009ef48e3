package standin;

import android.app.Application;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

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

    /** A new parent account on the stand-in, logged in as the wizard logs in; returns its account number. */
    protected String loggedInParent(String email) {
        String exeId = server.createParent(email, "secret");
        logIn(email);
        return exeId;
    }

    /** Logs the account in with the password "secret", as the wizard logs in. */
    protected void logIn(String email) {
        AtomicBoolean done = new AtomicBoolean();
        UserIO.getInstance(app).login(email, "secret", new UserIO.OnLoginListener() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onServerError(String code, String message) {
                throw new AssertionError("login refused: " + code);
            }

            @Override
            public void onError() {
                throw new AssertionError("login failed");
            }
        });
        StandIn.waitFor(done::get);
    }
}
