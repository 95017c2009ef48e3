/*
 * Shows a user's app list in tabbed pages and writes each change back through SaveIO. A load goes
 * to LoadIO.loadAppList, then onAppListLoaded keeps the loaded list in appList and starts GetApps
 * with the inner apps and the new-apps setting. onAppListComplete then merges GetApps' result with
 * appList on a background thread, saves the merged list and hands it to the pager adapter. userId,
 * read from the intent or from restored state, keys every load and save. The fragment callbacks
 * flip each app's allowed flag or pass an edited list and save it; save errors go to WSErrorUtils,
 * while a successful save does nothing.
 */
package com.evberel.android.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.apps.GetApps;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.AppListFragment;
import com.quavomex.android.lib.parentalcontrol.ui.views.SlidingTabLayout;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.evberel.android.app.R;
import com.evberel.android.app.core.InnerAppHelper;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.ui.adapters.AppListFragmentPagerAdapter;
import com.evberel.android.app.utils.WSErrorUtils;

import java.util.List;

public class AppListActivity extends BaseActivity implements ViewPager.OnPageChangeListener, AppListFragment.AppListFragmentListener, LoadContract.AppListLoadedListener, View.OnClickListener, GetApps.OnAppListCompleteListener {

    private static final String TAG = AppListActivity.class.getSimpleName();
    /**
     * Key for the boolean extra that, when true, opens the pager on the essential-apps tab; it is
     * only written in createIntent and read in onCreate.
     */
    private static final String EXTRA_ONLY_CRITICAL = "com.belmevel.android.child.ui.activities.AppListActivity.EXTRA_ONLY_CRITICAL";
    /**
     * Package-private so AskAppListActivity reads and writes the user id under the same key.
     */
    static final String EXTRA_USER_ID = "com.belmevel.android.parent.ui.activities.AppListActivity.EXTRA_USER_ID";

    private ViewPager viewPager;
    private AppListFragmentPagerAdapter pagerAdapter;
    private String userId;
    private ProgressBar progressBar;
    /**
     * List from the last load; onAppListComplete merges against it, so onAppListLoaded must have
     * set it before GetApps calls back.
     */
    private List<App> appList;
    protected void onStart(){
        LoggerToBack.info(this, TAG, "start AppListActivity");
        super.onStart();
        // Runs each time the activity becomes visible, so returning to the screen asks LoadIO for
        // the list again with resetFromWeb true.
        loadApps(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applist);
        // After recreation the id comes from the bundle written in onSaveInstanceState; on first
        // launch it comes from the starting intent, and it is null if neither holds it.
        userId = savedInstanceState != null ? savedInstanceState.getString(EXTRA_USER_ID) : getIntent().getStringExtra(EXTRA_USER_ID);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Navigation clicks land in onClick, which finishes the activity, the same as the home
        // item in onOptionsItemSelected.
        setNavigationClickListener(this);
        progressBar = findViewById(R.id.activity_applist_progress);

        viewPager = findViewById(R.id.activity_appList_viewpager);
        pagerAdapter = new AppListFragmentPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        SlidingTabLayout slidingTabs = findViewById(R.id.activity_appList_sliding_tabs);
        slidingTabs.setSelectedTextColor(getResources().getColor(R.color.selected_color));
        slidingTabs.setTextColor(getResources().getColor(R.color.unselected_color));

        slidingTabs.setDistributeEvenly(true);
        slidingTabs.setViewPager(viewPager);

        slidingTabs.setOnPageChangeListener(this);
        slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.selected_color));

        disableElevation();
        // Defaults to false, so only a caller that passes onlyCritical true lands on the essential
        // tab; otherwise the pager keeps its first page.
        if (getIntent().getBooleanExtra(EXTRA_ONLY_CRITICAL, false)) {
            viewPager.setCurrentItem(AppListFragmentPagerAdapter.ESSENTIAL_APPS_POSITION);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showApps(List<App> appList) {
        // Hides the spinner that loadApps showed once a list is ready; the null check covers a
        // layout without that view.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        pagerAdapter.setApps(appList);
    }

    private void loadApps(boolean resetFromWeb) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // resetFromWeb is passed straight to LoadIO, and this activity is the listener, so the
        // answer comes back in onAppListLoaded or onAppListEmpty.
        LoadIO.getInstance(this).loadAppList(userId, resetFromWeb, this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Switching tabs shows the spinner again and reruns the load, merge and save chain, with
        // resetFromWeb false this time.
        loadApps(false);
    }

    @Override
    public void enableAll(List<App> appList) {
        // Flags are changed in place on the passed objects before the save, so anything holding
        // those objects sees the change even if the save then fails.
        for(App a : appList){
            a.setAllowed(true);
        }
        // The third argument is true for every save in this class; the empty onSuccess means the
        // screen is not reloaded after a save.
        SaveIO.getInstance(this).saveAppList(userId, appList, true, new SaveContract.OnSaveCompleteListener() {
            @Override
            public void onError() {
                WSErrorUtils.onSaveError(AppListActivity.this);
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    @Override
    public void disableAll(List<App> appList) {
        // Mirrors enableAll: every app in the given list is marked not allowed, then the whole
        // list is saved.
        for(App a : appList){
            a.setAllowed(false);
        }
        SaveIO.getInstance(this).saveAppList(userId, appList, true, new SaveContract.OnSaveCompleteListener() {
            @Override
            public void onError() {
                WSErrorUtils.onSaveError(AppListActivity.this);
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    @Override
    public void onAppListChanged(List<App> appList) {
        // The fragment has already applied its edit to this list; this method only persists it.
        SaveIO.getInstance(this).saveAppList(userId, appList, true, new SaveContract.OnSaveCompleteListener() {
            @Override
            public void onError() {
                WSErrorUtils.onSaveError(AppListActivity.this);
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    @Override
    public void onAppListLoaded(List<App> appList) {
        // Kept for the merge in onAppListComplete, which runs after GetApps reports back.
        this.appList = appList;
        // This activity is the GetApps listener, so its result arrives in onAppListComplete.
        GetApps.start(this, InnerAppHelper.getInnerApps(this), Session.getInstance(this).areNewAppsAllowed(), this);
    }

    @Override
    public void onAppListComplete(final List<App> appList) {
        // The merge runs off the main thread; onPostExecute runs back on the main thread, where
        // the save is started and the views are updated.
        new AsyncTask<Void, Void, List<App>>() {

            @Override
            protected List<App> doInBackground(Void... params) {
                return AppUtils.merge(appList, AppListActivity.this.appList);
            }

            @Override
            protected void onPostExecute(List<App> mergedList) {
                // The merged list is saved and shown at once; showApps does not wait for the
                // save's outcome.
                SaveIO.getInstance(AppListActivity.this).saveAppList(userId, mergedList, true, new SaveContract.OnSaveCompleteListener() {
                    @Override
                    public void onError() {
                        WSErrorUtils.onSaveError(AppListActivity.this);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
                showApps(mergedList);
            }

        }.execute();
    }

    @Override
    public void onAppListEmpty() {
        // An empty result triggers another load with resetFromWeb true, so each empty answer leads
        // to a fresh load.
        loadApps(true);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    public static void start(Context context, boolean onlyCritical, String userId) {
        Intent intent = createIntent(context, onlyCritical, userId);
        // createIntent returns null only when the context is null, and in that case nothing is
        // started.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    private static Intent createIntent(Context context, boolean onlyCritical, String userId){
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(context, AppListActivity.class);
        intent.putExtra(EXTRA_ONLY_CRITICAL, onlyCritical);
        intent.putExtra(EXTRA_USER_ID, userId);
        return intent;
    }

    @Override
    public void onSaveInstanceState(Bundle outInstanceState){
        // Stores userId under the same key that onCreate reads back from savedInstanceState.
        outInstanceState.putString(EXTRA_USER_ID, userId);
        super.onSaveInstanceState(outInstanceState);
    }
}
