package com.evberel.android.app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.evberel.android.app.core.Properties;
import com.quavomex.android.filtervpn.vpn.FilterRequestThread;
import com.quavomex.android.filtervpn.vpn.WaitingOnFilter;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.InitIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInTest;

/** Filter verdicts, asked the way the browser (CheckURL) and the DNS filter (FilterRequestThread) ask. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterServiceStandInTest extends StandInTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** As PDLPApp.onCreate does. */
    @Before
    public void initBackend() {
        InitIO.getInstance(context).initWithNoInstall(Properties.getServerUrl());
    }

    @Test
    public void browserVerdictFollowsTheChildsFilterLevel() {
        String filterId = filterIdOfNewChild("browser@family.example", "6"); // teenage

        BrowserUtils.Response adult = browserCheck("www.adult-videos.example", filterId);
        assertTrue(adult.forbidden);
        assertEquals("www.adult-videos.example", adult.host_forbidden);
        assertFalse(browserCheck("chat-meet.example", filterId).forbidden);
    }

    @Test
    public void dnsFilterRedirectsOnlyForbiddenHosts() {
        String filterId = filterIdOfNewChild("dns@family.example", "4"); // children
        com.android.arsnova.utils.storage.Local.saveString(context, "VPN_FILTER_ID_STORAGE", filterId);

        WaitingOnFilter waiting = new WaitingOnFilter();
        new FilterRequestThread(context, "gore-news.example", waiting).run();
        new FilterRequestThread(context, "cartoons.example", waiting).run();

        assertTrue(waiting.isForbidden("gore-news.example"));
        assertFalse(waiting.isForbidden("cartoons.example"));
        assertEquals("NO_CHANGE", waiting.getNewIp("cartoons.example"));
    }

    /** As CheckURL asks. */
    private static BrowserUtils.Response browserCheck(String host, String filterId) {
        NetworkResult result = NetworkUtil.get(BrowserUtils.getURL(host, filterId), "");
        assertEquals(1, result.getResultCode());
        return BrowserUtils.Response.parse(result.getResultData());
    }

    /** A child created on the backend with this level; its filter_id loaded as the app loads it. */
    private String filterIdOfNewChild(String parentEmail, String level) {
        CustomConfiguration child = new CustomConfiguration();
        child.setExeId(server.createParent(parentEmail, "secret"));
        child.put("filtering_status", level);
        String confId = child.create(null).getId();

        AtomicReference<String> filterId = new AtomicReference<>();
        LoadIO.getInstance(context).loadString(confId, true, "filter_id", filterId::set);
        long end = System.currentTimeMillis() + 20000;
        while (filterId.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return filterId.get();
    }
}
