/*
 * Connects the parental-control app to its backend for device setup. It registers the current
 * installation, pairs it with a configuration, stores device identifiers and flags on the
 * installation record, and works out the parent's subscription state. Most static helpers pass
 * straight through to the shared object from CustomInstallation.getCurrentInstallation, and the
 * instance methods also change and save that object, so setters must run before the save that
 * should send them. Onboarding is a callback chain: user creation, then installation save, then
 * configuration creation. Its field values are copied from the local "Configuration" store to a
 * store keyed by the new configuration id, and disconnecting copies them back.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv;

import android.content.Context;
import android.os.Build;

import com.android.arsnova.utils.info.TimeUtil;
import com.android.arsnova.utils.network.NetworkResult;
import com.quavomex.android.lib.parentalcontrol.io.contracts.InitContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomDevice;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomException;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomObject;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomUser;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.tasks.AtomicNetworkTask;
import com.quavomex.android.lib.parentalcontrol.model.DeviceSetting;
import com.quavomex.android.lib.parentalcontrol.model.EmmApp;
import com.quavomex.android.lib.parentalcontrol.model.EmmContact;
import com.quavomex.android.lib.parentalcontrol.model.Location;
import com.quavomex.android.lib.parentalcontrol.model.Warning;
import com.quavomex.android.lib.parentalcontrol.model.WifiNetwork;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.storage.Protocol;
import com.quavomex.android.lib.parentalcontrol.utils.DeviceIdHelper;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.evberel.backend.client.android.PdlpBackendCore;
import com.evberel.backend.client.android.StoreObjectImpl;
import com.evberel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.evberel.backend.client.android.exception.StoreObjectAttributeWrongNameException;
import com.evberel.backend.client.android.http.RequestDeviceWarning;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InitIO implements InitContract{

    public static final String SUBSCRIPTION_BLACKLIST = "SUBSCRIPTION_BLACKLIST";
    /**
     * These four states are the only values parentIsOutOfTrialPeriod returns, and
     * loadSubscriptionState passes them to listeners, so callers compare against these constants.
     */
    public static final String SUBSCRIPTION_STATE_END_TRIAL = "SUBSCRIPTION_STATE_END_TRIAL";
    public static final String SUBSCRIPTION_STATE_END = "SUBSCRIPTION_STATE_END";
    public static final String SUBSCRIPTION_STATE_ERROR = "SUBSCRIPTION_STATE_ERROR";
    public static final String SUBSCRIPTION_STATE_OK = "SUBSCRIPTION_STATE_OK";

    /**
     * Filled lazily by getInstance. The constructor is public, so instances other than this one
     * can also exist.
     */
    protected static InitIO sMe;
    /**
     * Holds the application context when the instance comes from getInstance. Because the
     * constructor accepts any context, including null, init, initWithNoInstall and
     * updateImeiAndPhoneNumber check it before use.
     */
    protected final Context mContext;


    /**
     * Before the policy loads, the installation gets the logged-in user's exe id so the request
     * targets that user. Any failure is swallowed, for example when no user is stored. In that
     * case the policy loads with whatever exe id the installation already had.
     */
    public static void changePolicy(Context c, final OnChangePolicyAppsCallback callback){
        try {
            CustomUser u = UserIO.getInstance(c).getUser();
            String userExeId = u.getUserExeId();
            CustomInstallation.getCurrentInstallation(c).setExeId(userExeId);
        }catch(Exception e){}
        CustomInstallation.getCurrentInstallation(c).loadPolicy(callback);
    }

    /**
     * Returns null for a null context. The first non-null call stores the application context
     * rather than the given one, so the singleton does not keep an activity alive. Later calls
     * ignore their argument and return the same instance.
     */
    public static InitIO getInstance(Context context){
        if(context == null){
            return null;
        }
        if(sMe == null){
            sMe = new InitIO(context.getApplicationContext());
        }
        return sMe;
    }

    public static List<DeviceSetting> loadDeviceSettings(Context context){
        return CustomInstallation.loadDeviceSettings(context);
    }

    public static boolean loadLocationEnabled(Context c) {
        try {
            // If the installation never stored this attribute, the result is false instead of an
            // exception.
            return CustomInstallation.getCurrentInstallation(c).getBoolean("location_enabled");
        }catch(StoreObjectAttributeNotFoundException e){
            return false;
        }
    }

    /**
     * Uses the same exe id preparation as changePolicy, including silently ignoring failures. It
     * then forwards the installation's callback result unchanged.
     */
    public static void loadLockTaskApps(Context c, final OnLoadLockTaskAppsCallback callback){
        try {
            CustomUser u = UserIO.getInstance(c).getUser();
            String userExeId = u.getUserExeId();
            CustomInstallation.getCurrentInstallation(c).setExeId(userExeId);
        }catch(Exception e){}
        CustomInstallation.getCurrentInstallation(c).loadLockTaskApps(new CustomInstallation.LoadLockTaskAppsCallback(){
            @Override
            public void done(List<EmmApp> lockTaskApps, CustomException e){
                callback.done(lockTaskApps, e);
            }
        });
    }
    public interface OnLoadLockTaskAppsCallback{
        void done(List<EmmApp> lockTaskApps, CustomException e);
    }


    /**
     * Both maps must be non-null, and every boolean value must be non-null because it is unboxed.
     * String attributes whose names the store rejects are skipped one by one, so the rest are
     * still logged.
     */
    public static void logDebug(Context c, Map<String, Boolean> mapSetBoolean, Map<String, String> mapSetString){
        StoreObjectImpl log = new StoreObjectImpl();
        for (String key: mapSetBoolean.keySet()) {
            log.putAttribute(key, mapSetBoolean.get(key).booleanValue());
        }
        for (String key: mapSetString.keySet()) {
            try{
                log.putAttribute(key, mapSetString.get(key));
            }catch(StoreObjectAttributeWrongNameException e){}

        }
        log.logDebug(c);
    }

    /**
     * Earlier branches win. A live subscription, or a user whose first-install flag is false, is
     * always OK. Trial rules apply only when there is no usable subscription end date. For
     * example, a subscription ending a day after the user's server "now" returns OK even if the
     * trial ended long ago.
     */
    public static String parentIsOutOfTrialPeriod(final CustomUser u){
        try {

            // Uses the user's "now" value instead of the device clock, so a wrong device time does
            // not change the result. A null or unparsable value throws and ends in the ERROR
            // state.
            String dateNow = u.getNow();
            // When no trial end is set, this placeholder is parsed instead. The default lenient
            // format turns it into a date far in the past, so the trial counts as ended.
            String dateTrialEnd = "0000-00-00 00:00:00";
            if (u.getUserEndTrialDate() != null) {
                dateTrialEnd = u.getUserEndTrialDate();
            }

            String dateSubscriptionEnd = u.getUserEndSubscriptionDate();
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // All three strings must match the pattern exactly. Any ParseException, or a null user
            // causing a NullPointerException, is caught below and reported as
            // SUBSCRIPTION_STATE_ERROR.
            Date dateNowParsed = new java.sql.Date(dateFormat.parse(dateNow).getTime());
            Date dateTrialEndParsed = new java.sql.Date(dateFormat.parse(dateTrialEnd).getTime());
            Date dateSubscriptionEndParsed = null;
            if (dateSubscriptionEnd != null) {
                dateSubscriptionEndParsed = new java.sql.Date(dateFormat.parse(dateSubscriptionEnd).getTime());
            }

            if ((dateSubscriptionEndParsed != null && dateNowParsed.before(dateSubscriptionEndParsed)) || (u.getFirstInstall() == false)) {
                //Parent has a subscription which did not end or parent never installed an app.
                return SUBSCRIPTION_STATE_OK;
            } else if (dateSubscriptionEndParsed == null || dateSubscriptionEndParsed.before(TimeUtil.substactYears(dateNowParsed, 10))) {
                //Parent has not subscribed yet
                if (dateTrialEndParsed.before(dateNowParsed) || u.getUserIsBlackListed()) {
                    // A blacklisted user without a valid subscription gets END_TRIAL even if the
                    // trial end date is still ahead.
                    return SUBSCRIPTION_STATE_END_TRIAL;
                } else {
                    return SUBSCRIPTION_STATE_OK;
                }
            } else {
                //Parent has subscribed
                if (u.getUserIsSubscriber()) {
                    //the user is a subscriber
                    if (dateSubscriptionEndParsed.before(TimeUtil.substactHours(dateNowParsed, 12))) {
                        // Here the subscription end is already past, but it is only treated as
                        // ended once it falls before the value TimeUtil.substactHours gives for 12
                        // from now. A slightly expired subscription therefore stays OK for that
                        // window.
                        return SUBSCRIPTION_STATE_END;
                    } else {
                        return SUBSCRIPTION_STATE_OK;
                    }
                } else {
                    //Parent is not a subscriber
                    return SUBSCRIPTION_STATE_END;
                }
            }
        }catch(Exception e){
            Logger.log(e.getMessage());
            return SUBSCRIPTION_STATE_ERROR;
        }
    }

    /**
     * Thin pass-throughs to the current installation or to CustomInstallation statics; their
     * persistence rules live in that class.
     */
    public static void recoverRu(Context c, final CustomInstallation.RecoverRuCallback r){
        CustomInstallation.getCurrentInstallation(c).recoverRu(r);
    }
    public static void saveDeviceSettings(Context c, final List<DeviceSetting> listOfDevices){
        CustomInstallation.saveDeviceSettings(c, listOfDevices);
    }

    public static void saveLastLocation(Context c, final List<Location> locations){
        CustomInstallation.saveLastLocation(c, locations);
    }

    public static void saveLocationEnabled(Context c, final boolean locationEnabled) {
        CustomInstallation.getCurrentInstallation(c).saveLocationEnabled(c, locationEnabled);
    }

    public static void setEndWizard(Context c, final boolean end){
        CustomInstallation.getCurrentInstallation(c).setEndWizard(c, end);
    }

    /**
     * Unlike setIsKnox and setSupportDeviceOwner, this setter also saves the installation to the
     * backend at once, without waiting for the result.
     */
    public static void setIsDeviceOwner(Context c, final boolean b){
        CustomInstallation.getCurrentInstallation(c).setIsDeviceOwner(c, b);
        CustomInstallation.getCurrentInstallation(c).saveInBackground(c, null);
    }

    public static void setIsKnox(Context c, final boolean b){
        // Only calls the local setter. Nothing here pushes the change to the backend, so it goes
        // out with a later save.
        CustomInstallation.getCurrentInstallation(c).setIsKnoxLocal(c, b);
    }
    public static void setSupportDeviceOwner(Context c, final boolean b) {
        CustomInstallation.getCurrentInstallation(c).setSupportDeviceOwner(c, b);
    }
    public static void setSupportKnox(Context c, final boolean b){
        // Sets the flag and starts a background save. A failure in either step is only logged, so
        // the caller never learns of it.
        try {
            CustomInstallation.getCurrentInstallation(c).setSupportKnox(c, b);
            CustomInstallation.getCurrentInstallation(c).saveInBackground(c, null);
        }catch(Exception e){
            Logger.log("error knox");
        }
    }

    public static void updateForVpn(Context c, CustomInstallation.UpdateVpnCallback callback){
        CustomInstallation.getCurrentInstallation(c).updateForVpn(c, callback);
    }

    public static void wipeDone(Context c, CustomInstallation.WipeCallback callback){
        CustomInstallation.getCurrentInstallation(c).wipeDone(c, callback);
    }
    /** ############################ Non Static behavious or Anonymous CallBacks ###################### */

    @Override
    public void addParentInstallToConfiguration(final String idConf, final OnInstallAddedListener callback){
        // Runs when the async load of the configuration finishes. The current installation is
        // added and the pairing saved only when loading returned an object with no error.
        final CustomConfiguration.CustomCallback cb = new CustomObject.CustomCallback(){
            @Override
            public void done(CustomObject object, CustomException e){
                if(e == null && object != null) {
                    CustomConfiguration conf = new CustomConfiguration(object);
                    conf.addInstallation(CustomInstallation.getCurrentInstallation(mContext));
                    conf.savePairing(mContext, null);
                }
                if(callback != null){
                    // Reports only whether the load failed. It does not wait for savePairing, and
                    // it reports true when the load returned no error and no object.
                    callback.installAdded((e == null));
                }
            }
        };
        CustomConfiguration.loadInBackground(idConf, cb);
    }
    @Override
    public void connectChildToBackend(final OnRegisteredOnlineListener callback) {
        // Callback chain: create the user, save the installation, then create a configuration. The
        // listener receives the new configuration id, or null if the installation save failed or
        // the configuration was not created. This chain calls it only from the user creation's
        // onSuccess path.
        UserIO.getInstance(mContext).create(new UserIO.OnSavedListener() {
            @Override
            public void onSuccess() {
                saveInstallation(false, new InstallationSavedListener() {
                    @Override
                    public void onInstallSaved(final boolean saved) {
                        if(saved) {
                            createConfiguration(new OnUserCreatedListener() {
                                @Override
                                public void onUserCreated(String confId) {
                                    if(callback != null){
                                        callback.registeredOnline(confId);
                                    }

                                }
                            });
                        }else{
                            if(callback != null) {
                                callback.registeredOnline(null);
                            }
                        }
                    }
                });
            }
        });

    }
    /**
     * Creates a backend configuration containing the current installation and the user's exe id.
     * It first fills the configuration with values from the local "Configuration" store and, once
     * created, copies them into a local store named after the new configuration id.
     * disconnectChildFromBackend reverses that copy.
     */
    public void createConfiguration(final OnUserCreatedListener callback) {
        final CustomConfiguration pc = new CustomConfiguration();
        pc.addInstallation(CustomInstallation.getCurrentInstallation(mContext));
        // Assumes a stored user with a user_exe_id. A missing value throws a NullPointerException
        // here, before anything is sent.
        String userExeId = UserIO.getInstance(mContext).getUser().get("user_exe_id").toString();
        pc.setExeId(userExeId);

        //Get local data if already saved in locale storage
        DeviceIdHelper.getDeviceId(mContext);
        for (Map.Entry<String, Integer> entry: Protocol.FIELDS_CONFIGURATION.entrySet()){
                // 0: string field, 1: boolean field
                switch(entry.getValue()){
                    case Protocol.TYPE_STRING:
                        String s = Local.loadString(mContext, "Configuration", entry.getKey());
                        // A missing string is left off the configuration. Booleans are always put,
                        // with whatever default Local.loadBoolean returns for an absent key.
                        if(s != null) {
                            pc.put(entry.getKey(), s);
                        }
                        break;
                    case Protocol.TYPE_BOOLEAN:
                        boolean b = Local.loadBoolean(mContext, "Configuration", entry.getKey());
                        pc.put(entry.getKey(), b);
                        break;
                }
        }
        pc.createInBackground(mContext, new CustomObject.CustomCallback(){
            @Override
            public void done(CustomObject object, CustomException e){
                String idConf = null;
                // A configuration without an id counts as a failure. idConf stays null, nothing is
                // copied locally, and the listener receives null.
                if(e == null && object != null && object.getId() != null) {
                    idConf = object.getId();
                    for(Map.Entry<String, Integer> entry: Protocol.FIELDS_CONFIGURATION.entrySet()){
                        Object value = pc.get(entry.getKey());
                        // Only fields that have a value are copied. Boolean fields must hold a
                        // Boolean, because the cast below unboxes them.
                        if(value != null) {
                            switch (entry.getValue()) {
                                case Protocol.TYPE_STRING:
                                    Local.saveString(mContext, idConf, entry.getKey(), (String) value);
                                    break;
                                case Protocol.TYPE_BOOLEAN:
                                    Local.saveBoolean(mContext, idConf, entry.getKey(), (boolean)value);
                                    break;
                            }
                        }
                    }
                }
                if(callback != null){
                    callback.onUserCreated(idConf);
                }
            }
        });
    }
    @Override
    public void disconnectChildFromBackend(final String idConf){
        // A null id means there is no per-configuration store to copy from, so the local
        // "Configuration" store is left unchanged.
        if(idConf == null){
            return;
        }
        for(Map.Entry<String, Integer> entry: Protocol.FIELDS_CONFIGURATION.entrySet()){
                    switch (entry.getValue()) {
                        case Protocol.TYPE_STRING:
                            // Copies each field back unconditionally, so a string missing from the
                            // configuration store overwrites the "Configuration" value with
                            // whatever loadString returned, possibly null.
                            String value = Local.loadString(mContext, idConf, entry.getKey());
                            Local.saveString(mContext, "Configuration", entry.getKey(), value);
                            break;
                        case Protocol.TYPE_BOOLEAN:
                            boolean b = Local.loadBoolean(mContext, idConf, entry.getKey());
                            Local.saveBoolean(mContext, "Configuration", entry.getKey(), b);
                            break;
                    }
            
        }

    }
    public InitIO(Context context) {
        this.mContext = context;
    }

    /**
     * Gives the API key to PdlpBackendCore. On the first run, when the current installation has no
     * id yet, it also saves a new installation with no listener.
     */
    public void init(String apikey){
        if(mContext == null){
            return;
        }
        PdlpBackendCore.init(apikey);
        if(CustomInstallation.getCurrentInstallation(mContext).getId() == null) {
            saveInstallation(false, null);
        }
    }
    /**
     * Same backend setup as init, but it only reads the installation id and discards it, so no
     * installation is saved here.
     */
    public void initWithNoInstall(String apikey) {
        if (mContext == null) {
            return;
        }
        PdlpBackendCore.init(apikey);
        CustomInstallation.getCurrentInstallation(mContext).getId();
    }
    @Override
    public void isDeviceInTrial(String deviceID, final IsInTrialLoadedListener callback){
        // Without a listener there is nobody to notify, so no lookup is started.
        if(callback == null){
            return;
        }
        CustomDevice dev = CustomDevice.getInstance(deviceID);
        if(dev == null){
            // An unknown device reports zero for both the time and the end time instead of an
            // error.
            callback.onTrialLoaded(0,0);
            return;
        }
        dev.isDeviceInTrial(new CustomDevice.onTrialLoadedListener() {
            @Override
            public void onTrialLoaded(long time, long endTime) {
                if(callback != null){
                    callback.onTrialLoaded(time, endTime);
                }
            }
        });
    }
    @Override
    public void isParentPremium(final String idConfiguration, final IsInstallPremiumListener callback){
        if(callback == null){
            return;
        }
        // Loads the configuration on a background task and asks it to refresh its premium state.
        // The attribute read in onResult then decides the answer, and a null result counts as not
        // premium.
        AtomicNetworkTask<CustomConfiguration> task = new AtomicNetworkTask<CustomConfiguration>(){
            @Override
            public CustomConfiguration doInBackground() throws CustomException {
                CustomConfiguration conf = CustomConfiguration.load(idConfiguration);
                conf.isPremium();
                return conf;
            }
            @Override
            public void onResult(CustomConfiguration result){
                if(callback != null){
                    callback.isInstallPremium((result != null && result.isPremiumAttr()));
                }
            }
            @Override
            public void onError(Throwable e){
                if(callback != null){
                    // A failed lookup reports premium as true, so a network error never treats the
                    // parent as non-premium.
                    callback.isInstallPremium(true);
                }
            }
        };
        task.execute();
    }
    @Override
    public boolean isThisDeviceMyself(String id){
        // A null id is never this device, and neither is any id while the current installation has
        // no id.
        return (id != null && id.equals(CustomInstallation.getCurrentInstallation(mContext).getId()));
    }
    /**
     * Sends manufacturer, model without spaces, OS release and UI language, and returns the
     * warnings for that device. Every failure shape gives an empty list, never null. The request's
     * result comes back directly from the call.
     */
    public List<Warning> loadCompatibilityWarning(){
        StoreObjectImpl sObject = new StoreObjectImpl();
        try {
            sObject.putAttribute("device_manufacturer", Build.MANUFACTURER);///taken device manufacturer
            sObject.putAttribute("device_model", Build.MODEL.replace(" ","")); //taken device model
            sObject.putAttribute("sys_version", Build.VERSION.RELEASE);
            sObject.putAttribute("lang", Locale.getDefault().getLanguage());//name of the user language
        }catch(StoreObjectAttributeWrongNameException e){
            e.printStackTrace();
        }
        NetworkResult res = RequestDeviceWarning.loadDeviceWarning(mContext, sObject, "fr");
        // A result code other than 1 is treated as a failed request.
        if(res.getResultCode() != 1){
            return new ArrayList<Warning>();
        }else if(res.getResultData() == null || res.getResultData().equals("")){
            return new ArrayList<Warning>();
        }else if(res.getResultData().equalsIgnoreCase("/*'notlogged'*/")){
            return new ArrayList<Warning>();
        }else{
            String json = res.getResultData();
            int begin = json.indexOf("/*");
            int end = json.indexOf("*/");
            if (begin < 0 || end < begin + 2) return new ArrayList<Warning>();
            json = json.substring(begin + 2, end);
            return Warning.loadListFromJson(json);
        }
    }
    /**
     * Reloads the user from the backend by exe id, so the subscription state comes from current
     * server data and not the cached user. If the task fails, listeners receive
     * SUBSCRIPTION_STATE_ERROR.
     */
    public void loadSubscriptionState(final OnLoadSubscriptionStateListenner callback){
        AtomicNetworkTask<CustomUser> task = new AtomicNetworkTask<CustomUser>() {
            @Override
            public void onResult(CustomUser user) {
                // A null user here also ends in SUBSCRIPTION_STATE_ERROR, because
                // parentIsOutOfTrialPeriod catches the resulting exception.
                String sub = parentIsOutOfTrialPeriod(user);
                if(callback != null){
                    callback.onLoadSubscriptionState(sub);
                }
            }

            @Override
            public CustomUser doInBackground() throws CustomException {
                CustomUser u = UserIO.getInstance(mContext).getUser();
                return new CustomUser(CustomUser.loadWithUserExeId(u.getUserExeId()));
            }

            @Override
            public void onError(Throwable e) {
                if(callback != null){
                    callback.onLoadSubscriptionState(SUBSCRIPTION_STATE_ERROR);
                }
            }
        };
        task.execute();
    }

    public interface OnLoadSubscriptionStateListenner{
        void onLoadSubscriptionState(String sub);
    }

    @Override
    public void removeParentInstallFromConfiguration(final String idConf, final OnInstallRemovedListener callback){
        // Mirrors addParentInstallToConfiguration but removes the current installation and uses a
        // plain background save instead of savePairing. The listener again reflects only the load
        // error, not the save.
        final CustomConfiguration.CustomCallback cb = new CustomObject.CustomCallback(){
            @Override
            public void done(CustomObject object, CustomException e){
                if(e == null && object != null) {
                    CustomConfiguration conf = new CustomConfiguration(object);
                    conf.removeInstallation(CustomInstallation.getCurrentInstallation(mContext));
                    conf.saveInBackground(mContext, null);
                }
                if(callback != null){
                    callback.installRemoved((e == null));
                }
            }
        };
        CustomConfiguration.loadInBackground(idConf, cb);
    }
    @Override
    public void saveDeviceID(String deviceID, final OnDeviceIDSavedListener callback){
        // Sets the device id before saving. The EMM, GCM and ICCID savers below send to the
        // backend only once this field is present.
        CustomInstallation.getCurrentInstallation(mContext).put("device_id", deviceID);
        CustomInstallation.getCurrentInstallation(mContext).saveInBackground(mContext, new CustomObject.CustomCallback(){
            @Override
            public void done(CustomObject object, CustomException e){
                if(callback != null){
                    callback.onDeviceIDSaved(e == null);
                }
            }
        });
    }
    /**
     * Also copies the stored EMM user id and refreshes the version. Without a device_id the
     * changes stay on the in-memory installation until a later save, and save errors are not
     * reported.
     */
    public void saveEMMId(String emmId){
        String emmUserId = Local.loadString(mContext, "device_emm_user_id");
        CustomInstallation.getCurrentInstallation(mContext).setEmmUserId(emmUserId);
        CustomInstallation.getCurrentInstallation(mContext).setEmmId(emmId);
        CustomInstallation.getCurrentInstallation(mContext).updateVersion(mContext);
        if(CustomInstallation.getCurrentInstallation(mContext).get("device_id") != null) {
            CustomInstallation.getCurrentInstallation(mContext).saveInBackground(mContext, new CustomObject.CustomCallback() {
                @Override
                public void done(CustomObject object, CustomException e) {

                }
            });
        }
    }
    @Override
    public void saveFreeEmailToInstall(String email){
        CustomInstallation.getCurrentInstallation(mContext).put("email_free", email);
        CustomInstallation.getCurrentInstallation(mContext).saveInBackground(mContext);
    }
    /**
     * When the installation has no device_id, nothing is saved and the listener is never called.
     */
    public void saveGCMID(String gcmId, final OnGCMIDSavedListener callback){
        CustomInstallation.getCurrentInstallation(mContext).setGCMID(gcmId);
        CustomInstallation.getCurrentInstallation(mContext).updateVersion(mContext);
        if(CustomInstallation.getCurrentInstallation(mContext).get("device_id") != null) {
            CustomInstallation.getCurrentInstallation(mContext).saveInBackground(mContext, new CustomObject.CustomCallback() {
                @Override
                public void done(CustomObject object, CustomException e) {
                    if (callback != null) {
                        callback.onGCMIDSaved((e == null));
                    }
                }
            });
        }
    }
    /**
     * Saves only a non-empty id that differs from the stored one. For example, an old "abc" and a
     * new "abc" do nothing, and the listener is not called.
     */
    public void saveGCMIDIfNeeded(String gcmId, OnGCMIDSavedListener callback) {
        String oldGcm = CustomInstallation.getCurrentInstallation(mContext).getGCMID();
        if(gcmId != null && !gcmId.isEmpty() && !gcmId.equals(oldGcm)){
            saveGCMID(gcmId, callback);
        }
    }
    /**
     * Same conditional save as saveEMMId: it is deferred until device_id exists, and results are
     * ignored.
     */
    public void saveIccid(String iccid){
        CustomInstallation.getCurrentInstallation(mContext).setIccid(iccid);
        CustomInstallation.getCurrentInstallation(mContext).updateVersion(mContext);
        if(CustomInstallation.getCurrentInstallation(mContext).get("device_id") != null) {
            CustomInstallation.getCurrentInstallation(mContext).saveInBackground(mContext, new CustomObject.CustomCallback() {
                @Override
                public void done(CustomObject object, CustomException e) {

                }
            });
        }
    }
    /**
     * Unlike the savers above, this one saves even when device_id is not set yet, and it always
     * reports the outcome.
     */
    public void saveImei(String imei, final OnImeiSavedListener callback){
        CustomInstallation.getCurrentInstallation(mContext).setImei(imei);
        CustomInstallation.getCurrentInstallation(mContext).updateVersion(mContext);
        CustomInstallation.getCurrentInstallation(mContext).saveInBackground(mContext, new CustomObject.CustomCallback() {
            @Override
            public void done(CustomObject object, CustomException e) {
                if (callback != null) {
                    callback.onImeiSaved((e == null));
                }
            }
        });
    }
    public void saveInstallation(final InstallationSavedListener listener){
        saveInstallation(false, listener);
    }
    @Override
    public void saveInstallation(final boolean fromNotification, final InstallationSavedListener callback) {
        final CustomInstallation install = CustomInstallation.getCurrentInstallation(mContext);
        CustomObject u = UserIO.getInstance(mContext).getUser();
        if(u != null && u.get("user_exe_id") != null) {
            install.setExeId((String)u.get("user_exe_id"));
        }
        String emmUserId = Local.loadString(mContext, "device_emm_user_id");
        if(emmUserId != null && !emmUserId.isEmpty()) {
            install.setEmmUserId(emmUserId);
        }
        install.updateVersion(mContext);

        install.saveInBackground(mContext, new CustomObject.CustomCallback() {
            @Override
            public void done(CustomObject object, CustomException e) {
                // On success this log reads the returned object's id, so it relies on the save
                // returning an object whenever there is no error.
                Logger.log("Just saved an install " + ((e == null) ? "No error, id is " + object.getId() : e.getMessage()));
                if (callback != null) {
                    callback.onInstallSaved((e == null));
                }
            }
        });
    }
    @Override
    public void saveToken(final String token){
        // Saves with the blocking save inside the background task. Only the default result and
        // error handling of AtomicNetworkTask apply, so the caller gets no outcome.
        AtomicNetworkTask<CustomInstallation> task = new AtomicNetworkTask<CustomInstallation>(){
            @Override
            public CustomInstallation doInBackground() throws CustomException {
                CustomInstallation install = CustomInstallation.getCurrentInstallation(mContext);
                install.put("purchase_token", token);
                install.save(mContext);
                return null;
            }
        };
        task.execute();
    }
    public void saveUpdateVersion(){
        saveInstallation(false, null);
    }
    @Override
    public void setPremium(final boolean isPremium){
        // Puts the flag and starts a background save from inside the task. The task itself returns
        // nothing to a caller.
        AtomicNetworkTask<CustomInstallation> task = new AtomicNetworkTask<CustomInstallation>(){
            @Override
            public CustomInstallation doInBackground(){
                CustomInstallation install = CustomInstallation.getCurrentInstallation(mContext);
                install.put("is_premium", isPremium);
                install.saveInBackground(mContext);
                return null;
            }
        };
        task.execute();
    }
    public boolean shouldUpdateVersion(){
        return CustomInstallation.getCurrentInstallation(mContext).shouldUpdateAppVersion(mContext);
    }
    public void triggerHeartBeat(final String idConf, final HeartBeatListener callback){
        AtomicNetworkTask<CustomConfiguration> task = new AtomicNetworkTask<CustomConfiguration>(){
            @Override
            public CustomConfiguration doInBackground(){
                // Built from the id alone, with no load first. A thrown CustomException and a
                // false reply both become a null result, which the listener receives as false.
                CustomConfiguration configuration = new CustomConfiguration(idConf);
                boolean result = false;
                try{
                    result = configuration.triggerHeartBeat();
                }catch(CustomException e){}
                return ((result == false) ? null : configuration);
            }
            @Override
            public void onResult(CustomConfiguration result){
                if(callback != null) {
                    callback.onHeartBeatReturned(result != null);
                }
            }
            @Override
            public void onError(Throwable error){
                if (callback != null) {
                    callback.onHeartBeatReturned(false);
                }
            }
        };
        task.execute();
    }
    public void updateImeiAndPhoneNumber(){
        // Guards against an instance built with a null context, matching init.
        if(mContext == null){
            return;
        }
        CustomInstallation.getCurrentInstallation(mContext).updateImeiAndPhoneNumber(mContext);
    }
    /**
     * Forwards the device's answer: whether the code was accepted, and the validity end it
     * returned.
     */
    public void usePromoCode(String deviceId, String codePromo, final OnPromoCodeUsedListener callback){
        CustomDevice.getInstance(deviceId).usePromoCode(codePromo, new CustomDevice.onPromoCodeUsedListener(){
            @Override
            public void onPromoCodeIUsed(boolean ok, long validateTo){
                if(callback != null){
                    callback.onPromoCodeUsed(ok, validateTo);
                }
            }
        });
    }

    /**
     * Listener and callback types used by the async methods above. OnChangePolicyAppsCallback
     * receives each policy element that loadPolicy reports, and ends with onEndChange.
     */
    public interface HeartBeatListener{
        void onHeartBeatReturned(boolean isInstallUp);
    }
    public interface OnUserCreatedListener{
        void onUserCreated(String idConf);
    }
    public interface OnGCMIDSavedListener{
        void onGCMIDSaved(boolean ok);
    }
    public interface OnImeiSavedListener{
        void onImeiSaved(boolean ok);
    }

    public interface OnChangePolicyAppsCallback{
        void onError(Exception e);
        void onNetworkError(Throwable t);
        void changeDisabledApps(String idOfDisabledApps);
        void changeSecurityPolicy(String policy, CustomException e);
        void changeFilterId(String newId, CustomException e);
        void changeFilterLevel(int level, CustomException e);
        void changeEnableApp(List<EmmApp> listOfApp, CustomException e);
        void changeConfiguredWifi(List<WifiNetwork> wifis, CustomException e);
        void changeConfiguredContacts(List<EmmContact> emmContacts, CustomException e);
        void changeKioskBgImgLandscape(String newUrl);
        void changeKioskBgImgPortrait(String newUrl);
        void changeAppPermissions(String apps, CustomException e);
        void changeEnableBuiltInApp(List<EmmApp> apps, CustomException e);
        void onEndChange();
    }
}
