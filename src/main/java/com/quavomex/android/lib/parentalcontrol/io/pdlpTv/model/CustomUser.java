/*
 * Wraps records of the user table and reads the account, subscription and EMM policy attributes
 * the backend returns. A user can be looked up by id, by email and password, by QR code or by
 * user_exe_id. Each lookup except the id lookup builds an empty user, puts the search attributes
 * on it and asks the store to load the matching record from the user or EMM user table; the result
 * comes back as a plain CustomObject tagged with that table. The getters never throw: a missing
 * attribute gives a fixed default, mostly empty, zero or false. saveInBackground also caches the
 * user as JSON in local storage, both before and after the save.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.evberel.backend.client.android.StoreObject;
import com.evberel.backend.client.android.StoreObjectFactory;
import com.evberel.backend.client.android.Tables;
import com.evberel.backend.client.android.exception.StoreObjectAttributeNotFoundException;

public class CustomUser extends CustomObject {

  public CustomUser() {
    super(Tables.USER);

  }

  public CustomUser(CustomObject object) {

    // Shares the given object's store object by reference rather than copying its attributes.
    super(Tables.USER, object.mStoreObject);
  }

  public CustomUser(StoreObject object) {
    super(Tables.USER, object);
  }

  public static CustomUser fromJson(String json) {
    if (json == null) return null;
    StoreObject object = StoreObjectFactory.fromJson(json);
    // Restores a user from JSON such as toJson produces; null input gives null.
    return new CustomUser(object);
  }

  public static CustomObject load(String userEmail, String password) throws CustomException {
    // Delegates with isConsole false, so no isConsole attribute is sent.
    return load(userEmail, password, false);
  }

  public static CustomObject load(String userEmail, String password, boolean isConsole)
      throws CustomException {
    if (userEmail == null || password == null) {
      throw new CustomException("Some parameters are null");
    }
    // The credentials travel as attributes of a fresh user object, which serves as the query.
    CustomObject object = new CustomUser();
    object.put("email", userEmail);
    object.put("password", password);
    if (isConsole) {
      // Sent as the string "true", not as a boolean attribute.
      object.put("isConsole", "true");
    }

    StoreObject result = null;
    try {
      result = object.mStoreObject.load(Tables.USER);
    } catch (Exception e) {
      // The cause's message is dropped, so callers see only Unknown error.
      throw new CustomException("Unknown error");
    }

    if (result != null) {
      // Returns a base CustomObject, not a CustomUser; the CustomUser(CustomObject) constructor
      // wraps it so the getters below can be used.
      return new CustomObject(Tables.USER, result);
    } else {
      throw new CustomException("Unknown error");
    }
  }

  public static CustomUser load(String id) throws CustomException {
    CustomObject object = CustomObject.load(Tables.USER, id);
    return new CustomUser(object);
  }

  public static CustomObject loadEmmUser(String userEmail, String password) throws CustomException {
    return loadEmmUser(userEmail, password, false);
  }

  public static CustomObject loadEmmUser(String userEmail, String password, boolean isConsole)
      throws CustomException {
    if (userEmail == null || password == null) {
      throw new CustomException("Some parameters are null");
    }
    CustomObject object = new CustomUser();
    object.put("email", userEmail);
    object.put("password", password);
    if (isConsole) {
      object.put("isConsole", "true");
    }

    StoreObject result = null;
    try {
      // Same query as load with credentials, but against the EMM user table, and the result is
      // tagged with that table.
      result = object.mStoreObject.load(Tables.EMM_USER);
    } catch (Exception e) {
      throw new CustomException("Unknown error");
    }

    if (result != null) {
      return new CustomObject(Tables.EMM_USER, result);
    } else {
      throw new CustomException("Unknown error");
    }
  }

  public static void loadInBackground(String id, CustomCallback callback) {
    loadInBackground(Tables.USER, id, callback);
  }


  public static CustomObject loadWithQrCode(String qrCode) throws CustomException {
    if (qrCode == null) {
      throw new CustomException("Some parameters are null");
    }

    CustomObject object = new CustomUser();
    object.put("user_qr_code_id", qrCode);

    StoreObject result = null;
    try {
      // The QR code lookup also reads from the EMM user table, not the user table.
      result = object.mStoreObject.load(Tables.EMM_USER);
    } catch (Exception e) {
      throw new CustomException("Unknown error");
    }

    if (result != null) {
      return new CustomObject(Tables.EMM_USER, result);
    } else {
      throw new CustomException("Unknown error");
    }
  }

  public static CustomObject loadWithUserExeId(String userExeId)
      throws CustomException {
    if (userExeId == null) {
      throw new CustomException("Some parameters are null");
    }

    CustomObject object = new CustomUser();
    object.put("user_exe_id", userExeId);

    StoreObject result = null;
    try {
      result = object.mStoreObject.load(Tables.USER);
    } catch (Exception e) {
      // Unlike the email lookups, this keeps the store exception's message.
      throw new CustomException(e.getMessage());
    }

    if (result != null) {
      return new CustomObject(Tables.USER, result);
    } else {
      throw new CustomException("Unknown error");
    }

  }

  public static String toJson(CustomUser object) {
    if (object != null && object.mStoreObject != null) {
      // Returns null when either the user or its store object is null.
      return object.mStoreObject.toJson();
    }
    return null;
  }

  public int getDeviceEmmId() {
    int deviceEmmId = 0;
    try {
      // A missing attribute leaves the default of 0.
      deviceEmmId = mStoreObject.getAttributeInteger("device_emm_user_id");
    } catch (StoreObjectAttributeNotFoundException e) {
    }
    return deviceEmmId;
  }

  public boolean getEmmIsLockTaskMode() {
    boolean isLockTaskMode = false;
    try {
      // A missing flag means lock task mode is off.
      isLockTaskMode = mStoreObject.getAttributeBoolean("lock_task_mode");
    } catch (StoreObjectAttributeNotFoundException e) {
    }
    return isLockTaskMode;
  }

  public String getEmmOsUpdatePolicy() {
    String value = "";
    try {
      // Returns the store's raw text, or an empty string when the attribute is missing.
      value = mStoreObject.getAttributeString("emm_os_update_policy");
    } catch (StoreObjectAttributeNotFoundException e) {
    }
    return value;
  }

  public int getEmmPasswordMinSize() {
    int value = 0;
    try {
      // Each password setting defaults to 0 when absent, so a caller cannot tell an absent value
      // from a stored 0.
      value = mStoreObject.getAttributeInteger("emm_password_min_size");
    } catch (StoreObjectAttributeNotFoundException e) {
    }
    return value;
  }

  public int getEmmPasswordQuality() {
    int value = 0;
    try {
      value = mStoreObject.getAttributeInteger("emm_password_quality");
    } catch (StoreObjectAttributeNotFoundException e) {
    }
    return value;
  }

  public int getEmmPasswordTimeout() {
    int value = 0;
    try {
      value = mStoreObject.getAttributeInteger("emm_password_timeout");
    } catch (StoreObjectAttributeNotFoundException e) {
    }
    return value;
  }

  public String getEmmRuntimePermission() {
    String value = "";
    try {
      value = mStoreObject.getAttributeString("emm_runtime_permission");
    } catch (StoreObjectAttributeNotFoundException e) {
    }
    return value;
  }

  public String getEmmUserName() {
    String value = "";
    try {
      value = mStoreObject.getAttributeString("emm_user_name");
    } catch (StoreObjectAttributeNotFoundException e) {
    }
    return value;
  }

  public boolean getFirstInstall() {
    boolean firstInstall = false;
    try {
      firstInstall = mStoreObject.getAttributeBoolean("first_install");
    } catch (StoreObjectAttributeNotFoundException e) {
      // A missing first_install flag counts as a first install; this is the only boolean getter
      // here whose default is true.
      firstInstall = true;
    }
    return firstInstall;
  }

  public String getNow() {
    String now = "";
    try {
      // The value is returned as stored, without any parsing.
      now = mStoreObject.getAttributeString("now");
    } catch (StoreObjectAttributeNotFoundException e) {
    }
    return now;
  }

  public String getPolicyFilterId() {
    String policyFilterId = "";
    try {
      policyFilterId = mStoreObject.getAttributeString("policy_filter_id");
    } catch (StoreObjectAttributeNotFoundException e) {
    }
    return policyFilterId;
  }

  public int getPolicyFilterLevel() {
    // Defaults to 8 when the store has no policy_filter_level.
    int policyFilterLevel = 8;
    try {
      policyFilterLevel = mStoreObject.getAttributeInteger("policy_filter_level");
    } catch (StoreObjectAttributeNotFoundException e) {
    }
    return policyFilterLevel;
  }

  public StoreObject getStoreObject() {
    // Returns the live store object, so changes made through it change this user.
    return mStoreObject;
  }

  public String getUserEmail() {
    String email = "";
    try {
      email = mStoreObject.getAttributeString("user_email");
    } catch (StoreObjectAttributeNotFoundException e) {
    }
    return email;
  }

  public String getUserEndSubscriptionDate() {
    String userEndSubscriptionDate = "";
    try {
      // Dates are passed through as strings; a missing one gives an empty string, not null.
      userEndSubscriptionDate =
          mStoreObject.getAttributeString("user_end_subscription_date");
    } catch (StoreObjectAttributeNotFoundException e) {
    }
    return userEndSubscriptionDate;
  }

  public String getUserEndTrialDate() {
    String userEndTrialDate = "";
    try {
      userEndTrialDate =
          mStoreObject.getAttributeString("user_end_trial_date");
    } catch (StoreObjectAttributeNotFoundException e) {
    }
    return userEndTrialDate;
  }

  public String getUserExeId() {
    String userExeId = "";
    try {
      userExeId = mStoreObject.getAttributeString("user_exe_id");
    } catch (StoreObjectAttributeNotFoundException e) {
    }
    return userExeId;
  }

  public boolean getUserIsBlackListed() {
    boolean userIsBlackListed = false;
    try {
      userIsBlackListed =
          mStoreObject.getAttributeBoolean("user_is_black_listed");
    } catch (StoreObjectAttributeNotFoundException e) {
    }
    return userIsBlackListed;
  }

  public boolean getUserIsMaxPC() {
    boolean result = false;
    try {
      // Read from the is_max_pc attribute; false when it is absent.
      result = mStoreObject.getAttributeBoolean("is_max_pc");
    } catch (StoreObjectAttributeNotFoundException e) {
    }
    return result;
  }

  public boolean getUserIsSubscriber() {
    boolean userIsSubscriber = false;
    try {
      userIsSubscriber =
          mStoreObject.getAttributeBoolean("user_is_subscriber");
    } catch (StoreObjectAttributeNotFoundException e) {
    }
    return userIsSubscriber;
  }

  @Override public void saveInBackground(final Context context,
                                         final CustomCallback callback) {
    // Caches the current state under key localUser in local_user_store before the save starts, so
    // a local copy exists even if the save fails.
    Local.saveString(context, "local_user_store", "localUser", toJson(this));
    super.saveInBackground(context, new CustomCallback() {
      @Override public void done(CustomObject object, CustomException e) {
        // Only a successful result with an id and a store object is adopted; on failure the
        // pre-save cache stays.
        if (e == null && object != null && object.getId() != null &&
            object.mStoreObject != null) {
          // Adopts the saved store object, so server-assigned fields such as the id now show on
          // this user, then overwrites the cache with it.
          CustomUser.this.mStoreObject = object.mStoreObject;
          Local.saveString(context, "local_user_store", "localUser", toJson(CustomUser.this));
        }
        // The caller's callback runs after the cache update, with the result and error unchanged.
        if (callback != null) callback.done(object, e);
      }
    });
  }
}
