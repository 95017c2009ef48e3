package com.evberel.android.app.receivers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.evberel.android.app.core.Session;
import com.quavomex.android.lib.parentalcontrol.receivers.TimeOverReceiverBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The receivers PDLPApp registers that change the child session: time verdicts and calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "en-rUS")
public class SessionReceiversTest {

    private Application app;

    @Before
    public void newSession() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = Session.class.getDeclaredField("sMe");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static Intent timeVerdict(int code) {
        return new Intent(TimeOverReceiverBase.TIME_OVER_ACTION).putExtra(TimeOverReceiverBase.TIME_OVER_CODE_EXTRA, code);
    }

    @Test
    public void timeOverRestrictsTheSessionAndTimeOkFreesIt() {
        TimeOverReceiver receiver = new TimeOverReceiver();
        Session session = Session.getInstance(app);

        receiver.onReceive(app, timeVerdict(TimeOverReceiverBase.TIME_OVER_DAY));
        assertTrue(session.isRestricted());
        receiver.onReceive(app, timeVerdict(TimeOverReceiverBase.TIME_OVER_DISCONNECTED));
        assertTrue(session.isRestricted());

        receiver.onReceive(app, timeVerdict(TimeOverReceiverBase.TIME_OK_ONE_HOUR));
        assertFalse(session.isRestricted());
        receiver.onReceive(app, timeVerdict(TimeOverReceiverBase.TIME_OVER_SLOTS));
        receiver.onReceive(app, timeVerdict(TimeOverReceiverBase.TIME_OVER_NONE));
        assertFalse(session.isRestricted());
    }

    @Test
    public void emergencyCallLiftsBlockingOtherCallsDoNot() {
        PhoneStateReceiver receiver = new PhoneStateReceiver();
        Session session = Session.getInstance(app);

        receiver.onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "0612345678"));
        assertFalse(session.isTemporarilyNotBlocking());

        receiver.onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "911"));
        assertTrue(session.isTemporarilyNotBlocking());

        // the call ends: blocking is back
        receiver.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertFalse(session.isTemporarilyNotBlocking());

        receiver.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "911"));
        assertTrue(session.isTemporarilyNotBlocking());
    }
}
