/*
 * Reads only the day label and total from a Day text form, ignoring the session part after the
 * first T, and writes them back as label/total followed by a bar.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import java.util.StringTokenizer;

@SuppressWarnings("unused")
public class DayCumul {
    private String dayNumber;
    private long dayTimeConnected;

    public DayCumul(String value) {

        StringTokenizer dayTokenizer = new StringTokenizer(value, "T");

        if (dayTokenizer.countTokens() > 0) {
            StringTokenizer settingsTokenizer = new StringTokenizer(dayTokenizer.nextToken(), "/");
            this.dayNumber = settingsTokenizer.nextToken();
            try {
                // A total that is not a number, or does not fit in an int, becomes 0. Example:
                // "J3/120T10:5/60" gives J3 and 120.
                this.dayTimeConnected = Integer.valueOf(settingsTokenizer.nextToken());
            }
            catch (NumberFormatException ignore) {
                this.dayTimeConnected = 0;
            }
        }
    }

    public String getDayNumber() {
        return dayNumber;
    }

    public long getDayTimeConnected() {
        return dayTimeConnected;
    }

    public void setDayNumber(String value) {
        dayNumber = value;
    }

    public void setDayTimeConnected(int value) {
        dayTimeConnected = value;
    }

    @Override
    public String toString() {
        return dayNumber + "/" + dayTimeConnected + "|";
    }
}
