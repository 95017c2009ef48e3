package com.quavomex.android.filtervpn.vpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.arsnova.utils.storage.Local;
import com.quavomex.android.filtervpn.R;
import com.quavomex.android.filtervpn.webserver.AndroidWebServer;

import java.io.IOException;

/**
 * The DNS filtering VPN. It is driven by intents carrying COMMAND (the ordinal of a
 * {@link Command}); START may also carry VPN_FILTER_ID_EXTRA, VPN_APP_HOST and NOTIFICATION_INTENT,
 * otherwise the values of the last start are used.
 * <p/>
 * Each change of state is broadcast as VPN_STATE_ACTION with the extra "running"; a VPN that goes
 * down without being stopped is also reported as VPN_IS_DOWN_ACTION.
 */
public class MyVpnService extends VpnService implements MyVpnThread.OnVpnThreadEndListener {

    private static final String TAG = "MyVpnService";

    public static final int VPN_STATUS_STARTING = 0;
    public static final int VPN_STATUS_RUNNING = 1;
    public static final int VPN_STATUS_STOPPING = 2;
    public static final int VPN_STATUS_STOPPED = 6;

    public static final String VPN_STATE_ACTION = "com.quavomex.android.vpn.VPN_STATE";
    public static final String VPN_STATE_EXTRA_RUNNING = "running";
    public static final String VPN_IS_DOWN_ACTION = "VPN_IS_DOWN_KEY";

    public static final String EXTRA_COMMAND = "COMMAND";
    public static final String EXTRA_NOTIFICATION_INTENT = "NOTIFICATION_INTENT";
    public static final String EXTRA_FILTER_ID = "VPN_FILTER_ID_EXTRA";
    public static final String EXTRA_APP_HOST = "VPN_APP_HOST";
    private static final String EXTRA_RU_NAME = "VPN_RU_NAME_EXTRA";
    private static final String EXTRA_COMPUTER_NAME = "VPN_COMPUTER_NAME_EXTRA";
    private static final String EXTRA_MAC = "VPN_MAC_EXTRA";
    private static final String EXTRA_ACCOUNT = "VPN_ACCOUNT_EXTRA";
    private static final String EXTRA_LOG_USER = "VPN_LOG_USER_EXTRA";

    /**
     * Keys read by the packet threads (FilterRequestThread, DnsPacketFilter).
     */
    public static final String FILTER_ID_STORAGE = "VPN_FILTER_ID_STORAGE";
    public static final String EMM_STORE = "TinyMDM";
    public static final String EMM_DEVICE_ID_STORAGE = "VPN_EMM_DEVICE_ID_STORAGE";
    public static final String APP_VERSION_STORAGE = "VPN_APP_VERSION_STORAGE";
    public static final String VPN_STORE = "vpn_service";
    public static final String LOCAL_WEBSITES_STORAGE = "LOCAL_WEBSITES";
    private static final String APP_HOST_STORAGE = "VPN_APP_HOST_STORAGE";
    private static final String SESSION_STORE = "com.belmevel.android.child.core.Session";
    private static final String SESSION_USER_ID_KEY = "com.belmevel.android.child.core.Session.SESSION_USER_ID_KEY";

    /**
     * Port of the local web server the VPN runs beside it.
     */
    public static final int LOCAL_WEB_SERVER_PORT = 8080;

    private static final int NOTIFICATION_ID = 1021;
    private static final String NOTIFICATION_CHANNEL_ID = "com.quavomex.android.filtervpn.vpn.MyVpnService.CHANNEL";

    /**
     * STARTING, RUNNING, STOPPING or STOPPED.
     */
    public static int vpnStatus = VPN_STATUS_STOPPED;

    /**
     * Host the forbidden domains are answered with (the backend host).
     */
    public static String vpnHost = null;

    /**
     * Opened by the VPN notification and by the system VPN settings.
     */
    static PendingIntent notificationIntent = null;

    private MyVpnThread vpnThread = null;
    private AndroidWebServer webServer = null;

    /**
     * Starts the filter with the current child's settings.
     *
     * @param profileId   filter id of the child
     * @param nrCompte    account number (user exe id)
     * @param environment name of the child
     * @param user        name of the device
     * @param session     MAC address
     * @param account     device id shown to the local web page
     * @param log_user    "true" when the local web page runs in local mode
     * @param host        host the forbidden domains are answered with
     */
    public static void start(Context context, String profileId, String nrCompte, String environment, String user,
                             String session, String account, String log_user, String host) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MyVpnService.class);
        intent.putExtra(EXTRA_COMMAND, Command.START.ordinal());
        intent.putExtra(EXTRA_FILTER_ID, profileId);
        intent.putExtra(EXTRA_APP_HOST, host);
        intent.putExtra(EXTRA_RU_NAME, environment);
        intent.putExtra(EXTRA_COMPUTER_NAME, user);
        intent.putExtra(EXTRA_MAC, session);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_LOG_USER, log_user);
        try {
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            Log.w(TAG, "cannot start the VPN service", e);
        }
    }

    /**
     * Does nothing when the VPN is already stopped.
     */
    public static void stop(Context context) {
        if (context == null || vpnStatus == VPN_STATUS_STOPPED) {
            return;
        }
        Intent intent = new Intent(context, MyVpnService.class);
        intent.putExtra(EXTRA_COMMAND, Command.STOP.ordinal());
        try {
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            context.stopService(new Intent(context, MyVpnService.class));
        }
    }

    /**
     * Chrome checks whether the DNS answers for made-up names by asking for random single-label
     * names of 7 to 15 lower case letters. They are not worth a filter request.
     */
    public static boolean isHostChromeFakeRequest(String host) {
        if (host == null || host.length() < 7 || host.length() > 15) {
            return false;
        }
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            if (c < 'a' || c > 'z') {
                return false;
            }
        }
        return true;
    }

    static void updateVpnStatus(Context context, int status) {
        vpnStatus = status;
        Intent intent = new Intent(VPN_STATE_ACTION);
        intent.putExtra(VPN_STATE_EXTRA_RUNNING, status == VPN_STATUS_RUNNING);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int command = (intent == null) ? Command.START.ordinal() : intent.getIntExtra(EXTRA_COMMAND, Command.START.ordinal());

        if (command == Command.STOP.ordinal()) {
            stopVpn();
            stopSelf();
            return START_NOT_STICKY;
        }

        // A restart by the system (null intent) uses the stored values.
        if (intent != null) {
            saveStartExtras(intent);
        }
        startVpn();
        return START_STICKY;
    }

    private void saveStartExtras(Intent intent) {
        if (intent.getStringExtra(EXTRA_FILTER_ID) != null) {
            Local.saveString(this, FILTER_ID_STORAGE, intent.getStringExtra(EXTRA_FILTER_ID));
        }
        if (intent.getStringExtra(EXTRA_APP_HOST) != null) {
            Local.saveString(this, VPN_STORE, APP_HOST_STORAGE, intent.getStringExtra(EXTRA_APP_HOST));
        }
        String[] webServerExtras = {EXTRA_RU_NAME, EXTRA_COMPUTER_NAME, EXTRA_MAC, EXTRA_ACCOUNT, EXTRA_LOG_USER};
        for (String extra : webServerExtras) {
            if (intent.hasExtra(extra)) {
                Local.saveString(this, VPN_STORE, extra, intent.getStringExtra(extra));
            }
        }
        PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_NOTIFICATION_INTENT);
        if (pendingIntent != null) {
            notificationIntent = pendingIntent;
        }
    }

    /**
     * Writes what the packet threads read: the local allowed and forbidden sites of the current
     * child, the EMM device id and the app version.
     */
    private void saveThreadSettings() {
        // The child of the session (Session.getRealUserId) and its "websites" field as LoadIO
        // keeps it offline, read from the same stores.
        String ruId = Local.loadString(this, SESSION_STORE, SESSION_USER_ID_KEY);
        Local.saveString(this, VPN_STORE, LOCAL_WEBSITES_STORAGE, Local.loadString(this, ruId == null ? "Configuration" : ruId, "websites"));

        // The EMM device id is given by the EMM (TinyMDM) app; this app has none.
        String emmId = "";
        Local.saveString(this, EMM_STORE, EMM_DEVICE_ID_STORAGE, emmId);

        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.w(TAG, "no app version");
        }
        Local.saveString(this, EMM_STORE, APP_VERSION_STORAGE, version);
    }

    private void startVpn() {
        vpnHost = Local.loadString(this, VPN_STORE, APP_HOST_STORAGE);
        saveThreadSettings();

        startForeground(NOTIFICATION_ID, buildNotification());

        // Already running: the new settings are read by the threads on their next request.
        if (vpnThread != null) {
            return;
        }

        updateVpnStatus(this, VPN_STATUS_STARTING);
        startWebServer();
        vpnThread = new MyVpnThread(this, this);
        vpnThread.startThread();
    }

    private void stopVpn() {
        if (vpnThread != null) {
            updateVpnStatus(this, VPN_STATUS_STOPPING);
            MyVpnThread thread = vpnThread;
            vpnThread = null;
            thread.stopThread();
        }
        stopWebServer();
        stopForeground(true);
        updateVpnStatus(this, VPN_STATUS_STOPPED);
    }

    private void startWebServer() {
        if (webServer != null) {
            return;
        }
        webServer = new AndroidWebServer(LOCAL_WEB_SERVER_PORT, this,
                Local.loadString(this, FILTER_ID_STORAGE),
                Local.loadString(this, VPN_STORE, EXTRA_RU_NAME),
                Local.loadString(this, VPN_STORE, EXTRA_COMPUTER_NAME),
                Local.loadString(this, VPN_STORE, EXTRA_MAC),
                Local.loadString(this, VPN_STORE, EXTRA_ACCOUNT),
                Local.loadString(this, VPN_STORE, EXTRA_LOG_USER));
        try {
            webServer.start();
        } catch (IOException e) {
            Log.w(TAG, "cannot start the local web server", e);
            webServer = null;
        }
    }

    private void stopWebServer() {
        if (webServer != null) {
            webServer.stop();
            webServer = null;
        }
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        getString(R.string.vpn_notification_title), NotificationManager.IMPORTANCE_LOW);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_service_notif)
                .setContentTitle(getString(R.string.vpn_notification_title))
                .setContentText(getString(R.string.vpn_notification_content))
                .setOngoing(true);
        if (notificationIntent != null) {
            builder.setContentIntent(notificationIntent);
        }
        return builder.build();
    }

    /**
     * The packet threads stopped without being asked to (tun device or network lost): the VPN is
     * reported down.
     */
    @Override
    public void onVpnThreadEnd(final MyVpnThread thread) {
        // Called on the VPN thread; the service state is changed on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onVpnDown(thread);
            }
        });
    }

    private void onVpnDown(MyVpnThread thread) {
        if (thread != vpnThread) {
            return;
        }
        vpnThread = null;
        updateVpnStatus(this, VPN_STATUS_STOPPED);
        Intent intent = new Intent(VPN_IS_DOWN_ACTION);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        stopWebServer();
        stopForeground(true);
        stopSelf();
    }

    /**
     * The user took the VPN away (another VPN, or switched off in the settings).
     */
    @Override
    public void onRevoke() {
        boolean wasRunning = vpnThread != null;
        stopVpn();
        if (wasRunning) {
            Intent intent = new Intent(VPN_IS_DOWN_ACTION);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        stopSelf();
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        stopVpn();
        super.onDestroy();
    }
}
