package com.quavomex.android.lib.parentalcontrol.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.quavomex.android.lib.parentalcontrol.storage.Local;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.LogService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerToBackTest {

    @Test
    public void enabledLogShipsItsLinesToTheLogService() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The keys RequestUser.getKeys hands out, and a sequence token left by an earlier process.
        Local.saveString(context, "AMAZON_KEY_1", "key");
        Local.saveString(context, "AMAZON_KEY_2", "secret");
        Local.saveString(context, "log_pdlp", "nexToken", "12345");

        LoggerToBack.info(context, "Test", "before enabling");
        LoggerToBack.enableLog(context, true);
        LoggerToBack.info(context, "Test", "app is starting");
        LoggerToBack.sendLog(context);
        shadowOf(Looper.getMainLooper()).idle();

        LogService service = LogService.forRegion("eu-west-1");
        List<String> shipped = new ArrayList<>();
        for (String stream : service.getLogStreamNames("android_debug_log_from_app")) {
            shipped.addAll(service.getMessages("android_debug_log_from_app", stream));
        }
        assertEquals(Collections.singletonList("INFO Test app is starting"), shipped);
        // The stale token was refused, the put retried with the expected one, and the next token kept.
        assertNotEquals("12345", Local.loadString(context, "log_pdlp", "nexToken"));
    }
}
