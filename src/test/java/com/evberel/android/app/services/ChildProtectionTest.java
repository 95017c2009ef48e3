package com.evberel.android.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.startedServices;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.android.arsnova.utils.info.TimeUtil;
import com.android.arsnova.utils.storage.Preferences;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.safeguards.AdminReceiver;
import com.evberel.android.app.ui.activities.SecurityActivity;
import com.evberel.android.app.ui.services.ForbiddenOverlayService;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.model.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.StandInTest;

/**
 * What a running child session starts (Session.start in run mode) and how it protects: time quota,
 * forbidden apps, security watchdog and subscription gate, device-owner blocking.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildProtectionTest extends StandInTest {

    private static final String CHILD = "child-1";

    private Session session;

    /** A set-up app whose session runs for CHILD, as after the child logged in. */
    @Before
    public void runningSession() throws Exception {
        PDLPApp.setAppSetup(app, true);
        session = Session.getInstance(app);
        session.setUserId(CHILD);
        session.setShouldRun(true);
    }

    @Test
    public void timeOverTheDayQuotaRestrictsTheSessionAndShowsIt() {
        String today = "J" + TimeUtil.getCurrentDayNumberOfWeek();
        SaveIO.getInstance(app).saveStringOffline(CHILD, "planning", "0W0/36000|" + today + "/3600T0:0/86400");
        // two hours already counted today on this device
        Preferences.setStringValue("com.belmevel.android.child.services.TimeServiceBase.STATS_PREFS_KEY" + CHILD,
                TimeUtil.getCurrentYear() + "W" + TimeUtil.getCurrentWeekNumberOfYear() + "/7200|" + today + "/7200|", app);
        assertFalse(session.isRestricted());

        assertEquals(TimeService.class.getName(), startedServices().get(0));
        Robolectric.buildService(TimeService.class).create();
        ShadowLooper.idleMainLooper();

        assertTrue(session.isRestricted());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void forbiddenAppInFrontIsCoveredAndTheChildCanRequestIt() {
        // a child of a logged-in parent, online: requests go to the backend
        CustomConfiguration configuration = new CustomConfiguration();
        configuration.setExeId(loggedInParent("requests@family.example"));
        String child = configuration.create(null).getId();
        session.setConnected(child);
        SaveIO.getInstance(app).saveStringOffline(child, "applist", App.saveListToJson(Arrays.asList(
                new App("com.example.game", "Game", false, false, false, false),
                new App("com.example.school", "School", true, false, false, false))));
        ShadowSettings.setCanDrawOverlays(true);
        inFront("com.example.game");

        assertTrue(startedServices().contains(WatchAppsService.class.getName()));
        Robolectric.buildService(WatchAppsService.class).create();

        Intent overlay = nextStartedService(); // the app list is read off the main thread
        assertEquals(ForbiddenOverlayService.class.getName(), overlay.getComponent().getClassName());
        ForbiddenOverlayService forbidden = Robolectric.buildService(ForbiddenOverlayService.class, overlay)
                .create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(forbidden.getSystemService(Context.WINDOW_SERVICE));
        View page = windows.getViews().get(0);
        View request = page.findViewById(R.id.fragment_forbidden_request);
        assertEquals(View.VISIBLE, request.getVisibility());

        request.performClick();
        waitFor(() -> String.valueOf(LoadIO.getInstance(app).loadStringOffline(child, "requested_apps")).contains("com.example.game"));
        assertTrue(String.valueOf(LoadIO.getInstance(app).loadStringOffline(child, "requested_apps")).contains("com.example.game"));
    }

    @Test
    public void missingUsageAccessOpensTheSecurityScreenWithItsFix() {
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(policy).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        ShadowSettings.setCanDrawOverlays(true);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);

        assertTrue(startedServices().contains(SecurityService.class.getName()));
        Robolectric.buildService(SecurityService.class).create();
        ShadowLooper.idleMainLooper();

        Intent security = shadowOf(app).getNextStartedActivity();
        assertEquals(SecurityActivity.class.getName(), security.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(SecurityActivity.class, security).setup().get();
        assertEquals(app.getString(R.string.fragment_security_stats_text),
                ((TextView) screen.findViewById(R.id.fragment_security_text)).getText().toString());
        assertTrue(screen.findViewById(R.id.fragment_security_correctit).isShown());
    }

    @Test
    public void unpaidParentAccountStopsTheProtectedSession() {
        loggedInParent("unpaid@family.example");
        session.setConnected(CHILD);

        Robolectric.buildService(SecurityService.class).create();
        waitFor(() -> !session.shouldRun());

        assertFalse(PDLPApp.isAppOK(app));
        assertFalse(session.shouldRun());
        assertFalse(session.isOnline());
    }

    @Test
    public void asDeviceOwnerForbiddenAppsAreSuspendedAndOnlyCriticalOnesStayWhenRestricted() {
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        shadowOf(policy).setDeviceOwner(admin);
        PDLPApp.setAppUseDeviceOwner(app, true);
        for (String name : new String[] {"com.example.game", "com.example.chat", "com.example.phone"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        SaveIO.getInstance(app).saveStringOffline(CHILD, "applist", App.saveListToJson(Arrays.asList(
                new App("com.example.game", "Game", true, false, false, false),
                new App("com.example.chat", "Chat", false, false, false, false),
                new App("com.example.phone", "Phone", true, false, true, false))));

        session.start(true); // what a new session or a changed app list does
        waitFor(() -> isSuspended(policy, admin, "com.example.chat"));
        assertTrue(isSuspended(policy, admin, "com.example.chat"));
        assertFalse(isSuspended(policy, admin, "com.example.game"));

        session.setRestricted(true); // time over
        waitFor(() -> isSuspended(policy, admin, "com.example.game"));
        assertTrue(isSuspended(policy, admin, "com.example.game"));
        assertFalse(isSuspended(policy, admin, "com.example.phone"));
    }

    @Test
    public void homeModeAfterTheSessionStartsHomeNotTheRunServices() {
        startedServices();
        session.setShouldHome(true);
        assertFalse(session.shouldRun());
        assertFalse(startedServices().contains(TimeService.class.getName()));
    }

    private static boolean isSuspended(DevicePolicyManager policy, ComponentName admin, String packageName) {
        try {
            return policy.isPackageSuspended(admin, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper while background work reports back, until the condition holds (at most 5 s). */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            pause();
        }
    }

    /** A real pause (Robolectric's SystemClock.sleep only moves its own clock). */
    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void inFront(String packageName) {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(packageName).setClass(packageName + ".Main")
                .setTimeStamp(System.currentTimeMillis() - 1000)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    /** Runs the main looper while background work reports back, until a service is started (at most 5 s). */
    private Intent nextStartedService() {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(app).getNextStartedService();
            pause();
        }
        return started;
    }
}
