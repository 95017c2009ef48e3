/*
 * Trampoline activity: it forwards any data URI to BrowserAct.start and finishes at once, or
 * simply closes when there is no data.
 */
package com.evberel.android.app.browser;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opens the intent's URL in BrowserAct
 */
public final class BrowserIntentActivity extends Activity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getData() != null) {
            BrowserAct.start(this, getIntent().getData().toString());
        }
        super.onCreate(savedInstanceState);
        finish();
    }
}
