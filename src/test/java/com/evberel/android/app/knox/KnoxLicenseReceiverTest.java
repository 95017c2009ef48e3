package com.evberel.android.app.knox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evberel.android.app.core.PDLPApp;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KnoxLicenseReceiverTest {

    @Test
    public void refusedLicenceIsRetriedThreeTimesAndKnoxStaysOff() {
        Context app = RuntimeEnvironment.getApplication();

        // What SecurityActivity.onEnableKnox does; the licence stand-in answers with a refusal broadcast.
        KnoxEnterpriseLicenseManager.getInstance(app).activateLicense("YOUR_KNOX_LICENSE_KEY");
        shadowOf(Looper.getMainLooper()).idle();

        // PDLPApp's KnoxLicenseReceiver got each refusal and tried again until its limit.
        assertEquals(3L, (long) Local.loadLong(app, "TRY_KNOX_NB_KEY"));
        assertFalse(PDLPApp.isKnoxActivated(app));
        // The device reports no Knox API level, so PDLPApp.onCreate left Knox unused.
        assertFalse(PDLPApp.isAppUseKnox(app));
    }
}
