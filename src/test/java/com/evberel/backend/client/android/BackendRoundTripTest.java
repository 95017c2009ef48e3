package com.evberel.backend.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.evberel.backend.client.android.http.ResponseAnalyzer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Date;

/**
 * The backend wire format as the Android client uses it: a StoreObjectImpl sent as
 * PhpCallerParam JSON in form field "param" by NetworkUtil.post, and the server's "/*{..}*\/"
 * reply read back by ResponseAnalyzer. A plain Application: only the client is under test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackendRoundTripTest {

    private HttpServer server;
    private String base;
    /** What the server got: path, content type, pragma header and the decoded param. */
    private volatile String[] received;
    private volatile String reply;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            String form = body.toString("UTF-8");
            received = new String[]{exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("Content-Type"),
                    exchange.getRequestHeaders().getFirst("pragma"),
                    URLDecoder.decode(form.substring("param=".length()), "UTF-8")};
            byte[] out = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        PdlpBackendCore.init(base);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void createConfigurationPostsParamAndReadsTheTypedReply() throws Exception {
        StoreObjectImpl conf = new StoreObjectImpl();
        conf.putAttribute("name", "Léa & co");
        conf.putAttribute("level", 3);
        conf.putAttribute("secure_space", true);
        Date birthDate = new Date(1700000000000L);
        conf.putAttribute("birth_date", birthDate);
        reply = "/*" + "{\"id\":" + new com.google.gson.Gson().toJson("{\"type\":\"String\",\"value\":\"c1\"}")
                + "," + conf.toJson().substring(1) + "*/";

        StoreObject created = conf.create(Tables.CONFIGURATION, null);

        assertEquals("/index_xhr.php", received[0]);
        assertTrue(received[1].startsWith("application/x-www-form-urlencoded"));
        assertEquals("no-cache", received[2]);
        JsonObject param = new JsonParser().parse(received[3]).getAsJsonObject();
        assertEquals("ConfigurationFacadeAndroid", param.get("php_class").getAsString());
        assertEquals("create_configuration", param.get("php_method").getAsString());
        assertTrue(param.get("extra").isJsonNull());
        assertEquals("{\"type\":\"Integer\",\"value\":\"3\"}",
                param.getAsJsonObject("object").get("level").getAsString());

        assertEquals("c1", created.getId());
        assertEquals("Léa & co", created.getAttributeString("name"));
        assertEquals(3, created.getAttributeInteger("level"));
        assertTrue(created.getAttributeBoolean("secure_space"));
        assertEquals(birthDate, created.getAttributeDate("birth_date"));
    }

    @Test
    public void notLoggedReplyIsNoRecordAndNoServerIsCode2() {
        reply = "/*'notlogged'*/";
        NetworkResult result = NetworkUtil.post(base + "index_xhr.php", "{}", null, null, null);
        assertEquals(1, result.getResultCode());
        assertNull(ResponseAnalyzer.networkResultToSt(result));

        server.stop(0);
        server = null;
        result = NetworkUtil.post(base + "index_xhr.php", "{}", null, null, null);
        assertEquals(2, result.getResultCode());
        assertNull(result.getResultData());
    }
}
