/*
 * Turns a "|"-separated statistics string into one cumulative week and writes it back out. The
 * constructor hands every piece, in order, to a single WeekCumul, and currentWeek is fixed at 0,
 * so getCurrentWeek always returns that one week.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class StatsCumul {
    public static final String TAG = "StatsCumul";
    public final ArrayList<WeekCumul> listWeeks = new ArrayList<>();
    public final int currentWeek;

    /**
     * A null statsValue makes StringTokenizer throw. An empty one, or one holding only "|", gives
     * an empty list of pieces.
     */
    public StatsCumul(String statsValue) {
        ArrayList<String> weekDays = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(statsValue, "|");

        if (st.countTokens() > 0) {
            while (st.hasMoreTokens()) {
                weekDays.add(st.nextToken());
            }
        }
        listWeeks.add(new WeekCumul(weekDays));
        currentWeek = 0;
    }

    public WeekCumul getCurrentWeek() {
        return listWeeks.get(currentWeek);
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder("");

        // Each week's own text is appended with no separator between weeks.
        for (int i = 0, c = listWeeks.size(); i < c; i++) {
            res.append(listWeeks.get(i).toString());
        }
        return res.toString();
    }
}
