/*
 * Shows a loading screen while Pdlp2DataRecovery runs, then reacts to its listener callbacks.
 * Progress callbacks are posted to the UI thread and rewrite the fragment's subtitle with the
 * percentage. On success the activity stores its setup and recovery flags, starts GuardsHelper and
 * HomeActivity, marks the after-recovery steps and finishes. On failure it relaunches itself with
 * task-clearing flags, so recovery runs again from a fresh onCreate.
 */
package com.evberel.android.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.recovery.Pdlp2DataRecovery;
import com.evberel.android.app.safeguards.GuardsHelper;
import com.evberel.android.app.ui.fragments.LoadingFragment;

public class RecoverActivity extends AppCompatActivity {

    public static void start(Context context) {

        // With no context there is nothing to launch from, so the call is silently ignored.
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, RecoverActivity.class);

        // NEW_TASK lets a non-activity context start this screen, and together with CLEAR_TASK it
        // wipes the existing task so this activity becomes its only root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Kept final so every listener callback below updates this same instance.
        final LoadingFragment fragment = new LoadingFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.activity_main_container, fragment, LoadingFragment.class.getSimpleName())
                .commit();

        // commit() only schedules the transaction, so these setters reach the fragment before it
        // is attached.
        fragment.setLoadingTitle(getString(R.string.recovery_loading_title));
        // The subtitle starts at 0, the same format later filled with each reported percentage.
        fragment.setLoadingSubTitle(getString(R.string.recovery_loading_subtitle, String.valueOf(0)));

        Pdlp2DataRecovery.start(this, new Pdlp2DataRecovery.RecoveryListenner() {

            @Override
            public void onRecoveryProgress(final int progress) {

                Logger.log("RECOVERY: " + progress + "%");

                // Progress may arrive off the main thread, so the view update is posted to the UI
                // thread; isAdded() skips updates once the fragment is detached or not yet
                // attached.
                RecoverActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (fragment == null || !fragment.isAdded()) {
                            return;
                        }

                        fragment.setLoadingSubTitle(getString(R.string.recovery_loading_subtitle, String.valueOf(progress)));
                    }
                });
            }

            @Override
            public void onRecoveryEnd() {

                Logger.log("RECOVERY: SUCCESS");

                PDLPApp.setAppSetup(RecoverActivity.this, true);
                PDLPApp.setAppRecovering(RecoverActivity.this, false);
                PDLPApp.setAppRecovered(RecoverActivity.this, true);

                // Flags are written before the guards and the home screen start, so both see the
                // app as set up and recovered.
                GuardsHelper.start(RecoverActivity.this);

                PDLPApp.setAppSetup(RecoverActivity.this, true);
                HomeActivity.startForced(RecoverActivity.this);

                Pdlp2DataRecovery.setAfterRecoveryAccess(RecoverActivity.this, true);
                Pdlp2DataRecovery.setAfterRecoveryAdmin(RecoverActivity.this, true);
                Pdlp2DataRecovery.setAfterRecoveryKnox(RecoverActivity.this, true);
                Local.saveBoolean(RecoverActivity.this,
                        "com.belmevel.android.child.ui.activities.PlanningActivity.FIRST_PLANNING_DISPLAY_KEY", false);

                // Finishing removes the recovery screen so Back from home cannot return to it.
                RecoverActivity.this.finish();
            }

            @Override
            public void onRecoveryFailed() {

                Logger.log("RECOVERY: FAIL");

                try {
                    // Relaunching with CLEAR_TASK replaces this instance, and the new onCreate
                    // starts recovery over, so repeated failures keep retrying.
                    RecoverActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            RecoverActivity.start(RecoverActivity.this);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
