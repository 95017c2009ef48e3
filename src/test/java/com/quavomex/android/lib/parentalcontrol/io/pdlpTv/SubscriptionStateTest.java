package com.quavomex.android.lib.parentalcontrol.io.pdlpTv;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evberel.backend.client.android.StoreObjectImpl;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The subscription gate InitIO.parentIsOutOfTrialPeriod, on users as the backend returns them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionStateTest {

    private static final String NOW = "2024-06-01 12:00:00";
    private static final String LONG_AGO = "2001-01-01 00:00:00";

    private static CustomUser user(String trialEnd, String subscriptionEnd, boolean subscriber,
                                   boolean blackListed, Boolean firstInstall) throws Exception {
        StoreObjectImpl store = new StoreObjectImpl();
        store.putAttribute("now", NOW);
        store.putAttribute("user_end_trial_date", trialEnd);
        store.putAttribute("user_end_subscription_date", subscriptionEnd);
        store.putAttribute("user_is_subscriber", subscriber);
        store.putAttribute("user_is_black_listed", blackListed);
        if (firstInstall != null) {
            store.putAttribute("first_install", firstInstall.booleanValue());
        }
        return new CustomUser(store);
    }

    @Test
    public void subscriptionAndTrialStates() throws Exception {
        // subscription running
        assertEquals(InitIO.SUBSCRIPTION_STATE_OK, InitIO.parentIsOutOfTrialPeriod(
                user("2024-05-01 00:00:00", "2024-07-01 00:00:00", true, false, null)));
        // never subscribed (date more than 10 years old): the trial decides
        assertEquals(InitIO.SUBSCRIPTION_STATE_OK, InitIO.parentIsOutOfTrialPeriod(
                user("2024-06-10 00:00:00", LONG_AGO, false, false, null)));
        assertEquals(InitIO.SUBSCRIPTION_STATE_END_TRIAL, InitIO.parentIsOutOfTrialPeriod(
                user("2024-05-31 00:00:00", LONG_AGO, false, false, null)));
        assertEquals(InitIO.SUBSCRIPTION_STATE_END_TRIAL, InitIO.parentIsOutOfTrialPeriod(
                user("2024-06-10 00:00:00", LONG_AGO, false, true, null)));
        // a parent who never installed an app is not gated
        assertEquals(InitIO.SUBSCRIPTION_STATE_OK, InitIO.parentIsOutOfTrialPeriod(
                user("2024-05-31 00:00:00", LONG_AGO, false, false, false)));
    }

    @Test
    public void endedSubscriptionHasTwelveHoursOfGraceForSubscribersOnly() throws Exception {
        assertEquals(InitIO.SUBSCRIPTION_STATE_OK, InitIO.parentIsOutOfTrialPeriod(
                user("2024-01-01 00:00:00", "2024-06-01 06:00:00", true, false, null)));
        assertEquals(InitIO.SUBSCRIPTION_STATE_END, InitIO.parentIsOutOfTrialPeriod(
                user("2024-01-01 00:00:00", "2024-05-31 23:00:00", true, false, null)));
        assertEquals(InitIO.SUBSCRIPTION_STATE_END, InitIO.parentIsOutOfTrialPeriod(
                user("2024-01-01 00:00:00", "2024-06-01 06:00:00", false, false, null)));
    }

    @Test
    public void missingDatesAreAnError() {
        assertEquals(InitIO.SUBSCRIPTION_STATE_ERROR, InitIO.parentIsOutOfTrialPeriod(new CustomUser()));
    }
}
