package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evberel.android.app.ui.activities.HomeActivity;
import com.evberel.android.app.ui.services.HomeOverlayService;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests that run the app against the backend stand-in share: starting the stand-in,
 * forgetting the app's singletons between tests, and waiting on the main looper.
 */
public final class StandIn {

    private StandIn() {
    }

    /** A started stand-in; the app's hosts (property pdlp.standin) point at it. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        System.setProperty("pdlp.standin", server.start());
        return server;
    }

    /** Each test has a new Application; the app's singletons would keep the previous one. */
    public static void forgetSingletons() throws Exception {
        for (String name : new String[] {"com.evberel.android.app.core.Session",
                "com.evberel.android.app.utils.LocationHelper",
                "com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO",
                "com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO",
                "com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO",
                "com.quavomex.android.lib.parentalcontrol.io.pdlpTv.InitIO",
                "com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SendIO"}) {
            Field field = Class.forName(name).getDeclaredField("sMe");
            field.setAccessible(true);
            field.set(null, null);
        }
        forgetInstallation();
    }

    /** The installation cached in memory belongs to the previous Application and stand-in. */
    public static void forgetInstallation() throws Exception {
        Field installation = CustomInstallation.class.getDeclaredField("currentInstallation");
        installation.setAccessible(true);
        installation.set(null, null);
    }

    /** Runs the main looper while background work reports back, until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The screen the start methods are called from, as in the app (they start no new task). */
    public static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The activity the last start call asked for, created and resumed. */
    public static Activity open() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Class names of the services started so far, in order; the list is emptied. */
    public static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null) {
                names.add(intent.getComponent().getClassName());
            }
        }
        return names;
    }

    /**
     * Opens the app on a device the wizard set up (overlay right granted): Home hands over to its
     * overlay service, run here as the system runs it; returns the window it draws.
     */
    public static View overlayHome() {
        ShadowSettings.setCanDrawOverlays(true);
        if (!Robolectric.buildActivity(HomeActivity.class).setup().get().isFinishing()
                || !startedServices().contains(HomeOverlayService.class.getName())) {
            throw new AssertionError("Home did not hand over to its overlay");
        }
        return shownOverlay(Robolectric.buildService(HomeOverlayService.class).create().get());
    }

    /** The window the app added last over other apps. */
    public static View shownOverlay(Context context) {
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        return views.get(views.size() - 1);
    }
}
