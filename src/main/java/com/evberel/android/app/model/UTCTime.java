/*
 * Holder for a UTC timestamp with optional date and timezone strings, filled from JSON by Gson.
 */
package com.evberel.android.app.model;

import androidx.annotation.NonNull;

import com.android.arsnova.utils.string.StringUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class UTCTime {
	/**
	 * Expose has effect only with a Gson built to exclude unexposed fields; a plain new Gson()
	 * ignores it and uses the field names utc_time, date and timezone as keys.
	 */
	@Expose
	protected long utc_time;
	@Expose
	protected String date;
	@Expose
	protected String timezone;

	/**
	 * Leaves utc_time at 0 and both strings null.
	 */
	public UTCTime() {
	}

	public UTCTime(long utcTime) {
		utc_time = utcTime;
	}

	/**
	 * Retrieve UTCTime object from string representation
	 *
	 * @param cSOString A valid string
	 * @return The UTCTime representation
	 */
	@NonNull
	public static UTCTime decodeUserFromJsonString(String cSOString) {
		// The text goes through StringUtil.removeComments before Gson parses it.
		cSOString = StringUtil.removeComments(cSOString);
		return new Gson().fromJson(cSOString, UTCTime.class);
	}

	@NonNull
	public static Type getType() {
		// The anonymous TypeToken subclass captures the type; for this non-generic class it is
		// equivalent to UTCTime.class.
		return new TypeToken<UTCTime>() {
		}.getType();
	}

	public String getDate() {
		return date;
	}

	public String getTimezone() {
		return timezone;
	}

	public long getUTCTime() {
		return utc_time;
	}
}
