package com.evberel.android.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.caller;
import static standin.StandIn.open;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.ui.adapters.WizardFragmentPagerAdapter;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInTest;

/** Each screen group opened the way the app opens it (its own start method), in its first state. */
@RunWith(RobolectricTestRunner.class)
public class UiScreensTest extends StandInTest {

    @Test
    public void wizardOpensOnItsStartPage() {
        // A device always has a home app; the wizard reads which one is current.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "com.example.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        Activity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();

        ViewPager pager = wizard.findViewById(R.id.activity_wizard_viewpager);
        assertEquals(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_START, pager.getCurrentItem());
        assertTrue(wizard.findViewById(R.id.fragment_wizard_start_button).isShown());
    }

    @Test
    public void parentLoginShowsThePinPadWithItsCountdown() {
        loggedInParent("login@family.example");
        LoginActivity.start(caller(), LoginActivity.USER_LOGIN_ID);
        Activity login = open();

        assertTrue(login.findViewById(R.id.fragment_login_pin_entry).isShown());
        assertTrue(login.findViewById(R.id.fragment_login_forgot_button).isShown());
        assertEquals(app.getString(R.string.fragment_login_timer, "20"), text(login, R.id.fragment_login_timer));
    }

    @Test
    public void dashboardListsTheChildrenThenTheAddTile() {
        String childId = childOfNewParent("dashboard@family.example");
        MainActivity.start(caller());
        Activity main = open();

        assertEquals(app.getString(R.string.activity_main_title), text(main, R.id.toolbar_title));
        GridView grid = main.findViewById(R.id.fragment_main_children);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(childId, ((RemoteUser) grid.getAdapter().getItem(0)).getId());
    }

    @Test
    public void childDetailShowsTheNameAndTheFiveActions() {
        String childId = childOfNewParent("detail@family.example");
        ChildActivity.start(caller(), childId);
        Activity child = open();

        assertEquals("Lea", text(child, R.id.fragment_child_name));
        assertEquals(View.GONE, child.findViewById(R.id.fragment_child_name_edit).getVisibility());
        ListView actions = child.findViewById(R.id.fragment_child_list_actions);
        assertEquals(5, actions.getAdapter().getCount());
    }

    @Test
    public void planningLoadsIntoItsTwoTabs() {
        PlanningActivity.start(caller(), childOfNewParent("planning@family.example"));
        Activity planning = open();

        ViewPager pager = planning.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        waitGone(planning, R.id.activity_planning_progress);
        assertEquals(View.VISIBLE, pager.getVisibility());
    }

    @Test
    public void appListLoadsIntoItsTwoTabs() {
        AppListActivity.start(caller(), false, childOfNewParent("apps@family.example"));
        Activity apps = open();

        ViewPager pager = apps.findViewById(R.id.activity_appList_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        waitGone(apps, R.id.activity_applist_progress);
    }

    @Test
    public void settingsShowTheProtectionStateOfTheApp() {
        PDLPApp.setAppSetup(app, true);
        PDLPApp.setAppIsActive(app, true); // the switch is unchecked until the code reads this
        SettingsActivity.start(caller());
        Activity settings = open();

        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.activity_settings_container);
        SwitchPreference service = (SwitchPreference) fragment.findPreference(
                app.getString(R.string.fragment_settings_service_key));
        assertTrue(service.isChecked());
        assertTrue(fragment.findPreference(app.getString(R.string.fragment_settings_version_key)).getSummary().length() > 0);
    }

    @Test
    public void securityScreenAsksForTheAdminRight() {
        SecurityActivity.start(caller(), SecurityActivity.REQUEST_TYPE_ADMIN_MODE_DISABLED);
        Activity security = open();

        assertEquals(app.getString(R.string.fragment_security_admin_text), text(security, R.id.fragment_security_text));
        assertEquals(app.getString(R.string.fragment_security_admin_button), text(security, R.id.fragment_security_correctit));
        assertEquals(View.GONE, security.findViewById(R.id.fragment_security_pin_button).getVisibility());
    }

    /** A child of a new, logged-in parent, known to the session; the app counts as set up. */
    private String childOfNewParent(String parentEmail) {
        CustomConfiguration configuration = new CustomConfiguration();
        configuration.setExeId(loggedInParent(parentEmail));
        configuration.put("name", "Lea");
        String childId = configuration.create(null).getId();

        PDLPApp.setAppSetup(app, true);
        Session session = Session.getInstance(app);
        session.addRemoteUsers(new RemoteUser(childId, "Lea", session.getRemoteUsers()));
        return childId;
    }

    /** Lets the background loads report back until the view is hidden. */
    private static void waitGone(Activity activity, int id) {
        waitFor(() -> activity.findViewById(id).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(id).getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
