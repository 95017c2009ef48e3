package com.evberel.android.app.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemporarilyAllowAppHelperTest {

    @Test
    public void grantFromPriorityDialLetsThePackageThroughUntilItEnds() {
        Context context = RuntimeEnvironment.getApplication();

        TemporarilyAllowAppHelper.saveTemporarilyAllowAppWithoutLogin(context, "com.android.dialer", 180000);

        assertTrue(TemporarilyAllowAppHelper.isTemporarilyAllowAppWithoutLogin(context, "com.android.dialer"));
        assertTrue(TemporarilyAllowAppHelper.isTemporarilyAllow(context, "com.android.dialer"));
        assertFalse(TemporarilyAllowAppHelper.isTemporarilyAllow(context, "com.other.app"));

        TemporarilyAllowAppHelper.saveTemporarilyAllowApp(context, "com.android.dialer", -1);
        assertFalse(TemporarilyAllowAppHelper.isTemporarilyAllowAppWithoutLogin(context, "com.android.dialer"));
    }
}
