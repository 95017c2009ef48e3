/*
 * Android service that copies an earlier install's saved user, child profiles, app lists, stats
 * and PIN records into the current storage and reports percentage progress to a static listener.
 * start() stores the listener and starts the service, and onStartCommand launches
 * recoverDataFromPdlp2. Each completed save triggers the next step through callbacks:
 * onExeIdSaved, onMailSaved, loadUsers for each remote user, onLoadsUserFinished,
 * loadUsersOtherInfo for each remote user, onLoadUsersOtherInfoFinished, and finally onPinSaved,
 * which ends the run and stops the service. The steps share the user, exeId, context, remoteUsers
 * and progress fields, so they depend on that call order.
 */
package com.evberel.android.app.recovery;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.android.arsnova.utils.storage.ArsNovaDatabase;
import com.android.arsnova.utils.storage.Preferences;
import com.quavomex.android.lib.parentalcontrol.apps.GetApps;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomException;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.DeviceIdHelper;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.google.gson.reflect.TypeToken;
import com.evberel.android.app.R;
import com.evberel.android.app.core.InnerAppHelper;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.recovery.model.ListRemoteUser;
import com.evberel.android.app.recovery.model.ListStats;
import com.evberel.android.app.recovery.model.RemoteUser;
import com.evberel.android.app.recovery.model.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Receives the exe id, mail and PIN save callbacks from UserIO, which is how each stage of the
 * recovery hands over to the next.
 */
public class Pdlp2DataRecovery extends Service implements UserIO.ExeIdSavedListener, UserIO.MailSavedListener, UserIO.PinSavedListener {
    public static final String TAG = "Pdlp2DataRecovery";

    /**
     * These three keys name persisted booleans, written and read through Local by the static
     * accessors below, each defaulting to false when unset.
     */
    public static final String AFTER_RECOVERY_ACCESS = "AFTER_RECOVERY_ACCESS";
    public static final String AFTER_RECOVERY_ADMIN = "AFTER_RECOVERY_ADMIN";
    public static final String AFTER_RECOVERY_KNOX = "AFTER_RECOVERY_KNOX";
    /**
     * Filled by the background task and read later in onExeIdSaved for the e-mail, so that
     * callback must not run before the load.
     */
    User user;
    private String exeId;
    Context context;

    /**
     * Counts completed steps; progressRecovery turns it into a percentage of nine steps.
     */
    private int progress;

    /**
     * Remote users as read from the stored list; onMailSaved fills it and loadUsersOtherInfo walks
     * it by index.
     */
    private List<RemoteUser> remoteUsers;

    /**
     * Static so the listener given to start() is still available when onStartCommand later runs on
     * the service instance.
     */
    static RecoveryListenner recoveryListener;

    public static void setAfterRecoveryAccess(Context context, boolean fired) {
        Local.saveBoolean(context, AFTER_RECOVERY_ACCESS, fired);
    }

    public static boolean isAfterRecoveryAccess(Context context) {
        return Local.loadBoolean(context, AFTER_RECOVERY_ACCESS, false);
    }

    public static void setAfterRecoveryAdmin(Context context, boolean fired) {
        Local.saveBoolean(context, AFTER_RECOVERY_ADMIN, fired);
    }

    public static boolean isAfterRecoveryAdmin(Context context) {
        return Local.loadBoolean(context, AFTER_RECOVERY_ADMIN, false);
    }


    public static void setAfterRecoveryKnox(Context context, boolean fired) {
        Local.saveBoolean(context, AFTER_RECOVERY_KNOX, fired);
    }

    public static boolean isAfterRecoveryKnox(Context context) {
        return Local.loadBoolean(context, AFTER_RECOVERY_KNOX, false);
    }

    public class MyBinder extends Binder {
    }

    /**
     * A null context returns before the listener is stored, so no recovery is started.
     */
    public static void start(Context context, RecoveryListenner listener) {
        if (context == null) return;
        recoveryListener = listener;
        Intent pdpl2DataRecoveryIntent = new Intent(context, Pdlp2DataRecovery.class);
        context.startService(pdpl2DataRecoveryIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }


    public void recoverDataFromPdlp2(final Context context, RecoveryListenner listener) {

        recoveryListener = listener;
        // The service itself becomes the context used by every later callback, and progress
        // restarts at zero for each run.
        this.context = this;

        progress = 0;

        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Logger.log("RECOVERY: START");

                // save the stored deviceId in a separate file
                String deviceId = getSharedPreferences("device_id_prefs_store", Context.MODE_PRIVATE).getString("device_id_pref_key", "");
                // Copies the stored device id, or an empty string if none is stored, into a
                // separate file before any other recovery step runs.
                DeviceIdHelper.writeToFile(Pdlp2DataRecovery.this, ".deviceid_5646879864654", deviceId);

                if (recoveryListener != null) progressRecovery(recoveryListener);

                // loadUser never returns null, but an empty User gives whatever exe id and e-mail
                // its getters return.
                user = loadUser(Pdlp2DataRecovery.this.context);
                exeId = user.getUser_exe_id();

                // Passing this as the listener makes onExeIdSaved the next step once the exe id is
                // saved.
                UserIO.getInstance(Pdlp2DataRecovery.this.context).saveExeId(exeId, false, Pdlp2DataRecovery.this);

                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                Logger.log("RECOVERY: progress");
                if (recoveryListener != null) recoveryListener.onRecoveryProgress(progress[0]);
            }
        }.execute();
    }

    @Override
    public void onExeIdSaved() {

        // Second of nine progress steps (22%); the e-mail save then leads into onMailSaved.
        progressRecovery(recoveryListener);

        String userMail = user.getUser_email();
        UserIO.getInstance(context).saveUserMail(userMail, false, this);

    }

    @Override
    public void onMailSaved() {

        progressRecovery(recoveryListener);

        // Writes the recovered exe id straight into the user map held by UserIO.
        UserIO.getInstance(context).getUser().put("user_exe_id", exeId);

        ListRemoteUser listRemoteUser = loadListRemoteUser(context);

        remoteUsers = listRemoteUser.getRemoteUsers();

        CustomInstallation installation = CustomInstallation.getCurrentInstallation(context);
        installation.setExeId(exeId);
        // Strips spaces from the stored device name, so "My Tablet" becomes "MyTablet".
        installation.setComputerName(installation.get("device_name").toString().replace(" ",""));

        // A failed installation save is only printed; recovery still continues.
        try {
            installation.save(context);
        } catch (CustomException e) {
            e.printStackTrace();
        }

        progressRecovery(recoveryListener);

        Session session = Session.getInstance(context);
        // Called once before the loop, which then adds one session entry per stored remote user.
        session.cleanRemoteUsers();
        for (RemoteUser remoteUser : remoteUsers) {

            ArrayList<com.evberel.android.app.model.RemoteUser> remoteUserList = session.getRemoteUsers();
            if (remoteUserList == null) remoteUserList = new ArrayList<>();
            String avatarLink = remoteUser.getAvatarLink();
            // A non-empty avatar name becomes a PNG path under the hidden ".pdlp" folder on
            // external storage; a null or empty value is passed on unchanged.
            if (avatarLink != null && !avatarLink.isEmpty()) {
                avatarLink = Environment.getExternalStorageDirectory() + "/.pdlp/" + avatarLink + ".png";
            }
            com.evberel.android.app.model.RemoteUser tempUser = new com.evberel.android.app.model.RemoteUser(String.valueOf(remoteUser.getRemote_user_id()), remoteUser.getRemoteUserNicknameOrName(), avatarLink, remoteUserList);
            session.addRemoteUsers(tempUser);

            String statsForJsonModel = loadStats(context, remoteUser.getRemote_user_id());

            // The key is the fixed prefix followed by the user id, so user 7 gets
            // "...STATS_PREFS_KEY7".
            String STATS_PREFS_KEY = "com.belmevel.android.child.services.TimeServiceBase.STATS_PREFS_KEY" + remoteUser.getRemote_user_id();
            Preferences.setStringValue(STATS_PREFS_KEY, statsForJsonModel, context);

        }

        progressRecovery(recoveryListener);

        // The session's list drives the app-list step, while the later PIN and name step uses the
        // remoteUsers field.
        loadUsers(session.getRemoteUsers(), 0);

    }

    /**
     * Walks the list one user at a time, calling itself with userIndex + 1 only after the current
     * user's app list is saved, so users are handled strictly in order.
     */
    public void loadUsers(final List<com.evberel.android.app.model.RemoteUser> remoteUsers, final int userIndex) {
        // With no users, it moves straight to the next stage.
        if (remoteUsers == null || remoteUsers.isEmpty()) {
            onLoadsUserFinished();
            return;
        }

        try {
            final String id = remoteUsers.get(userIndex).getId();

            // Three nested loads (everything, then the stored app list, then the installed apps)
            // must finish before the filtered list can be saved.
            LoadIO.getInstance(context).loadEverything(id, true,
                    new LoadContract.OnEverythingLoadedListener() {
                        @Override
                        public void everythingIsLoaded(Map<String, Object> everything) {

                            LoadIO.getInstance(context).loadAppList(id, false, new LoadContract.AppListLoadedListener() {
                                @Override
                                public void onAppListLoaded(final List<App> loadedAppList) {

                                    GetApps.start(context, InnerAppHelper.getInnerApps(context), false, false, new GetApps.OnAppListCompleteListener() {
                                        @Override
                                        public void onAppListComplete(List<App> appList) {

                                            try {
                                                // Filter application list and remove (if any) the outdated or no more installed apps
                                                // or check and rectify appName if needed
                                                int index = 0;
                                                // Indices of stored apps whose package is not among
                                                // the installed apps; if the installed list is null,
                                                // every stored app is marked.
                                                ArrayList<Integer> rmvIndex = new ArrayList<Integer>();

                                                for (App appLst : loadedAppList) {
                                                    boolean exists = false;
                                                    if (appList != null) {
                                                        for (App app : appList) {
                                                            if (app.getPackageName().equals(appLst.getPackageName()))
                                                                exists = true;
                                                        }
                                                    }
                                                    if (!exists) {
                                                        rmvIndex.add(index);
                                                    }

                                                    // A name such as "Mail;Work" is cut to "Mail" and
                                                    // the app is flagged as a sub-app.
                                                    if(appLst.getName().contains(";")){
                                                        appLst.setName(appLst.getName().split(";")[0]);
                                                        appLst.setSubApp(true);
                                                    }

                                                    index++;
                                                }

                                                // Removing from the highest index down keeps the
                                                // lower indices valid: marks [1, 2] on [a, b, c]
                                                // remove index 2 and then 1, leaving [a]. Because
                                                // idx is an int, remove() removes by position, not
                                                // by object.
                                                Collections.sort(rmvIndex, Collections.reverseOrder());
                                                // reverse sort index to remove
                                                for (int idx : rmvIndex) {
                                                    loadedAppList.remove(idx);
                                                }
                                                // A save error reports failure and does not go on to
                                                // the next user; success moves to the next index or
                                                // ends the stage.
                                                SaveIO.getInstance(context).saveAppList(id, loadedAppList, true, new SaveContract.OnSaveCompleteListener() {
                                                    @Override
                                                    public void onError() {
                                                        Logger.log("RECOVERY: ERROR 1");
                                                        if (recoveryListener != null) recoveryListener.onRecoveryFailed();
                                                    }

                                                    @Override
                                                    public void onSuccess() {
                                                        Logger.log("RECOVERY: SUCCESS");
                                                        if (userIndex + 1 < remoteUsers.size()) {
                                                            loadUsers(remoteUsers, userIndex + 1);
                                                        } else {
                                                            onLoadsUserFinished();
                                                        }
                                                    }
                                                });
                                            } catch (Exception e) {
                                                // A failure while filtering skips this user and
                                                // continues with the next one, without reporting it.
                                                if (userIndex + 1 < remoteUsers.size()) {
                                                    loadUsers(remoteUsers, userIndex + 1);
                                                } else {
                                                    onLoadsUserFinished();
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
            );

        } catch (Exception e) {
            // The same skip applies when the user id cannot be read or the load calls throw, for
            // example when userIndex is out of range.
            if (userIndex + 1 < remoteUsers.size()) {
                loadUsers(remoteUsers, userIndex + 1);
            } else {
                onLoadsUserFinished();
            }
        }
    }

    /**
     * Fifth progress step (55%); it then starts the PIN and name pass from the first remote user.
     */
    public void onLoadsUserFinished() {

        progressRecovery(recoveryListener);

        loadUsersOtherInfo(remoteUsers, 0);

    }

    /**
     * Saves the PIN, then the name, then the search engine setting for each user in turn, moving
     * to the next user only after all three succeed.
     */
    public void loadUsersOtherInfo(final List<RemoteUser> remoteUsers, final int userIndex) {
        try {
            // An empty list throws here; the catch then sees 0 + 1 < 0 as false and goes straight
            // to onLoadUsersOtherInfoFinished.
            RemoteUser remoteUser = remoteUsers.get(userIndex);

            final String remoteUserId = String.valueOf(remoteUser.getRemote_user_id());
            // A missing PIN or name is saved as an empty string rather than null.
            String pincode = "";
            if (remoteUser.getPinCode() != null) {
                pincode = remoteUser.getPinCode();
            }

            String nickname = "";
            if (remoteUser.getRemoteUserNicknameOrName() != null) {
                nickname = remoteUser.getRemoteUserNicknameOrName();
            }

            final String finalNickname = nickname;
            SaveIO.getInstance(context).savePin(remoteUserId, pincode, false, new SaveContract.OnSaveCompleteListener() {
                @Override
                public void onError() {
                    Logger.log("RECOVERY: ERROR 2");
                    if (recoveryListener != null) recoveryListener.onRecoveryFailed();
                }

                @Override
                public void onSuccess() {
                    SaveIO.getInstance(context).saveName(remoteUserId, finalNickname, false, new SaveContract.OnSaveCompleteListener() {
                        @Override
                        public void onError() {
                            Logger.log("RECOVERY: ERROR 3");
                            if (recoveryListener != null) recoveryListener.onRecoveryFailed();
                        }

                        @Override
                        public void onSuccess() {
                            // Copies the global search engine choice (default "google") into each
                            // user's own setting under the settings key.
                            String defaultSearchEngine = Preferences.getStringValue("default_search_engine", context, "google");
                            Local.saveString(context, remoteUserId, context.getResources().getString(R.string.fragment_settings_search_engine_choice_key), defaultSearchEngine);
                            if (userIndex + 1 < remoteUsers.size()) {
                                loadUsersOtherInfo(remoteUsers, userIndex + 1);
                            } else {
                                onLoadUsersOtherInfoFinished();
                            }
                        }
                    });
                }
            });


        } catch (Exception e) {
            // A user whose data throws is skipped in favour of the next one; the SaveIO error
            // callbacks above instead report failure and stop the chain.
            if (userIndex + 1 < remoteUsers.size()) {
                loadUsersOtherInfo(remoteUsers, userIndex + 1);
            } else {
                onLoadUsersOtherInfoFinished();
            }
        }
    }

    public void onLoadUsersOtherInfoFinished() {
        progressRecovery(recoveryListener);

        // Moves the stored "launch_after_sleep" flag (false if absent) to the key the settings
        // screen uses.
        boolean launchAfterSleep = Preferences.getBooleanValue("launch_after_sleep", false, context);
        Preferences.setBooleanValue(context.getResources().getString(R.string.fragment_settings_launch_after_sleep_key), launchAfterSleep, context);

        progressRecovery(recoveryListener);

        // Saves the stored PIN, or an empty string if it is absent; onPinSaved runs once the save
        // is done.
        String pinCode = Preferences.getStringValue("TPPPC", context, "");
        UserIO.getInstance(context).savePin(pinCode, false, this);
    }

    @Override
    public void onPinSaved() {

        progressRecovery(recoveryListener);

        if (recoveryListener != null) recoveryListener.onRecoveryEnd();
        // The ninth progress call above brings the listener to 100%; the service then stops
        // itself.
        this.stopSelf();

        Logger.log("RECOVERY: END");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command begins a new run with the listener stored by start().
        recoverDataFromPdlp2(this, recoveryListener);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The anonymous TypeToken subclass keeps the full ListRemoteUser type for deserialization; a
     * missing record is replaced with an empty list so callers need no null check.
     */
    public static ListRemoteUser loadListRemoteUser(Context context) {
        ListRemoteUser listRemoteUser =  new ListRemoteUser();
        TypeToken<ListRemoteUser> listTypeToken = new TypeToken<ListRemoteUser>(){};
        Type type = listTypeToken.getType();
        listRemoteUser = (ListRemoteUser) ArsNovaDatabase.load("PDLPListRemoteUser", type, context);
        if(listRemoteUser == null){
            listRemoteUser = new ListRemoteUser();
        }
        return listRemoteUser;
    }

    public static User loadUser(Context context) {
        User user = new User();
        TypeToken<User> userTypeToken = new TypeToken<User>() {
        };
        Type type = userTypeToken.getType();
        // An absent record is replaced with an empty user, as the remote user list is above.
        user = (User) ArsNovaDatabase.load("PDLPUser", type, context);
        if(user == null){
            user = new User();
        }
        return user;
    }

    /**
     * With no listener, nothing is counted. Nine calls per run give 11, 22, 33, 44, 55, 66, 77,
     * 88, 100 through integer division by 9.
     */
    public void progressRecovery (RecoveryListenner listener) {
        if(listener != null) {
            progress ++;
            Logger.log("RECOVERY: " + String.valueOf(progress*100/9));
            listener.onRecoveryProgress(progress*100/9);
        }
    }

    /**
     * Returns the stats text saved for the given user after dropping the first two "|"-separated
     * fields, or "" if there are no stats or reading them throws.
     */
    public String loadStats(Context context, int userId) {
        String string = "";
        try {
            ListStats listStats = ListStats.load(context);
            int size = listStats.size();
            for (int i = 0; i < size; i++) {
                // No break after a match, so if several entries share the id, the last one wins.
                if (listStats.get(i).getRemoteUserId() == userId) {
                    string = listStats.get(i).getStatsToSave();

                    if (string == null || string.isEmpty()) {
                        string = "";
                    } else {
                        // Each cut removes text up to and including the next "|": "a|b|data"
                        // becomes "data". When no "|" is left, indexOf gives -1, so the cut starts
                        // at 0 and the text is unchanged.
                        string = string.substring(string.indexOf("|")+1);
                        string = string.substring(string.indexOf("|")+1);
                    }

                }
            }
            Logger.log("RECOVERY: Stats: " + string);
            return string;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Progress values are percentages from the nine steps; onRecoveryFailed comes only from SaveIO
     * save errors, and after it no onRecoveryEnd follows.
     */
    public static interface RecoveryListenner {
        void onRecoveryProgress(int progress);
        void onRecoveryEnd();
        void onRecoveryFailed();
    }
}
