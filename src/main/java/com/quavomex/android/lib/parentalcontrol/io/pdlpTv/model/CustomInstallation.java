package com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.InitIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.tasks.AtomicNetworkTask;
import com.quavomex.android.lib.parentalcontrol.model.DeviceSetting;
import com.quavomex.android.lib.parentalcontrol.model.EmmApp;
import com.quavomex.android.lib.parentalcontrol.model.EmmContact;
import com.quavomex.android.lib.parentalcontrol.model.Location;
import com.quavomex.android.lib.parentalcontrol.model.WifiNetwork;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.storage.Protocol;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.TempUtils;
import com.evberel.backend.client.android.StoreObject;
import com.evberel.backend.client.android.StoreObjectFactory;
import com.evberel.backend.client.android.Tables;
import com.evberel.backend.client.android.exception.StoreObjectAttributeNotFoundException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The installation record of this device (INSTALLATION table). One instance per process, kept as
 * JSON in local storage so it survives restarts; it gets its id from the first successful save.
 */
public class CustomInstallation extends CustomObject {
  private static final String LOCAL_INSTALLATION_STORE = "com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation.LOCAL_INSTALLATION_STORE";
  private static final String LOCAL_INSTALLATION = "com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation.LOCAL_INSTALLATION";

  /**
   * Cached for the process. Restored from local storage on first use, otherwise built from device
   * info.
   */
  private static CustomInstallation currentInstallation;

  private CustomInstallation(Context context) {
    super(Tables.INSTALLATION);
    populateDeviceInfo(context);
  }

  private CustomInstallation(StoreObject installationObject) {
    super(Tables.INSTALLATION, installationObject);
  }

  /**
   * A null context returns null even when an installation is already cached.
   */
  public static CustomInstallation getCurrentInstallation(Context context) {
    if (context == null) {
      return null;
    }
    if (currentInstallation == null) {
      currentInstallation = fromJson(Local.loadString(context, LOCAL_INSTALLATION_STORE, LOCAL_INSTALLATION));
      if (currentInstallation == null) {
        // A new installation has no id until saveInBackground succeeds.
        currentInstallation = new CustomInstallation(context);
      }
    }
    return currentInstallation;
  }

  public static String toJson(CustomInstallation ci) {
    return (ci != null && ci.mStoreObject != null) ? ci.mStoreObject.toJson() : null;
  }

  public static CustomInstallation fromJson(String json) {
    if (json == null) {
      return null;
    }
    return new CustomInstallation(StoreObjectFactory.fromJson(json));
  }

  /** Reads "device_settings" of this installation; null when none is stored. */
  public static List<DeviceSetting> loadDeviceSettings(Context context) {
    CustomInstallation installation = getCurrentInstallation(context);
    if (installation == null) {
      return null;
    }
    Object settings = installation.get(Protocol.INSTALLATION_DEVICE_SETTINGS);
    return settings instanceof String ? DeviceSetting.loadListFromJson((String) settings) : null;
  }

  public static void saveDeviceSettings(Context context, List<DeviceSetting> settings) {
    CustomInstallation installation = getCurrentInstallation(context);
    if (installation == null || settings == null) {
      return;
    }
    installation.put(Protocol.INSTALLATION_DEVICE_SETTINGS, DeviceSetting.saveListToJson(settings));
    installation.saveInBackground(context);
  }

  public static void saveLastLocation(Context context, List<Location> locations) {
    CustomInstallation installation = getCurrentInstallation(context);
    if (installation == null || locations == null) {
      return;
    }
    installation.put(Protocol.INSTALLATION_LAST_LOCATIONS, Location.saveListToJson(locations));
    installation.saveInBackground(context);
  }

  private static String getAppVersion(Context context) {
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  private void populateDeviceInfo(Context context) {
    if (context == null) {
      return;
    }
    // Uses the application context so no activity context is kept.
    context = context.getApplicationContext();

    put(Protocol.INSTALLATION_APP_NAME, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
    put(Protocol.INSTALLATION_APP_PACKAGE, context.getPackageName());
    // app_version is left out when the package lookup fails.
    String appVersion = getAppVersion(context);
    if (appVersion != null) {
      put(Protocol.INSTALLATION_APP_VERSION, appVersion);
    }
    put(Protocol.INSTALLATION_SYS_VERSION, Build.VERSION.RELEASE);
    put("device_manufacturer", Build.MANUFACTURER);
    put(Protocol.INSTALLATION_DEVICE_NAME, Build.MODEL);
    put(Protocol.INSTALLATION_DEVICE_TYPE, TempUtils.isTV(context) ? Protocol.INSTALLATION_DEVICE_TYPE_TV
        : TempUtils.isTablet(context) ? Protocol.INSTALLATION_DEVICE_TYPE_TABLET : Protocol.INSTALLATION_DEVICE_TYPE_PHONE);
    put(Protocol.INSTALLATION_ISO_COUNTRY, Locale.getDefault().getCountry());
    put(Protocol.INSTALLATION_ISO_LANGUAGE, Locale.getDefault().getLanguage());
    put(Protocol.INSTALLATION_TIMEZONE, TimeZone.getDefault().getDisplayName());
  }

  /** Writes this installation to local storage only. */
  private void saveLocal(Context context) {
    Local.saveString(context, LOCAL_INSTALLATION_STORE, LOCAL_INSTALLATION, toJson(this));
  }

  /**
   * Written locally before the network save, so the local copy exists even if the save fails. On
   * success, takes the id from the server's copy and stores it locally again. Fields put while the
   * save was on its way stay (a later save sends them). saveInBackground saves through this too.
   */
  @Override
  public CustomObject save(Context context) throws CustomException {
    saveLocal(context);
    CustomObject saved = super.save(context);
    if (saved.getId() != null) {
      mStoreObject.putId(saved.getId());
      saveLocal(context);
    }
    return saved;
  }

  public String getGCMID() {
    Object gcmid = get(Protocol.INSTALLATION_GCMID);
    return gcmid instanceof String ? (String) gcmid : null;
  }

  public void setGCMID(String gcmid) {
    // A null id is ignored and keeps the previous value.
    if (gcmid != null) {
      put(Protocol.INSTALLATION_GCMID, gcmid);
    }
  }

  public void setComputerName(String computerName) {
    put(Protocol.INSTALLATION_COMPUTER_NAME, computerName);
  }

  public void setDeviceID(String deviceId) {
    put(Protocol.INSTALLATION_DEVICE_ID, deviceId);
  }

  public void setEmmId(String emmId) {
    put(Protocol.INSTALLATION_EMMID, emmId);
  }

  public void setEmmUserId(String emmUserId) {
    put(Protocol.INSTALLATION_EMM_USER_ID, emmUserId);
  }

  public void setExeId(String userExeId) {
    put(Protocol.INSTALLATION_EXE_ID, userExeId);
  }

  public void setIccid(String iccid) {
    put(Protocol.INSTALLATION_ICCID, iccid);
  }

  public void setImei(String imei) {
    put(Protocol.INSTALLATION_IMEI, imei);
  }

  /** The context-taking setters also keep the value in local storage at once. */
  public void setEndWizard(Context context, boolean end) {
    put(Protocol.INSTALLATION_END_WIZARD, end);
    saveLocal(context);
  }

  public void setIsDeviceOwner(Context context, boolean isDeviceOwner) {
    put(Protocol.INSTALLATION_IS_DEVICE_OWNER, isDeviceOwner);
    saveLocal(context);
  }

  public void setIsKnoxLocal(Context context, boolean isKnox) {
    put(Protocol.INSTALLATION_IS_KNOX, isKnox);
    saveLocal(context);
  }

  public void setSupportDeviceOwner(Context context, boolean support) {
    put(Protocol.INSTALLATION_SUPPORT_DEVICE_OWNER, support);
    saveLocal(context);
  }

  public void setSupportKnox(Context context, boolean support) {
    put(Protocol.INSTALLATION_SUPPORT_KNOX, support);
    saveLocal(context);
  }

  public void saveLocationEnabled(Context context, boolean locationEnabled) {
    put(Protocol.INSTALLATION_LOCATION_ENABLED, locationEnabled);
    saveInBackground(context);
  }

  /** True when the stored app_version differs from the installed package's version. */
  public boolean shouldUpdateAppVersion(Context context) {
    if (context == null) {
      return false;
    }
    String current = getAppVersion(context);
    Object stored = get(Protocol.INSTALLATION_APP_VERSION);
    return current != null && !current.equals(stored);
  }

  public void updateVersion(Context context) {
    if (context == null) {
      return;
    }
    String appVersion = getAppVersion(context);
    if (appVersion != null) {
      put(Protocol.INSTALLATION_APP_VERSION, appVersion);
    }
    put(Protocol.INSTALLATION_SYS_VERSION, Build.VERSION.RELEASE);
  }

  /**
   * Reads the IMEI and phone number when the phone-state permission is granted; values the system
   * refuses are left as they were. Kept locally, sent with the next save.
   */
  public void updateImeiAndPhoneNumber(Context context) {
    if (context == null
        || context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
      return;
    }
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (telephonyManager == null) {
      return;
    }
    try {
      String imei = telephonyManager.getDeviceId();
      if (imei != null) {
        setImei(imei);
      }
      String phoneNumber = telephonyManager.getLine1Number();
      if (phoneNumber != null) {
        put(Protocol.INSTALLATION_PHONE, phoneNumber);
      }
    } catch (SecurityException e) {
      Logger.log("imei and phone number not readable: " + e.getMessage());
    }
    saveLocal(context);
  }

  /**
   * Loads the management policy of this installation and hands each part to the callback, then
   * calls onEndChange. A part missing from the reply comes with a CustomException and a null
   * value.
   */
  public void loadPolicy(final InitIO.OnChangePolicyAppsCallback callback) {
    new AtomicNetworkTask<StoreObject>() {
      @Override public StoreObject doInBackground() throws CustomException {
        StoreObject policy = mStoreObject.loadPolicy(Tables.INSTALLATION);
        if (policy == null) {
          throw new CustomException("Unknown error");
        }
        return policy;
      }

      @Override public void onResult(StoreObject policy) {
        if (callback == null) {
          return;
        }
        CustomObject result = new CustomObject(Tables.INSTALLATION, policy);
        if (result.isError()) {
          callback.onError(new CustomException(result.getErrorMsg()));
          return;
        }
        String disabledApps = stringOf(result, "disabled_apps");
        if (disabledApps != null) {
          callback.changeDisabledApps(disabledApps);
        }
        callback.changeSecurityPolicy(stringOf(result, Protocol.TINYMDM_POLICY), missing(result, Protocol.TINYMDM_POLICY));
        callback.changeFilterId(stringOf(result, "policy_filter_id"), missing(result, "policy_filter_id"));
        int level = -1;
        CustomException levelError = null;
        try {
          level = policy.getAttributeInteger("policy_filter_level");
        } catch (StoreObjectAttributeNotFoundException e) {
          levelError = new CustomException(e.getMessage());
        }
        callback.changeFilterLevel(level, levelError);
        String apps = stringOf(result, Protocol.TINYMDM_POLICY_APPS);
        callback.changeEnableApp(apps != null ? EmmApp.loadListFromJson(apps) : null, missing(result, Protocol.TINYMDM_POLICY_APPS));
        String wifis = stringOf(result, Protocol.TINYMDM_WIFI_NETWORKS);
        callback.changeConfiguredWifi(wifis != null ? WifiNetwork.loadListFromJson(wifis) : null, missing(result, Protocol.TINYMDM_WIFI_NETWORKS));
        String contacts = stringOf(result, Protocol.TINYMDM_CONTACTS);
        callback.changeConfiguredContacts(contacts != null ? EmmContact.loadListFromJson(contacts) : null, missing(result, Protocol.TINYMDM_CONTACTS));
        String landscape = stringOf(result, "kiosk_bg_img_landscape");
        if (landscape != null) {
          callback.changeKioskBgImgLandscape(landscape);
        }
        String portrait = stringOf(result, "kiosk_bg_img_portrait");
        if (portrait != null) {
          callback.changeKioskBgImgPortrait(portrait);
        }
        callback.changeAppPermissions(stringOf(result, Protocol.TINYMDM_APP_PERMISSIONS), missing(result, Protocol.TINYMDM_APP_PERMISSIONS));
        String builtInApps = stringOf(result, Protocol.TINYMDM_DEVICE_APPS);
        callback.changeEnableBuiltInApp(builtInApps != null ? EmmApp.loadListFromJson(builtInApps) : null, missing(result, Protocol.TINYMDM_DEVICE_APPS));
        callback.onEndChange();
      }

      @Override public void onError(Throwable e) {
        if (callback != null) {
          callback.onNetworkError(e);
        }
      }
    }.execute();
  }

  private static String stringOf(CustomObject object, String key) {
    Object value = object.get(key);
    return value instanceof String ? (String) value : null;
  }

  private static CustomException missing(CustomObject object, String key) {
    return object.get(key) == null ? new CustomException(key + " not found") : null;
  }

  /**
   * The reply is raw text: the lock-task apps as a JSON array between comment marks, as every
   * reply of the backend.
   */
  public void loadLockTaskApps(final LoadLockTaskAppsCallback callback) {
    new AtomicNetworkTask<List<EmmApp>>() {
      @Override public List<EmmApp> doInBackground() throws CustomException {
        String data = mStoreObject.loadLockTaskApps(Tables.INSTALLATION);
        if (data == null || !data.contains("/*") || !data.contains("*/") || data.contains("'notlogged'")) {
          throw new CustomException("Unknown error");
        }
        return EmmApp.loadListFromJson(data.substring(data.indexOf("/*") + 2, data.lastIndexOf("*/")));
      }

      @Override public void onResult(List<EmmApp> apps) {
        if (callback != null) callback.done(apps, null);
      }

      @Override public void onError(Throwable e) {
        if (callback != null) {
          callback.done(null, new CustomException(e != null ? e.getMessage() : "Unknown error"));
        }
      }
    }.execute();
  }

  /**
   * The entries are the remote users linked to this account: id to name.
   */
  public void recoverRu(final RecoverRuCallback callback) {
    new AtomicNetworkTask<Map<String, String>>() {
      @Override public Map<String, String> doInBackground() throws CustomException {
        StoreObject links = mStoreObject.recoveryRu(Tables.INSTALLATION);
        if (links == null || links.getMap() == null) {
          throw new CustomException("Unknown error");
        }
        Map<String, String> users = new LinkedHashMap<>();
        for (String key : links.getMap().keySet()) {
          try {
            users.put(key, links.getAttributeString(key));
          } catch (StoreObjectAttributeNotFoundException ignore) {
            // Only String values are user names.
          }
        }
        return users;
      }

      @Override public void onResult(Map<String, String> users) {
        if (callback != null) callback.done(users.entrySet(), null);
      }

      @Override public void onError(Throwable e) {
        if (callback != null) {
          callback.done(null, new CustomException(e != null ? e.getMessage() : "Unknown error"));
        }
      }
    }.execute();
  }

  public void updateForVpn(final Context context, final UpdateVpnCallback callback) {
    new AtomicNetworkTask<Boolean>() {
      @Override public Boolean doInBackground() throws CustomException {
        mStoreObject.updateForVpn(context);
        return true;
      }

      @Override public void onResult(Boolean done) {
        if (callback != null) callback.done(null);
      }

      @Override public void onError(Throwable e) {
        if (callback != null) {
          callback.done(new CustomException(e != null ? e.getMessage() : "Unknown error"));
        }
      }
    }.execute();
  }

  public void wipeDone(final Context context, final WipeCallback callback) {
    new AtomicNetworkTask<Boolean>() {
      @Override public Boolean doInBackground() throws CustomException {
        mStoreObject.wipeDone(context);
        return true;
      }

      @Override public void onResult(Boolean done) {
        if (callback != null) callback.done(null);
      }

      @Override public void onError(Throwable e) {
        if (callback != null) {
          callback.done(new CustomException(e != null ? e.getMessage() : "Unknown error"));
        }
      }
    }.execute();
  }

  public interface LoadLockTaskAppsCallback {
    void done(List<EmmApp> lockTaskApps, CustomException e);
  }

  public interface RecoverRuCallback {
    void done(Set<Map.Entry<String, String>> linksToRecover, CustomException e);
  }

  public interface UpdateVpnCallback {
    void done(CustomException e);
  }

  public interface WipeCallback {
    void done(CustomException e);
  }
}
