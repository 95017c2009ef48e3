/*
 * Lists apps so the user can request one, and records each request through SaveIO. Loading runs
 * the same chain as AppListActivity: LoadIO, then GetApps, then a background merge with the loaded
 * list, but here the merged list is only shown in an AskAppListFragment and never saved. When the
 * fragment reports a chosen app, onAppAsked loads the requested-app list for the session user,
 * adds the app if it is not already there, saves the list and shows a toast. An app that is
 * already present only gets a toast. The fragment is created on first launch and found again by
 * its tag after recreation.
 */
package com.evberel.android.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.apps.GetApps;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.AskAppListFragment;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.evberel.android.app.R;
import com.evberel.android.app.core.InnerAppHelper;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.utils.WSErrorUtils;

import java.util.ArrayList;
import java.util.List;

public class AskAppListActivity extends BaseActivity implements LoadContract.AppListLoadedListener, GetApps.OnAppListCompleteListener, AskAppListFragment.AskAppListFragmentListener {

    private static final String TAG = AskAppListActivity.class.getSimpleName();
    /**
     * Set in onCreate on both paths; showApps calls it without a null check, so the fragment must
     * exist by the time a merged list arrives.
     */
    private AskAppListFragment fragment;
    private ProgressBar progressBar;
    private String userId;
    private List<App> appList;

    protected void onStart(){
        super.onStart();
        LoggerToBack.info(this, TAG, "start AskAppListActivity");
        // Called on every start, so the list is reloaded with resetFromWeb true whenever the
        // screen becomes visible.
        loadApps(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_askapplist);
        // Uses AppListActivity's key, so both screens share one extra name for the user id.
        userId = savedInstanceState != null ? savedInstanceState.getString(AppListActivity.EXTRA_USER_ID) : getIntent().getStringExtra(AppListActivity.EXTRA_USER_ID);


        // Adding the fragment only on first creation avoids a second copy, since after recreation
        // the fragment manager restores the one added here under its class-name tag.
        if (savedInstanceState==null) {
            Intent intent = getIntent();
            // Overwrites the value set above with the same intent extra.
            userId = intent.getStringExtra(AppListActivity.EXTRA_USER_ID);

            fragment = AskAppListFragment.newInstance(InnerAppHelper.getInnerApps(this));
            this.getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_askappList_view, fragment, AskAppListFragment.class.getSimpleName())
                    .commit();
        }
        else {
            // Likewise reread from the bundle, matching the key written in onSaveInstanceState.
            userId = savedInstanceState.getString(AppListActivity.EXTRA_USER_ID);
            fragment = (AskAppListFragment) this.getSupportFragmentManager().findFragmentByTag(AskAppListFragment.class.getSimpleName());
        }

        progressBar = findViewById(R.id.activity_askapplist_progress);


        disableElevation();
    }

    /**
     * Returns null for a null context, which start relies on to do nothing.
     */
    public static Intent getIntent(Context context, String userId) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(context, AskAppListActivity.class);
        intent.putExtra(AppListActivity.EXTRA_USER_ID, userId);
        return intent;
    }

    public static void start(Context context, String userId) {
        Intent intent = getIntent(context, userId);
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }


    private void showApps(List<App> appList) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        fragment.setAppList(appList);
    }

    private void loadApps(boolean resetFromWeb) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // This activity is the listener, so results return through onAppListLoaded or
        // onAppListEmpty.
        LoadIO.getInstance(this).loadAppList(userId, resetFromWeb, this);
    }

    @Override
    public void onAppListLoaded(List<App> appList) {
        this.appList = appList;
        // As in AppListActivity, the loaded list is kept for the merge and GetApps is started with
        // the inner apps and the new-apps setting.
        GetApps.start(this, InnerAppHelper.getInnerApps(this), Session.getInstance(this).areNewAppsAllowed(), this);
    }

    @Override
    public void onAppListComplete(final List<App> appList) {
        new AsyncTask<Void, Void, List<App>>() {

            @Override
            protected List<App> doInBackground(Void... params) {
                return AppUtils.merge(appList, AskAppListActivity.this.appList);
            }

            @Override
            protected void onPostExecute(List<App> mergedList) {
                // Unlike AppListActivity, the merged list is only displayed here, not saved.
                showApps(mergedList);
            }

        }.execute();
    }

    @Override
    public void onAppListEmpty() {
        // An empty result starts another load with resetFromWeb true.
        loadApps(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outInstanceState){
        outInstanceState.putString(AppListActivity.EXTRA_USER_ID, userId);
        super.onSaveInstanceState(outInstanceState);
    }

    @Override
    public void onAppAsked(final App askedApp) {
        final Session session = Session.getInstance(this);
        // Requests are keyed by the session's user id, not by the userId field taken from the
        // intent, and the session's online flag is passed to both the load and the save.
        LoadIO.getInstance(this).loadRequestedApps(session.getUserId(), session.isOnline(), new LoadContract.RequestedAppsLoadedListener() {
            @Override
            public void onRequestedAppsLoaded(List<RequestedApp> apps) {
                if (apps == null) {
                    // A null answer is treated as no earlier requests, so the first request starts
                    // a new list.
                    apps = new ArrayList<>();
                }
                final RequestedApp requestedApp = new RequestedApp(askedApp.getPackageName(), askedApp.getName());
                // Duplicates are found with contains, which relies on RequestedApp.equals; asking
                // again for an app already listed saves nothing and only shows the
                // already-requested toast.
                if (!apps.contains(requestedApp)) {
                    apps.add(requestedApp);
                    SaveIO.getInstance(AskAppListActivity.this).saveRequestedApps(session.getUserId(), apps, session.isOnline(), new SaveContract.OnSaveCompleteListener() {
                        @Override
                        public void onError() {
                            WSErrorUtils.onSaveError(AskAppListActivity.this);
                        }

                        @Override
                        public void onSuccess() {
                            // The format string takes the app name; this toast appears only after
                            // the save reports success.
                            String message = String.format(AskAppListActivity.this.getString(R.string.fragment_forbidden_popup_requested), askedApp.getName());
                            Toast.makeText(AskAppListActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    String message = String.format(AskAppListActivity.this.getString(R.string.fragment_forbidden_popup_already_requested), askedApp.getName());
                    Toast.makeText(AskAppListActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });

    }
}
