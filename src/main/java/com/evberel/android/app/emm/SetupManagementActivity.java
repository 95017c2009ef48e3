/*
 * Completes device owner setup: the activity hosts a SetupManagementFragment, and end() applies
 * device policies from Lollipop on, marks the app as EMM and finishes. The policies block installs
 * from unknown sources, whitelist one fixed package for lock task mode, and name and enable a
 * profile; any exception is logged and the activity still finishes.
 */
package com.evberel.android.app.emm;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserManager;
import android.util.Log;

import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;

/**
 * Main class for device owner mode (DO)
 */
public class SetupManagementActivity extends Activity {

    /**
     * Created with the looper of the constructing thread, which is the main thread for an
     * Activity.
     */
    protected Handler mHandler = new Handler();

    @SuppressWarnings("deprecation")
    public void end() {
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            // This return skips the finish call below, so the activity stays open.
            if (dpm == null) { return; }
            ComponentName me = new ComponentName(SetupManagementActivity.this, DeviceAdminReceiver.class);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                //block installs from unknown sources
                dpm.addUserRestriction(me, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
            }
            // Only one package is whitelisted here; EmmSecureSpaceActivity later replaces this
            // list with the installed cached apps plus the same package.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                String[] pkg = new String[1];
                pkg[0] = "com.evberel.pro.android.app";
                dpm.setLockTaskPackages(me, pkg);
            }
            // Set even below Lollipop, where no policy is applied.
            PDLPApp.setIsEMM(this, true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                dpm.setProfileName(me, "manged profil");
                dpm.setProfileEnabled(me);
            }
        } catch (java.lang.Exception e) {
            Log.e("SetupManagementActivity", "Device owner setup failed", e);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_emm);
        // The fragment is added only on first creation, because after recreation the framework
        // restores it from saved state and adding it again would duplicate it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new SetupManagementFragment(), "SetupManagementFragment")
                    .commit();
        }
    }
}
