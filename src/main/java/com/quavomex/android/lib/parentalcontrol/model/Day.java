/*
 * Records one day's usage as a day label, a total duration and the list of sessions that make it
 * up. Its text form is label/total, then each session's T-prefixed form, then a closing bar. A new
 * Day starts with one session for the current moment. incrementConnectionDuration adds time to
 * both the total and the latest session, so that list must not be empty.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import com.android.arsnova.utils.info.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

@SuppressWarnings("unused")
public class Day {
    protected String mDayNumber = "J" + TimeUtil.getCurrentDayNumberOfWeek();
    protected long mDuration;

    protected final List<Connection> mConnections = new ArrayList<Connection>();

    public Day() {
        mConnections.add(new Connection());
        mDuration = 0;
    }

    public static Day fromString(String value) {
        return fromString(value, true);
    }

    public static Day fromString(String value, boolean hasActiveConnection) {
        if (value == null) {
            return null;
        }

        Day day = new Day();

        // The constructor's session is dropped, so only the parsed sessions and an optional fresh
        // one remain. Example: "J3/120T10:5/60" with hasActiveConnection true gives label J3,
        // total 120, and sessions 10:5/60 plus a new one at zero.
        day.mConnections.clear();
        StringTokenizer dayTokenizer = new StringTokenizer(value, "T");
        if (dayTokenizer.countTokens() > 0) {
            StringTokenizer settingsTokenizer = new StringTokenizer(dayTokenizer.nextToken(), "/");
            day.mDayNumber = settingsTokenizer.nextToken();
            // Read with Integer.valueOf, so the total must fit in an int.
            day.mDuration = Integer.valueOf(settingsTokenizer.nextToken());

            while (dayTokenizer.hasMoreTokens()) {
                day.mConnections.add(Connection.fromString(dayTokenizer.nextToken()));
            }

            if (hasActiveConnection) {
                day.mConnections.add(new Connection());
            }
        }

        return day;
    }

    public static String toString(Day value) {
        if (value == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(value.mDayNumber);
        builder.append("/");
        builder.append(value.mDuration);

        for (Connection connection : value.mConnections) {
            builder.append(Connection.toString(connection));
        }
        builder.append("|");

        return builder.toString();

    }

    public void addConnection() {
        mConnections.add(new Connection());
    }

    public String getDayNumber() {
        return mDayNumber;
    }

    public long getDuration() {
        return mDuration;
    }

    public void incrementConnectionDuration(long value) {
        mDuration += value;

        Connection connection = mConnections.get(mConnections.size() - 1);
        connection.incrementDuration(value);
    }
}
