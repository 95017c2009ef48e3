package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.model.RemoteUser;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandIn;

/** Started by {@link AppStart}; not a test of its own (its name keeps it out of the test run). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // the device's own home app, which a phone always has
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new android.content.pm.ActivityInfo();
        home.activityInfo.packageName = "com.android.launcher3";
        home.activityInfo.name = "com.android.launcher3.Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);

        if ("setup".equals(System.getProperty("start.device"))) {
            setUpAsTheWizardLeavesIt(app);
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            launch = main.setClassName(app, found.get(0).activityInfo.name);
        }
        Activity shown = null;
        // the launcher, then each activity of this app it starts, as the system would
        for (int i = 0; launch != null && i < 5; i++) {
            Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("Launching " + type.getName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launch).setup();
            ShadowLooper.idleMainLooper();
            if (!controller.get().isFinishing() || shown == null) {
                shown = controller.get();
            }
            launch = shadowOf(app).getNextStartedActivity();
            while (launch != null && (launch.getComponent() == null || !app.getPackageName().equals(launch.getComponent().getPackageName()))) {
                System.out.println("Started outside the app: " + launch);
                launch = shadowOf(app).getNextStartedActivity();
            }
        }

        View root = shown.getWindow().getDecorView();
        // the services it started, run as the system runs them: a window they draw over other apps is on top
        Map<String, ServiceController<? extends Service>> running = new HashMap<>();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getComponent() != null && app.getPackageName().equals(service.getComponent().getPackageName())) {
                String name = service.getComponent().getClassName();
                if (!running.containsKey(name)) {
                    System.out.println("Starting " + name);
                    running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create());
                }
                running.get(name).withIntent(service).startCommand(0, 1);
                ShadowLooper.idleMainLooper();
            }
        }
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        if (!windows.getViews().isEmpty()) {
            root = windows.getViews().get(windows.getViews().size() - 1);
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Screen: " + (root == shown.getWindow().getDecorView() ? shown.getClass().getName() : "drawn over other apps"));
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("  | " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.screenshot", "target/screenshot.png"));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * The device as the setup wizard leaves it: the parent's account made on the stand-in and logged in,
     * a child "Lea" (PIN 5678), the parent PIN 1234, setup done and the right to draw over other apps.
     */
    private static void setUpAsTheWizardLeavesIt(Application app) throws Exception {
        AtomicInteger steps = new AtomicInteger();
        UserIO.OnLoginListener next = new UserIO.OnLoginListener() {
            @Override
            public void onSuccess() {
                steps.incrementAndGet();
            }

            @Override
            public void onServerError(String code, String message) {
                throw new IllegalStateException(code + " " + message);
            }

            @Override
            public void onError() {
                throw new IllegalStateException("no answer from the stand-in");
            }
        };
        UserIO.getInstance(app).create("parent@family.example", "secret", next);
        StandIn.waitFor(() -> steps.get() == 1);
        UserIO.getInstance(app).login("parent@family.example", "secret", next);
        StandIn.waitFor(() -> steps.get() == 2);
        CustomConfiguration child = new CustomConfiguration();
        child.setExeId(UserIO.getInstance(app).getUser().getUserExeId());
        child.put("name", "Lea");
        child.put("pin", "5678");
        Session session = Session.getInstance(app);
        session.addRemoteUsers(new RemoteUser(child.create(null).getId(), "Lea", session.getRemoteUsers()));
        UserIO.getInstance(app).savePin("1234", false, null);
        PDLPApp.setAppSetup(app, true);
        ShadowSettings.setCanDrawOverlays(true);
        System.out.println("Device: set up (parent@family.example, parent PIN 1234, child Lea with PIN 5678)");
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        boolean onScreen = view.getWidth() > 0 && at[0] + view.getWidth() > 0 && at[0] < 1080 && at[1] < 1920;
        if (view instanceof TextView && onScreen) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
