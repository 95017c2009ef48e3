package com.quavomex.android.lib.parentalcontrol.io.contracts;

/**
 * Registration of this installation and its pairing with child configurations.
 */
public interface InitContract {

    void addParentInstallToConfiguration(String configurationId, OnInstallAddedListener listener);

    void connectChildToBackend(OnRegisteredOnlineListener listener);

    void disconnectChildFromBackend(String configurationId);

    void isDeviceInTrial(String deviceId, IsInTrialLoadedListener listener);

    void isParentPremium(String configurationId, IsInstallPremiumListener listener);

    boolean isThisDeviceMyself(String installationId);

    void removeParentInstallFromConfiguration(String configurationId, OnInstallRemovedListener listener);

    void saveDeviceID(String deviceId, OnDeviceIDSavedListener listener);

    void saveFreeEmailToInstall(String email);

    void saveInstallation(boolean flag, InstallationSavedListener listener);

    void saveToken(String token);

    void setPremium(boolean isPremium);

    interface InstallationSavedListener {
        void onInstallSaved(boolean saved);
    }

    interface IsInTrialLoadedListener {
        void onTrialLoaded(long trialStart, long trialLength);
    }

    interface IsInstallPremiumListener {
        void isInstallPremium(boolean isPremium);
    }

    interface OnDeviceIDSavedListener {
        void onDeviceIDSaved(boolean saved);
    }

    interface OnInstallAddedListener {
        void installAdded(boolean added);
    }

    interface OnInstallRemovedListener {
        void installRemoved(boolean removed);
    }

    interface OnPromoCodeUsedListener {
        void onPromoCodeUsed(boolean used, long validTo);
    }

    /**
     * confId is the id of the created configuration, or null when registration failed.
     */
    interface OnRegisteredOnlineListener {
        void registeredOnline(String confId);
    }
}
