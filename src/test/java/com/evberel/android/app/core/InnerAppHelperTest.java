package com.evberel.android.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evberel.android.app.R;
import com.evberel.android.app.videoplayer.ui.activities.MainVideoActivity;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InnerAppHelperTest {

    @Test
    public void videoPlayerIsAnInnerAppUnderItsFakePackage() {
        Application app = RuntimeEnvironment.getApplication();

        List<InnerApp> innerApps = InnerAppHelper.getInnerApps(app);
        assertEquals(1, innerApps.size());
        InnerApp video = innerApps.get(0);
        assertEquals("com.evberel.videoplayer", video.getFakePackageName());
        assertEquals(MainVideoActivity.class.getName(), video.getClassName());
        assertEquals(app.getString(R.string.video_player_name), video.getName());
        assertEquals(R.drawable.ic_video_launcher, video.getIcon());

        assertTrue(InnerAppHelper.isInnerApp("com.evberel.videoplayer"));
        assertFalse(InnerAppHelper.isInnerApp("com.android.chrome"));

        InnerAppHelper.launchWithPackage("com.android.chrome", app);
        assertNull(shadowOf(app).getNextStartedActivity());
        InnerAppHelper.launchWithPackage("com.evberel.videoplayer", app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainVideoActivity.class.getName(), started.getComponent().getClassName());
    }
}
