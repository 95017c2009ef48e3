package com.evberel.android.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.android.arsnova.utils.view.activity.SettingsSystemActivity;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.ui.services.SecureSpaceOverlayService;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.model.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import standin.StandInTest;

/**
 * The child's secure space (screen, or overlay when the app may draw over others): only the allowed
 * apps, plus the wallpaper and restricted-settings tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureSpaceTest extends StandInTest {

    private static final String CHILD = "17";

    /** A set-up app whose session runs for CHILD; each test has a new Application. */
    @Before
    public void runningSession() throws Exception {
        PDLPApp.setAppSetup(app, true);
        Session.getInstance(app).setUserId(CHILD);
        Session.getInstance(app).setShouldRun(true);
        SaveIO.getInstance(app).saveStringOffline(CHILD, "applist", App.saveListToJson(Arrays.asList(
                new App("com.example.game", "Game", true, false, false, false),
                new App("com.example.chat", "Chat", false, false, false, false),
                new App("com.example.phone", "Phone", true, false, true, false))));
    }

    @Test
    public void gridShowsAllowedAppsThenSettingsAndLogoutLeave() {
        SecureSpaceActivity.startMe(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        SecureSpaceActivity space = (SecureSpaceActivity) Robolectric.buildActivity(SecureSpaceActivityPortrait.class, intent)
                .setup().get();
        GridView grid = space.findViewById(R.id.gridView1);
        assertEquals(new HashSet<>(Arrays.asList("com.example.game", "com.example.phone", "set", "wal")), new HashSet<>(packages(grid.getAdapter())));

        // restricted (time over): only the critical apps stay
        Session.getInstance(app).setRestricted(true);
        space.onAppListLoaded(LoadIO.getInstance(app).loadAppListOffline(CHILD));
        assertEquals(new HashSet<>(Arrays.asList("com.example.phone", "set", "wal")), new HashSet<>(packages(grid.getAdapter())));

        // the settings tile opens the restricted settings screen
        int settings = packages(grid.getAdapter()).indexOf("set");
        grid.getAdapter().getView(settings, null, grid).findViewById(R.id.logoApp).performClick();
        assertEquals(SettingsSystemActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // logout asks first, then goes back to the home screen
        space.findViewById(R.id.activity_secure_space_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wallpaperPickedAndCroppedTwiceIsApplied() throws Exception {
        // the picker opens only when a gallery app is among the child's apps
        SaveIO.getInstance(app).saveStringOffline(CHILD, "applist", App.saveListToJson(Arrays.asList(
                new App("com.example.gallery", "Gallery", true, false, false, false))));
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_GALLERY), gallery);
        SecureSpaceActivity.startMe(app);
        ActivityController<SecureSpaceActivityPortrait> controller = Robolectric.buildActivity(SecureSpaceActivityPortrait.class,
                shadowOf(app).getNextStartedActivity()).setup();
        SecureSpaceActivity space = controller.get();
        GridView grid = space.findViewById(R.id.gridView1);
        grid.getAdapter().getView(packages(grid.getAdapter()).indexOf("wal"), null, grid).findViewById(R.id.logoApp).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(space).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(space).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));

        // portrait then landscape: each crop app writes the picture where the app asks, then answers OK
        for (int crop = 0; crop < 2; crop++) {
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult request;
            do { // the space also brings itself back to the front while it waits
                request = shadowOf(space).getNextStartedActivityForResult();
            } while (request.requestCode < 0);
            Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            ImageIO.write(new BufferedImage(30, 50, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
            shadowOf(space).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        }
        assertTrue(space.findViewById(R.id.zone).getBackground() instanceof BitmapDrawable);

        // a pick given up: leaving the space closes it again
        grid.getAdapter().getView(packages(grid.getAdapter()).indexOf("wal"), null, grid).findViewById(R.id.logoApp).performClick();
        shadowOf(space).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        controller.pause();
        assertTrue(space.isFinishing());
    }

    @Test
    public void withTheOverlayRightTheSameGridIsDrawnOverOtherApps() {
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(SecureSpaceOverlayService.start(app));
        Intent intent = shadowOf(app).getNextStartedService();
        SecureSpaceOverlayService overlay = Robolectric.buildService(SecureSpaceOverlayService.class, intent)
                .create().startCommand(0, 1).get();

        ShadowWindowManagerImpl windows = Shadow.extract(overlay.getSystemService(Context.WINDOW_SERVICE));
        // the status-bar blocker is added first, the secure space last
        List<View> views = windows.getViews();
        GridView grid = views.get(views.size() - 1).findViewById(R.id.gridView1);
        assertEquals(new HashSet<>(Arrays.asList("com.example.game", "com.example.phone", "set", "wal")), new HashSet<>(packages(grid.getAdapter())));
    }

    private static List<String> packages(ListAdapter adapter) {
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            packages.add(((App) adapter.getItem(i)).getPackageName());
        }
        return packages;
    }
}
