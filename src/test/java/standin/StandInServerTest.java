package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evberel.android.app.core.Properties;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.InitIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.storage.Local;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The backend jobs through the library's own I/O classes, against the stand-in. The backend is
 * set up as PDLPApp.onCreate sets it up; the rest of the app start is left out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StandInServerTest extends StandInTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void initBackend() {
        InitIO.getInstance(context).initWithNoInstall(Properties.getServerUrl());
    }

    @Test
    public void parentLogsInWithHisPasswordOnly() {
        String exeId = server.createParent("login@family.example", "secret");

        assertEquals("server error 103", login("login@family.example", "wrong"));
        assertEquals("success", login("login@family.example", "secret"));
        assertEquals(exeId, UserIO.getInstance(context).getUser().getUserExeId());
    }

    @Test
    public void configurationFieldSavedRemotelyIsLoadedBackFromTheServer() {
        String exeId = server.createParent("conf@family.example", "secret");
        CustomConfiguration child = new CustomConfiguration();
        child.setExeId(exeId);
        child.put("name", "Alice");
        String confId = child.create(null).getId();
        assertNotNull(confId);

        AtomicReference<String> saved = new AtomicReference<>();
        SaveIO.getInstance(context).saveString(confId, "pin", "4321", true, new SaveContract.OnSaveCompleteListener() {
            @Override public void onSuccess() { saved.set("saved"); }
            @Override public void onError() { saved.set("error"); }
        });
        assertEquals("saved", await(saved));

        // Only the server still holds 4321 once the local copy is changed.
        Local.saveString(context, confId, "pin", "0000");
        AtomicReference<String> pin = new AtomicReference<>();
        LoadIO.getInstance(context).loadPin(confId, true, pin::set);
        assertEquals("4321", await(pin));
    }

    @Test
    public void subscriptionGateRefusesAnUnpaidAccountAndPassesASubscriber() {
        server.createParent("pay@family.example", "secret");
        assertEquals("success", login("pay@family.example", "secret"));

        assertEquals(InitIO.SUBSCRIPTION_STATE_END_TRIAL, subscriptionState());

        server.makeSubscriber("pay@family.example");
        assertEquals(InitIO.SUBSCRIPTION_STATE_OK, subscriptionState());
    }

    private String subscriptionState() {
        AtomicReference<String> state = new AtomicReference<>();
        InitIO.getInstance(context).loadSubscriptionState(state::set);
        return await(state);
    }

    private String login(String email, String password) {
        AtomicReference<String> outcome = new AtomicReference<>();
        UserIO.getInstance(context).login(email, password, new UserIO.OnLoginListener() {
            @Override public void onSuccess() { outcome.set("success"); }
            @Override public void onServerError(String code, String message) { outcome.set("server error " + code); }
            @Override public void onError() { outcome.set("error"); }
        });
        return await(outcome);
    }

    /** Runs the main looper (where the network tasks report) until the value arrives. */
    private static <T> T await(AtomicReference<T> value) {
        long end = System.currentTimeMillis() + 20000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return value.get();
    }
}
