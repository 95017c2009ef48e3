package com.evberel.android.app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ViewSwitcher;

import com.android.arsnova.utils.network.ArsNovaUrlUtil;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite;
import com.quavomex.android.lib.parentalcontrol.storage.Local;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInTest;

/** The filtered browser of a child session, opened from a link the way the system opens it. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActTest extends StandInTest {

    @Test
    public void blockedLinkShowsTheForbiddenPageAndTheChildCanRequestTheSite() {
        String childId = childLoggedIn("browser-act@family.example", "4"); // children

        Robolectric.buildActivity(BrowserIntentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.adult-videos.example/video"))).create();
        BrowserAct browser = Robolectric.buildActivity(BrowserAct.class, shadowOf(app).getNextStartedActivity()).setup().get();

        ViewSwitcher switcher = browser.findViewById(R.id.activity_browser_view_switcher);
        View forbidden = browser.findViewById(R.id.activity_browser_view_forbidden);
        waitFor(() -> switcher.getCurrentView() == forbidden);
        assertEquals(forbidden, switcher.getCurrentView());

        browser.findViewById(R.id.view_browser_forbidden_request).performClick();
        waitFor(() -> browser.findViewById(R.id.view_browser_forbidden_request_done).getVisibility() == View.VISIBLE);

        // The request reached the backend: the parent's side reads it from there.
        Local.saveString(app, childId, "requested_websites", null);
        AtomicReference<List<RequestedWebsite>> requested = new AtomicReference<>();
        LoadIO.getInstance(app).loadRequestedWebsites(childId, true, requested::set);
        waitFor(() -> requested.get() != null);
        assertTrue(requested.get().contains(new RequestedWebsite("www.adult-videos.example")));
    }

    @Test
    public void searchTypedInTheAddressBarKeepsItsSigns() {
        assertTrue(ArsNovaUrlUtil.getSearchUrlWithGivenSearchEngine("rock & roll #live", "google", app)
                .startsWith("http://www.google.com/search?q=rock+%26+roll+%23live&lr=lang_"));
    }

    /** A parent account with one child at this filter level; the child logged in as LoginActivity does it. */
    private String childLoggedIn(String parentEmail, String level) {
        loggedInParent(parentEmail);

        CustomConfiguration child = new CustomConfiguration();
        child.setExeId(UserIO.getInstance(app).getUser().getUserExeId());
        child.put("name", "Lea");
        child.put("filtering_status", level);
        String childId = child.create(null).getId();

        PDLPApp.setAppSetup(app, true);
        AtomicReference<Object> loaded = new AtomicReference<>();
        LoadIO.getInstance(app).loadEverything(childId, true, loaded::set);
        waitFor(() -> loaded.get() != null);
        Session.getInstance(app).setConnected(childId);
        return childId;
    }
}
