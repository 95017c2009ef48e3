package com.quavomex.android.lib.parentalcontrol.model;

import com.android.arsnova.utils.info.TimeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

/**
 * Weekly usage statistics per application, keyed by package name. lastPackageName holds the
 * package counted last, so repeated calls for the same package do not count extra connections.
 */
public class StatsApps {
    protected final Map<String, Week> mStatsApps = new HashMap<>();
    private String lastPackageName;

    /**
     * Static utility to construct object from {@link String}
     *
     * @param value String's value
     * @return {@link StatsApps}'s instance
     */
    public static StatsApps fromString(String value) {
        if (value == null) {
            return null;
        }

        StatsApps statsApps = new StatsApps();

        // Serialized form is entries joined by "&&", each written as "packageName//week". Every
        // entry must contain "//", or values[1] throws. An empty string gives an object with no
        // apps. If a key appears twice, the later entry replaces the earlier one.
        if (value.isEmpty()) {
            return statsApps;
        }
        String[] keyValues = value.split(Pattern.quote("&&"));
        for (String keyValue : keyValues) {
            String[] values = keyValue.split(Pattern.quote("//"));
            String key = values[0];
            // This overload passes false to Week.fromString. The Map overload calls the
            // one-argument form, which passes true.
            Week week = Week.fromString(values[1], false);

            statsApps.mStatsApps.put(key, week);
        }

        return statsApps;
    }

    /**
     * Static utility to construct object from a {@link Map} of week strings
     *
     * @param value Map of package names to week strings
     * @return {@link StatsApps}'s instance
     */
    public static StatsApps fromString(Map<String, String> value) {
        if (value == null) {
            return null;
        }

        StatsApps statsApps = new StatsApps();

        for (Map.Entry<String, String> entry : value.entrySet()) {
            statsApps.mStatsApps.remove(entry.getKey());
            statsApps.mStatsApps.put(entry.getKey(), Week.fromString(entry.getValue()));
        }
        return statsApps;
    }

    /**
     * Static utility to generate {@link String} representing {@link StatsApps}'s instance
     *
     * @param statsApps StatsApps's instance
     * @return {@link String} representing {@link StatsApps}'s instance
     */
    public static String toString(StatsApps statsApps) {
        if (statsApps == null) {
            return null;
        }

        String altValue = "";
        // HashMap order is unspecified, so entries can come out in a different order than they
        // were read. An empty map gives "".
        for (Map.Entry<String, Week> entry : statsApps.mStatsApps.entrySet()) {
            altValue += (altValue.isEmpty() ? "" : "&&") + entry.getKey() + "//" + Week.toString(entry.getValue());
        }

        return altValue;
    }

    /**
     * Change day if it's necessary
     *
     * @param packageName Package name of application
     */
    public void changeDayIfNeeded(String packageName) {
        // Day identifiers compare as "J" followed by today's day number of the week.
        String currentDayNumber = "J" + TimeUtil.getCurrentDayNumberOfWeek();
        Week currentWeek = getCurrentWeek(packageName);
        if (currentWeek == null) {
            return;
        }
        Day currentDay = currentWeek.getCurrentDay();
        if (currentDay == null) {
            return;
        }
        String dayNumber = currentDay.getDayNumber();
        // A new day is appended only when the stored current day is not today. A null day number
        // leaves the week untouched.
        if (dayNumber == null || dayNumber.equals(currentDayNumber)) {
            return;
        }
        // Appending and then advancing keeps mCurrentDay pointing at the last element of mDays.
        getCurrentWeek(packageName).mDays.add(new Day());
        getCurrentWeek(packageName).mCurrentDay++;
    }

    /**
     * Change week if it's necessary
     *
     * @param packageName Package name of application
     */
    public void changeWeekIfNeeded(String packageName) {
        Week current = mStatsApps.get(packageName);
        if (current == null) {
            return;
        }
        try {
            // If the week and year both match the stored week, nothing changes. Any mismatch,
            // unparsable value or NoSuchElementException replaces the week with a fresh one, and
            // its counts are dropped.
            int currWeek = Integer.valueOf(TimeUtil.getCurrentWeekNumberOfYear());
            int currYear = Integer.valueOf(TimeUtil.getCurrentYear());

            if (currWeek == current.getWeekNumber() && currYear == current.getYear()) {
                return;
            }
        } catch (NumberFormatException | NoSuchElementException ignored) {
            // unreadable date: start a new week
        }
        mStatsApps.put(packageName, new Week());
    }

    /**
     * Create week for new statistic
     *
     * @param packageName The application's key
     */
    public void createWeek(String packageName) {
        mStatsApps.put(packageName, new Week());
    }

    /**
     * Access to an application's week statistic information
     *
     * @param packageName Package name of application
     * @return Application's week statistic information
     */
    public Week getCurrentWeek(String packageName) {
        if (mStatsApps == null || mStatsApps.get(packageName) == null) {
            return null;
        }
        return mStatsApps.get(packageName);
    }

    /**
     * Start or stop to keep count of connection duration
     *
     * @param packageName Package name of application
     */
    public void incrementDuration(String packageName) {
        String currentDayNumber = "J" + TimeUtil.getCurrentDayNumberOfWeek();
        Week currentWeek = getCurrentWeek(packageName);
        if (currentWeek == null) {
            return;
        }
        Day currentDay = currentWeek.getCurrentDay();
        if (currentDay == null) {
            return;
        }
        String dayNumber = currentDay.getDayNumber();
        if (dayNumber == null) {
            return;
        }
        // Time only accrues while the stored current day is today. Otherwise the call does nothing
        // until changeDayIfNeeded appends today.
        if (dayNumber.equals(currentDayNumber)) {
            // A connection is counted only when this package differs from the last one counted.
            // Repeated calls for the same package only add elapsed time.
            currentWeek.incrementDuration(!packageName.equals(lastPackageName));
            lastPackageName = packageName;
        }
    }

    /**
     * Reset the increment
     *
     * @param packageName Package name of application
     */
    public void resetIncrement(String packageName) {
        String currentDayNumber = "J" + TimeUtil.getCurrentDayNumberOfWeek();
        Week currentWeek = getCurrentWeek(packageName);
        if (currentWeek == null) {
            return;
        }
        Day currentDay = currentWeek.getCurrentDay();
        if (currentDay == null) {
            return;
        }
        String dayNumber = currentDay.getDayNumber();
        if (dayNumber == null) {
            return;
        }
        // Like incrementDuration, the reset applies only when the stored current day is today.
        if (dayNumber.equals(currentDayNumber)) {
            currentWeek.resetIncrement();
        }
    }

    /**
     * Reset last package
     */
    public void resetLastPackage() {
        lastPackageName = null;
    }

    /**
     * Reset the other increment
     *
     * @param packageName Package name of application
     */
    public void resetOthersIncrement(String packageName) {
        for (Map.Entry<String, Week> app : mStatsApps.entrySet()) {
            // A null packageName resets every package. Otherwise every package except the given
            // one is reset, and a null key is skipped.
            if (packageName == null || (app.getKey() != null && !app.getKey().equals(packageName))) {
                resetIncrement(app.getKey());
            }
        }
    }
}
