/*
 * Counts screen time on a repeating handler tick and reports whether the time slot, daily quota or
 * weekly quota is used up, both by broadcast and in a notification. A counting tick loads Stats
 * once and keeps it in memory, rolls it to a new day or week and picks a code. It then saves Stats
 * as a string in preferences, broadcasts TIME_OVER_ACTION with the code, updates the notification
 * and posts the next tick after intervalMillis. An active unblocking period skips all of this and
 * only shows a countdown notification. Subclasses provide the slots, the state flags and the
 * notification content.
 */
package com.quavomex.android.lib.parentalcontrol.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.arsnova.utils.info.ScreenUtil;
import com.android.arsnova.utils.stats.Slots;
import com.android.arsnova.utils.storage.Preferences;
import com.quavomex.android.lib.parentalcontrol.model.Stats;
import com.quavomex.android.lib.parentalcontrol.model.StatsCumul;
import com.quavomex.android.lib.parentalcontrol.receivers.DayDreamReceiver;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.quavomex.android.lib.parentalcontrol.utils.NotificationHelper;
import com.quavomex.android.lib.parentalcontrol.utils.StatsUtils;

import static com.quavomex.android.lib.parentalcontrol.receivers.TimeOverReceiverBase.TIME_OK_ONE_HOUR;
import static com.quavomex.android.lib.parentalcontrol.receivers.TimeOverReceiverBase.TIME_OVER_ACTION;
import static com.quavomex.android.lib.parentalcontrol.receivers.TimeOverReceiverBase.TIME_OVER_CODE_EXTRA;
import static com.quavomex.android.lib.parentalcontrol.receivers.TimeOverReceiverBase.TIME_OVER_DAY;
import static com.quavomex.android.lib.parentalcontrol.receivers.TimeOverReceiverBase.TIME_OVER_DISCONNECTED;
import static com.quavomex.android.lib.parentalcontrol.receivers.TimeOverReceiverBase.TIME_OVER_NONE;
import static com.quavomex.android.lib.parentalcontrol.receivers.TimeOverReceiverBase.TIME_OVER_SLOTS;
import static com.quavomex.android.lib.parentalcontrol.receivers.TimeOverReceiverBase.TIME_OVER_WEEK;

public abstract class TimeServiceBase extends Service {
    protected static final String STATS_PREFS_KEY = "com.belmevel.android.child.services.TimeServiceBase.STATS_PREFS_KEY";
    protected static final String STATS_CUMUL_KEY = "com.belmevel.android.child.services.TimeServiceBase.STATS_CUMUL_KEY";
    private static final String TAG = TimeServiceBase.class.getSimpleName();
    protected final Handler handler = new Handler();
    /**
     * Static with a default of 10000 ms; start overwrites it for every instance, and each tick
     * reads it when rescheduling.
     */
    private static int intervalMillis = 10000;
    /**
     * Loaded from preferences on the first counting tick and reused afterwards. A blank or missing
     * stored value gives a new empty Stats.
     */
    private Stats stats;

    public static void start(Context context, int intervalMillis, Class<? extends TimeServiceBase> serviceClass) {
        if (context == null) {
            return;
        }
        // Set before starting, so the first rescheduled tick already uses the new interval.
        TimeServiceBase.intervalMillis = intervalMillis;
        Intent timeService = new Intent(context, serviceClass);
        context.startService(timeService);
    }

    public static void stop(Context context, Class<? extends TimeServiceBase> serviceClass) {
        if (context == null) {
            return;
        }
        context.stopService(new Intent(context, serviceClass));
    }

    private final Runnable computeTask = new Runnable() {
        @Override
        public void run() {
            compute();
        }
    };

    protected void compute() {
        // These subclass hooks run on every tick, including ticks inside an unblocking period.
        updateGcmIdIfNeeded();

        performAppDependentCode();
        incrementAppStat();

        // During unblocking, stats are neither loaded nor counted and nothing is broadcast; only
        // the countdown is refreshed. The getter is called twice, and the notification gets the
        // second value.
        if (getTemporarilyNotBlockingSeconds() > 0) {
            NotificationHelper.startOrUpdateNotBlocking(this, getLaunchClass(), getAppName(), getNotificationDrawable(), getTemporarilyNotBlockingSeconds());
            handler.postDelayed(computeTask, intervalMillis);

        } else {
            if (stats == null) {
                String statsPreference = Preferences.getStringValue(getStatsPrefsKey(), this, null);
                stats = (!TextUtils.isEmpty(statsPreference)) ? Stats.fromString(statsPreference) : new Stats();
            }

            LoggerToBack.debug(this, TAG, "initial stats" + Stats.toString(stats));

            // Cumulative stats are reread every tick, unlike stats. When the key is absent, the
            // time-left helpers are called without them.
            String statsCumulStr = Preferences.getStringValue(getStatsCumulKey(), this, null);
            StatsCumul statsCumul = statsCumulStr != null ? new StatsCumul(statsCumulStr) : null;

            // Rolled over before any time left is computed, week first and then day.
            stats.changeWeekIfNeeded();
            stats.changeDayIfNeeded();
            LoggerToBack.debug(this, TAG, "get stats " + Stats.toString(stats));

            Slots slots = getSlots();
            int timeOverCode;
            long dayLeft, weekLeft, slotsLeft;

            // If the current app shouldn't log/increment the stats
            if (!shouldIncrementStat()) {
                LoggerToBack.debug(this, TAG, "shouldn't increment stat");
                stats.resetIncrement();
                Preferences.setStringValue(getStatsPrefsKey(), Stats.toString(stats), this);
                handler.postDelayed(computeTask, intervalMillis);
                return;

            } else {
                // These dayLeft and weekLeft values are what the notification shows unless an over
                // branch below replaces them.
                if (statsCumul != null) {
                    LoggerToBack.debug(this, TAG, "there is a cumul stat (fusion)");
                    dayLeft = StatsUtils.getDayTimeLeft(slots, stats, statsCumul);
                    weekLeft = StatsUtils.getWeekTimeLeft(slots, stats, statsCumul);
                    LoggerToBack.debug(this, TAG, "day left: " + dayLeft);
                    LoggerToBack.debug(this, TAG, "week left: " + weekLeft);
                } else {
                    LoggerToBack.debug(this, TAG, "there is a no cumul stat");
                    dayLeft = StatsUtils.getDayTimeLeft(slots, stats);
                    weekLeft = StatsUtils.getWeekTimeLeft(slots, stats);
                    LoggerToBack.debug(this, TAG, "day left: " + dayLeft);
                    LoggerToBack.debug(this, TAG, "week left: " + weekLeft);
                }

                // Branches run in priority order: slot, cumulative day, cumulative week, own day,
                // own week, and the first negative value wins. Example: slotsLeft 120 with a
                // cumulative day left of -30 gives TIME_OVER_DAY. In every over case isOneHour
                // turns the code into TIME_OK_ONE_HOUR, and the increment is reset so no time is
                // added.
                slotsLeft = StatsUtils.getSlotTimeLeft(slots, stats);

                if (slotsLeft < 0) {
                    timeOverCode = TIME_OVER_SLOTS;
                    if (isOneHour()) {
                        timeOverCode = TIME_OK_ONE_HOUR;
                    }
                    stats.resetIncrement();

                } else if (statsCumul != null && StatsUtils.getDayTimeLeft(slots, stats, statsCumul) < 0) {
                    dayLeft = StatsUtils.getDayTimeLeft(slots, stats, statsCumul);
                    timeOverCode = TIME_OVER_DAY;
                    if (isOneHour()) {
                        timeOverCode = TIME_OK_ONE_HOUR;
                    }
                    stats.resetIncrement();

                } else if (statsCumul != null && StatsUtils.getWeekTimeLeft(slots, stats, statsCumul) < 0) {
                    weekLeft = StatsUtils.getWeekTimeLeft(slots, stats, statsCumul);
                    timeOverCode = TIME_OVER_WEEK;
                    if (isOneHour()) {
                        timeOverCode = TIME_OK_ONE_HOUR;
                    }
                    stats.resetIncrement();

                } else if (StatsUtils.getDayTimeLeft(slots, stats) < 0) {
                    dayLeft = StatsUtils.getDayTimeLeft(slots, stats);
                    timeOverCode = TIME_OVER_DAY;
                    if (isOneHour()) {
                        timeOverCode = TIME_OK_ONE_HOUR;
                    }
                    stats.resetIncrement();

                } else if (StatsUtils.getWeekTimeLeft(slots, stats) < 0) {
                    weekLeft = StatsUtils.getWeekTimeLeft(slots, stats);
                    timeOverCode = TIME_OVER_WEEK;
                    if (isOneHour()) {
                        timeOverCode = TIME_OK_ONE_HOUR;
                    }
                    stats.resetIncrement();

                } else {
                    // Disconnected is reported only when no limit is exceeded, and time is still
                    // counted in that case.
                    if (isDisconnected()) {
                        timeOverCode = TIME_OVER_DISCONNECTED;
                    } else {
                        timeOverCode = TIME_OVER_NONE;
                    }

                    boolean isScreenOn = ScreenUtil.isScreenOn(this);

                    // Time is counted only with the screen on and no screen saver running, going
                    // by the flag DayDreamReceiver stores. A screen that is on while dreaming
                    // resets the increment.
                    if (isScreenOn && !DayDreamReceiver.isDayDreamOn(this)) {
                        LoggerToBack.debug(this, TAG, "increment stat duration");
                        stats.incrementDuration();
                        Preferences.setStringValue(getStatsPrefsKey(), Stats.toString(stats), this);
                    } else {
                        LoggerToBack.debug(this, TAG, "reset stat duration (screen off)");
                        stats.resetIncrement();
                    }
                }
            }

            LoggerToBack.debug(this, TAG, "record stats: " + Stats.toString(stats));
            LoggerToBack.debug(this, TAG, "stats code: " + timeOverCode);

            // Saved on every counting tick, including the over cases where nothing was added.
            Preferences.setStringValue(getStatsPrefsKey(), Stats.toString(stats), this);

            // Subclasses of TimeOverReceiverBase turn this code into onTimeOK or onTimeOver.
            Intent intent = new Intent(TIME_OVER_ACTION);
            intent.putExtra(TIME_OVER_CODE_EXTRA, timeOverCode);
            sendBroadcast(intent);

            // The notification gets each remaining time next to its total, and the two flags mark
            // the disconnected and one-hour states.
            NotificationHelper.startOrUpdate(this,
                    getLaunchClass(),
                    getAppName(),
                    getNotificationDrawable(),

                    slotsLeft,
                    StatsUtils.getSlotEnd(slots, stats),

                    dayLeft,
                    StatsUtils.getQuotaDay(slots, stats),

                    weekLeft,
                    StatsUtils.getQuotaWeek(slots, stats),

                    timeOverCode == TIME_OVER_DISCONNECTED,
                    timeOverCode == TIME_OK_ONE_HOUR);

            handler.postDelayed(computeTask, intervalMillis);
        }
    }

    public abstract boolean isDisconnected();

    public abstract Slots getSlots();

    public abstract long getTemporarilyNotBlockingSeconds();

    public abstract boolean isOneHour();

    public abstract String getAppName();

    public abstract int getNotificationDrawable();

    public abstract Class<?> getLaunchClass();

    public abstract void updateGcmIdIfNeeded();

    public abstract void performAppDependentCode();

    public class MyBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The first tick runs with no delay once the service is created.
        handler.post(computeTask);
    }

    @Override
    public void onDestroy() {
        LoggerToBack.info(this, TAG, "destroy timeService");
        // Removes the notification before the pending tick is cancelled.
        NotificationHelper.stop(this);
        handler.removeCallbacks(computeTask);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LoggerToBack.info(this, TAG, "start timeService");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Counts on every tick by default; a subclass returning false keeps time from being added.
     */
    protected boolean shouldIncrementStat() {
        return true;
    }

    /**
     * Empty hook, called on every tick before the unblocking check.
     */
    protected void incrementAppStat() {
    }

    /**
     * Subclasses may override these keys to keep a separate stats record.
     */
    protected String getStatsPrefsKey() {
        return STATS_PREFS_KEY;
    }

    protected String getStatsCumulKey() {
        return STATS_CUMUL_KEY;
    }
}
