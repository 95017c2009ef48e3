package com.evberel.android.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.recovery.Pdlp2DataRecovery;
import com.evberel.android.app.safeguards.AdminReceiver;
import com.evberel.android.app.services.NotificationService;
import com.evberel.android.app.ui.adapters.WizardFragmentPagerAdapter;
import com.evberel.backend.client.android.Tables;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomObject;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.tasks.AtomicNetworkTask;
import com.quavomex.android.lib.parentalcontrol.storage.Protocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandIn;
import standin.StandInTest;

/**
 * The setup jobs run from the app's start against the stand-in: app start and Home, the wizard
 * for a child install up to the dashboard, data recovery from the previous version and
 * the parent console install.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupJourneyTest extends StandInTest {

    /** A device always has a home app and the system screens the wizard sends the user to. */
    @Before
    public void deviceScreens() {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "com.example.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        ResolveInfo listeners = new ResolveInfo();
        listeners.activityInfo = new ActivityInfo();
        listeners.activityInfo.packageName = "com.android.settings";
        listeners.activityInfo.name = "com.android.settings.NotificationAccessSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), listeners);
        // Usage access is off until the user turns it on.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
    }

    /**
     * The screens left open still load from the stand-in: their requests run one after another,
     * so a last one that reports back means none is left.
     */
    @After
    public void letLoadsFinish() {
        AtomicBoolean last = new AtomicBoolean();
        new AtomicNetworkTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return true;
            }

            @Override
            public void onResult(Boolean done) {
                last.set(done);
            }
        }.execute();
        waitFor(last::get);
    }

    @Test
    public void childInstallWizardEndsOnTheDashboardWithTheInstallationSaved() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi"); // a device the backend has a warning for
        String exeId = server.createParent("wizard@family.example", "secret");
        String childId = childOf(exeId, "Lea");

        ActivityController<WizardActivity> controller = toLoginPage();
        WizardActivity wizard = controller.get();
        ViewPager pager = wizard.findViewById(R.id.activity_wizard_viewpager);
        assertEquals("child", PDLPApp.getAppUserType(app));

        type(pager, R.id.fragment_wizard_login_email, "wizard@family.example");
        type(pager, R.id.fragment_wizard_login_password, "secret");
        click(pager, R.id.fragment_wizard_login_go);
        waitFor(() -> pager.getCurrentItem() == WizardFragmentPagerAdapter.WIZARD_FRAGMENT_PERMISSION);

        // Each right is granted the way the system screen the wizard opens would grant it.
        click(pager, R.id.fragment_wizard_permission_setting);
        String[] asked = shadowOf(wizard).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        wizard.onRequestPermissionsResult(123, asked, new int[asked.length]);
        backFromSettings(controller, pager, WizardFragmentPagerAdapter.WIZARD_FRAGMENT_ADMIN);

        click(pager, R.id.fragment_wizard_admin_setting);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(wizard).getNextStartedActivity().getAction());
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        backFromSettings(controller, pager, WizardFragmentPagerAdapter.WIZARD_FRAGMENT_APP_DETECT);

        click(pager, R.id.fragment_wizard_app_detect_setting);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(wizard).getNextStartedActivity().getAction());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        backFromSettings(controller, pager, WizardFragmentPagerAdapter.WIZARD_FRAGMENT_VPN);

        click(pager, R.id.fragment_wizard_vpn_button);
        ShadowVpnService.setPrepareResult(null);
        backFromSettings(controller, pager, WizardFragmentPagerAdapter.WIZARD_FRAGMENT_IGNORE_OPTIMIZATION);

        click(pager, R.id.fragment_wizard_ignore_optimization_button);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(wizard).getNextStartedActivity().getAction());
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        backFromSettings(controller, pager, WizardFragmentPagerAdapter.WIZARD_FRAGMENT_NOTIFICATION_ACCESS);

        click(pager, R.id.fragment_wizard_notification_access_button);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(wizard).getNextStartedActivity().getAction());
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
        backFromSettings(controller, pager, WizardFragmentPagerAdapter.WIZARD_FRAGMENT_OVERLAY);

        click(pager, R.id.fragment_wizard_overlay_setting);
        ShadowSettings.setCanDrawOverlays(true);
        backFromSettings(controller, pager, WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LAUNCHER);

        click(pager, R.id.fragment_wizard_launcher_dont_use);
        assertEquals(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_PIN, pager.getCurrentItem());

        type(pager, R.id.fragment_wizard_pin_entry, "2468");
        type(pager, R.id.fragment_wizard_pin_entry_confirm, "2468");
        assertEquals(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_END, pager.getCurrentItem());
        assertEquals("2468", UserIO.getInstance(app).loadPinOffline());

        click(pager, R.id.fragment_wizard_end_button);
        waitFor(() -> wizard.findViewById(R.id.fragment_wizard_device_owner_setting) != null);
        wizard.findViewById(R.id.fragment_wizard_device_owner_setting).performClick();
        waitFor(() -> wizard.findViewById(R.id.fragment_wizard_compatibility_warning_title) != null
                && "Autostart needed".equals(((TextView) wizard.findViewById(R.id.fragment_wizard_compatibility_warning_title)).getText().toString()));
        assertTrue(((TextView) wizard.findViewById(R.id.fragment_wizard_compatibility_warning_text)).getText().toString().contains("Autostart"));
        wizard.findViewById(R.id.fragment_wizard_compatibility_warning_button).performClick();
        waitFor(wizard::isFinishing);

        assertTrue(wizard.isFinishing());
        assertTrue(!PDLPApp.mustSetupApp(app));
        // The dashboard lists the child the account already had, then the "add" tile.
        Intent dashboard = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), dashboard.getComponent().getClassName());
        GridView children = Robolectric.buildActivity(MainActivity.class, dashboard).setup().get()
                .findViewById(R.id.fragment_main_children);
        assertEquals(2, children.getAdapter().getCount());
        assertEquals("Lea", ((RemoteUser) children.getAdapter().getItem(0)).getName());
        // The installation is on the backend, with the account it belongs to.
        String installationId = CustomInstallation.getCurrentInstallation(app).getId();
        assertNotNull(installationId);
        CustomObject saved = CustomObject.load(Tables.INSTALLATION, installationId);
        assertEquals(exeId, saved.get("user_exe_id"));
        assertTrue(saved.getBoolean(Protocol.INSTALLATION_END_WIZARD));
        assertEquals(childId, Session.getInstance(app).getRemoteUsers().get(0).getId());
    }

    @Test
    public void wizardCreatesTheAccountOnTheBackendThenLogsIn() {
        server.createParent("taken@family.example", "secret");
        ViewPager pager = toLoginPage().get().findViewById(R.id.activity_wizard_viewpager);

        click(pager, R.id.fragment_wizard_login_create_account);
        fillCreation(pager, "taken@family.example");
        click(pager, R.id.fragment_wizard_login_create_account_finish);
        String exists = app.getString(R.string.wizard_connection_error_creation_already_exist);
        waitFor(() -> exists.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(exists, ShadowToast.getTextOfLatestToast());
        assertEquals(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LOGIN, pager.getCurrentItem());

        fillCreation(pager, "new@family.example");
        click(pager, R.id.fragment_wizard_login_create_account_finish);
        waitFor(() -> pager.getCurrentItem() == WizardFragmentPagerAdapter.WIZARD_FRAGMENT_PERMISSION);

        assertEquals(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_PERMISSION, pager.getCurrentItem());
        assertEquals("new@family.example", UserIO.getInstance(app).getUser().get("user_email"));
    }

    @Test
    public void appStartRegistersItsReceiversAndHomeShowsTheProfiles() throws Exception {
        List<String> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            receivers.add(wrapper.broadcastReceiver.getClass().getSimpleName());
        }
        assertTrue(receivers.toString(), receivers.containsAll(Arrays.asList("ForegroundAppReceiver", "AutoStart",
                "AppInstalledReceiver", "AppUninstalledReceiver", "TimeOverReceiver", "PhoneStateReceiver", "VpnReceiver")));

        String exeId = server.createParent("home@family.example", "secret");
        String childId = childOf(exeId, "Lea");
        logIn("home@family.example");
        PDLPApp.setAppSetup(app, true);
        Session.getInstance(app).addRemoteUsers(new RemoteUser(childId, "Lea", Session.getInstance(app).getRemoteUsers()));

        GridView grid = StandIn.overlayHome().findViewById(R.id.fragment_main_children);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("home", ((RemoteUser) grid.getAdapter().getItem(0)).getName());
        assertEquals(childId, ((RemoteUser) grid.getAdapter().getItem(1)).getId());
    }

    @Test
    public void legacyDataIsRecoveredThenHomeOpens() throws Exception {
        String exeId = server.createParent("legacy@family.example", "secret");
        String childId = childOf(exeId, "Tom");
        // What the previous version of the app left in its preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("FIRST_TIME2", false)
                .putString("PDLPUser", "{\"user_exe_id\":\"" + exeId + "\",\"user_email\":\"legacy@family.example\"}")
                .putString("PDLPListRemoteUser", "{\"remoteUsers\":[{\"remote_user_id\":" + childId
                        + ",\"remote_user_name\":\"Tom\",\"pinCode\":\"1357\"}]}")
                .putString("TPPPC", "9999")
                .commit();
        recover();
        RemoteUser child = Session.getInstance(app).getRemoteUsers().get(0);
        assertEquals(childId + " Tom", child.getId() + " " + child.getName());
        assertEquals("9999", UserIO.getInstance(app).loadPinOffline());
        // the installation the backend made keeps its id, also at the next start
        String installationId = CustomInstallation.getCurrentInstallation(app).getId();
        assertNotNull(installationId);
        StandIn.forgetInstallation();
        assertEquals(installationId, CustomInstallation.getCurrentInstallation(app).getId());
    }

    @Test
    public void legacyDataWithoutItsUserRecordIsRecoveredAllTheSame() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("FIRST_TIME2", false).putString("TPPPC", "9999").commit();
        recover();
        assertEquals("9999", UserIO.getInstance(app).loadPinOffline());
    }

    /** Starts the new version on a device the previous one left its data on, and runs the recovery through to Home. */
    private void recover() {
        shadowOf(app).clearNextStartedActivities();
        app.onCreate();

        Intent recover = shadowOf(app).getNextStartedActivity();
        assertEquals(RecoverActivity.class.getName(), recover.getComponent().getClassName());
        RecoverActivity activity = Robolectric.buildActivity(RecoverActivity.class, recover).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        while (!Pdlp2DataRecovery.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(Pdlp2DataRecovery.class, service).create().startCommand(0, 1);
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PDLPApp.isAppRecovered(app) && !PDLPApp.isAppRecovering(app) && !PDLPApp.mustSetupApp(app));
    }

    @Test
    public void parentInstallLogsIntoTheWebConsole() throws Exception {
        server.createParent("console@family.example", "secret");
        ViewPager pager = wizard().get().findViewById(R.id.activity_wizard_viewpager);
        click(pager, R.id.fragment_wizard_start_button);
        click(pager, R.id.fragment_wizard_install_type_parent_container);

        assertEquals("parent", PDLPApp.getAppUserType(app));
        Intent next = shadowOf(app).getNextStartedActivity();
        ConsoleActivity login = Robolectric.buildActivity(ConsoleActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.fragment_wizard_login_email)).setText("console@family.example");
        ((EditText) login.findViewById(R.id.fragment_wizard_login_password)).setText("secret");
        login.findViewById(R.id.fragment_wizard_login_go).performClick();
        waitFor(login::isFinishing);

        assertTrue(login.isFinishing());
        ConsoleActivity console = Robolectric.buildActivity(ConsoleActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) console.findViewById(R.id.console_activity_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "console?token="));
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("<h1>console@family.example</h1>"));
        }
    }

    /** The wizard as Home opens it on a device still to set up. */
    private ActivityController<WizardActivity> wizard() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(home.get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WizardActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WizardActivity.class, next).setup();
    }

    /** Start, child install, legal: the wizard on its account page. */
    private ActivityController<WizardActivity> toLoginPage() {
        ActivityController<WizardActivity> controller = wizard();
        ViewPager pager = controller.get().findViewById(R.id.activity_wizard_viewpager);
        click(pager, R.id.fragment_wizard_start_button);
        click(pager, R.id.fragment_wizard_install_type_child_container);
        click(pager, R.id.fragment_wizard_legal_button);
        assertEquals(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LOGIN, pager.getCurrentItem());
        return controller;
    }

    private static void fillCreation(ViewPager pager, String email) {
        type(pager, R.id.fragment_wizard_login_email, email);
        type(pager, R.id.fragment_wizard_login_email_confirm, email);
        type(pager, R.id.fragment_wizard_login_password, "secret");
        type(pager, R.id.fragment_wizard_login_password_confirm, "secret");
    }

    /** A child of the account on the stand-in, as made from another device; returns its id. */
    private static String childOf(String exeId, String name) throws Exception {
        CustomConfiguration configuration = new CustomConfiguration();
        configuration.setExeId(exeId);
        configuration.put("name", name);
        return configuration.create(null).getId();
    }

    /** The user comes back from a system screen: the wizard resumes and moves on by itself. */
    private static void backFromSettings(ActivityController<WizardActivity> controller, ViewPager pager, int expectedPage) {
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(expectedPage, pager.getCurrentItem());
    }

    private static View onPage(ViewPager pager, int id) {
        WizardFragmentPagerAdapter adapter = (WizardFragmentPagerAdapter) pager.getAdapter();
        View view = adapter.getItem(pager.getCurrentItem()).getView().findViewById(id);
        assertNotNull("no view " + id + " on page " + pager.getCurrentItem(), view);
        return view;
    }

    private static void click(ViewPager pager, int id) {
        onPage(pager, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(ViewPager pager, int id, String text) {
        ((EditText) onPage(pager, id)).setText(text);
        ShadowLooper.idleMainLooper();
    }
}
