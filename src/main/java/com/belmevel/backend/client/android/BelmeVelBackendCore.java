package com.belmevel.backend.client.android;

import com.evberel.backend.client.android.PdlpBackendCore;

/**
 * Setup of the BelmeVel client. It talks to the backend PdlpBackendCore is set up with (its
 * index_xhr.php facades); init only chooses the mode: 1 = debug (requests and replies are
 * logged), 0 = production.
 */
public class BelmeVelBackendCore {

    private static boolean sDebug;

    public static void init(int mode) {
        sDebug = mode == 1;
    }

    static String getUrl() {
        return PdlpBackendCore.getUrl();
    }

    static boolean isDebug() {
        return sDebug;
    }
}
