/*
 * Wraps a store record in the configuration table and keeps on it a JSON list of installation ids
 * under the install_list attribute. addInstallation and removeInstallation read that list through
 * getInstallList, change it in memory and write it back with saveInstallList. Each change
 * re-serializes the whole list into the wrapped store object. Nothing is sent to the backend until
 * savePairing or another save is called. Loading, in the foreground or in the background, goes
 * through the CustomObject helpers with the configuration table fixed.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evberel.backend.client.android.StoreObjectFactory;
import com.evberel.backend.client.android.Tables;
import com.evberel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.evberel.backend.client.android.exception.StoreObjectAttributeWrongNameException;

import java.util.LinkedList;
import java.util.List;

public class CustomConfiguration extends CustomObject {

  private boolean premium;

  public CustomConfiguration() {
    // Delegates to the private table constructor, which gets a fresh store object from the
    // CustomObject constructor.
    this(Tables.CONFIGURATION);

  }

  public CustomConfiguration(CustomObject object) {
    // Shares the given object's store object by reference, so edits through either wrapper change
    // the same record.
    super(Tables.CONFIGURATION, object.mStoreObject);
  }

  private CustomConfiguration(Tables table) {
    super(table);
  }

  public CustomConfiguration(String configurationId) {
    this();
    // Replaces the store object created by this() with another fresh one, then stores the given id
    // on it.
    mStoreObject = StoreObjectFactory.createStoreObject();
    mStoreObject.putId(configurationId);
  }

  private List<String> getInstallList() {
    String installListString = null;
    try {
      // A missing attribute leaves the string null, and Gson parses a null string to null; the
      // fallback below handles that case.
      installListString = mStoreObject.getAttributeString("install_list");
    } catch (StoreObjectAttributeNotFoundException e) {
    }

    Gson gson = new Gson();
    List<String> installList =
      gson.fromJson(installListString, new TypeToken<List<String>>() {
      }.getType());

    // Falls back to an empty mutable list, so callers can add and remove entries without null
    // checks.
    if (installList == null) installList = new LinkedList<>();
    return installList;
  }

  private void saveInstallList(List<String> installList) {
    if (installList == null) return;
    Gson gson = new Gson();

    try {
      // Overwrites the attribute with the whole list as JSON text, for example ["a","b"]. A
      // rejected attribute name is only printed, so the list change is lost.
      mStoreObject.putAttribute("install_list", gson.toJson(installList));
    } catch (StoreObjectAttributeWrongNameException e) {
      e.printStackTrace();
    }
  }

  public static CustomConfiguration load(String id) throws CustomException {
    CustomObject object = load(Tables.CONFIGURATION, id);
    return new CustomConfiguration(object);
  }

  public static void loadInBackground(String id, CustomCallback callback) {
    loadInBackground(Tables.CONFIGURATION, id, callback);
  }

  public void addInstallation(CustomInstallation installation) {
    if (installation == null) return;
    List<String> list = getInstallList();
    // Removing before appending keeps ids unique and moves a repeated installation to the end:
    // [a,b] plus b gives [a,b], and [a,b] plus a gives [b,a].
    list.remove(installation.getId());
    list.add(installation.getId());
    saveInstallList(list);

    try {
      // Copies the installation's device_id into mac and then its computer_name. If device_id is
      // missing, the exception also skips computer_name, but the install list has already been
      // saved.
      put("mac", installation.mStoreObject.getAttributeString("device_id"));
      put("computer_name",
        installation.mStoreObject.getAttributeString("computer_name"));
    } catch (StoreObjectAttributeNotFoundException e) {
      e.printStackTrace();
    }
  }

  public void delete(Context context) {
    // Deletes the record through the wrapped store object, always against the configuration table.
    this.mStoreObject.delete(Tables.CONFIGURATION, context);
  }

  public boolean isPremium() {
    return false;
  }

  public boolean isPremiumAttr() {
    return premium;
  }

  public void removeInstallation(CustomInstallation installation) {
    if (installation == null || installation.getId() == null) return;
    List<String> list = getInstallList();
    list.remove(installation.getId());
    saveInstallList(list);
  }

  public void savePairing(Context context, CustomCallback callback) {
    // Saves in the background with this object's table; the callback gets the saved copy or an
    // error.
    super.saveInBackground(context, callback);
  }

  public void setExeId(String userExeId) {
    try {
      // If the attribute name is rejected, the exception is printed and the id is not stored.
      mStoreObject.putAttribute("user_exe_id", userExeId);
    } catch (StoreObjectAttributeWrongNameException e) {
      e.printStackTrace();
    }
  }

  public boolean triggerHeartBeat() {
    return true;
  }
}
