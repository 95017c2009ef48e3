/*
 * Parses one "day/amount" pair into a day label and a connected time, and prints it back as
 * "day/amount|".
 */
package com.evberel.android.app.recovery.model;

import java.util.StringTokenizer;

public final class DayCumul {
	public static final String TAG = "Models_DayCumul";
	
	private String dayNumber;
	private long dayTimeConnected;
	
	public DayCumul(String s) {
		// Only the text before the first 'T' is used. For "3/120T9/40", dayNumber is "3" and
		// dayTimeConnected is 120. An empty string leaves dayNumber null and the time at 0. A
		// piece with no '/' throws NoSuchElementException, and a non-integer amount throws
		// NumberFormatException.
		StringTokenizer st1 = new StringTokenizer(s, "T");
		
		if(st1.countTokens()>0) {
			StringTokenizer st = new StringTokenizer(st1.nextToken(), "/");
			dayNumber = st.nextToken();
			dayTimeConnected = Integer.valueOf(st.nextToken());
		}
	}
	
	public String getDayNumber() {
		return dayNumber;
	}
	public long getDayTimeConnected() {
		return dayTimeConnected;
	}

	public void setDayNumber(String dayNumber) {
		this.dayNumber = dayNumber;
	}
	public void setDayTimeConnected(int dayTimeConnected) {
		this.dayTimeConnected = dayTimeConnected;
	}
	
	@Override
	public String toString() {
		return dayNumber+"/"+dayTimeConnected+"|";
	}
}
