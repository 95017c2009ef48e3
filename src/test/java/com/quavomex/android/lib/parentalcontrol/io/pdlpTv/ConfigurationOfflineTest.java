package com.quavomex.android.lib.parentalcontrol.io.pdlpTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.utils.SlotUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Child settings written by SaveIO with remote=false and read back by LoadIO from the same local
 * store (SharedPreferences named after the configuration id, "Configuration" for null).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigurationOfflineTest {

    private Application app;
    private SaveIO save;
    private LoadIO load;
    private final Object[] got = new Object[1];

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The singletons keep the first context they see; each test has a new application.
        SaveIO.sMe = null;
        LoadIO.sMe = null;
        save = SaveIO.getInstance(app);
        load = LoadIO.getInstance(app);
    }

    @Test
    public void eachFieldTypeRoundTripsThroughTheLocalStore() {
        final boolean[] saved = new boolean[1];
        save.saveName("c1", "Lea", false, new SaveContract.OnSaveCompleteListener() {
            @Override public void onSuccess() { saved[0] = true; }
            @Override public void onError() { }
        });
        assertTrue("offline saves report at once", saved[0]);
        assertEquals("Lea", load.loadStringOffline("c1", "name"));

        save.saveNewAppsEnabled("c1", true, false, null);
        load.loadNewAppsEnabled("c1", false, new LoadContract.NewAppsEnabledLoadedListener() {
            @Override public void onNewAppsEnabledLoadedListener(boolean value) { got[0] = value; }
        });
        assertEquals(true, got[0]);

        // an int stored as text
        save.saveFilteringStatus("c1", 7, false, null);
        load.loadFilteringStatus("c1", false, new LoadIO.FilteringStatusLoadedListener() {
            @Override public void onFilteringStatusLoaded(int status) { got[0] = status; }
        });
        assertEquals(7, got[0]);

        // a JSON list; "Video;Kids" comes back with its sub app "Kids"
        save.saveAppList("c1", Arrays.asList(new App("com.v", "Video;Kids", true, false, false, false)), false, null);
        List<App> apps = load.loadAppListOffline("c1");
        assertEquals(2, apps.size());
        assertTrue(apps.get(0).isSubApp());
        assertEquals("Kids", apps.get(1).getName());

        // the planning string; a 0 quota reads back as the full period
        Slots slots = SlotUtils.fromString(app, "0W0/0|J1/0T8:30/5400");
        save.savePlanning("c1", slots, false, null);
        load.loadPlanning("c1", false, new LoadContract.PlanningLoadedListener() {
            @Override public void onPlanningLoaded(Slots s) { got[0] = s; }
        });
        Slots loaded = (Slots) got[0];
        assertEquals(604800, loaded.getQuotaWeekSeconds());
        assertEquals(86400, loaded.getSlotsItems().get("J1").getQuotaDaySeconds());
        assertEquals(30600, loaded.getSlotsItems().get("J1").getStartDurations().get(0).getStartSeconds());

        load.loadEverything("c1", false, new LoadContract.OnEverythingLoadedListener() {
            @Override public void everythingIsLoaded(Map<String, Object> everything) { got[0] = everything; }
        });
        Map<?, ?> everything = (Map<?, ?>) got[0];
        assertEquals("Lea", everything.get("name"));
        assertEquals(true, everything.get("new_apps_enabled"));
        assertEquals(false, everything.get("secure_space"));
    }

    @Test
    public void nullIdIsTheDeviceStoreAndIdsAreKeptApart() {
        save.saveEmail(null, "parent@example.org", false, null);
        save.saveSecureSpace("c2", true, false, null);

        assertEquals("parent@example.org", load.loadStringOffline(null, "email"));
        assertEquals("parent@example.org", load.loadStringOffline("Configuration", "email"));
        assertNull(load.loadStringOffline("c2", "email"));
        assertTrue(load.loadBooleanOffline("c2", "secure_space"));
        assertFalse(load.loadBooleanOffline(null, "secure_space"));
    }
}
