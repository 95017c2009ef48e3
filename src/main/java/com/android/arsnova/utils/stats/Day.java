package com.android.arsnova.utils.stats;

import com.android.arsnova.utils.info.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * One day of the PDLP2 usage stats, serialised as "J<day>/<seconds>" followed by its connections,
 * each "T<hour>:<minute>/<seconds>", and closed by "|". For example "J3/120T9:5/30|".
 */
public final class Day {

    private String dayNumber;
    private long timeConnected;
    /**
     * Connection start times ("hour:minute") and durations in seconds, by index.
     */
    private final List<String> connectionStarts = new ArrayList<>();
    private final List<Long> connectionDurations = new ArrayList<>();

    /**
     * Today, with one connection starting now.
     */
    public Day() {
        dayNumber = "J" + TimeUtil.getCurrentDayNumberOfWeek();
        timeConnected = 0;
        addConnection();
    }

    /**
     * Rebuilds a day from its serial form; the closing "|" may be there or not.
     */
    public Day(String serialized) {
        StringTokenizer dayTokenizer = new StringTokenizer(serialized.replace("|", ""), "T");
        StringTokenizer header = new StringTokenizer(dayTokenizer.nextToken(), "/");
        dayNumber = header.nextToken();
        timeConnected = Long.parseLong(header.nextToken());
        while (dayTokenizer.hasMoreTokens()) {
            StringTokenizer connection = new StringTokenizer(dayTokenizer.nextToken(), "/");
            connectionStarts.add(connection.nextToken());
            connectionDurations.add(Long.parseLong(connection.nextToken()));
        }
    }

    /**
     * Opens a new connection starting now.
     */
    public void addConnection() {
        connectionStarts.add(TimeUtil.getCurrentHour() + ":" + TimeUtil.getCurrentMinuts());
        connectionDurations.add(0L);
    }

    public String getDayNumber() {
        return dayNumber;
    }

    /**
     * Adds to the day total and to the latest connection, if there is one.
     */
    public void incrementTimeToConnection(long seconds) {
        timeConnected += seconds;
        int last = connectionDurations.size() - 1;
        if (last >= 0) {
            connectionDurations.set(last, connectionDurations.get(last) + seconds);
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(dayNumber).append("/").append(timeConnected);
        for (int i = 0; i < connectionStarts.size(); i++) {
            result.append("T").append(connectionStarts.get(i)).append("/").append(connectionDurations.get(i));
        }
        result.append("|");
        return result.toString();
    }
}
