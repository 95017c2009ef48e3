/*
 * Settings screen for one child. The user id comes from the intent, or from saved state after
 * recreation. It hosts ChildSettingsFragment and carries out its callbacks. New-apps, secure-space
 * and PIN changes are saved through SaveIO, with save errors passed to WSErrorUtils. The search
 * engine choice is stored only locally per user, and removal asks for confirmation before deleting
 * the child and opening MainActivity.
 */
package com.evberel.android.app.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.SettingsEditPinDialogFragment;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.evberel.android.app.R;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.ui.fragments.ChildSettingsFragment;
import com.evberel.android.app.utils.WSErrorUtils;

public class ChildSettingsActivity extends BaseActivity implements ChildSettingsFragment.SettingsFragmentListener, View.OnClickListener {
    private String userId;

    /**
     * The Session removal uses a RemoteUser built from the id alone, and the SaveIO delete has no
     * listener. This activity is not finished here.
     */
    private void removeChild() {
        Session.getInstance(this).removeRu(new RemoteUser(this.userId, "", null));
        SaveIO.getInstance(this).delete(this.userId, null);
        MainActivity.start(this);
    }

    public static void start(Context context, String userId) {
        if (context == null) return;

        Intent intent = new Intent(context, com.evberel.android.app.ui.activities.ChildSettingsActivity.class);
        intent.putExtra("com.belmevel.android.parent.ui.activities.SettingsActivity.EXTRA_USER_ID", userId);
        context.startActivity(intent);
    }

    public void onAllowNewApps(boolean enable) {
        // Saved on the backend too, as the other parent screens do; a failed save is reported
        // through WSErrorUtils and a success is only logged.
        SaveIO.getInstance(this).saveNewAppsEnabled(this.userId, enable, true, new SaveContract.OnSaveCompleteListener() {
            @Override
            public void onError() {
                WSErrorUtils.onSaveError(ChildSettingsActivity.this);
            }

            @Override
            public void onSuccess() {
                Logger.log("succes change new apps");
            }
        });
    }

    public void onChangeDefaultSearchEngine(String searchEngine) {
        // Stored per user under a key taken from a string resource; nothing is sent through
        // SaveIO.
        Local.saveString(this, this.userId, this.getString(R.string.fragment_settings_search_engine_choice_key), searchEngine);
    }

    public void onChangeSecureSpace(boolean enable) {
        // Same save pattern as onAllowNewApps: errors go to WSErrorUtils and success is only
        // logged.
        SaveIO.getInstance(this).saveSecureSpace(this.userId, enable, true, new SaveContract.OnSaveCompleteListener() {
            @Override
            public void onError() {
                WSErrorUtils.onSaveError(ChildSettingsActivity.this);
            }

            @Override
            public void onSuccess() {
                Logger.log("succes change secure space");
            }
        });
    }

    public void onClick(View v) {
        this.finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);

        // Saved state takes precedence, so the id written in onSaveInstanceState survives
        // recreation.
        if (savedInstanceState != null) {
            this.userId = savedInstanceState.getString("com.belmevel.android.parent.ui.activities.SettingsActivity.EXTRA_USER_ID");
        } else {
            this.userId = this.getIntent().getStringExtra("com.belmevel.android.parent.ui.activities.SettingsActivity.EXTRA_USER_ID");
        }
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        this.setNavigationClickListener(this);
        // Uses the platform fragment manager. After recreation the existing fragment is found by
        // tag and given the id again, rather than a second one being added.
        ChildSettingsFragment fragment = (ChildSettingsFragment) this.getFragmentManager().findFragmentByTag(ChildSettingsFragment.class.getSimpleName());
        if (fragment == null) {
            this.getFragmentManager().beginTransaction().add(R.id.activity_settings_container, ChildSettingsFragment.newInstance(this.userId), ChildSettingsFragment.class.getSimpleName()).commit();
        } else {
            fragment.setData(this.userId);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("com.belmevel.android.parent.ui.activities.SettingsActivity.EXTRA_USER_ID", this.userId);
    }

    /**
     * The listener is attached right after show. A valid PIN is saved with false as the third
     * argument, unlike the other saves here, and only errors are reported.
     */
    public void onPinRequested() {
        SettingsEditPinDialogFragment fragment = SettingsEditPinDialogFragment.newInstance();
        fragment.show(this.getFragmentManager(), SettingsEditPinDialogFragment.TAG);
        fragment.setListener(new SettingsEditPinDialogFragment.SettingsEditPinFragmentListener() {
            public void onValidPinEntered(String pin) {
                SaveIO.getInstance(ChildSettingsActivity.this).savePin(ChildSettingsActivity.this.userId, pin, false, new SaveContract.OnSaveCompleteListener() {
                    public void onSuccess() {
                    }

                    public void onError() {
                        WSErrorUtils.onSaveError(ChildSettingsActivity.this);
                    }
                });
            }
        });
    }

    /**
     * The child is removed only on the positive button; cancel just dismisses the dialog.
     */
    public void onRemoveRequested() {
        (new AlertDialog.Builder(this)).setTitle(R.string.activity_settings_remove_child_title).setMessage(R.string.activity_settings_remove_child_message).setPositiveButton(R.string.activity_settings_remove_child_remove, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ChildSettingsActivity.this.removeChild();
            }
        }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
