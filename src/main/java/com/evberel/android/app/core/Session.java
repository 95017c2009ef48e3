package com.evberel.android.app.core;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.android.arsnova.utils.info.ScreenUtil;
import com.quavomex.android.filtervpn.vpn.MyVpnService;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.InitIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation;
import com.quavomex.android.lib.parentalcontrol.receivers.DayDreamReceiver;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evberel.android.app.R;
import com.evberel.android.app.deviceOwner.DeviceOwnerForbiddenApps;
import com.evberel.android.app.knox.KnoxForbiddenApps;
import com.evberel.android.app.knox.KnoxSecurity;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.safeguards.AliveCheck;
import com.evberel.android.app.services.NotificationService;
import com.evberel.android.app.services.SecurityService;
import com.evberel.android.app.services.TimeService;
import com.evberel.android.app.services.WatchAppsService;
import com.evberel.android.app.ui.activities.AskAppListActivity;
import com.evberel.android.app.utils.LocationHelper;
import com.evberel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The session.
 * <p/>
 * When the session is not started, the session actions are not executed.
 * <p/>
 * The session:
 * - keeps the online state and the current user,
 * - tells the {@link SecurityService} whether or not it should run,
 * - tells the {@link TimeService} whether or not it should run,
 */
public class Session {

  // ******************************** Static attributes ********************************
  private final static String LOG_TAG = "Session";

  /**
   * Values for default constants.
   */
  public static final boolean  DEFAULT_AUTOLOGOUT            = true;
  public static final boolean  DEFAULT_RESTRICTED            = false;
  public static final boolean  DEFAULT_NEW_APPS              = true;
  public static final long     DEFAULT_LAST_STATS_SEND       = 0;
  public static final boolean  DEFAULT_FILTERED              = true;
  public static final boolean  DEFAULT_SHOULD_HOME           = false;
  public static final boolean  DEFAULT_SHOULD_RUN            = true;
  public static final boolean  DEFAULT_STARTED               = false;
  public static final boolean  DEFAULT_ONLINE                = false;

  /**
   * The singleton instance.
   */
  protected static Session sMe = null;

  // ******************************** Fields ********************************
  /**
   * The application context.
   */
  protected final  Context mContext;

  /**
   * Whether the session is started or not.
   */
  protected boolean        mIsStarted;
  /**
   * The restricted mode.
   */
  protected boolean        mIsRestricted;
  /**
   * Whether or not the service should run.
   */
  protected boolean        mShouldRun;
  /**
   * Whether to auto logout.
   */
  protected boolean        mAutoLogout;
  /**
   * The current online state.
   */
  protected boolean        mIsOnline;
  /**
   * The current state of new apps allowed.
   */
  protected boolean        mNewAppAllowed;
  /**
   * The last time stats are sent
   */
  protected long           mLastStatsSend;
  /**
   * Whether or not the session should home.
   */
  protected boolean        mShouldHome;
  /**
   * Whether or not the session is filtered.
   */
  protected boolean        mIsFiltered;

  /**
   * Starts empty and holds whatever setCurrentPhoneNumber() last received, including null.
   */
  protected String         mCurrentPhoneNumber = "";

  /**
   * Whether the last resumed activity is the Settings (in login activity).
   */
  private boolean launchFromSecureSettings = false;
  /**
   * Null while disconnected; the VPN start and the ask-app intent use this value.
   */
  protected String  mUserId;


  // ******************************** Constructors ********************************

  /**
   * Get an instance of the session.
   *
   * @param     context Context
   * @return    Session
   */
  public static Session getInstance(final Context context) {

    // Returns null instead of throwing when no context is given, so callers must check the result.
    // The first non-null context creates the singleton; later contexts are ignored.
    if (context == null) {
      return null;
    }

    if (sMe == null) {
      sMe = new Session(context);
    }
    return sMe;
  }

  /**
   * Constructor.
   *
   * @param     context Context
   */
  public Session(final Context context) {
    // Keeps the application context when there is one, so the long-lived singleton never holds on
    // to an Activity.
    mContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;

    // Defaults are set before start() because most loads in start() fall back to the current field
    // value, so these become the values used when nothing is stored yet.
    mIsStarted = DEFAULT_STARTED;
    mIsRestricted = DEFAULT_RESTRICTED;
    mShouldRun = DEFAULT_SHOULD_RUN;
    mAutoLogout = DEFAULT_AUTOLOGOUT;
    mIsOnline = DEFAULT_ONLINE;
    mNewAppAllowed = DEFAULT_NEW_APPS;
    mLastStatsSend = DEFAULT_LAST_STATS_SEND;
    mShouldHome = DEFAULT_SHOULD_HOME;
    mIsFiltered = DEFAULT_FILTERED;

    // Start the session with the last stored state.
    start();
  }

  //timestamp (seconds) of temporarily disabling restrictions
  private long temporarilyNotBlockingSince;

  // ******************************** Getters/Setters ********************************

  /**
   * Get the user id.
   *
   * @return    String
   */
  public String getUserId() {
    return mUserId;
  }

  /**
   * Get the authentication status.
   *
   * @return    boolean
   */
  public boolean isOnline() {
    return mIsOnline;
  }

  /**
   * Is session started or not.
   *
   * @return    boolean
   */
  public boolean isStarted() {
    return mIsStarted;
  }



  /**
   * Get the restricted mode.
   *
   * @return    boolean
   */
  public boolean isRestricted() {
    return mIsRestricted;
  }

  /**
   * Whether the session should run or not.
   *
   * @return    boolean
   */
  public boolean shouldRun() {
    return mShouldRun;
  }

  /**
   * Whether the session should home or not.
   *
   * @return    boolean
   */
  public boolean shouldHome() {
    return mShouldHome;
  }

  /**
   * Whether the session auto logs out or not.
   *
   * @return    boolean
   */
  public boolean doesAutoLogout() {
    return mAutoLogout;
  }

  /**
   * Get last stats send
   *
   * @return long
   */
  public long getLastStatsSend() {
    return mLastStatsSend;
  }

  /**
   * Whether the session is filtered
   * @return boolean
   */
  public boolean isFiltered() {
    return mIsFiltered;
  }

  /**
   * Get if the Settings activity is the last resumed activity.
   *
   * @return boolean
   */
  public boolean isLaunchFromSecureSettings() {
    return launchFromSecureSettings;
  }

  // ******************************** Setters ********************************


  /**
   * Set the user id.
   *
   * @param userId String
   */
  public void setUserId(final String userId) {
    LoggerToBack.info(mContext, LOG_TAG, "Session change user id for: " + userId);
    mUserId = userId;

    Local.saveString(mContext, "com.belmevel.android.child.core.Session",
        "com.belmevel.android.child.core.Session.SESSION_USER_ID_KEY", mUserId);
  }

  /**
   * Set the authenticated mode.
   */
  public void setConnected(final String connected) {
    // A null id leaves both the user id and the online state unchanged.
    if (connected == null) {
      return;
    }

    mUserId = connected;
    mIsOnline = true;
    Local.saveString(mContext, "com.belmevel.android.child.core.Session",
        "com.belmevel.android.child.core.Session.SESSION_USER_ID_KEY", mUserId);
    Local.saveBoolean(mContext, "com.belmevel.android.child.core.Session",
        "com.belmevel.android.child.core.Session.SESSION_IS_ONLINE_KEY", mIsOnline);
  }

  /**
   * Stores null for the id, so getRealUserId() then returns mUserId, which is also null.
   */
  public void setDisconnected() {
    mUserId = null;
    mIsOnline = false;

    Local.saveString(mContext, "com.belmevel.android.child.core.Session",
        "com.belmevel.android.child.core.Session.SESSION_USER_ID_KEY", null);
    Local.saveBoolean(mContext, "com.belmevel.android.child.core.Session",
        "com.belmevel.android.child.core.Session.SESSION_IS_ONLINE_KEY", mIsOnline);
  }

  /**
   * Set the restricted mode.
   *
   * @param     flag    boolean
   */
  public void setRestricted(final boolean flag) {
    final String info_message = "{\"restricted\":\"" + flag + "\", \"ruId\": \"" + getUserId() + "\"}";
    LoggerToBack.info(mContext, LOG_TAG, "Session change restrict " + info_message);
    // Unlike the other flags, restricted mode is kept only in memory. It is not saved and start()
    // does not restore it, so a new Session begins with DEFAULT_RESTRICTED.
    mIsRestricted = flag;
    // The Knox and device-owner updates are independent checks, so both run when both modes apply.
    if (PDLPApp.isAppUseKnox(mContext) && PDLPApp.isKnoxActivated(mContext) && PDLPApp.getUserEnableKnox(mContext)){
      new KnoxForbiddenApps().updateForbiddenApps(mContext, getUserId(), flag);
    }

    if (PDLPApp.isAppUseDeviceOwner(mContext)){
      new DeviceOwnerForbiddenApps().updateForbiddenApps(mContext, getUserId(), flag);
    }
  }



  /**
   * Whether or not the session should run.
   * Saves value to internal storage.
   *
   * @param     flag    boolean
   */
  public void setShouldRun(final boolean flag) {
    // When the app is not active the flag is not saved; the session is stopped instead.
    if (!PDLPApp.isActive(mContext)) {
      stop();
      return;
    }

    mShouldRun = flag;
    Local.saveBoolean(mContext, "com.belmevel.android.child.core.Session",
        "com.belmevel.android.child.core.Session.SESSION_SHOULD_RUN", mShouldRun);

    // Run and home are kept mutually exclusive: turning run on also saves home as false. Turning
    // run off only stops the session when home is also off.
    if (mShouldRun) {
      // Start the session
      start(true);
      // If should run, the shouldHome must be false.
      mShouldHome = false;
      // This key must stay identical to the one read in start() and written in setShouldHome(), or
      // the stored home flag is lost.
      Local.saveBoolean(mContext, "com.belmevel.android.child.core.Session",
          "com.evberel.android.tv.child.core.Session.SESSION_SHOULD_HOME_KEY", mShouldHome);
    }

    else if (!mShouldHome) {
      // Stop the session
      stop();
    }
  }

  /**
   * Whether or not the session should home.
   * Saves value to internal storage.
   * @param flag boolean
   */
  public void setShouldHome(final boolean flag) {
    if (!PDLPApp.isActive(mContext)) {
      stop();
      return;
    }

    // Same rules as setShouldRun(): turning home on saves run as false, and turning it off only
    // stops the session when run is also off.
    mShouldHome = flag;
    Local.saveBoolean(mContext, "com.belmevel.android.child.core.Session",
        "com.evberel.android.tv.child.core.Session.SESSION_SHOULD_HOME_KEY", mShouldHome);

    if (mShouldHome) {
      // Knox force-home is switched on together with home mode and switched off only when neither
      // mode remains.
      if(PDLPApp.isAppUseKnox(mContext) && PDLPApp.isKnoxActivated(mContext) && PDLPApp.getUserEnableKnox(mContext)) {
        KnoxSecurity knoxSecurity = new KnoxSecurity();
        knoxSecurity.forceHome(mContext, true);
      }

      // If should home, the shouldRun must be false. Saved before the start, which reloads it.
      mShouldRun = false;
      Local.saveBoolean(mContext, "com.belmevel.android.child.core.Session",
          "com.belmevel.android.child.core.Session.SESSION_SHOULD_RUN", mShouldRun);
      // Start the session
      start(true);
    }

    else if (!mShouldRun) {
      if(PDLPApp.isAppUseKnox(mContext) && PDLPApp.isKnoxActivated(mContext) && PDLPApp.getUserEnableKnox(mContext)) {
        KnoxSecurity knoxSecurity = new KnoxSecurity();
        knoxSecurity.forceHome(mContext, false);
      }
      // Stop the session
      stop();
    }
  }

  /**
   * Set the auto logout state.
   *
   * @param     flag    boolean
   */
  public void setAutoLogout(boolean flag) {
    mAutoLogout = flag;
    Local.saveBoolean(mContext, "com.belmevel.android.child.core.Session",
        "com.belmevel.android.child.core.Session.SESSION_AUTO_LOGOUT", mAutoLogout);
  }

  /**
   * Set the filtered state.
   */
  public void setIsFiltered(boolean flag) {
    mIsFiltered = flag;
    Local.saveBoolean(mContext, "com.belmevel.android.child.core.Session",
        "com.evberel.android.tv.child.core.Session.SESSION_FILTERED_KEY", mIsFiltered);
  }

  /**
   * Save the current time
   */
  public void setLastStatsSend() {
    // Stored in seconds, not milliseconds. For example, 12 345 678 ms is saved as 12 345.
    mLastStatsSend = (Calendar.getInstance().getTimeInMillis() / 1000);
    Local.saveLong(mContext, "com.belmevel.android.child.core.Session",
        "com.evberel.android.tv.child.core.Session.SESSION_STATS", mLastStatsSend);
  }

  public void setLaunchFromSecureSettings(boolean launchFromSecureSettings) {
    this.launchFromSecureSettings = launchFromSecureSettings;
  }

  // ******************************** Start/stop methods ********************************

  /**
   * Start the session.
   *
   * Restore all the live flags from the internal memory.
   */
  public void start() {
    // A plain start is ignored when the session is already started.
    this.start(false);
  }

  /**
   * Start security-service and time-service.
   *
   * @param     force   Force start, ignoring the current started state.
   */
  public void start(final boolean force) {
    Logger.log("try start session");

    // Do not start while the app still needs setup
    if (PDLPApp.mustSetupApp(mContext)) {
      return;
    }

    // Do not start when the app is not active
    if (!PDLPApp.isActive(mContext)) {
      return;
    }

    // Start a log session check
    String info_message = "{\"force\": \"" + force + "\", \"isStarted\": \"" + mIsStarted + "\"}";
    LoggerToBack.info(mContext, LOG_TAG, "Session try start " + info_message);

    // Do not allow double starting
    if (mIsStarted && !force) {
      return;
    }

    // Restore run flags from internal memory
    mUserId = Local.loadString(mContext, "com.belmevel.android.child.core.Session",
        "com.belmevel.android.child.core.Session.SESSION_USER_ID_KEY");
    // Each load falls back to the current field value, which is the default on the first run. The
    // user id and last-stats loads take no fallback.
    mIsOnline = Local.loadBoolean(mContext, "com.belmevel.android.child.core.Session",
        "com.belmevel.android.child.core.Session.SESSION_IS_ONLINE_KEY", mIsOnline);
    mShouldRun = Local.loadBoolean(mContext, "com.belmevel.android.child.core.Session",
        "com.belmevel.android.child.core.Session.SESSION_SHOULD_RUN", mShouldRun);
    mShouldHome = Local.loadBoolean(mContext, "com.belmevel.android.child.core.Session",
        "com.evberel.android.tv.child.core.Session.SESSION_SHOULD_HOME_KEY", mShouldHome);
    mAutoLogout = Local.loadBoolean(mContext, "com.belmevel.android.child.core.Session",
        "com.belmevel.android.child.core.Session.SESSION_AUTO_LOGOUT", mAutoLogout);
    mNewAppAllowed = Local.loadBoolean(mContext, "com.belmevel.android.child.core.Session",
        "com.belmevel.android.child.core.Session.SESSION_NEW_APPS_ALLOWED", mNewAppAllowed);
    mIsFiltered = Local.loadBoolean(mContext, "com.belmevel.android.child.core.Session",
        "com.evberel.android.tv.child.core.Session.SESSION_FILTERED_KEY", mIsFiltered);
    mLastStatsSend = Local.loadLong(mContext, "com.belmevel.android.child.core.Session",
        "com.evberel.android.tv.child.core.Session.SESSION_STATS");

    // Run or home, else do nothing
    if (mShouldRun) {
      Logger.log("start session with run");
      // mIsStarted becomes true only in the run or home branch.
      mIsStarted = true;

      info_message = "{\"ruId\": \"" + getUserId() + "\"}";
      LoggerToBack.info(mContext, LOG_TAG, "Session start with run" + info_message);

      // The ask-app notification is shown only in device-owner mode. It is removed again in home
      // mode and on stop.
      if (PDLPApp.isAppUseDeviceOwner(mContext)){
        addNotifAskApp();
      }
      // Start time-service
      TimeService.start(mContext, 10000);

      // With Knox, WatchAppsService is not started and Knox applies the forbidden-app list.
      // Otherwise both the security and watch-apps services run.
      if (PDLPApp.isAppUseKnox(mContext) && PDLPApp.isKnoxActivated(mContext) && PDLPApp.getUserEnableKnox(mContext)) {
        // Start security-service
        SecurityService.start(mContext, 1000);
        KnoxForbiddenApps knoxForbiddenAppsManager = new KnoxForbiddenApps();
        knoxForbiddenAppsManager.updateForbiddenApps(mContext, getUserId(), isRestricted());
      }else{
        if (PDLPApp.isAppUseDeviceOwner(mContext)){
          DeviceOwnerForbiddenApps deviceOwnerForbiddenApps = new DeviceOwnerForbiddenApps();
          deviceOwnerForbiddenApps.updateForbiddenApps(mContext, getUserId(), isRestricted());
        }
        // Start security-service
        SecurityService.start(mContext, 1000);
        // Start watch apps
        WatchAppsService.start(mContext, 700);
      }

      // Start notifications listener service
      if (MarshmallowUtils.isMarshmallow()) {
        NotificationService.start(mContext);
      }

      // All set up, so start the filter
      if(mUserId!=null) {
        // The VPN filter starts only with a user id, the screen on and no daydream. startVpn()
        // applies the same user-id check but not the screen or daydream checks.
        if(ScreenUtil.isScreenOn(mContext)) {
          if(!DayDreamReceiver.isDayDreamOn(mContext)) {
            String profileId = LoadIO.getInstance(mContext).loadStringOffline(mUserId, "filter_id");
            String environment = LoadIO.getInstance(mContext).loadStringOffline(mUserId, "name");
            String user = LoadIO.getInstance(mContext).loadStringOffline(mUserId, "computer_name");
            // Falls back to the installation's device_name when computer_name is missing or empty.
            // If that attribute is missing too, user keeps its null or empty value.
            if(user==null || user.isEmpty()){
              try {
                CustomInstallation customInstallation = CustomInstallation.getCurrentInstallation(mContext);
                user = customInstallation.getString("device_name");
              } catch (StoreObjectAttributeNotFoundException e) {
                e.printStackTrace();
              }
            }
            String session = LoadIO.getInstance(mContext).loadStringOffline(mUserId, "mac");
            String nrCompte = LoadIO.getInstance(mContext).loadStringOffline(mUserId, "user_exe_id");

            // account carries the same stored "mac" value as session.
            String account = session;
            // The logging flag is passed as the string "false", not a boolean.
            String log_user = "false";
            String host = Properties.getServerHost();
            MyVpnService.start(
                mContext, profileId, nrCompte, environment, user, session, account, log_user, host
            );
          }
        }
      }

      // Location requests start only when enabled in the stored settings, in both run and home
      // mode.
      if (InitIO.loadLocationEnabled(mContext))
        LocationHelper.getInstance(mContext).startRecurringRequest();

      // A forced start does not start the alive check
      if(force) {
        return;
      }
    }

    else if (mShouldHome) {
      // Home mode removes the ask-app notification that run mode may have posted.
      if(PDLPApp.isAppUseDeviceOwner(mContext)){
        removeNotifAskApp();
      }
      LoggerToBack.info(mContext, LOG_TAG, "Session start with home");
      // Run the security service, and start the apps service
      Logger.log("start session with home");
      mIsStarted = true;
      if(PDLPApp.isAppUseKnox(mContext) && PDLPApp.isKnoxActivated(mContext) && PDLPApp.getUserEnableKnox(mContext)) {
        KnoxForbiddenApps knoxForbiddenAppsManager = new KnoxForbiddenApps();
        knoxForbiddenAppsManager.updateAppToFocus(mContext);
        SecurityService.start(mContext, 1000);
      }else{
        SecurityService.start(mContext, 1000);
        WatchAppsService.start(mContext, 700);
      }
      if (MarshmallowUtils.isMarshmallow()) {
        NotificationService.start(mContext);
      }
      // Start location requests if enabled
      if (InitIO.loadLocationEnabled(mContext)) {
        LocationHelper.getInstance(mContext).startRecurringRequest();
      }

      // Stop time-service
      try {
        // Failures here are logged and swallowed, so the home start still reaches the alive check.
        TimeService.stop(mContext);
      }
      catch (Exception exception) {
        exception.printStackTrace();
        Log.e("Error", "exception stop time service");
      }

      // A forced start does not start the alive check
      if(force) {
        return;
      }
    }

    // If it is not supposed to run or home, the session should not be started.
    else {
      // With neither run nor home on, nothing is started, mIsStarted keeps its previous value and
      // the alive check is not started.
      return;
    }

    // Start the alive check
    AliveCheck.startAliveReceiver(mContext);

  }

  /**
   * Stop the session.
   *
   * Stops all monitoring and updating.
   */
  public void stop() {
    Logger.log("try stop session");
    // Does nothing when the session is not started; forceStop() shuts the services down regardless
    // of that state.
    if (mIsStarted) {
      if(PDLPApp.isAppUseDeviceOwner(mContext)){
        removeNotifAskApp();
      }

      LoggerToBack.info(mContext, LOG_TAG, "stop session");
      mIsStarted = false;
      Logger.log("stop session");
      SecurityService.stop(mContext);
      TimeService.stop(mContext);
      if(PDLPApp.isAppUseKnox(mContext) && PDLPApp.isKnoxActivated(mContext) && PDLPApp.getUserEnableKnox(mContext)) {
        KnoxForbiddenApps knoxForbiddenAppsManager = new KnoxForbiddenApps();
        // Uses the fixed id "USER_LOGIN_ID", not mUserId, when updating the forbidden apps on
        // stop.
        knoxForbiddenAppsManager.updateForbiddenApps(mContext, "USER_LOGIN_ID", isRestricted());
      }else{
        if(PDLPApp.isAppUseDeviceOwner(mContext)){
          WatchAppsService.stop(mContext);
          DeviceOwnerForbiddenApps deviceOwnerForbiddenApps = new DeviceOwnerForbiddenApps();
          deviceOwnerForbiddenApps.updateForbiddenApps(mContext, "USER_LOGIN_ID", isRestricted());
        }
      }
      WatchAppsService.stop(mContext);
      if (MarshmallowUtils.isMarshmallow()) { NotificationService.stop(mContext); }
      // The VPN is stopped whether or not start() actually launched it.
      MyVpnService.stop(mContext);

      // Stop the alive alarm
      AliveCheck.stopAliveReceiver(mContext);

    }
  }

  /**
   * Stops only the VPN; the session state and other services stay as they are.
   */
  public void stopVpn() {
    MyVpnService.stop(mContext);
  }

  public void startVpn() {
    // Does nothing without a user id; it builds the same VPN inputs as start().
    if(mUserId!=null) {
      String profileId = LoadIO.getInstance(mContext).loadStringOffline(mUserId, "filter_id");
      String environment = LoadIO.getInstance(mContext).loadStringOffline(mUserId, "name");
      String user = LoadIO.getInstance(mContext).loadStringOffline(mUserId, "computer_name");
      if (user == null || user.isEmpty()) {
        try {
          CustomInstallation customInstallation = CustomInstallation.getCurrentInstallation(mContext);
          user = customInstallation.getString("device_name");
        } catch (StoreObjectAttributeNotFoundException e) {
          e.printStackTrace();
        }
      }
      String session = LoadIO.getInstance(mContext).loadStringOffline(mUserId, "mac");
      String nrCompte = LoadIO.getInstance(mContext).loadStringOffline(mUserId, "user_exe_id");

      String account = session;
      String log_user = "false";
      String host = Properties.getServerHost();
      MyVpnService.start(
          mContext, profileId, nrCompte, environment, user, session, account, log_user, host
      );
    }
  }

  /**
   * Force stop the session.
   *
   * Shuts down the services without changing the normal state.
   * We need to make sure the services are not running if we
   * end the app.
   */
  public void forceStop() {
    // mIsStarted is left unchanged, so if it was true, a later start() without force still returns
    // early.
    LoggerToBack.info(mContext, LOG_TAG, "Force stop session");
    try {
      // Stop services
      SecurityService.stop(mContext);
      TimeService.stop(mContext);
      if(PDLPApp.isAppUseKnox(mContext) && PDLPApp.isKnoxActivated(mContext) && PDLPApp.getUserEnableKnox(mContext)) {
        KnoxForbiddenApps knoxForbiddenAppsManager = new KnoxForbiddenApps();
        knoxForbiddenAppsManager.updateForbiddenApps(mContext, "USER_LOGIN_ID", isRestricted());
      }else{
        if(PDLPApp.isAppUseDeviceOwner(mContext)){
          WatchAppsService.stop(mContext);
          if (MarshmallowUtils.isMarshmallow()) { NotificationService.stop(mContext); }
          DeviceOwnerForbiddenApps deviceOwnerForbiddenApps = new DeviceOwnerForbiddenApps();
          deviceOwnerForbiddenApps.updateForbiddenApps(mContext, "USER_LOGIN_ID", isRestricted());
        }
      }
      WatchAppsService.stop(mContext);
      if (MarshmallowUtils.isMarshmallow()) { NotificationService.stop(mContext); }
      MyVpnService.stop(mContext);
      // Stop the alive alarm
      AliveCheck.stopAliveReceiver(mContext);
    }

    catch(Exception exception) {
      // The first exception skips every remaining stop step and is only logged.
      Logger.log("Failed to force stop session");
    }
  }


  public void setTemporarilyNotBlocking(boolean flag) {
    // Stores the start time in seconds; false clears it to 0.
    temporarilyNotBlockingSince = flag ? ((Calendar.getInstance().getTimeInMillis()) / 1000) : 0;
  }

  /**
   * Restrictions stay lifted for 300 seconds from the stored time. For example, set at 1 000 and
   * read at 1 150, this gives 150. Read at 1 400 it gives -100, which is clamped to 0 and clears
   * the start time. When never set, the result is always 0.
   */
  public long getTemporarilyNotBlockingSeconds() {
    // Restrictions stay lifted for 300 seconds
    long value = temporarilyNotBlockingSince + 300L - (Calendar.getInstance().getTimeInMillis() / 1000);

    if (value < 0) {
      temporarilyNotBlockingSince = 0;
      value = 0;
    }
    return value;
  }

  public boolean isTemporarilyNotBlocking() {
    return getTemporarilyNotBlockingSeconds() > 0;
  }

  public boolean areNewAppsAllowed() {
    // The offline stored value wins, and any difference is saved locally before it is returned.
    boolean newAppsEnabled = LoadIO.getInstance(mContext).loadBooleanOffline(mUserId, "new_apps_enabled");
    if (newAppsEnabled != mNewAppAllowed) setNewAppsAllowed(newAppsEnabled);

    return mNewAppAllowed;
  }

  public void setNewAppsAllowed(boolean allowed) {
    mNewAppAllowed = allowed;
    Local.saveBoolean(mContext, "com.belmevel.android.child.core.Session",
        "com.belmevel.android.child.core.Session.SESSION_NEW_APPS_ALLOWED", mNewAppAllowed);
  }

  /**
   * A null user is ignored. Duplicates are not checked, so the same user can be stored twice.
   */
  public void addRemoteUsers(RemoteUser remoteUser){
    if(remoteUser==null)return;
    ArrayList<RemoteUser> arrRuIds = getRemoteUsers();
    arrRuIds.add(remoteUser);

    Gson gson = new Gson();
    final String json = gson.toJson(arrRuIds);
    Local.saveString(mContext, "com.belmevel.android.child.core.Session",
        "com.evberel.android.tv.child.core.Session.SESSION_RUID_LIST", json);
  }

  /**
   * Every entry with a matching id is updated. Neither user nor any stored id may be null, because
   * equals() is called on them.
   */
  public void updateRemoteUser(RemoteUser user) {

    ArrayList<RemoteUser> arrRuIds = getRemoteUsers();

    for(RemoteUser remoteUser: arrRuIds){
      if(remoteUser.getId().equals(user.getId())){
        remoteUser.setName(user.getName());
        remoteUser.setAvatar(user.getAvatarLocalLink());
        // Drops Picasso's cached image for the local avatar file so the new avatar is loaded
        // instead of the old one.
        Picasso.with(mContext).invalidate("file://" + remoteUser.getAvatarLocalLink());
      }
    }

    Gson gson = new Gson();
    final String json = gson.toJson(arrRuIds);
    Local.saveString(mContext, "com.belmevel.android.child.core.Session",
        "com.evberel.android.tv.child.core.Session.SESSION_RUID_LIST", json);
  }

  /**
   * Renames every entry with this id. An unknown id leaves the list unchanged, but it is still
   * written back.
   */
  public void renameRemoteUser(String ruId, String newName){

    ArrayList<RemoteUser> arrRuIds = getRemoteUsers();

    for(RemoteUser remoteUser: arrRuIds){
      if(remoteUser.getId().equals(ruId)){
        remoteUser.setName(newName);
      }
    }

    Gson gson = new Gson();
    final String json = gson.toJson(arrRuIds);
    Local.saveString(mContext, "com.belmevel.android.child.core.Session",
        "com.evberel.android.tv.child.core.Session.SESSION_RUID_LIST", json);
  }

  public void removeRu(RemoteUser remoteUser){
    if(remoteUser==null)return;
    LoggerToBack.info(mContext, LOG_TAG, "remove ru: " + remoteUser.getId());
    ArrayList<RemoteUser> arrRuIds = getRemoteUsers();
    // Removal goes through RemoteUser.equals(), since the list holds new objects read back from
    // JSON rather than the caller's instance.
    arrRuIds.remove(remoteUser);

    Gson gson = new Gson();
    final String json = gson.toJson(arrRuIds);
    Local.saveString(mContext, "com.belmevel.android.child.core.Session",
        "com.evberel.android.tv.child.core.Session.SESSION_RUID_LIST", json);
  }

  /**
   * Exact, case-sensitive match; stored names must not be null.
   */
  public boolean isRuNameExist(String ruName){
    ArrayList<RemoteUser> arrRuIds = getRemoteUsers();
    for(RemoteUser remoteUser: arrRuIds){
      if(remoteUser.getName().equals(ruName)){
        return true;
      }
    }
    return false;
  }

  /**
   * Builds a new list on every call, so changes to it persist only when written back. Missing or
   * empty storage gives an empty list.
   */
  public ArrayList<RemoteUser> getRemoteUsers(){
    final ArrayList<RemoteUser> arrRuIds = new ArrayList<>();
    final String storedArrRuIds = Local.loadString(mContext, "com.belmevel.android.child.core.Session",
        "com.evberel.android.tv.child.core.Session.SESSION_RUID_LIST");
    if (storedArrRuIds != null && !storedArrRuIds.isEmpty()) {
      Gson gson = new Gson();
      Type type = new TypeToken<ArrayList<RemoteUser>>(){}.getType();
      return gson.fromJson(storedArrRuIds, type);
    }
    return arrRuIds;
  }

  public void cleanRemoteUsers(){
    LoggerToBack.info(mContext, LOG_TAG, "Clean all remoteusers");
    // Writes an empty JSON array rather than removing the key; getRemoteUsers() reads it back as
    // an empty list.
    ArrayList<RemoteUser> remoteUsers = new ArrayList<>();
    Gson gson = new Gson();
    String json = gson.toJson(remoteUsers);
    Local.saveString(mContext, "com.belmevel.android.child.core.Session",
        "com.evberel.android.tv.child.core.Session.SESSION_RUID_LIST", json);
  }

  /**
   * Prefers the stored id over the in-memory one, falling back to mUserId only when nothing is
   * stored.
   */
  public String getRealUserId(){
    String realUserId = Local.loadString(mContext, "com.belmevel.android.child.core.Session",
        "com.belmevel.android.child.core.Session.SESSION_USER_ID_KEY");
    return (realUserId==null) ? mUserId : realUserId;
  }

  public void addNotifAskApp(){
    NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(mContext)
        .setSmallIcon(R.drawable.ic_service_notif)
        .setContentTitle(mContext.getString(R.string.ask_app_activity_notif_title))
        .setContentText(mContext.getString(R.string.ask_app_activity_notif_content));

    Intent resultIntent = AskAppListActivity.getIntent(mContext, mUserId);

    // Request code 0 with FLAG_UPDATE_CURRENT makes each post replace the extras of the earlier
    // pending intent, so a tap opens the list for the current mUserId.
    PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    mNotifyBuilder.setContentIntent(contentIntent);

    // Notification id 1001 is shared with removeNotifAskApp(). Posting again replaces the shown
    // notification instead of adding another.
    NotificationManager mNotificationManager =
        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    // Post a notification to be shown in the status bar, stream, etc.
    mNotificationManager.notify(1001, mNotifyBuilder.build());
  }

  /**
   * Cancelling has no effect when the notification is not shown.
   */
  public void removeNotifAskApp(){
    NotificationManager mNotificationManager =
        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    // Remove the ask-app notification
    mNotificationManager.cancel(1001);
  }

  /**
   * The phone number is kept only in memory and is not saved.
   */
  public void setCurrentPhoneNumber(String currentPhoneNumber) {
    mCurrentPhoneNumber = currentPhoneNumber;
  }

  public String getCurrentPhoneNumber() {
    return mCurrentPhoneNumber;
  }
}
