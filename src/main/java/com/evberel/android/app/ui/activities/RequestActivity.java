/*
 * Lets a parent review the app and website requests of one user, whose id comes from the launch
 * intent or the saved state. Every onStart loads both request lists through LoadIO and hands them
 * to RequestFragment. Tapping a request opens a dialog that can allow it, remove it, or open it in
 * the store or a browser. Allowing first removes the request and saves the shortened request list,
 * then loads the user's app or website list, marks the matching entry allowed and saves that list
 * back. The request lists kept in fields are shared by the load callbacks and the removal methods,
 * and every save error is reported through WSErrorUtils.
 */
package com.evberel.android.app.ui.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite;
import com.quavomex.android.lib.parentalcontrol.model.Website;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.evberel.android.app.R;
import com.evberel.android.app.ui.fragments.RequestFragment;
import com.evberel.android.app.utils.WSErrorUtils;

import java.util.ArrayList;
import java.util.List;

public class RequestActivity extends BaseActivity implements LoadContract.RequestedWebsitesLoadedListener,
        LoadContract.RequestedAppsLoadedListener,
        RequestFragment.RequestFragmentListener,
        View.OnClickListener {

    public static final String EXTRA_USER_ID = "com.belmevel.android.parent.ui.activities.RequestActivity.EXTRA_USER_ID";

    /**
     * Shown when loading starts and hidden by whichever of the two load callbacks returns first.
     */
    private View progressView;
    private RequestFragment requestFragment;

    private String userId;
    /**
     * The last loaded requests; removals swap in a filtered copy and save it rather than editing
     * the list in place.
     */
    private List<RequestedApp> requestedApps;
    private List<RequestedWebsite> requestedWebsites;

    private void loadRequests() {

        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }

        // Both loads run with this activity as their listener, so their results arrive
        // independently and in no fixed order.
        LoadIO.getInstance(this).loadRequestedApps(userId, true, this);
        LoadIO.getInstance(this).loadRequestedWebsites(userId, true, this);
    }

    /**
     * Only updates an existing entry: if the loaded app list is empty or holds no entry with the
     * requested package name, nothing is saved and the request is still gone from the request
     * list.
     */
    private void allowRequestedApp(final RequestedApp requestedApp) {

        if (requestedApp == null || requestedApp.getPackageName() == null) {
            return;
        }

        removeRequestedApp(requestedApp);

        if (requestFragment != null) {
            requestFragment.setAppRequest(requestedApps);
        }

        LoadIO.getInstance(this).loadAppList(userId, true, new LoadContract.AppListLoadedListener() {

            @Override
            public void onAppListLoaded(List<App> appList) {

                if (appList == null || appList.isEmpty()) {
                    return;
                }

                // Every entry with the same package name is allowed, so duplicates are all
                // switched on before the whole list is saved.
                for (App app : appList) {

                    if (requestedApp.getPackageName().equals(app.getPackageName())) {
                        app.setAllowed(true);
                    }
                }

                SaveIO.getInstance(RequestActivity.this)
                        .saveAppList(userId, appList, true, new SaveContract.OnSaveCompleteListener() {

                    @Override
                    public void onSuccess() {}

                    @Override
                    public void onError() {
                        WSErrorUtils.onSaveError(RequestActivity.this);
                    }
                });
            }
        });
    }

    /**
     * Unlike the app case, a host missing from the user's list is added as a new allowed Website,
     * so the allow always takes effect once the list loads.
     */
    private void allowRequestedWebsite(final RequestedWebsite requestedWebsite) {

        if (requestedWebsite == null || requestedWebsite.getHost() == null) {
            return;
        }

        removeRequestedWebsite(requestedWebsite);

        if (requestFragment != null) {
            requestFragment.setWebsiteRequest(requestedWebsites);
        }

        LoadIO.getInstance(this).loadWebsites(userId, true, new LoadContract.WebsitesLoadedListener() {

            @Override
            public void onWebsitesLoaded(List<Website> websites) {

                // A null result is treated as an empty list so the new website can still be
                // appended and saved.
                if (websites == null) {
                    websites = new ArrayList<>();
                }

                boolean found = false;

                if (!websites.isEmpty()) {

                    for (Website website : websites) {

                        if (requestedWebsite.getHost().equals(website.getHost())) {
                            website.setAllowed(true);

                            found = true;
                        }
                    }
                }

                if (!found) {
                    // For example, requesting "example.com" against a list holding only "a.com"
                    // saves [a.com, example.com allowed].
                    websites.add(new Website(requestedWebsite.getHost(), true));
                }

                SaveIO.getInstance(RequestActivity.this)
                        .saveWebsites(userId, websites, true, new SaveContract.OnSaveCompleteListener() {

                    @Override
                    public void onSuccess() {}

                    @Override
                    public void onError() {
                        WSErrorUtils.onSaveError(RequestActivity.this);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the list without every entry sharing the package name, so [A, B, A] minus A becomes
     * [B]. If no requests are loaded yet, or the list is empty, nothing changes and nothing is
     * saved.
     */
    private void removeRequestedApp(final RequestedApp requestedApp) {

        if (requestedApp == null || requestedApp.getPackageName() == null) {
            return;
        }

        List<RequestedApp> requestedList = new ArrayList<>();

        if (this.requestedApps != null && !this.requestedApps.isEmpty()) {

            for (RequestedApp requested : this.requestedApps) {

                if (!requestedApp.getPackageName().equals(requested.getPackageName())) {
                    requestedList.add(requested);
                }
            }

            // The filtered list becomes the new state before saving, so the fragment and the save
            // see the same contents.
            this.requestedApps = requestedList;

            if (requestFragment != null) {
                requestFragment.setAppRequest(this.requestedApps);
            }

            SaveIO.getInstance(this).saveRequestedApps(userId, this.requestedApps, true, new SaveContract.OnSaveCompleteListener() {

                @Override
                public void onSuccess() {}

                @Override
                public void onError() {
                    WSErrorUtils.onSaveError(RequestActivity.this);
                }
            });
        }
    }

    /**
     * Entries are matched with RequestedWebsite.equals on the whole object, not by host as the app
     * variant does by package name; an empty or unloaded list leaves state unchanged and skips the
     * save.
     */
    private void removeRequestedWebsite(final RequestedWebsite requestedWebsite) {

        if (requestedWebsite == null || requestedWebsite.getHost() == null) {
            return;
        }

        List<RequestedWebsite> requestedList = new ArrayList<>();

        if (this.requestedWebsites != null && !this.requestedWebsites.isEmpty()) {

            for (RequestedWebsite requested : this.requestedWebsites) {

                if (!requestedWebsite.equals(requested)) {
                    requestedList.add(requested);
                }
            }

            this.requestedWebsites = requestedList;

            if (requestFragment != null) {
                requestFragment.setWebsiteRequest(requestedWebsites);
            }

            SaveIO.getInstance(this).saveRequestedWebsites(userId, requestedWebsites, true, new SaveContract.OnSaveCompleteListener() {

                @Override
                public void onSuccess() {}

                @Override
                public void onError() {
                    WSErrorUtils.onSaveError(RequestActivity.this);
                }
            });
        }
    }

    /**
     * A static overload of Activity.getIntent() with a different signature; the no-argument call
     * in onCreate still reads the launch intent. Returns null for a null context so start() can
     * bail out.
     */
    private static Intent getIntent(Context context, String userId) {

        if (context == null) {
            return null;
        }

        Intent intent = new Intent(context, RequestActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);

        return intent;
    }

    public static void start(Context context, String userId) {

        Intent intent = getIntent(context, userId);

        if (intent == null) {
            return;
        }

        context.startActivity(intent);
    }

    /**
     * Receives the toolbar navigation click registered in onCreate and simply closes the screen.
     */
    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        setNavigationClickListener(this);

        // The saved state wins after recreation, because onSaveInstanceState writes the id under
        // the same key the launch intent uses.
        userId = savedInstanceState != null ? savedInstanceState.getString(EXTRA_USER_ID) : getIntent().getStringExtra(EXTRA_USER_ID);

        progressView = findViewById(R.id.activity_apprequest_progress);

        // Looking the fragment up by tag reuses the one the system restored after recreation
        // instead of stacking a second copy in the container.
        requestFragment = (RequestFragment) getSupportFragmentManager().findFragmentByTag(RequestFragment.class.getSimpleName());

        if (requestFragment == null) {

            requestFragment = RequestFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.activity_request_container, requestFragment, RequestFragment.class.getSimpleName())
                    .commit();
        }
    }

    /**
     * Hides the progress view even if the website load is still pending.
     */
    @Override
    public void onRequestedAppsLoaded(List<RequestedApp> requestedApps) {

        this.requestedApps = requestedApps;

        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }

        if (requestFragment != null) {
            requestFragment.setAppRequest(this.requestedApps);
        }
    }

    @Override
    public void onRequestedWebsitesLoaded(List<RequestedWebsite> requestedWebsites) {

        this.requestedWebsites = requestedWebsites;

        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }

        if (requestFragment != null) {
            requestFragment.setWebsiteRequest(this.requestedWebsites);
        }
    }

    /**
     * The dialog offers three actions: allow (positive), remove (negative) and see the app in the
     * store (neutral). The app's display name fills the message format.
     */
    @Override
    public void onAppRequestAuthorized(final RequestedApp requestedApp) {

        if (requestedApp == null || requestedApp.getPackageName() == null) {
            return;
        }

        new AlertDialog.Builder(this)
            .setMessage(String.format(getString(R.string.activity_requests_alert_message), requestedApp.getName()))
            .setPositiveButton(R.string.activity_requests_alert_allow, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    allowRequestedApp(requestedApp);
                }
            })
            .setNegativeButton(R.string.activity_requests_alert_remove, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeRequestedApp(requestedApp);
                }
            })
            .setNeutralButton(R.string.activity_requests_alert_see, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The market scheme targets an installed store app; when no activity handles
                    // it, the web store page is opened instead.
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + requestedApp.getPackageName())));
                    }
                    catch (ActivityNotFoundException e) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + requestedApp.getPackageName())));
                    }
                }
            })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
    }

    /**
     * Same three-choice dialog as for apps, with the host shown in the message.
     */
    @Override
    public void onWebsiteRequestAuthorized(final RequestedWebsite requestedWebsite) {

        if (requestedWebsite == null || requestedWebsite.getHost() == null) {
            return;
        }

        new AlertDialog.Builder(this)
            .setMessage(String.format(getString(R.string.activity_requests_alert_message), requestedWebsite.getHost()))
            .setPositiveButton(R.string.activity_requests_alert_allow, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    allowRequestedWebsite(requestedWebsite);
                }
            })
            .setNegativeButton(R.string.activity_requests_alert_remove, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeRequestedWebsite(requestedWebsite);
                }
            })
            .setNeutralButton(R.string.activity_requests_alert_see, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String url = requestedWebsite.getHost();

                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    RequestActivity.this.startActivity(browserIntent);
                }
            })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the user id so onCreate can restore it when the activity is recreated.
        outState.putString(EXTRA_USER_ID, userId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.log("==> Starting");

        // Reloading on every start refreshes both lists when the user comes back to this screen.
        loadRequests();
    }
}
