package com.evberel.android.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.evberel.android.app.core.Session;
import com.evberel.android.app.utils.EmergencyNumber;

/**
 * Lets emergency and priority calls through: while such a call rings, is dialled or goes on, the
 * session stops blocking apps (the dialer and the in-call screen included) for a while.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Session session = Session.getInstance(context);
        if (session == null) {
            return;
        }

        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            session.setCurrentPhoneNumber(number);
            allowIfEmergency(context, session, number);

        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                session.setCurrentPhoneNumber(number);
                allowIfEmergency(context, session, number);
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                // The call goes on: the allowed time starts again from now.
                allowIfEmergency(context, session, session.getCurrentPhoneNumber());
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                // The call is over: blocking starts again.
                if (EmergencyNumber.isEmergency(context, session, session.getCurrentPhoneNumber())) {
                    session.setTemporarilyNotBlocking(false);
                }
                session.setCurrentPhoneNumber(null);
            }
        }
    }

    private void allowIfEmergency(Context context, Session session, String number) {
        if (EmergencyNumber.isEmergency(context, session, number)) {
            session.setTemporarilyNotBlocking(true);
        }
    }
}
