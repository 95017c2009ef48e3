package com.quavomex.android.lib.parentalcontrol.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.quavomex.android.lib.parentalcontrol.R;

/**
 * One-time help dialogs; the callers decide when it is the first time.
 */
public abstract class WalkthroughUtils {

    public static void openScheduleFirstDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.lib_walkthrough_schedule_title)
                .setMessage(R.string.lib_walkthrough_schedule_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
