/*
 * Specializes the shared browser activity for this parental-control app. It reads the stored
 * protection level and session to decide whether to filter and whether to enforce safe search, and
 * it hands each URL check to CheckURL. When a site is blocked it shows a ViewBrowserForbidden
 * overlay, so buildForbidUrl just returns about:blank. Typed input becomes an http URL or a search
 * on the user's chosen engine. From the overlay the user can go back or ask for the host to be
 * allowed, which adds it to the stored requested-websites list.
 */
package com.evberel.android.app.browser;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.arsnova.utils.network.ArsNovaUrlUtil;
import com.quavomex.android.browser.BrowserActivity;
import com.quavomex.android.browser.CacheUtils;
import com.quavomex.android.browser.ViewBrowserForbiddenBase;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.ui.activities.WizardActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Niqqel Browser : browse and filter forbidden url
 */

public class BrowserAct
        extends
        BrowserActivity {

    /**
     * Created lazily by getForbiddenWindow and then reused, so its listener and online flag are
     * set only once per activity instance.
     */
    private ViewBrowserForbidden forbiddenView; // save the viewBrowser forbidden view to send information when user is clicking buttons on it

    /**
     * Start Browser activity
     * @param context
     * @param url
     */
    public static void start(Context context, String url) {

        // A null context is ignored without starting anything.
        if (context == null) {
            return;
        }

        // The url, when given, travels as the intent data URI; without it the activity opens with
        // no data.
        Intent intent = new Intent(context, BrowserAct.class);
        if (url != null) {
            intent.setData(android.net.Uri.parse(url));
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing browser instance on top of the stack
        // instead of stacking a new one; NEW_TASK lets a non-activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public String buildForbidUrl(String siteUrl, String host) {
        return "about:blank";
    }

    @Override
    public boolean checkStart() {

        // A recovering app closes the browser at once, and false tells the caller not to continue
        // starting.
        if (PDLPApp.isAppRecovering(this)) {
            finish();
            return false;
        }

        // if not set up, go to WizardActivity
        if (PDLPApp.mustSetupApp(this) &&
                !PDLPApp.isAppRecovering(this)) {
            WizardActivity.start(this);
            finish();
            return false;
        }

        // Only when neither the recovery nor the setup case applies does the base browser proceed.
        return true;

    }

    @Override
    public ViewBrowserForbiddenBase getForbiddenWindow() {
        if(forbiddenView == null) {
            forbiddenView = new ViewBrowserForbidden(this);
            // Online state is sampled once, when the view is built; the request button is only
            // shown while online.
            boolean isOnline = Session.getInstance(this).isOnline();
            forbiddenView.setOnline(isOnline);
            forbiddenView.setListener(new ViewBrowserForbidden.ViewBrowserForbiddenListener() {
                @Override
                public void onCloseClicked() {
                    // Closing navigates back, then hides the forbidden overlay.
                    goBack();
                    displayForbidden(false);
                }

                @Override
                public void onRequest() {
                    // Files an allow request for the blocked host through showCurrentTab and flags
                    // the browser cache for cleaning through CacheUtils.
                    showCurrentTab();

                    // Clean browser cache
                    CacheUtils.setHaveToCleanBrowserCache(true);
                }
            });
        }
        return forbiddenView;
    }

    @Override
    protected void goToUrl(String url) {
        displayForbidden(false);

        String fullUrl = url;
        if (!url.contains("http://") && !url.contains("https://")) {
            fullUrl = "http://" + url;
        }
        if (ArsNovaUrlUtil.isValidUrl(fullUrl)) {
            Log.d(TAG, "Url valide : " + fullUrl);
        }
        else{
            Log.d(TAG, "Url non valide : " + fullUrl);
            // When even the prefixed form is not a valid URL, the original text without the prefix
            // is turned into a search URL on the engine from configureWebView, e.g. "cats and
            // dogs" becomes a search query.
            fullUrl = ArsNovaUrlUtil.getSearchUrlWithGivenSearchEngine(url, configureWebView(), this);
            Log.d(TAG, "... transformation en lien de recherhe : " + fullUrl);
        }
        mAdapter.getCurrentTab().loadURL(fullUrl);
    }

    /**
     * Check if the given host is an special host from Niqqel
     * @param url
     */
    @Override
    public boolean isOurHost(String url) {
        // Matches by substring anywhere in the URL, so a path or query containing either host
        // fragment also counts.
        return url.contains(RequestHelper.HOST_PA)
                || url.contains(RequestHelper.HOST_PDLP);
    }

    /**
     * Method called when activity start
     */
    @Override
    protected void onStart() {

        super.onStart();//obligatoire ici

        // Warns the user every time the browser becomes visible while filtering is off.
        if (!shouldFilter()) {
            Toast.makeText(this, R.string.niqqel_warning_no_filtering, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean shouldApplySafeSearch() {
        boolean applySafeSearch = false;
        int protectionLevel = 0;

        // filtering_status is stored as a string; a null, missing or non-numeric value throws here
        // and leaves the level at 0.
        try {
            protectionLevel = Integer.valueOf(
                    LoadIO.getInstance(this).loadStringOffline(
                            Session.getInstance(this).getUserId(),
                            "filtering_status"));
        } catch (Exception ex) {
            Logger.log("can't get protection level");
        }

        // Levels 0, 4 and 6 enforce safe search, so a failed read, which leaves level 0, also
        // enforces it.
        if (protectionLevel == 0
                || protectionLevel == 4
                || protectionLevel == 6) {
            applySafeSearch = true;
        }

        return applySafeSearch;
    }

    /**
     * Return true if the app should apply filtering
     * @return
     */
    @Override
    public boolean shouldFilter() {
        boolean filtering = false;
        int protectionLevel = 0;

        try {
            protectionLevel = Integer.valueOf(
                    LoadIO.getInstance(this).loadStringOffline(
                            Session.getInstance(this).getUserId(),
                            "filtering_status"));
        } catch (Exception ex) {
            Logger.log("can't get protection level");
        }

        // Filtering needs a filtered session and a user id, and levels 7 and 8 switch it off; a
        // failed read leaves level 0, which does not prevent filtering.
        if (Session.getInstance(this).isFiltered()
                && Session.getInstance(this).getUserId() != null
                && protectionLevel != 7
                && protectionLevel != 8) {
            filtering = true;
        }

        return filtering;
    }

    @Override
    public void startURLChecker(CheckURL.OnResultCallback callback, String url, String host) {
        // Each check runs as a new asynchronous CheckURL task.
        CheckURL.start(this, callback, url, host);
    }

    /**
     * Files an allow request for the current forbidden host: it loads the stored list, adds the
     * host if it is absent, saves the list and tells the user by toast, switching the overlay from
     * loading to done.
     */
    private void showCurrentTab() {
        if (forbiddenView != null) {
            forbiddenView.setRequestState(ViewBrowserForbidden.REQUEST_STATE_LOADING);
        }

        final Session session = Session.getInstance(this);

        LoadIO.getInstance(this).loadRequestedWebsites(session.getUserId(), session.isOnline(), new LoadContract.RequestedWebsitesLoadedListener() {
            @Override
            public void onRequestedWebsitesLoaded(List<RequestedWebsite> websites) {
                String message;

                // A null list is treated as empty, so the first request starts a new list.
                if (websites == null) {
                    websites = new ArrayList<>();
                }

                RequestedWebsite website = new RequestedWebsite(getCurrentForbiddenHost());

                // Membership is decided by RequestedWebsite equality; a host already present is
                // not saved again, only reported as already requested.
                if (!websites.contains(website)) {
                    websites.add(website);

                    // No callback is passed, so nothing here reacts to the outcome of the save.
                    SaveIO.getInstance(BrowserAct.this).saveRequestedWebsites(session.getUserId(), websites, session.isOnline(), null);

                    message = String.format(BrowserAct.this.getString(R.string.activity_browser_website_requested), getCurrentForbiddenHost());
                } else {
                    message = String.format(BrowserAct.this.getString(R.string.activity_browser_website_already_requested), getCurrentForbiddenHost());
                }

                Toast.makeText(BrowserAct.this, message, Toast.LENGTH_LONG).show();

                if (forbiddenView != null) {
                    forbiddenView.setRequestState(ViewBrowserForbidden.REQUEST_STATE_DONE);
                }
            }
        });
    }

    /**
     * Maps the stored engine preference to google, bing, yahoo or qwant; a missing or unrecognised
     * value falls back to google.
     */
    private String configureWebView() {
        String searchEngine ="google";
        String searchEnginePreference =
                Local.loadString( this, Session.getInstance(this).getUserId(), getString(R.string.fragment_settings_search_engine_choice_key));

        if (null != searchEnginePreference) {
            if ("bing".equals(searchEnginePreference)) { searchEngine ="bing"; }

            if ("yahoo".equals(searchEnginePreference)) { searchEngine ="yahoo"; }

            if ("qwant".equals(searchEnginePreference)) { searchEngine ="qwant"; }
        }
        return searchEngine;
    }
}
