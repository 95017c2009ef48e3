/*
 * Registers this device with a remote backend and keeps a configuration record in step between the
 * server and local storage. init starts the backend client and saves the current installation if
 * it has no id yet. connectChildToBackend saves the installation as a child, then uploads a new
 * configuration built from the local "Configuration" section and mirrors the uploaded values into
 * a local section named after the new configuration id. disconnectChildFromBackend copies that
 * per-id section back into "Configuration". Other methods change fields on the current
 * installation, configuration or device and report the result through the listener passed in,
 * usually as a success flag.
 */
package com.quavomex.android.lib.parentalcontrol.io.belmeVel;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.io.contracts.InitContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomDevice;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomException;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomInstallation;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomObject;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.tasks.AtomicNetworkTask;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.storage.Protocol;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.belmevel.backend.client.android.BelmeVelBackendCore;

import java.util.Map;

public class InitIO implements InitContract {

    /**
     * Set only by getInstance; the public constructor can still create separate instances that
     * never touch this field.
     */
    protected static InitIO sInstance;
    /**
     * Used for every Local read and write and for each getCurrentInstallation lookup; getInstance
     * always passes the application context here.
     */
    protected final Context mContext;


    public InitIO(Context context) {
        this.mContext = context;
    }

    /**
     * Builds a new configuration holding this device's installation and every field listed in
     * Protocol.FIELDS_CONFIGURATION, read from the local "Configuration" section, then saves it.
     * Once the save returns an id, the same values are written under a local section named by that
     * id. For example, a boolean key stored as true under "Configuration" is uploaded and, if the
     * server returns id "abc", saved as true under section "abc".
     */
    private void saveNewUserConfiguration(final OnUserCreatedListener userCreatedListener) {


        // We are going to copy the configuration we created for the device to a real configuration we upload to the server

        final CustomConfiguration configuration = new CustomConfiguration();
        // The installation is attached before any fields, so the uploaded configuration is linked
        // to this device.
        configuration.addInstallation(CustomInstallation.getCurrentInstallation(mContext));
        for (Map.Entry<String, Integer> fieldConfiguration : Protocol.FIELDS_CONFIGURATION.entrySet()) {
            // 1: boolean field, 0: string field, others are skipped
            switch (fieldConfiguration.getValue()) {
                case Protocol.TYPE_BOOLEAN:
                    // Boolean fields are always put, even when nothing was stored locally, taking
                    // whatever value Local.loadBoolean returns.
                    boolean booleanValue = Local.loadBoolean(mContext, "Configuration", fieldConfiguration.getKey());
                    configuration.put(fieldConfiguration.getKey(), booleanValue);
                    break;
                case Protocol.TYPE_STRING:
                    String stringValue = Local.loadString(mContext, "Configuration", fieldConfiguration.getKey());
                    // Missing strings are left out of the upload, so configuration.get returns
                    // null for them later and the copy under the new id skips them.
                    if (stringValue != null) {
                        configuration.put(fieldConfiguration.getKey(), stringValue);
                    }
                    break;
            }
        }
        // The save is asynchronous, so this method returns before the listener is called.
        configuration.saveInBackground(mContext, new CustomObject.CustomCallback() {
            @Override
            public void done(CustomObject object, CustomException e) {
                String configurationId = null;
                // An id counts only when there is no error, the returned object is non-null and
                // its id is non-null; otherwise configurationId stays null.
                if (e == null && object != null && object.getId() != null) {
                    configurationId = object.getId();
                    for (Map.Entry<String, Integer> fieldConfiguration : Protocol.FIELDS_CONFIGURATION.entrySet()) {

                        // Values come from the configuration built above rather than from the
                        // returned object, so the local copy matches what was sent.
                        Object objectValue = configuration.get(fieldConfiguration.getKey());
                        if (objectValue != null) {
                            switch (fieldConfiguration.getValue()) {
                                case Protocol.TYPE_BOOLEAN:
                                    Local.saveBoolean(mContext, configurationId, fieldConfiguration.getKey(), (boolean) objectValue);
                                    break;
                                case Protocol.TYPE_STRING:
                                    Local.saveString(mContext, configurationId, fieldConfiguration.getKey(), (String) objectValue);
                                    break;
                            }
                        }
                    }

                }

                // Called on success and on failure; a null id is how failure is reported.
                if (userCreatedListener != null) {
                    userCreatedListener.onUserCreated(configurationId);
                }
            }
        });
    }

    /**
     * Returns null for a null context. The first non-null call stores the application context, and
     * later calls ignore their argument.
     */
    public static InitIO getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (sInstance == null) {
            sInstance = new InitIO(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void addParentInstallToConfiguration(final String configurationID, final OnInstallAddedListener installAddedListener) {
        // Loads the configuration by id, adds this device's installation to it and saves it with
        // savePairing.
        CustomConfiguration.loadInBackground(configurationID, new CustomObject.CustomCallback() {
            @Override
            public void done(CustomObject object, CustomException e) {

                // We are assuming it loaded correctly, maybe we should be paranoid and make sure it did
                if (e == null && object != null) {
                    CustomConfiguration customConfiguration = new CustomConfiguration(object);
                    customConfiguration.addInstallation(CustomInstallation.getCurrentInstallation(mContext));
                    customConfiguration.savePairing(mContext, null);
                }
                if (installAddedListener != null) {
                    // Reports only whether the load returned no error. savePairing is given no
                    // callback, so its result is not waited for.
                    installAddedListener.installAdded(e == null);
                }
            }
        });
    }

    @Override
    public void connectChildToBackend(final OnRegisteredOnlineListener registeredOnlineListener) {

        // The configuration is created only after this device's installation, saved as a child,
        // reports success.
        saveInstallation(false, new InstallationSavedListener() {
            @Override
            public void onInstallSaved(boolean success) {
                if (success) {
                    saveNewUserConfiguration(new OnUserCreatedListener() {
                        @Override
                        public void onUserCreated(String createdUserID) {
                            if (registeredOnlineListener != null) {
                                registeredOnlineListener.registeredOnline(createdUserID);
                            }
                        }
                    });
                } else {

                    //Error
                    if (registeredOnlineListener != null) {
                        // Uses the same null that saveNewUserConfiguration passes on failure, so
                        // callers see a single failure value.
                        registeredOnlineListener.registeredOnline(null);
                    }
                }
            }
        });
    }

    /**
     * Reverses the copy done after upload: every field stored under configurationId is written
     * back into the "Configuration" section.
     */
    @Override
    public void disconnectChildFromBackend(String configurationId) {
        //We copy the local configuration to the display one
        if (configurationId == null) {
            return;
        }

        for (Map.Entry<String, Integer> fieldConfiguration : Protocol.FIELDS_CONFIGURATION.entrySet()) {
            switch (fieldConfiguration.getValue()) {
                case Protocol.TYPE_BOOLEAN:
                    boolean booleanValue = Local.loadBoolean(mContext, configurationId, fieldConfiguration.getKey());
                    Local.saveBoolean(mContext, "Configuration", fieldConfiguration.getKey(), booleanValue);
                    break;
                case Protocol.TYPE_STRING:
                    // There is no null check here, unlike the upload path, so whatever loadString
                    // returns is written back.
                    String stringValue = Local.loadString(mContext, configurationId, fieldConfiguration.getKey());
                    Local.saveString(mContext, "Configuration", fieldConfiguration.getKey(), stringValue);
                    break;
            }
        }
    }

    /**
     * Does nothing when there is no context. The backend client is started with 1 in debug mode
     * and 0 otherwise.
     */
    public void init(boolean isParent, boolean isDebug) {
        if (mContext == null) {
            return;
        }

        //Init the backend client
        BelmeVelBackendCore.init(isDebug ? 1 : 0);

        // A null id means this installation has not been stored yet. It is saved with no listener,
        // so the outcome only reaches the log in saveInstallation.
        if (CustomInstallation.getCurrentInstallation(mContext).getId() == null) {
            //Save this device to our server

            saveInstallation(isParent, null);

        }


    }

    @Override
    public void isDeviceInTrial(String deviceId, final IsInTrialLoadedListener listener) {
        // With no listener the method returns before any lookup.
        if (listener == null) {
            return;
        }
        CustomDevice customDevice = CustomDevice.getInstance(deviceId);
        if (customDevice == null) {
            // An unknown device is reported as a trial with start 0 and length 0.
            listener.onTrialLoaded(0, 0);
            return;
        }
        customDevice.isDeviceInTrial(new CustomDevice.onTrialLoadedListener() {
            @Override
            public void onTrialLoaded(long startEpoch, long length) {
                if (listener != null) {
                    listener.onTrialLoaded(startEpoch, length);
                }
            }
        });
    }

    @Override
    public void isParentPremium(final String parentInstallID, final IsInstallPremiumListener listener) {

        if (listener == null) {
            return;
        }
        // Loads the configuration for parentInstallID in the task's background step and reports
        // isPremiumAttr from the result.
        final AtomicNetworkTask<CustomConfiguration> atomicNetworkTask = new AtomicNetworkTask<CustomConfiguration>() {
            @Override
            public CustomConfiguration doInBackground() {
                CustomConfiguration configuration = null;

                configuration = CustomConfiguration.load(parentInstallID);

                // The return value is not used; onResult reads isPremiumAttr instead.
                configuration.isPremium();

                return configuration;
            }

            @Override
            public void onResult(CustomConfiguration customConfiguration) {
                if (listener != null) {
                    // A null configuration reads as not premium, while the onError path below
                    // reports premium.
                    listener.isInstallPremium(customConfiguration != null && customConfiguration.isPremiumAttr());
                }
            }

            @Override
            public void onError(Throwable e) {
                //Assume that parent is premium
                if (listener != null) {
                    listener.isInstallPremium(true);
                }
            }
        };

        atomicNetworkTask.execute();
    }

    @Override
    public boolean isThisDeviceMyself(String deviceID) {
        // Returns false for a null deviceID and whenever the current installation has no id yet.
        return deviceID != null && deviceID.equals(CustomInstallation.getCurrentInstallation(mContext).getId());
    }


    @Override
    public void removeParentInstallFromConfiguration(final String configurationID, final OnInstallRemovedListener installRemovedListener) {
        // Mirror of addParentInstallToConfiguration: loads the configuration, removes this
        // device's installation and saves it without a callback.
        CustomConfiguration.loadInBackground(configurationID, new CustomObject.CustomCallback() {
            @Override
            public void done(CustomObject object, CustomException e) {
                // We are assuming it loaded correctly, maybe we should be paranoid and make sure it did
                if (e == null && object != null) {
                    CustomConfiguration customConfiguration = new CustomConfiguration(object);

                    customConfiguration.removeInstallation(CustomInstallation.getCurrentInstallation(mContext));

                    customConfiguration.saveInBackground(mContext, null);
                }
                if (installRemovedListener != null) {
                    // As in the add case, this reports only the load result, not the save started
                    // above.
                    installRemovedListener.installRemoved(e == null);
                }
            }
        });
    }

    @Override
    public void saveDeviceID(String deviceId, final OnDeviceIDSavedListener listener) {
        // Stores the id under "device_id" on the current installation, then saves it; the listener
        // gets true when the save returns no error.
        CustomInstallation.getCurrentInstallation(mContext).put("device_id", deviceId);
        CustomInstallation.getCurrentInstallation(mContext).saveInBackground(mContext, new CustomObject.CustomCallback() {
            @Override
            public void done(CustomObject object, CustomException e) {
                if (listener != null) {
                    listener.onDeviceIDSaved(e == null);
                }
            }
        });
    }

    @Override
    public void saveFreeEmailToInstall(String email) {
        // Saves without a callback, so nothing is reported back.
        CustomInstallation.getCurrentInstallation(mContext).put("email_free", email);
        CustomInstallation.getCurrentInstallation(mContext).saveInBackground(mContext);
    }

    public void saveGCMID(String gcmId, final OnGCMIDSavedListener listener) {
        // Same put-then-save pattern as saveDeviceID, with the GCM id set through setGCMID.
        CustomInstallation.getCurrentInstallation(mContext).setGCMID(gcmId);
        CustomInstallation.getCurrentInstallation(mContext).saveInBackground(mContext, new CustomObject.CustomCallback() {
            @Override
            public void done(CustomObject object, CustomException e) {
                if (listener != null) {
                    listener.onGCMIDSaved(e == null);
                }
            }
        });
    }

    @Override
    public void saveInstallation(boolean isParent, final InstallationSavedListener listener) {

        CustomInstallation customInstallation = CustomInstallation.getCurrentInstallation(mContext);

        // The parent flag is set before every save, so each call also overwrites the
        // installation's role.
        customInstallation.setParent(isParent);
        customInstallation.saveInBackground(mContext, new CustomObject.CustomCallback() {
            @Override
            public void done(CustomObject object, CustomException e) {

                // Logs either the error message or the id the saved installation received.
                Logger.log("Just saved an install " + (e != null ? e.getMessage() : "No error, id is " + object.getId()));
                if (object != null) {
                    object.getId();
                }
                if (listener != null) {
                    listener.onInstallSaved(e == null);
                }
            }
        });
    }


    /**
     * Calls save rather than saveInBackground inside the task's background step. There are no
     * onResult or onError overrides, so the outcome is never reported.
     */
    @Override
    public void saveToken(final String token) {
        new AtomicNetworkTask<CustomInstallation>() {
            @Override
            public CustomInstallation doInBackground() {
                CustomObject currentInstallation = CustomInstallation.getCurrentInstallation(mContext);
                currentInstallation.put("purchase_token", token);
                currentInstallation.save(mContext);
                return null;
            }
        }.execute();
    }

    @Override
    public void setPremium(final boolean isPremium) {
        // Sets "is_premium" and starts a background save from inside the task; no result is
        // reported.
        new AtomicNetworkTask<CustomInstallation>() {
            @Override
            public CustomInstallation doInBackground() {
                CustomObject currentInstallation = CustomInstallation.getCurrentInstallation(mContext);
                currentInstallation.put("is_premium", isPremium);
                currentInstallation.saveInBackground(mContext);
                return null;
            }
        }.execute();
    }

    public void triggerHeartBeat(final String parentInstallID, final HeartBeatListener listener) {
        new AtomicNetworkTask<CustomConfiguration>() {
            @Override
            public CustomConfiguration doInBackground() {
                // The configuration object is built from the id alone, without a load, before the
                // heartbeat is sent.
                CustomConfiguration customConfiguration = new CustomConfiguration(parentInstallID);
                boolean isSuccess;
                try {
                    isSuccess = customConfiguration.triggerHeartBeat();
                } catch (CustomException ignore) {
                    isSuccess = false;
                }
                // Returning null encodes failure, which onResult turns into false.
                return isSuccess ? customConfiguration : null;
            }

            @Override
            public void onResult(CustomConfiguration configuration) {
                if (listener != null) {
                    listener.onHeartBeatReturned(configuration != null);
                }

            }

            @Override
            public void onError(Throwable e) {
                // Errors also report false, so the listener gets a plain success flag whichever
                // way the task ends.
                if (listener != null) {
                    listener.onHeartBeatReturned(false);
                }
            }
        }.execute();
    }

    public void usePromoCode(String deviceId, String promoCode, final OnPromoCodeUsedListener promoCodeUsedListener) {
        CustomDevice customDevice = CustomDevice.getInstance(deviceId);
        // The success flag and trial length from the device are passed on unchanged.
        customDevice.usePromoCode(promoCode, new CustomDevice.onPromoCodeUsedListener() {
            @Override
            public void onPromoCodeIUsed(boolean isSuccess, long trialLength) {
                if (promoCodeUsedListener != null) {
                    promoCodeUsedListener.onPromoCodeUsed(isSuccess, trialLength);
                }
            }
        });
    }

    /**
     * Receives the new configuration id, or null when the installation or configuration save
     * failed.
     */
    public interface OnUserCreatedListener {
        public void onUserCreated(String createdUserID);
    }

    /**
     * Receives true only when a configuration was returned by triggerHeartBeat.
     */
    public interface HeartBeatListener {
        public void onHeartBeatReturned(boolean isSuccess);
    }

    /**
     * Receives true when the installation save with the new GCM id reported no error.
     */
    public interface OnGCMIDSavedListener {
        public void onGCMIDSaved(boolean isSuccess);
    }
}
