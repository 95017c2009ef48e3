/*
 * Holds build-wide switches and the list of internal apps; DISPLAY_MULTIDEVICE is the inverse of
 * IS_B2B, so it is true here.
 */
package com.evberel.android.app.videoplayer;

import com.evberel.android.app.R;
import com.evberel.android.app.videoplayer.ui.activities.MainVideoActivity;

public abstract class Specifics {
	
	public static final boolean IS_B2B = false;

	public final static boolean DISPLAY_MULTIDEVICE = !IS_B2B;
	
	private static final BaseInternalAppActivity.InternalApp videoPlayerApp = new BaseInternalAppActivity.InternalApp(MainVideoActivity.class,  R.string.video_player_name, "com.evberel.videoplayer", R.drawable.ic_video_launcher);
	
	/**
	 * Builds a new one-element array on each call, but videoPlayerApp itself is a single shared
	 * instance.
	 */
	public static BaseInternalAppActivity.InternalApp[] getInternalApps() {
		return new BaseInternalAppActivity.InternalApp[] {
				videoPlayerApp
		};
	}
}
