package com.quavomex.android.lib.parentalcontrol.model;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Cumulated usage of one week: the header token "<year>W<week>/<totalSec>" followed by one
 * DayCumul token per day, as produced by Week.toString.
 */
public final class WeekCumul {
    private String year;
    private String weekNumber;
    private long weekTimeConnected;
    private final List<DayCumul> listDays = new ArrayList<>();

    /**
     * Token 0 is the week header, the others are days. An empty list gives an empty week with a
     * total of 0.
     */
    public WeekCumul(ArrayList<String> tokens) {
        if (tokens == null || tokens.isEmpty()) {
            return;
        }

        StringTokenizer headerTokenizer = new StringTokenizer(tokens.get(0), "W");
        if (headerTokenizer.hasMoreTokens()) {
            year = headerTokenizer.nextToken();
        }
        if (headerTokenizer.hasMoreTokens()) {
            StringTokenizer weekTokenizer = new StringTokenizer(headerTokenizer.nextToken(), "/");
            if (weekTokenizer.hasMoreTokens()) {
                weekNumber = weekTokenizer.nextToken();
            }
            if (weekTokenizer.hasMoreTokens()) {
                try {
                    weekTimeConnected = Long.parseLong(weekTokenizer.nextToken());
                } catch (NumberFormatException ignore) {
                    // A non-numeric total counts as 0, as in DayCumul.
                    weekTimeConnected = 0;
                }
            }
        }

        for (int i = 1; i < tokens.size(); i++) {
            listDays.add(new DayCumul(tokens.get(i)));
        }
    }

    public List<DayCumul> getListDays() {
        return listDays;
    }

    public long getWeekTimeConnected() {
        return weekTimeConnected;
    }

    /**
     * Same layout as the parsed text: "2024W14/3600|J1/1200|J2/2400|".
     */
    @Override
    public String toString() {
        StringBuilder value = new StringBuilder();
        value.append(year).append("W").append(weekNumber).append("/").append(weekTimeConnected).append("|");
        for (DayCumul day : listDays) {
            value.append(day.toString());
        }
        return value.toString();
    }
}
