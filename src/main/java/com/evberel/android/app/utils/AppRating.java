/*
 * Drives a Google Play rating prompt from a counter stored in Preferences under
 * "PLAY_STORE_RATING". Each call to displayAppRatingAlertDialogIfNeeded reads the counter, raises
 * it while it is below 10, and shows the dialog when it equals 5. Every dialog button then writes
 * 0 or 10, which restarts or ends the cycle. The shown dialog is kept in a static field so a new
 * one is not built while it is showing and so it can be dismissed from outside.
 */
package com.evberel.android.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.android.arsnova.utils.storage.Preferences;
import com.evberel.android.app.R;

/**
 * AppRating utility class. Functions for displaying Google Play Rating dialog.
 * 
 */
public final class AppRating {
	public static final String PLAY_STORE_LINK = "market://details?id=";
	private static AlertDialog ratingDialog;

	/**
	 * Display a dialog asking the user to rate the app.
	 * 
	 * @param context
	 *            application context
	 */
	private static void showRatingDialog(final Context context) {
		// Returning here while a previous dialog is on screen keeps repeated calls from stacking
		// dialogs.
		if (null != ratingDialog && ratingDialog.isShowing()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.ad_google_play_rating_title));
		builder.setIcon(R.drawable.ic_launcher);
		// The dialog cannot be cancelled, so only one of the three buttons closes it, and each of
		// them writes the counter.
		builder.setCancelable(false);
		builder.setMessage(context.getResources().getString(R.string.ad_google_play_rating_content));
		builder.setPositiveButton(context.getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Writing 10 ends the prompts, because displayAppRatingAlertDialogIfNeeded
						// only acts on values below 10.
						setPlayStoreRating(context, 10);
						startPlayStoreIntent(context);
					}
				});
		builder.setNeutralButton(context.getResources().getString(R.string.later),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A reset to 0 brings the prompt back on the sixth later call: five calls
						// raise 0 to 5, and the sixth reads 5.
						setPlayStoreRating(context, 0);
					}
				});
		builder.setNegativeButton(context.getResources().getString(R.string.never),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setPlayStoreRating(context, 10);
					}
				});

		ratingDialog = builder.show();
	}

	/**
	 * Get current Google Play Rating.
	 * 
	 * @param context
	 *            application context
	 * @return int playStoreRating
	 */
	private static int getPlayStoreRating(Context context) {
		return Preferences.getIntValue("PLAY_STORE_RATING", context);
	}

	/**
	 * Set current Google Play Rating.
	 * 
	 * @param context
	 *            application context
	 * @param playStoreRatingValue
	 */
	private static void setPlayStoreRating(Context context, int playStoreRatingValue) {
		Preferences.setIntValue("PLAY_STORE_RATING", playStoreRatingValue, context);
	}

	/**
	 * Increment current Google Play Rating.
	 * 
	 * @param context
	 *            application context
	 */
	private static void incrementPlayStoreRating(Context context) {
		int playStoreRatingValue = Preferences.getIntValue("PLAY_STORE_RATING", context);

		playStoreRatingValue += 1;
		Preferences.setIntValue("PLAY_STORE_RATING", playStoreRatingValue, context);
	}

	/**
	 * Dismiss AppRating Alert Dialog, if active.
	 */
	public static void dismissAppRatingAlertDialog() {
		if (null == ratingDialog) {
			return;
		}

		if (ratingDialog.isShowing()) {
			ratingDialog.dismiss();
		}
	}

	public static boolean displayAppRatingAlertDialogIfNeeded(final Context context) {
		int currentPlayStoreRating;
		currentPlayStoreRating = getPlayStoreRating(context);
		// At 5 the counter is not raised, so a dialog closed through dismissAppRatingAlertDialog
		// without a button press shows again on the next call. Values of 10 or more are left
		// untouched.
		if (currentPlayStoreRating == 5) {
			showRatingDialog(context);
			return true;
		} else if (currentPlayStoreRating < 10) {
			incrementPlayStoreRating(context);
		}

		return false;
	}

	public static Intent getPlayStoreIntent(final Context context) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
	}

	public static void startPlayStoreIntent(final Context context) {
		// Any failure to start the activity is printed and swallowed so that the button press does
		// not crash; a missing handler for market: URIs is one such failure.
		try {
			Intent intent = getPlayStoreIntent(context);
			context.startActivity(intent);
		} catch (Exception eActivity) {
			eActivity.printStackTrace();
		}
	}

}
