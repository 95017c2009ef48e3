package com.evberel.android.app.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evberel.android.app.services.PanicButtonService;

/**
 * Launcher icon of the panic button, with no screen of its own. It is disabled in the manifest and
 * enabled by code once the child has priority numbers. The cancel notification of
 * PanicButtonService opens it again with "CANCEL" set to true.
 */
public class PanicButtonActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launcher icon sends no extra, so it counts as an alert; the notification sends a
        // cancellation.
        boolean cancel = getIntent() != null && getIntent().getBooleanExtra("CANCEL", false);

        Intent intent = new Intent(this, PanicButtonService.class);
        intent.putExtra("CANCEL", cancel);
        startService(intent);

        // A no-display activity must finish before onResume.
        finish();
    }
}
