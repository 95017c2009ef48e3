/*
 * Reports Knox as present unconditionally to KnoxUtilsBase.
 */
package com.evberel.android.app.knox;

import com.quavomex.android.lib.parentalcontrol.knox.KnoxUtilsBase;

public class KnoxUtils extends KnoxUtilsBase {

    @Override
    protected boolean isKnox() {
        return true;
    }
}
