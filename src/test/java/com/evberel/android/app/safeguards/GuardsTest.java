package com.evberel.android.app.safeguards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.startedServices;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.services.TimeService;
import com.evberel.android.app.ui.activities.SecurityActivity;
import com.quavomex.android.filtervpn.vpn.MyVpnService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

import standin.StandInTest;

/** Protection comes back after a boot or a kill; a filter that goes down is reported. */
@RunWith(RobolectricTestRunner.class)
public class GuardsTest extends StandInTest {

    /** A set-up app whose child session was running when the device went off. */
    @Before
    public void childSessionWasRunning() throws Exception {
        PDLPApp.setAppSetup(app, true);
        Session before = Session.getInstance(app);
        before.setUserId("child-1");
        before.setShouldRun(true);
        killProcess();
    }

    /** The session lives in memory only: a new process has none. */
    private static void killProcess() throws Exception {
        Field instance = Session.class.getDeclaredField("sMe");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void bootStartsTheSessionAgainAndTheAlarmRestartsItAfterAKill() throws Exception {
        startedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedServices().contains(TimeService.class.getName()));
        assertTrue(Session.getInstance(app).isStarted());
        assertEquals("child-1", Session.getInstance(app).getUserId());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull(alarm);
        killProcess();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedServices().contains(TimeService.class.getName()));
    }

    @Test
    public void filterDownDuringTheSessionAsksToSwitchItOnAgain() {
        Session.getInstance(app).start();
        // what MyVpnService sends when its thread dies or the VPN is revoked
        app.sendBroadcast(new Intent(MyVpnService.VPN_IS_DOWN_ACTION).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        Intent security = shadowOf(app).getNextStartedActivity();
        assertEquals(SecurityActivity.class.getName(), security.getComponent().getClassName());
        assertEquals(SecurityActivity.REQUEST_TYPE_VPN_DISABLED, security.getIntExtra(SecurityActivity.EXTRA_REQUEST_TYPE, -1));
    }
}
