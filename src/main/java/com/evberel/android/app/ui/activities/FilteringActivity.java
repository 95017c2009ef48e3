/*
 * Shows and edits one user's filtering status. onCreate hosts FilteringFragment, puts it into a
 * loading state and asks LoadIO for the current status, which the listener then pushes into the
 * fragment. When the fragment reports a change, the new value is saved through SaveIO, and only a
 * failed save is surfaced, via WSErrorUtils. The userId comes from the launch intent on first
 * creation and from the bundle written by onSaveInstanceState after recreation. The toolbar
 * navigation click closes the activity.
 */
package com.evberel.android.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.evberel.android.app.R;
import com.evberel.android.app.ui.fragments.FilteringFragment;
import com.evberel.android.app.utils.WSErrorUtils;

public class FilteringActivity extends BaseActivity implements FilteringFragment.FilteringFragmentListener, View.OnClickListener {

    /**
     * The same key is used for the launch intent extra and for the saved-state bundle.
     */
    public static final String EXTRA_USER_ID = "com.belmevel.android.parent.ui.activities.FilteringActivity.EXTRA_USER_ID";
    private FilteringFragment fragment;
    private String userId;

    public static void start(Context context, String userId) {
        if (context == null) return;
        Intent intent = new Intent(context, FilteringActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtering);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        setNavigationClickListener(this);

        if (savedInstanceState == null) {
            userId = getIntent().getStringExtra(EXTRA_USER_ID);
            fragment = FilteringFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.activity_filtering_container, fragment, FilteringFragment.class.getSimpleName()).commit();
        } else {
            // After recreation the intent is not consulted; userId comes only from the bundle
            // written in onSaveInstanceState.
            userId = savedInstanceState.getString(EXTRA_USER_ID);
            fragment = (FilteringFragment) getSupportFragmentManager().findFragmentByTag(FilteringFragment.class.getSimpleName());
        }

        // If the tag lookup finds no fragment, neither the loading state nor the status load
        // happens.
        if (fragment != null) {
            fragment.setLoading();
            loadFilteringStatus();
        }
    }

    private void loadFilteringStatus() {
        // The callback writes into the fragment field, which must already be set; that is why this
        // method is only called after the null check in onCreate.
        LoadIO.getInstance(this).loadFilteringStatus(userId, true, new LoadIO.FilteringStatusLoadedListener() {
            @Override
            public void onFilteringStatusLoaded(int filteringStatus) {
                fragment.setFilteringDisplay(filteringStatus);
            }
        });
    }

    @Override
    public void onFilteringChanged(int filteringStatus) {
        // A successful save leaves the display as it is; only onError reacts.
        SaveIO.getInstance(this).saveFilteringStatus(userId, filteringStatus, true, new SaveContract.OnSaveCompleteListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                WSErrorUtils.onSaveError(FilteringActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Registered as the toolbar navigation listener in onCreate, so the up arrow simply
        // finishes the activity.
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores userId so that onCreate can recover it after recreation without the intent.
        outState.putString(EXTRA_USER_ID, userId);
        super.onSaveInstanceState(outState);
    }
}
