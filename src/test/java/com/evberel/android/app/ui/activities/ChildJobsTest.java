package com.evberel.android.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.caller;
import static standin.StandIn.open;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.SparseBooleanArray;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;

import com.android.arsnova.utils.stats.StartDuration;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.ui.fragments.FilteringFragment;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.InitIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.tasks.AtomicNetworkTask;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.Contact;
import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite;
import com.quavomex.android.lib.parentalcontrol.model.Website;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningMaxDayDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningSlotDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.SettingsEditEmailDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.adapters.StartDurationAdapter;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.SettingsEditPinDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.views.SlotPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInTest;

/** The parent's jobs on one child (child detail actions), the device settings, and the child's own asks. */
@RunWith(RobolectricTestRunner.class)
public class ChildJobsTest extends StandInTest {

    @Before
    public void forgetSingletons() throws Exception {
    }

    @Test
    public void planningQuotaAndDaySlotAreSavedOnTheBackend() {
        String childId = childOfNewParent("planning-job@family.example");
        PlanningActivity.start(caller(), childId);
        Activity planning = open();
        waitFor(() -> planning.findViewById(R.id.activity_planning_progress).getVisibility() == android.view.View.GONE);

        // classic tab: the daily maximum, set to 2 h for every day
        planning.findViewById(R.id.fragment_planning_simple_day_max).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment max = (DialogFragment) planning.getFragmentManager().findFragmentByTag(PlanningMaxDayDialogFragment.TAG);
        pick(max, R.id.dialog_fragment_max_time, 2);
        ((AlertDialog) max.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> String.valueOf(remote(childId, "planning")).contains("J7/7200"));
        assertTrue(String.valueOf(remote(childId, "planning")).contains("J1/7200"));

        // advanced tab: a day opens its editor, where a 8:00-10:00 slot is added
        ListView days = planning.findViewById(R.id.fragment_planning_days);
        days.performItemClick(days.getChildAt(0), 0, 0);
        Activity day = open();
        day.findViewById(R.id.fragment_planning_day_add_action).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment slot = (DialogFragment) day.getFragmentManager().findFragmentByTag(PlanningSlotDialogFragment.TAG);
        pick(slot, R.id.lib_dialog_planning_slot_start, 8);
        pick(slot, R.id.lib_dialog_planning_slot_end, 10);
        ((AlertDialog) slot.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> String.valueOf(remote(childId, "planning")).contains("T8:0/7200"));
        assertTrue(String.valueOf(remote(childId, "planning")).contains("T8:0/7200"));

        // one tap on the slot opens its editor
        ListView slots = day.findViewById(R.id.fragment_planning_day_start_durations);
        slots.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        DialogFragment editor = (DialogFragment) day.getFragmentManager().findFragmentByTag(PlanningSlotDialogFragment.TAG);
        assertTrue(editor != slot && editor.getDialog().isShowing());
    }

    @Test
    public void deletingTheCheckedDaySlotKeepsTheOthers() {
        List<StartDuration> daySlots = new ArrayList<>();
        for (int hour : new int[]{8, 12, 18}) {
            StartDuration slot = new StartDuration();
            slot.setStartHour(hour);
            slot.setDuration(3600);
            daySlots.add(slot);
        }
        StartDurationAdapter adapter = new StartDurationAdapter(app);
        adapter.setStartDurations(daySlots);
        SparseBooleanArray checked = new SparseBooleanArray();
        checked.put(1, true);
        adapter.removeItems(checked);

        assertEquals(2, adapter.getCount());
        assertEquals(8, ((StartDuration) adapter.getItem(0)).getStartHour());
        assertEquals(18, ((StartDuration) adapter.getItem(1)).getStartHour());
    }

    @Test
    public void appListTogglesAndSavesTheInstalledApps() {
        installApp("com.example.video", "Video");
        installApp("com.example.chat", "Chat");
        String childId = childOfNewParent("apps-job@family.example");
        AppListActivity.start(caller(), false, childId);
        Activity apps = open();
        waitFor(() -> remote(childId, "applist") != null);
        waitFor(() -> apps.findViewById(R.id.activity_applist_progress).getVisibility() == android.view.View.GONE);

        ListView list = apps.findViewById(R.id.fragment_applist_applist);
        list.performItemClick(null, 0, 0); // enable all
        waitFor(() -> allAllowed(childId, true));
        assertTrue(allAllowed(childId, true));

        list.performItemClick(null, 3, 3); // first app ("Chat") off again
        waitFor(() -> !allAllowed(childId, true));
        List<App> saved = App.loadListFromJson((String) remote(childId, "applist"));
        assertEquals("com.example.chat", saved.get(0).getPackageName());
        assertFalse(saved.get(0).isAllowed());
        assertTrue(saved.get(1).isAllowed());

        // essentials tab: lists the allowed apps ("Video" first), a tap makes one essential
        androidx.viewpager.widget.ViewPager pager = apps.findViewById(R.id.activity_appList_viewpager);
        pager.setCurrentItem(1);
        ListView essentials = ((androidx.fragment.app.Fragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(1)).getView().findViewById(R.id.fragment_applist_applist);
        waitFor(() -> essentials.getAdapter().getCount() > 3);
        essentials.performItemClick(null, 3, 3);
        waitFor(() -> isCritical(childId, "com.example.video"));
        assertTrue(isCritical(childId, "com.example.video"));
        assertFalse(isCritical(childId, "com.example.chat"));
    }

    @Test
    public void filteringLevelIsSavedOnTheBackend() {
        String childId = childOfNewParent("filtering-job@family.example");
        FilteringActivity.start(caller(), childId);
        Activity filtering = open();
        NumberPicker picker = filtering.findViewById(R.id.fragment_filtering_status);
        waitFor(() -> picker.getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.VISIBLE, picker.getVisibility());
        assertEquals(1, picker.getValue()); // children, the level of a new child

        picker.setValue(2); // teenage
        FilteringFragment fragment = (FilteringFragment) ((androidx.fragment.app.FragmentActivity) filtering)
                .getSupportFragmentManager().findFragmentByTag(FilteringFragment.class.getSimpleName());
        fragment.onScrollStateChange(picker, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> "6".equals(remote(childId, "filtering_status")));
        assertEquals("6", remote(childId, "filtering_status"));

        // a child the backend no longer holds, never loaded on this device, opens on level 0
        FilteringActivity.start(caller(), "no-such-child");
        NumberPicker unknown = open().findViewById(R.id.fragment_filtering_status);
        waitFor(() -> unknown.getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.VISIBLE, unknown.getVisibility());
        assertEquals(0, unknown.getValue());
    }

    @Test
    public void allowedRequestsGoToTheListsAndLeaveTheRequests() {
        CustomConfiguration seed = new CustomConfiguration();
        seed.put("applist", App.saveListToJson(Collections.singletonList(new App("com.example.game", "Game", false, false, false, false))));
        seed.put("requested_apps", RequestedApp.saveListToJson(Collections.singletonList(new RequestedApp("com.example.game", "Game"))));
        seed.put("requested_websites", RequestedWebsite.saveListToJson(Arrays.asList(
                new RequestedWebsite("www.museum.example"), new RequestedWebsite("www.games.example"))));
        String childId = childOfNewParent("requests-job@family.example", seed);
        RequestActivity.start(caller(), childId);
        Activity requests = open();
        ListView appRequests = requests.findViewById(R.id.fragment_request_apps_list);
        ListView siteRequests = requests.findViewById(R.id.fragment_request_websites_list);
        waitFor(() -> appRequests.getAdapter().getCount() == 1 && siteRequests.getAdapter().getCount() == 2);

        appRequests.performItemClick(null, 0, 0);
        answerDialog(DialogInterface.BUTTON_POSITIVE); // allow
        siteRequests.performItemClick(null, 0, 0);
        answerDialog(DialogInterface.BUTTON_POSITIVE); // allow
        siteRequests.performItemClick(null, 0, 0);
        answerDialog(DialogInterface.BUTTON_NEGATIVE); // remove the other one

        waitFor(() -> remote(childId, "websites") != null && "[]".equals(remote(childId, "requested_websites"))
                && "[]".equals(remote(childId, "requested_apps"))
                && App.loadListFromJson((String) remote(childId, "applist")).get(0).isAllowed());
        assertTrue(App.loadListFromJson((String) remote(childId, "applist")).get(0).isAllowed());
        assertEquals("[]", remote(childId, "requested_apps"));
        List<Website> websites = Website.loadListFromJson((String) remote(childId, "websites"));
        assertEquals("www.museum.example", websites.get(0).getHost());
        assertTrue(websites.get(0).isAllowed());
    }

    @Test
    public void childSettingsAreSavedAndTheChildCanBeRemoved() {
        String childId = childOfNewParent("child-settings-job@family.example");
        ChildSettingsActivity.start(caller(), childId);
        Activity settings = open();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.activity_settings_container);

        click(fragment, R.string.fragment_settings_newapps_key);
        click(fragment, R.string.fragment_settings_secure_space_key);
        // saved on the device, where the child's login reads them, and on the backend, which the next opening reloads
        waitFor(() -> Local.loadBoolean(app, childId, "new_apps_enabled") && Local.loadBoolean(app, childId, "secure_space"));
        assertTrue(Local.loadBoolean(app, childId, "new_apps_enabled"));
        assertTrue(Local.loadBoolean(app, childId, "secure_space"));
        assertEquals(Arrays.asList(true, true), Arrays.asList(remote(childId, "new_apps_enabled"), remote(childId, "secure_space")));
        ((ListPreference) fragment.findPreference(app.getString(R.string.fragment_settings_search_engine_choice_key))).setValue("bing");
        assertEquals("bing", Local.loadString(app, childId, app.getString(R.string.fragment_settings_search_engine_choice_key)));

        click(fragment, R.string.fragment_settings_pin_key);
        DialogFragment pin = (DialogFragment) settings.getFragmentManager().findFragmentByTag(SettingsEditPinDialogFragment.TAG);
        ((EditText) pin.getDialog().findViewById(R.id.dialog_settings_pin)).setText("1357");
        ((EditText) pin.getDialog().findViewById(R.id.dialog_settings_pin_confirm)).setText("1357");
        assertEquals("1357", LoadIO.getInstance(app).loadStringOffline(childId, "pin"));

        click(fragment, R.string.fragment_settings_child_remove_key);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(RemoteUser.getChild(Session.getInstance(app).getRemoteUsers(), childId));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> remote(childId, "name") == null);
        assertNull(remote(childId, "name"));
    }

    @Test
    public void deviceSettingsEachEntryDoesItsJob() {
        childOfNewParent("settings-job@family.example");
        PDLPApp.setAppIsActive(app, true);
        ResolveInfo home = resolveInfo("com.example.launcher", "Launcher");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        SettingsActivity.start(caller());
        Activity settings = open();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.activity_settings_container);

        click(fragment, R.string.fragment_settings_service_key);
        assertFalse(PDLPApp.isActive(app));

        // the launcher switch is refused until a launcher is chosen
        click(fragment, R.string.fragment_settings_default_launcher_key);
        assertFalse(PDLPApp.isAppUseLauncher(app));

        click(fragment, R.string.fragment_settings_default_launcher_choice_key);
        Activity choose = open();
        ListView launchers = choose.findViewById(R.id.activity_chooseLauncher_list);
        launchers.performItemClick(null, 0, 0);
        choose.findViewById(R.id.activity_chooseLauncher_ok).performClick();
        assertEquals("com.example.launcher", Local.loadString(app, "launcher_package_name"));

        click(fragment, R.string.fragment_settings_default_launcher_key);
        assertTrue(PDLPApp.isAppUseLauncher(app));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(app, AutoStartActivity.class)));

        // parent PIN typed twice; parent e-mail changed on the account
        click(fragment, R.string.fragment_settings_pin_key);
        DialogFragment pin = (DialogFragment) settings.getFragmentManager().findFragmentByTag(SettingsEditPinDialogFragment.TAG);
        ((EditText) pin.getDialog().findViewById(R.id.dialog_settings_pin)).setText("2468");
        ((EditText) pin.getDialog().findViewById(R.id.dialog_settings_pin_confirm)).setText("2468");
        assertEquals("2468", UserIO.getInstance(app).loadPinOffline());

        click(fragment, R.string.fragment_settings_email_key);
        waitFor(() -> settings.getFragmentManager().findFragmentByTag(SettingsEditEmailDialogFragment.TAG) != null);
        DialogFragment email = (DialogFragment) settings.getFragmentManager().findFragmentByTag(SettingsEditEmailDialogFragment.TAG);
        ShadowLooper.idleMainLooper();
        EditText address = email.getDialog().findViewById(R.id.lib_dialog_settings_email);
        assertEquals("settings-job@family.example", address.getText().toString());
        address.setText("new-settings-job@family.example");
        ((AlertDialog) email.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String[] onAccount = new String[1];
        waitFor(() -> {
            UserIO.getInstance(app).loadMail(true, mail -> onAccount[0] = mail);
            ShadowLooper.idleMainLooper();
            return "new-settings-job@family.example".equals(onAccount[0]);
        });
        assertEquals("new-settings-job@family.example", onAccount[0]);

        click(fragment, R.string.fragment_settings_uninstall_key);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, shadowOf(app).getNextStartedActivity().getAction());

        click(fragment, R.string.fragment_settings_reset_key);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(PDLPApp.mustSetupApp(app));
        assertEquals(WizardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationTrackingIsSwitchedOnAndFixesReachTheInstallation() {
        // the installation as the wizard's end saved it on the backend
        AtomicBoolean saved = new AtomicBoolean();
        InitIO.getInstance(app).saveInstallation(false, ok -> saved.set(ok));
        waitFor(saved::get);
        String installationId = CustomInstallation.getCurrentInstallation(app).getId();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        LocationActivity.startFromMenu(caller());
        Activity location = open();

        Switch tracking = location.findViewById(R.id.fragment_location_status);
        tracking.performClick();
        assertTrue(InitIO.loadLocationEnabled(app));

        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(1_700_000_000_000L);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        // the installation's saves run one after another: a last one that reports back means all are answered
        AtomicBoolean answered = new AtomicBoolean();
        new AtomicNetworkTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return true;
            }

            @Override
            public void onResult(Boolean done) {
                answered.set(done);
            }
        }.execute();
        waitFor(answered::get);
        CustomInstallation installation = CustomInstallation.getCurrentInstallation(app);
        assertEquals(installationId, installation.getId());
        assertTrue(String.valueOf(installation.get("last_locations")).contains("48.85"));
        assertTrue(InitIO.loadLocationEnabled(app));
    }

    @Test
    public void priorityNumbersAreListedAndATapDials() {
        CustomConfiguration seed = new CustomConfiguration();
        seed.put("priority_numbers", Contact.saveListToJson(Collections.singletonList(new Contact("0601020304", "Mum", true, true))));
        String childId = childOfNewParent("priority-job@family.example", seed);
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        IntentFilter dialing = new IntentFilter(Intent.ACTION_DIAL);
        dialing.addCategory(Intent.CATEGORY_DEFAULT);
        dialing.addDataScheme("tel");
        PriorityNumbersActivity.start(app, childId);
        Activity numbers = open();
        ListView contacts = numbers.findViewById(R.id.fragment_priority_numbers_contacts_list);
        waitFor(() -> contacts.getAdapter().getCount() == 2
                && "0601020304".equals(((Contact) contacts.getAdapter().getItem(0)).getmNumber()));

        // a device with no dialer (a tablet) stays on the list
        contacts.performItemClick(null, 1, 1);
        assertFalse(numbers.isFinishing());

        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dialing);
        contacts.performItemClick(null, 1, 1);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0601020304", dial.getDataString());
        assertTrue(numbers.isFinishing());
    }

    @Test
    public void childAsksForAnAppAndTheRequestIsSaved() {
        installApp("com.example.paint", "Paint");
        String childId = childOfNewParent("ask-job@family.example");
        Session.getInstance(app).setConnected(childId);
        app.startActivity(AskAppListActivity.getIntent(app, childId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity ask = open();
        ListView list = ask.findViewById(R.id.fragment_applist_applist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        list.getAdapter().getView(1, null, list).findViewById(R.id.lib_view_ask_app_button).performClick();
        waitFor(() -> remote(childId, "requested_apps") != null);
        List<RequestedApp> requested = RequestedApp.loadListFromJson((String) remote(childId, "requested_apps"));
        assertEquals("com.example.paint", requested.get(0).getPackageName());
    }

    // --- helpers -----------------------------------------------------------------------------

    private String childOfNewParent(String parentEmail) {
        return childOfNewParent(parentEmail, new CustomConfiguration());
    }

    /** A child (with the seeded fields) of a new, logged-in parent, known to the session. */
    private String childOfNewParent(String parentEmail, CustomConfiguration configuration) {
        String exeId = loggedInParent(parentEmail);
        configuration.setExeId(exeId);
        configuration.put("name", "Lea");
        String childId = configuration.create(null).getId();

        PDLPApp.setAppSetup(app, true);
        Session session = Session.getInstance(app);
        session.addRemoteUsers(new RemoteUser(childId, "Lea", session.getRemoteUsers()));
        return childId;
    }

    /** The value the backend holds for the child, or null (also once the child is deleted). */
    private static Object remote(String childId, String field) {
        try {
            return CustomConfiguration.load(childId).get(field);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean allAllowed(String childId, boolean allowed) {
        List<App> apps = App.loadListFromJson((String) remote(childId, "applist"));
        if (apps == null) {
            return false;
        }
        for (App a : apps) {
            if (a.getPackageName().startsWith("com.example.") && a.isAllowed() != allowed) {
                return false;
            }
        }
        return true;
    }

    private static boolean isCritical(String childId, String pkg) {
        for (App a : App.loadListFromJson((String) remote(childId, "applist"))) {
            if (a.getPackageName().equals(pkg)) {
                return a.isCritical();
            }
        }
        return false;
    }

    private static ResolveInfo resolveInfo(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.nonLocalizedLabel = label;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        info.isDefault = true;
        return info;
    }

    private void installApp(String pkg, String label) {
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo(pkg, label));
    }

    /** Turns the hour wheel of a SlotPicker in a dialog fragment, as the user does. */
    private static void pick(DialogFragment dialog, int pickerId, int hour) {
        SlotPicker picker = dialog.getDialog().findViewById(pickerId);
        NumberPicker hours = picker.findViewById(R.id.view_slot_picker_hour);
        int old = hours.getValue();
        hours.setValue(hour);
        picker.onValueChange(hours, old, hour);
    }

    private static void click(PreferenceFragment fragment, int keyId) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        android.preference.Preference preference = fragment.findPreference(fragment.getString(keyId));
        assertNotNull(preference);
        screen.onItemClick(null, null, indexOf(screen, preference), 0);
        ShadowLooper.idleMainLooper();
    }

    private static int indexOf(PreferenceScreen screen, android.preference.Preference preference) {
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == preference) {
                return i;
            }
        }
        throw new AssertionError("not on the screen: " + preference.getKey());
    }

    private static void answerDialog(int button) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
