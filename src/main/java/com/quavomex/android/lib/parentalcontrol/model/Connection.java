/*
 * Holds one usage session: a start time as hour:minute, set when the object is created, and an
 * accumulated duration. It converts to and from a slash-separated text form. toString adds a
 * leading T, the separator Day uses to split its sessions, while fromString expects the text
 * without it.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import com.android.arsnova.utils.info.TimeUtil;

import java.util.StringTokenizer;

@SuppressWarnings("WeakerAccess")
public final class Connection {
    protected String mStartTime = TimeUtil.getCurrentHour() + ":" + TimeUtil.getCurrentMinuts();
    protected long mDuration = 0;

    public static Connection fromString(String value) {
        Connection connection = new Connection();

        if ((value != null) && !value.isEmpty()) {
            StringTokenizer tokenizer = new StringTokenizer(value, "/");
            if (tokenizer.countTokens() > 0) {
                // Example: "10:5/60" gives start "10:5" and duration 60. Null or empty input keeps
                // the creation time and zero.
                connection.mStartTime = tokenizer.nextToken();
                connection.mDuration = Long.valueOf(tokenizer.nextToken());
            }
        }

        return connection;
    }

    public static String toString(Connection value) {
        if (value == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("T");
        builder.append(value.mStartTime);
        builder.append("/");
        builder.append(value.mDuration);

        return builder.toString();
    }

    public void incrementDuration(long value) {
        mDuration += value;
    }
}
