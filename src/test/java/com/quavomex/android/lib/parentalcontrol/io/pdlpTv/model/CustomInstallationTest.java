package com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;

import com.evberel.backend.client.android.PdlpBackendCore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * The installation record of the device: kept in local storage across process restarts, and
 * given its id by the backend on the first save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomInstallationTest {

    private Application app;
    private HttpServer server;
    private volatile String received;

    /** What a new process sees: no installation in memory. */
    private static void forgetInstallation() throws Exception {
        Field current = CustomInstallation.class.getDeclaredField("currentInstallation");
        current.setAccessible(true);
        current.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        forgetInstallation();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void deviceInfoAndLocalSettersSurviveARestart() throws Exception {
        CustomInstallation installation = CustomInstallation.getCurrentInstallation(app);
        assertNull(installation.getId());
        assertEquals(Build.MODEL, installation.getString("device_name"));
        assertEquals(app.getPackageName(), installation.getString("app_package"));

        installation.setImei("356938035643809");
        installation.setEndWizard(app, true);
        forgetInstallation();

        CustomInstallation restored = CustomInstallation.getCurrentInstallation(app);
        assertNotSame(installation, restored);
        assertEquals("356938035643809", restored.get("imei"));
        assertTrue(restored.getBoolean("end_wizard_android"));
        assertTrue(!restored.shouldUpdateAppVersion(app));
    }

    @Test
    public void firstSaveAdoptsTheServerIdAndKeepsIt() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            String param = URLDecoder.decode(body.toString("UTF-8").substring("param=".length()), "UTF-8");
            received = param;
            // echo the record with an id, as the backend does
            JsonObject object = new JsonParser().parse(param).getAsJsonObject().getAsJsonObject("object");
            object.addProperty("id", "{\"type\":\"String\",\"value\":\"inst-1\"}");
            byte[] out = ("/*" + new Gson().toJson(object) + "*/").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        PdlpBackendCore.init("http://127.0.0.1:" + server.getAddress().getPort() + "/");

        CustomInstallation installation = CustomInstallation.getCurrentInstallation(app);
        installation.setExeId("exe-42");
        final CustomException[] result = new CustomException[1];
        final boolean[] done = new boolean[1];
        installation.saveInBackground(app, new CustomObject.CustomCallback() {
            @Override
            public void done(CustomObject object, CustomException e) {
                result[0] = e;
                done[0] = true;
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(done[0]);
        assertNull(result[0]);
        JsonObject sent = new JsonParser().parse(received).getAsJsonObject();
        assertEquals("InstallationFacadeAndroid", sent.get("php_class").getAsString());
        assertEquals("save_installation", sent.get("php_method").getAsString());
        assertEquals("inst-1", installation.getId());

        forgetInstallation();
        CustomInstallation restored = CustomInstallation.getCurrentInstallation(app);
        assertEquals("inst-1", restored.getId());
        assertEquals("exe-42", restored.get("user_exe_id"));
    }
}
