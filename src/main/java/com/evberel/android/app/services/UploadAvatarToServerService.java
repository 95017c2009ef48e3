package com.evberel.android.app.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.backend.client.android.PdlpBackendCore;
import com.evberel.backend.client.android.http.Request;

/**
 * Uploads a child's avatar picture to the backend, off the main thread, then stops.
 */
public class UploadAvatarToServerService extends Service {

    private static final String TAG = UploadAvatarToServerService.class.getSimpleName();

    private static final String EXTRA_REMOTE_USER_ID = "com.evberel.android.app.services.UploadAvatarToServerService.EXTRA_REMOTE_USER_ID";
    private static final String EXTRA_AVATAR_PATH = "com.evberel.android.app.services.UploadAvatarToServerService.EXTRA_AVATAR_PATH";

    /**
     * A child without an avatar file is not uploaded.
     */
    public static void start(Context context, RemoteUser remoteUser) {
        if (context == null || remoteUser == null || remoteUser.getAvatarLocalLink() == null) {
            return;
        }
        Intent intent = new Intent(context, UploadAvatarToServerService.class);
        intent.putExtra(EXTRA_REMOTE_USER_ID, remoteUser.getId());
        intent.putExtra(EXTRA_AVATAR_PATH, remoteUser.getAvatarLocalLink());
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String remoteUserId = intent.getStringExtra(EXTRA_REMOTE_USER_ID);
        final String avatarPath = intent.getStringExtra(EXTRA_AVATAR_PATH);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String exeId = UserIO.getInstance(UploadAvatarToServerService.this).getUser().getUserExeId();
                    NetworkResult result = NetworkUtil.postWFile(PdlpBackendCore.getUrl() + Request.UPLOAD,
                            Integer.parseInt(remoteUserId), exeId, avatarPath, UploadAvatarToServerService.this);
                    LoggerToBack.info(UploadAvatarToServerService.this, TAG, "avatar upload for " + remoteUserId + ": " + result.getResultCode());
                } catch (Exception e) {
                    LoggerToBack.error(UploadAvatarToServerService.this, TAG, "avatar upload failed: " + e.getMessage());
                }
                stopSelf(startId);
            }
        }, TAG).start();

        return START_NOT_STICKY;
    }
}
