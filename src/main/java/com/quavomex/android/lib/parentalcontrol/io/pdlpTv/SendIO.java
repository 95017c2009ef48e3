/*
 * Builds event notices about this device and the signed-in user, and sends each one from a
 * background AsyncTask under a fixed event name. Four of the five senders follow the same path:
 * they read the stored user through UserIO and the current installation's device_name and
 * device_id, then copy them into a CustomEmail as user_exe_id, computer_name and mac before send
 * runs. They return without sending when a needed piece is missing. sendPanicButton skips all of
 * this and sends only a child id and a cancel flag. One instance, holding the application context,
 * is shared through getInstance.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv;

import android.content.Context;
import android.os.AsyncTask;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomEmail;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomObject;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomUser;

@SuppressWarnings("WeakerAccess")
public class SendIO {

    /**
     * Shared instance made on the first non-null getInstance call; later calls return it whatever
     * context they pass.
     */
    protected static SendIO sMe;
    /**
     * Context handed to UserIO and to each send. When built through getInstance it is the
     * application context, so it outlives any single activity.
     */
    protected final Context mContext;

    public SendIO(Context context) {
        mContext = context;
    }


    /**
     * Returns null for a null context. Otherwise the instance is created once and reused, so only
     * the first caller's application context is kept.
     */
    public static SendIO getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (sMe == null) {
            sMe = new SendIO(context.getApplicationContext());
        }
        return sMe;
    }



    public void sendAdmin() {
        sendAdmin(null);
    }

    /**
     * childName is optional and goes under "name" only when it is non-null and non-empty. For
     * example, sendAdmin("") and sendAdmin() both send the ADMIN_DISABLE event with no name.
     */
    public void sendAdmin(String childName) {
        if (mContext == null) return;
        CustomUser user = UserIO.getInstance(mContext).getUser();
        if (user == null) {
            return;
        }
        // Both device fields must exist before anything is built, because the lines below call
        // toString on them. Each read asks getCurrentInstallation again.
        if (CustomInstallation.getCurrentInstallation(mContext).get("device_name") == null
                || CustomInstallation.getCurrentInstallation(mContext).get("device_id") == null) {
            return;
        }

        String userExeId = user.getUserExeId();
        String computerName = CustomInstallation.getCurrentInstallation(mContext).get("device_name").toString();
        String mac = CustomInstallation.getCurrentInstallation(mContext).get("device_id").toString();

        final CustomEmail email = new CustomEmail();
        email.put("user_exe_id", userExeId);
        email.put("computer_name", computerName);
        email.put("mac", mac);
        if (childName != null && !childName.equals("")) {
            email.put("name", childName);
        }
        // send runs on a worker thread, so this method returns before the notice goes out and
        // never sees its outcome.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                email.send(mContext, "ADMIN_DISABLE");
                return null;
            }
        }.execute();
    }


    /**
     * Nothing is checked here. childName goes under "id" even when null, and no user or device
     * fields are added.
     */
    public void sendPanicButton(String childName, final boolean isCancel) {
        final CustomEmail email = new CustomEmail();
        email.put("id", childName);
        email.put("is_cancel", isCancel);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                email.send(mContext, "PANIC_BUTTON");
                return null;
            }
        }.execute();
    }

    public void sendParentConnection() {
        if (mContext == null) return;
        CustomUser user = UserIO.getInstance(mContext).getUser();
        if (user == null) {
            return;
        }
        if (CustomInstallation.getCurrentInstallation(mContext).get("device_name") == null
                || CustomInstallation.getCurrentInstallation(mContext).get("device_id") == null) {
            return;
        }

        String userExeId = user.getUserExeId();
        String computerName = CustomInstallation.getCurrentInstallation(mContext).get("device_name").toString();
        String mac = CustomInstallation.getCurrentInstallation(mContext).get("device_id").toString();

        final CustomEmail email = new CustomEmail();
        email.put("user_exe_id", userExeId);
        email.put("computer_name", computerName);
        email.put("mac", mac);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                email.send(mContext, "PARENT_CONNECTION");
                return null;
            }
        }.execute();
    }


    public void sendTimeChanged() {
        sendTimeChanged(null);
    }

    /**
     * Same flow as sendAdmin under the TIME_CHANGE event, but mContext is not tested first.
     */
    public void sendTimeChanged(String childName) {
        final CustomUser user = UserIO.getInstance(mContext).getUser();
        if (user == null) {
            return;
        }
        if (CustomInstallation.getCurrentInstallation(mContext).get("device_name") == null
                || CustomInstallation.getCurrentInstallation(mContext).get("device_id") == null) {
            return;
        }
        String userExeId = user.getUserExeId();
        String computerName = CustomInstallation.getCurrentInstallation(mContext).get("device_name").toString();
        String mac = CustomInstallation.getCurrentInstallation(mContext).get("device_id").toString();

        final CustomEmail email = new CustomEmail();
        email.put("user_exe_id", userExeId);
        email.put("computer_name", computerName);
        email.put("mac", mac);
        if (childName != null && !childName.equals("")) {
            email.put("name", childName);
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                email.send(mContext, "TIME_CHANGE");
                return null;
            }
        }.execute();
    }

    /**
     * Only the user and the installation object must be present. The device fields themselves are
     * not required.
     */
    public void sendUserSwitch() {
        final CustomUser user = UserIO.getInstance(mContext).getUser();
        final CustomObject installation = CustomInstallation.getCurrentInstallation(mContext);
        if (user == null || installation == null) {
            return;
        }

        String userExeId = user.getUserExeId();
        // String.valueOf turns a missing field into the text "null", so the USER_SWITCH notice
        // still goes out with "null" as computer_name or mac.
        String computerName = String.valueOf(installation.get("device_name"));
        String mac = String.valueOf(installation.get("device_id"));

        final CustomEmail email = new CustomEmail();
        email.put("user_exe_id", userExeId);
        email.put("computer_name", computerName);
        email.put("mac", mac);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                email.send(mContext, "USER_SWITCH");
                return null;
            }
        }.execute();
    }

}
