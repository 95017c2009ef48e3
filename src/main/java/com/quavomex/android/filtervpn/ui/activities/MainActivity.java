/*
 * Lets the user turn the VPN on or off. It asks Android for VPN consent through
 * VpnService.prepare, then sends MyVpnService a START or STOP command as an intent extra. Whether
 * to start or stop is read from the static MyVpnService.vpnStatus. mEnable holds the state the
 * view should show and is updated on resume and by vpnStateReceiver. Consent results come back
 * through onActivityResult, which the code also calls directly when consent is already held.
 */
package com.quavomex.android.filtervpn.ui.activities;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quavomex.android.filtervpn.R;
import com.quavomex.android.filtervpn.vpn.Command;
import com.quavomex.android.filtervpn.vpn.MyVpnService;

public class MainActivity extends AppCompatActivity  implements View.OnClickListener{

    /**
     * Request code used for the consent dialog, and the only one onActivityResult acts on.
     */
    public static final int REQUEST_START_VPN = 1;
    private static final int VPN_REQUEST_CODE = 0x0F;
    private static final String TAG = "MainActivity";
    private static final String EXTRA_NAME_CONNECTED = "connected";

    /**
     * When true, onResume leaves the view as it is. The receiver clears it on every state
     * broadcast.
     */
    private boolean waitingForVPNStart;

    private boolean mEnable = false;
    private boolean mLoading = false;

    private Resources res;

    private BroadcastReceiver vpnStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.quavomex.android.vpn.VPN_STATE".equals(action)) {
                // A missing running extra counts as stopped.
                if (intent.getBooleanExtra("running", false))
                    mEnable = true;
                else
                    mEnable = false;

                waitingForVPNStart = false;

                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshView();
                    }
                });
            }
        }
    };

    /**
     * Starts when vpnStatus is VPN_STATUS_STOPPED and stops otherwise. stopVPN then checks the same value again
     * before sending STOP.
     */
    private void attemptEnable() {
        if (MyVpnService.vpnStatus == MyVpnService.VPN_STATUS_STOPPED) {
            startVPN();
        } else {
            stopVPN();
        }
    }

    private void refreshView() {

    }

  public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_NAME_CONNECTED, true);
        context.startActivity(intent);
    }

    private void startVPN() {
        Log.i(TAG, "Attempting to connect");
        // prepare returns null when this app already holds VPN consent. In that case the result
        // handler is called directly with RESULT_OK instead of showing the system dialog.
        Intent intent = VpnService.prepare(this);

        if (intent != null) {
            startActivityForResult(intent, REQUEST_START_VPN);
        } else {
            onActivityResult(REQUEST_START_VPN, RESULT_OK, null);
        }
    }

    private void startVPN2() {
        Intent intent = VpnService.prepare(this);

        if (intent != null) {
            startActivityForResult(intent, VPN_REQUEST_CODE);
        } else {
            onActivityResult(VPN_REQUEST_CODE, RESULT_OK, null);
        }
    }


    private void stopVPN() {
        if (MyVpnService.vpnStatus != MyVpnService.VPN_STATUS_STOPPED) {
            Log.i(TAG, "Attempting to disconnect");
            Intent stopIntent = new Intent(this, MyVpnService.class);
            // The command travels as the enum's ordinal, so the service must decode it with the
            // same Command ordering. Reordering the constants changes which command is sent.
            stopIntent.putExtra("COMMAND", Command.STOP.ordinal());
            startService(stopIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_START_VPN && resultCode == RESULT_CANCELED) {

            Toast.makeText(this,R.string.could_not_configure_vpn_service, Toast.LENGTH_LONG).show();

        }

        if (requestCode == REQUEST_START_VPN && resultCode == RESULT_OK) {
            // start VPN
            Intent startVpnIntent = new Intent(this, MyVpnService.class);
            startVpnIntent.putExtra("COMMAND", Command.START.ordinal());
            // Gives the service an immutable PendingIntent that reopens this activity, passed as
            // NOTIFICATION_INTENT.
            startVpnIntent.putExtra("NOTIFICATION_INTENT", PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE));
            startService(startVpnIntent);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lifts all StrictMode thread checks, so disk or network work on the main thread is not
        // flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * If vpnStatus is not VPN_STATUS_STOPPED, the view shows enabled. While a start is pending, the view is left
     * unchanged until the receiver reports. Otherwise it shows disabled.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (MyVpnService.vpnStatus != MyVpnService.VPN_STATUS_STOPPED) {
            mEnable = true;
            // onResume already runs on the UI thread, so runOnUiThread executes the Runnable at
            // once rather than queueing it.
            runOnUiThread(new Runnable() {
                public void run() {
                    refreshView();
                }

            });
        } else if (waitingForVPNStart) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Nothing to do
                }

            });
        } else {
            mEnable = false;
            runOnUiThread(new Runnable() {
                public void run() {
                    refreshView();
                }

            });
        }
    }
}
