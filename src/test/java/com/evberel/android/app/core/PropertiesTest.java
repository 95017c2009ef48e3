package com.evberel.android.app.core;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class PropertiesTest {

    private final String standinBefore = System.getProperty(Properties.STANDIN_PROPERTY);

    @After
    public void restoreStandin() {
        if (standinBefore == null) {
            System.clearProperty(Properties.STANDIN_PROPERTY);
        } else {
            System.setProperty(Properties.STANDIN_PROPERTY, standinBefore);
        }
    }

    @Test
    public void withoutStandinTheCodesOwnHostsStay() {
        System.clearProperty(Properties.STANDIN_PROPERTY);

        assertEquals(Properties.SERVER_URL, Properties.getServerUrl());
        assertEquals("https://lookup.webguard.example/filter?host_name=a",
                Properties.redirect("https://lookup.webguard.example/filter?host_name=a"));
    }

    @Test
    public void standinTakesEveryHostKeepingPathAndQuery() {
        System.setProperty(Properties.STANDIN_PROPERTY, "http://127.0.0.1:8123/");

        assertEquals("http://127.0.0.1:8123/", Properties.getServerUrl());
        assertEquals("127.0.0.1", Properties.getServerHost());
        assertEquals("http://127.0.0.1:8123/filter?host_name=a&token=x%2B1",
                Properties.redirect("https://lookup.webguard.example/filter?host_name=a&token=x%2B1"));
        assertEquals("http://127.0.0.1:8123/index_xhr.php",
                Properties.redirect("https://www.videoservice.example/index_xhr.php"));
        assertEquals("http://127.0.0.1:8123/", Properties.redirect("https://filter.quavomex.com/"));
    }
}
