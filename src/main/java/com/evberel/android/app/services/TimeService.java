package com.evberel.android.app.services;

import android.content.Context;

import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest;
import com.quavomex.android.lib.parentalcontrol.services.TimeServiceBase;
import com.quavomex.android.lib.parentalcontrol.utils.SlotUtils;
import com.evberel.android.app.R;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.ui.activities.HomeActivity;

import java.util.List;
import java.util.Map;

/**
 * Counts the screen time of the child session against the planning of the current child and
 * broadcasts the verdict (see TimeOverReceiver).
 */
public class TimeService extends TimeServiceBase {

    public static void start(Context context, int intervalMillis) {
        start(context, intervalMillis, TimeService.class);
    }

    public static void stop(Context context) {
        stop(context, TimeService.class);
    }

    /**
     * Active schedule requests ("more_time", "disconnect") the parent set for the current child.
     */
    private List<ScheduleRequest> getScheduleRequests() {
        String userId = Session.getInstance(this).getUserId();
        return ScheduleRequest.loadListFromJson(LoadIO.getInstance(this).loadStringOffline(userId, "schedule_requests"));
    }

    /**
     * True while the parent's "disconnect" request runs: the time counts as over.
     */
    @Override
    public boolean isDisconnected() {
        return ScheduleRequest.isDisconnected(getScheduleRequests()).first;
    }

    /**
     * The child's planning as stored offline. As in LoadIO.loadPlanning, a zero quota stands for
     * the whole week or the whole day.
     */
    @Override
    public Slots getSlots() {
        String userId = Session.getInstance(this).getUserId();
        Slots slots = SlotUtils.fromString(this, LoadIO.getInstance(this).loadStringOffline(userId, "planning"));
        if (slots.getQuotaWeekSeconds() == 0) {
            slots.setQuotaWeekSeconds(604800);
        }
        for (Map.Entry<String, SlotItem> entry : slots.getSlotsItems().entrySet()) {
            if (entry.getValue().getQuotaDaySeconds() == 0) {
                entry.getValue().setQuotaDaySeconds(86400);
            }
        }
        return slots;
    }

    @Override
    public long getTemporarilyNotBlockingSeconds() {
        return Session.getInstance(this).getTemporarilyNotBlockingSeconds();
    }

    /**
     * True while the parent's extra hour ("more_time") runs: the time counts as OK.
     */
    @Override
    public boolean isOneHour() {
        return ScheduleRequest.isOneHour(getScheduleRequests()).first;
    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    public int getNotificationDrawable() {
        return R.drawable.ic_service_notif;
    }

    @Override
    public Class<?> getLaunchClass() {
        return HomeActivity.class;
    }

    /**
     * This build has no push service, so there is no push id to send.
     */
    @Override
    public void updateGcmIdIfNeeded() {
    }

    @Override
    public void performAppDependentCode() {
    }

    /**
     * Stats are kept per child, under the key the data recovery writes.
     */
    @Override
    protected String getStatsPrefsKey() {
        return STATS_PREFS_KEY + Session.getInstance(this).getUserId();
    }
}
