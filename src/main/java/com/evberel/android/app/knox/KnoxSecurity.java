/*
 * Binds KnoxSecurityBase to this app: it starts SecurityService with an argument of 1000 and
 * returns the literal USER_LOGIN_ID as the login id.
 */
package com.evberel.android.app.knox;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.knox.KnoxSecurityBase;
import com.evberel.android.app.services.SecurityService;

public class KnoxSecurity extends KnoxSecurityBase {

    @Override
    public void launchSecurityService(Context context) {

        SecurityService.start(context, 1000);
    }

    @Override
    protected String getUserLoginId() {
        return "USER_LOGIN_ID";
    }
}
