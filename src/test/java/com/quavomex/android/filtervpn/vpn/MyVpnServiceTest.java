package com.quavomex.android.filtervpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.content.Intent;

import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInTest;

/** The DNS filter as a child session starts it: Session.start hands the child's filter to MyVpnService. */
@RunWith(RobolectricTestRunner.class)
public class MyVpnServiceTest extends StandInTest {

    @Test
    public void childSessionFiltersDnsWithTheChildsLevel() {
        String childId = childOfLoggedInParent("vpn@family.example", "7"); // adult

        // As LoginActivity logs the child in: the session runs and starts the VPN.
        Session session = Session.getInstance(app);
        session.setConnected(childId);
        session.setShouldRun(true);
        Intent vpnStart = null;
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (MyVpnService.class.getName().equals(started.getComponent().getClassName())) {
                vpnStart = started;
            }
        }
        assertNotNull(vpnStart);
        ServiceController<MyVpnService> vpn = Robolectric.buildService(MyVpnService.class, vpnStart).create().startCommand(0, 1);
        assertEquals("127.0.0.1", MyVpnService.vpnHost);

        // The packet threads ask the filter with the child's filter id: at level "adult" only malware is blocked.
        WaitingOnFilter waiting = new WaitingOnFilter();
        new FilterRequestThread(app, "malware-download.example", waiting).run();
        new FilterRequestThread(app, "gore-news.example", waiting).run();
        assertTrue(waiting.isForbidden("malware-download.example"));
        assertEquals("127.0.0.1", waiting.getNewIp("malware-download.example"));
        assertFalse(waiting.isForbidden("gore-news.example"));
        assertEquals("NO_CHANGE", waiting.getNewIp("gore-news.example"));
        vpn.destroy(); // no tun device here: its thread must not outlive the test
    }

    /** A child of a new, logged-in parent at this filter level, its configuration loaded as at child login. */
    private String childOfLoggedInParent(String email, String level) {
        loggedInParent(email);

        CustomConfiguration child = new CustomConfiguration();
        child.setExeId(UserIO.getInstance(app).getUser().getUserExeId());
        child.put("name", "Lea");
        child.put("filtering_status", level);
        String childId = child.create(null).getId();

        PDLPApp.setAppSetup(app, true);
        AtomicReference<Object> loaded = new AtomicReference<>();
        LoadIO.getInstance(app).loadEverything(childId, true, loaded::set);
        waitFor(() -> loaded.get() != null);
        return childId;
    }
}
