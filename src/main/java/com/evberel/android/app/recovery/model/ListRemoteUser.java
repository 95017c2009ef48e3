/*
 * Keeps every remote user in one list stored under the key "PDLPListRemoteUser". Each static
 * helper loads the whole list, changes it in memory and saves the whole list back, so a change
 * made on a loaded copy is lost unless save is called with that same copy. Users are found by a
 * linear scan on remote_user_id that stops at the first match. The per-field update helpers save
 * even when no user matches, which rewrites the list unchanged. deleteAllRemoteUsersOnDb also
 * removes each user's ListApp and stats.
 */
package com.evberel.android.app.recovery.model;

import android.content.Context;

import com.android.arsnova.utils.storage.ArsNovaDatabase;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * The objects contains every RemoteUser instances saved in
 * the PDLP database.
 * </p>
 */
public final class ListRemoteUser {

  /**
   * The list is kept in insertion order, and nothing rejects two entries with the same
   * remote_user_id.
   */
  @Expose
  protected List<RemoteUser> remoteUsers;

  public ListRemoteUser() {
    remoteUsers = new ArrayList<RemoteUser>();
  }

  /**
   * <p>
   * Reset the cumulated stats of every RemoteUser to "none".
   * </p>
   */
  public static void cleanCumulStatsForAllRemoteUsers(Context context) {
    // Every user gets "none", and the list is saved once at the end; an empty list is still saved.
    ListRemoteUser listRemoteUser = ListRemoteUser.load(context);
    
    int i, len;
    for(i=0, len=listRemoteUser.size(); i<len; i++) {
      listRemoteUser.get(i).setCumul_stats("none"); 
    }
    
    ListRemoteUser.save(listRemoteUser, context);
  }
  
  /**
   * <p>
   * Add a new RemoteUser to the list.
   * </p>
   */
  public static void addRemoteUserToDb(Context context, RemoteUser mRemoteUser) {
    ListRemoteUser listRemoteUser = load(context);

    // The new user is appended without checking for an existing id. A duplicate id would shadow
    // nothing, because every lookup returns the first match.
    listRemoteUser.getRemoteUsers().add(mRemoteUser);

    save(listRemoteUser, context);
  }

  /**
   * <p>
   * Delete all RemoteUser in the database, with their app lists and stats.
   * </p>
   */
  public static boolean deleteAllRemoteUsersOnDb(Context context) {
    int i, len;
    ListRemoteUser listRemoteUser = load(context);

    // Per-user app lists and stats are deleted before the clear, because their ids are read from
    // the entries that clear removes.
    for(i=0, len=listRemoteUser.size(); i<len; i++) {
      ListApp.delete(context, listRemoteUser.get(i).getRemote_user_id());
      ListStats.deleteStatsOnDb(context, listRemoteUser.get(i).getRemote_user_id());
    }

    listRemoteUser.getRemoteUsers().clear();
    save(listRemoteUser, context);
    // Returns true whether or not the deletes and the save succeeded.
    return true;
  }

  /**
   * <p>
   * Delete a RemoteUser in the database.
   * </p>
   */
  public static boolean deleteRemoteUserOnDb(Context context, int id) {

    ListRemoteUser listRemoteUser = load(context);
    int i, len, index = -1;

    // Only the first user with this id is removed, even if duplicates exist.
    for(i=0, len=listRemoteUser.size(); i<len; i++) {
      if(listRemoteUser.get(i).getRemote_user_id() == id) {
        index = i;
        break;
      }
    }

    // The list is saved only when a match is found; otherwise the call returns false and storage
    // is left as it was.
    if(index != -1) {
      listRemoteUser.remove(index);
      save(listRemoteUser, context);
      return true;
    }

    return false;
  }

  /**
   * <p>
   * Retrieving the ListRemoteUser type attached to this class.
   * </p>
   */
  public static Type getType() {
    return new TypeToken<ListRemoteUser>() {
    }.getType();
  }

  /**
   * <p>
   * Loading the ListRemoteUser, which contain every RemoteUser created by the
   * user.
   * </p>
   */
  public static ListRemoteUser load(Context context) {
    ListRemoteUser listRemoteUser = new ListRemoteUser();

    // This key must match the one in save. A null result, for example when nothing is stored yet,
    // becomes an empty list.
    listRemoteUser = (ListRemoteUser) ArsNovaDatabase.load("PDLPListRemoteUser",
        ListRemoteUser.getType(), context);
    
    return (listRemoteUser != null) ? listRemoteUser : new ListRemoteUser();
  }

  /**
   * <p>
   * Loading a specific RemoteUser in the ListRemoteUser.
   * </p>
   */
  public static RemoteUser loadRemoteUserWithId(Context context, int id) {
    ListRemoteUser listRemoteUser = load(context);
    int i, len;

    // Returns an entry from a freshly loaded list. Changes to it are not stored unless a list
    // holding it is passed to save.
    for(i=0, len=listRemoteUser.size(); i<len; i++) {
      if(listRemoteUser.get(i).getRemote_user_id() == id) {
        return listRemoteUser.get(i);
      }
    }
    return null;
  }

  /**
   * <p>
   * Saving the ListRemoteUser under the name PDLPListRemoteUser.
   * </p>
   */
  public static boolean save(ListRemoteUser listRemoteUser, Context context) {
    return ArsNovaDatabase.save("PDLPListRemoteUser", listRemoteUser, ListRemoteUser.getType(), context);
  }

  public static void updateAvatarLinkOfRemoteUser(Context context, int remoteUserID, String newValue) {
    ListRemoteUser listRemoteUser = load(context);
    int i, len;

    for(i=0, len=listRemoteUser.size(); i<len; i++) {
      if(listRemoteUser.get(i).getRemote_user_id() == remoteUserID) {
        listRemoteUser.get(i).setAvatarLink(newValue);
        break;
      }
    }

    // The save runs even when no id matched. The other update helpers below follow the same load,
    // find-first, set, save order.
    save(listRemoteUser, context);
  }

  public static void updateBirthDateOfRemoteUser(Context context, RemoteUser remoteUserWithNewValue) {
    ListRemoteUser listRemoteUser = load(context);
    int i, len;

    for(i=0, len=listRemoteUser.size(); i<len; i++) {
      if(listRemoteUser.get(i).getRemote_user_id() == remoteUserWithNewValue.getRemote_user_id()) {
        // The argument is used only for its id and these two birth date fields; its other fields
        // are ignored.
        listRemoteUser.get(i).setBirthDate(remoteUserWithNewValue.getBirthDate());
        listRemoteUser.get(i).setRemote_user_birth_date(remoteUserWithNewValue.getRemote_user_birth_date());
        break;
      }
    }

    save(listRemoteUser, context);
  }

  public static void updateCumulStatsForRemoteUser(Context context, int remoteUserID, String newValue) {
    ListRemoteUser listRemoteUser = load(context);
    int i, len;

    for(i=0, len=listRemoteUser.size(); i<len; i++) {
      if(listRemoteUser.get(i).getRemote_user_id() == remoteUserID) {
        listRemoteUser.get(i).setCumul_stats(newValue);
        break;
      }
    }

    save(listRemoteUser, context);
  }

  public static void updateFilterIDOfRemoteUser(Context context, RemoteUser mRemoteUser) {
    ListRemoteUser listRemoteUser = load(context);
    int i, len;

    for(i=0, len=listRemoteUser.size(); i<len; i++) {
      if(listRemoteUser.get(i).getRemote_user_id() == mRemoteUser.getRemote_user_id()) {
        // The new filter id is read from the argument's getFilterId, and the match is made on its
        // remote_user_id.
        listRemoteUser.get(i).setFilterID(mRemoteUser.getFilterId());
        break;
      }
    }

    save(listRemoteUser, context);
  }

  public static void updateFullSettingsForRemoteUser(Context context, int remoteUserID, boolean newValue) {
    ListRemoteUser listRemoteUser = load(context);
    int i, len;

    for(i=0, len=listRemoteUser.size(); i<len; i++) {
      if(listRemoteUser.get(i).getRemote_user_id() == remoteUserID) {
        listRemoteUser.get(i).setFullSettings(newValue);
        break;
      }
    }

    save(listRemoteUser, context);
  }

  public static void updateNicknameOfRemoteUser(Context context, int remoteUserID, String newValue) {
    ListRemoteUser listRemoteUser = load(context);
    int i, len;

    for(i=0, len=listRemoteUser.size(); i<len; i++) {
      if(listRemoteUser.get(i).getRemote_user_id() == remoteUserID) {
        listRemoteUser.get(i).setRemote_user_nickname(newValue);
        break;
      }
    }

    save(listRemoteUser, context);
  }

  public static void updatePinCodeOfRemoteUser(Context context, int remoteUserID, String pinCode) {
    ListRemoteUser listRemoteUser = load(context);
    int i, len;

    for(i=0, len=listRemoteUser.size(); i<len; i++) {
      if(listRemoteUser.get(i).getRemote_user_id() == remoteUserID) {
        listRemoteUser.get(i).setPinCode(pinCode);
        break;
      }
    }

    save(listRemoteUser, context);
  }

  public static void updateProtectionLevelOfRemoteUser(Context context, int userID, int newValue) {
    ListRemoteUser listRemoteUser = load(context);
    int i, len;

    for(i=0, len=listRemoteUser.size(); i<len; i++) {
      if(listRemoteUser.get(i).getRemote_user_id() == userID) {
        listRemoteUser.get(i).setRemote_user_protection_level_ui(newValue);
        break;
      }
    }

    save(listRemoteUser, context);
  }

  /**
   * <p>
   * Sets the restrict action name and restarts the one-hour timer.
   * </p>
   */
  public static void updateRestrictActionNameOfRemoteUser(Context context, int remoteUserID, String newValue) {
    ListRemoteUser listRemoteUser = load(context);
    int i, len;

    for(i=0, len=listRemoteUser.size(); i<len; i++) {
      if(listRemoteUser.get(i).getRemote_user_id() == remoteUserID) {
        listRemoteUser.get(i).setRestrictActionName(newValue);
        // The action name and the timer start are set together, so the timer runs from the moment
        // the name changes, in epoch milliseconds.
        listRemoteUser.get(i).setOneHourStartTime(System.currentTimeMillis()); 
        break;
      }
    }

    save(listRemoteUser, context);
  }

  public static void updateSecureSpaceForRemoteUser(Context context, int remoteUserID, boolean newValue) {
    ListRemoteUser listRemoteUser = load(context); 
    int i, len;

    for(i=0, len=listRemoteUser.size(); i<len; i++) {
      if(listRemoteUser.get(i).getRemote_user_id() == remoteUserID) {
        listRemoteUser.get(i).setSecure_space(newValue);
        break;
      }
    }
    save(listRemoteUser, context);
  }

  public static void updateSlotsOfRemoteUser(Context context, int remoteUserID, String newValue) {
    ListRemoteUser listRemoteUser = load(context);
    int i, len;

    for(i=0, len=listRemoteUser.size(); i<len; i++) {
      if(listRemoteUser.get(i).getRemote_user_id() == remoteUserID) {
        listRemoteUser.get(i).setRemote_user_slots(newValue);
        break;
      }
    }

    save(listRemoteUser, context);
  }

  /**
   * An index outside 0 to size()-1 throws IndexOutOfBoundsException.
   */
  public RemoteUser get(int i) {
    return this.remoteUsers.get(i);
  }

  /**
   * <p>
   * Retrieving the list of remoteUser.
   * </p>
   */
  public List<RemoteUser> getRemoteUsers() {
    return this.remoteUsers;
  }

  /**
   * Returns the removed user. The change stays in memory only until save is called, as
   * deleteRemoteUserOnDb does.
   */
  public RemoteUser remove(int i) {
    return this.remoteUsers.remove(i);
  }

  /**
   * <p>
   * Setting the list of remoteUser.
   * </p>
   */
  public void setRemoteUsers(List<RemoteUser> allRemoteUserFromDb) {
    // Keeps the given list itself as the backing list, so later changes made through either
    // reference show up in both.
    this.remoteUsers = allRemoteUserFromDb;
  }

  /**
   * <p>
   * Retrieving the size of the list of remote Users.
   * </p>
   */
  public int size() {
    return this.remoteUsers.size();
  }
  
}
