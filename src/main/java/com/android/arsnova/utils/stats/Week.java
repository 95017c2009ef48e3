/*
 * Tracks connection time for one week: a week number, a year, a running total in seconds and a
 * list of Day entries, where currentDay indexes the Day that receives new time. A Week is built
 * either from the current date or from serialized lines whose third line has the form year, "W",
 * week, "/", total. incrementTimeToConnection adds the seconds elapsed since lastTimeStamp to both
 * the week total and the current Day, and reInitLastTimeTimeStamp moves that clock forward so a
 * gap is not counted. toString writes the header "yearWweek/total|" followed by each Day's own
 * string.
 */
package com.android.arsnova.utils.stats;

import android.util.Log;

import com.android.arsnova.utils.info.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

public final class Week {

    public static final String TAG = "Models_Week";

    private ArrayList<Day> listDays;
    private String weekNumber;
    private long weekTimeConnected;

    private String year;

    /**
     * Index into listDays of the Day that receives time and connections; it is public, so callers
     * can move it without any bounds check.
     */
    public int currentDay;

    /**
     * Zero means no reference time yet, so the first incrementTimeToConnection call adds nothing
     * and only starts the clock.
     */
    private long lastTimeStamp = 0;

    public Week() {
        weekNumber = TimeUtil.getCurrentWeekNumberOfYear();
        year = TimeUtil.getCurrentYear();

        int weekInt = Integer.parseInt(weekNumber);
        Calendar calendar = Calendar.getInstance();

        int monthNumber = calendar.get(Calendar.MONTH),
                yearNumber = calendar.get(Calendar.YEAR);

        // The week number and the calendar month can disagree at a year boundary: week 1 counted
        // in late December belongs to the next year, so the year is raised by one, while week 52
        // or 53 counted in early January belongs to the previous year, so it is lowered by one.
        if (weekInt == 1 && monthNumber != Calendar.JANUARY) {
            yearNumber++;
            year = String.valueOf(yearNumber);
        }
        else if (weekInt >= 52 && monthNumber != Calendar.DECEMBER) {
            yearNumber--;
            year = String.valueOf(yearNumber);
        }
        Log.d(TAG, "Got a new date : S" + weekInt + " of " + year);

        Log.d(TAG, "New week number : " + weekNumber + " for year : " + year);
        listDays = new ArrayList<>();
        listDays.add(new Day());
        currentDay = 0;
        weekTimeConnected = 0;
    }

    /**
     * Reconstruct the instance from its serialized lines
     * @param reconstructionData The three header lines followed by the Days of the week
     */
    public Week(ArrayList<String> reconstructionData) {
        listDays = new ArrayList<>();

        // Get Year and Week Number
        ArrayList<String> str = new ArrayList<>();
        // Splitting on "W" turns a line such as "<year>W14/3600" into the year and "14/3600"; the
        // next split on "/" gives the week "14" and the total 3600.
        StringTokenizer st = new StringTokenizer(reconstructionData.get(2), "W");
        if (st.countTokens() > 0) {
            while (st.hasMoreTokens()) {
                String tok = st.nextToken();
                str.add(tok);
            }
        }

        year = str.get(0);
        Log.d(TAG, "Reconstruct (in Week) : " + year);

        st = new StringTokenizer(str.get(1), "/");
        if (st.countTokens() > 0) {
            weekNumber = st.nextToken();
            Log.d(TAG, "Reconstruct (in Week) : " + weekNumber);

            // The total is parsed as an int before being stored in the long field, so only values
            // in int range are read back.
            weekTimeConnected = Integer.valueOf(st.nextToken());
            Log.d(TAG, "Reconstruct (in Week)  : " + weekTimeConnected);
        }

        // Now we can remove the 3 header elements
        reconstructionData.remove(0);
        // The three header lines are removed from the caller's own list, so that list holds only
        // the Day lines afterwards.
        reconstructionData.remove(0);
        reconstructionData.remove(0);

        // Reconstruct all the days
        currentDay = -1;
        // currentDay starts at -1 and rises once per Day, so it ends on the last Day's index; at
        // least one Day line is needed for the check below.
        for (String v : reconstructionData) {
            listDays.add(new Day(v));
            currentDay++;
        }

        // The last stored Day is compared with "J" plus today's day number of the week; if they
        // differ, a fresh Day is appended and becomes current.
        if (!listDays.get(currentDay).getDayNumber().equals("J" + TimeUtil.getCurrentDayNumberOfWeek())) {
            // It's a new day
            Log.d(TAG, "It's a new day, so we create a new day...");
            listDays.add(new Day());
            currentDay++;
        }
    }

    public Day getCurrentDay() {
        return listDays.get(currentDay);
    }

    public ArrayList<Day> getListDays() {
        return listDays;
    }

    public String getWeekNumber() {
        return weekNumber;
    }

    public long getWeekTimeConnected() {
        return weekTimeConnected;
    }

    public String getYear() {
        return year;
    }

    public void incrementTimeToConnection() {
        if (lastTimeStamp == 0)
            lastTimeStamp = System.currentTimeMillis();

        long currentTimeStamp = System.currentTimeMillis();
        // Integer division drops the leftover milliseconds: 2500 ms gives 2 s, and the lost 500 ms
        // is not carried over because lastTimeStamp moves to now.
        long shift = (currentTimeStamp - lastTimeStamp) / 1000;

        weekTimeConnected += shift;
        lastTimeStamp = currentTimeStamp;

        listDays.get(currentDay).incrementTimeToConnection(shift);
    }

    /**
     * Resets the reference time to now; when isConnected is true, the current Day also records one
     * more connection.
     */
    public void reInitLastTimeTimeStamp(boolean isConnected) {
        lastTimeStamp = System.currentTimeMillis();
        if (isConnected)
            listDays.get(currentDay).addConnection();
    }

    public void setListDays(ArrayList<Day> listDays) {
        this.listDays = listDays;
    }

    public void setWeekNumber(String weekNumber) {
        this.weekNumber = weekNumber;
    }

    public void setWeekTimeConnected(int weekTimeConnected) {
        this.weekTimeConnected = weekTimeConnected;
    }

    public void setYear(String year) {
        this.year = year;
    }

    @Override
    public String toString() {
        // For week 14 with 3600 seconds the header reads "<year>W14/3600|", and each Day string
        // follows directly.
        StringBuilder result = new StringBuilder("");

        // Create the first definition that will inform us the current week number date
        result.append("");
        result.append(year);
        result.append("W");
        result.append(weekNumber);
        result.append("/");
        result.append(weekTimeConnected);
        result.append("|");

        for (Day longDay: listDays) {
            result.append(longDay.toString());
        }
        return result.toString();
    }
}
