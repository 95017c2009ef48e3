package com.android.arsnova.utils.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Every method here has an empty body, so calls have no effect and their arguments are never read.
 */
public class GenericAnalyticsEntryPoint {

	public static final String TAG = "GenericAnalyticsEntryPoint";

	public static void event(String category, String action, String eventName,
			long value, Context context) {
	}

	public static void event(String category, String action, String eventName,
			Context context) {
	}

	public static void start(android.content.Context context, Activity activity) {
	}

	public static void stop(android.content.Context context, Activity activity) {
	}

}
