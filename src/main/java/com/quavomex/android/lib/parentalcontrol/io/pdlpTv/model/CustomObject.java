/*
 * Base wrapper that pairs a backend table with a store object. It offers blocking load, create and
 * save calls, plus background variants that run them in an AtomicNetworkTask and report to a
 * CustomCallback. The blocking calls throw CustomException on null inputs or when the store
 * returns null, and load and save also throw it when the store call fails. Each success returns a
 * new wrapper around the returned store object instead of updating this one. The put methods and
 * get swallow missing-name and wrong-name errors, while getString and getBoolean let them
 * propagate.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.tasks.AtomicNetworkTask;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.evberel.backend.client.android.StoreObject;
import com.evberel.backend.client.android.StoreObjectFactory;
import com.evberel.backend.client.android.Tables;
import com.evberel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.evberel.backend.client.android.exception.StoreObjectAttributeWrongNameException;

public class CustomObject {

  public static final int MAX_RETRY = 10;
  /**
   * Fixed at construction; subclasses pass in their own table.
   */
  protected final Tables mTable;
  /**
   * Protected and mutable, so subclasses read it directly and may replace it after a save.
   */
  protected StoreObject mStoreObject;

  public CustomObject(Tables table) {
    // Starts from an empty store object made by the factory.
    this(table, StoreObjectFactory.createStoreObject());
  }

  public CustomObject(Tables table, StoreObject object) {
    this.mTable = table;
    this.mStoreObject = object;
  }

  public static CustomObject load(Tables table, String id)
      throws CustomException {
    if (table == null || id == null) {
      throw new CustomException("Some parameters are null");
    }
    // Builds a query object that holds only the id; the store fills in the rest of that table's
    // record.
    StoreObject object = StoreObjectFactory.createStoreObject();
    object.putId(id);

    StoreObject result = null;
    try {
      result = object.load(table);
    } catch (Exception e) {
      // Any store failure is rethrown as a CustomException that carries only the original message.
      throw new CustomException(e.getMessage());
    }

    if (result != null) {

      return new CustomObject(table, result);
    } else {
      throw new CustomException("Unknown error");
    }
  }

  public static void loadInBackground(final Tables table, final String id, final CustomCallback callback) {
    // Without a callback nothing is reported, so no load is started at all.
    if (callback == null) return;
    if (table == null || id == null) {
      // Null arguments are reported at once on the calling thread, without starting a task.
      callback.done(null, new CustomException("Some parameters are null"));
    } else {
      new AtomicNetworkTask<CustomObject>() {

        @Override public CustomObject doInBackground() throws CustomException {
          // Runs the blocking load on the task; a thrown CustomException arrives in onError.
          return load(table, id);
        }

        @Override public void onResult(CustomObject task) {
          if (callback != null) callback.done(task, null);
        }

        @Override public void onError(Throwable e) {
          if (callback != null) {
            callback.done(null,
                new CustomException(e != null ? e.getMessage() : "Unknown error"));
          }
        }
      }.execute();
    }
  }

  public CustomObject create(Context context) throws CustomException {
    if (mStoreObject == null || mTable == null) {
      throw new CustomException("Some objects parameters are null");
    }

    if (context != null) {
      CustomObject currentInstallation =
          CustomInstallation.getCurrentInstallation(context);
      if (currentInstallation != null) {
        String installationId = currentInstallation.getId();
      }
    }

    // The context is passed on to the store, and this object's own store object is not changed by
    // the create.
    StoreObject result = mStoreObject.create(mTable, context);
    try {
      String id = result != null ? result.getId() : null;
    } catch (StoreObjectAttributeNotFoundException e) {
    }

    // A null result from the store turns into an exception, so create never returns null.
    if (result == null) {
      throw new CustomException("Unknown Error");
    }

    return new CustomObject(mTable, result);
  }

  public void createInBackground(final Context context) {
    createInBackground(context, null);
  }

  public void createInBackground(final Context context,
                                 final CustomCallback callback) {
    if (mStoreObject == null || mTable == null) {
      if (callback != null) {
        callback.done(null,
            new CustomException("Some objects parameters are null"));
      }
    } else {
      if (context != null) {
        CustomObject currentInstallation =
            CustomInstallation.getCurrentInstallation(context);
        if (currentInstallation != null) {
          String installationId = currentInstallation.getId();
        }
      }

      new AtomicNetworkTask<CustomObject>() {
        @Override public CustomObject doInBackground() throws CustomException {
          // Calls the blocking create, so the same null checks and exceptions apply inside the
          // task.
          return create(context);
        }

        @Override public void onResult(CustomObject task) {
          if (callback != null) callback.done(task, null);
        }

        @Override public void onError(Throwable e) {
          if (callback != null) {
            // Error details are logged and printed only when a callback is present.
            Logger.log("This is my error" + e.getMessage());
            e.printStackTrace();
            callback.done(null,
                new CustomException(e != null ? e.getMessage() : "Unknown error"));
          }
        }
      }.execute();
    }
  }

  public Object get(String key) {
    Object possibleValue = null;
    if (mStoreObject != null) {
      try {
        // Tries the key as a string attribute first and, if absent, as a boolean; a key found in
        // neither form, or a null store object, gives null.
        possibleValue = mStoreObject.getAttributeString(key);
      } catch (StoreObjectAttributeNotFoundException e1) {
        try {
          possibleValue = mStoreObject.getAttributeBoolean(key);
        } catch (StoreObjectAttributeNotFoundException e2) {
        }
      }
    }
    return possibleValue;
  }

  public boolean getBoolean(String key)
      throws StoreObjectAttributeNotFoundException {
    boolean ret = false;
    if (mStoreObject != null) {
      ret = mStoreObject.getAttributeBoolean(key);
    }
    return ret;
  }

  public String getErrorCode() {
    // String.valueOf turns a missing value into the text "null", so this never returns a null
    // reference.
    return String.valueOf(get("errorCode"));
  }

  public String getErrorMsg() {
    return String.valueOf(get("errorMessage"));
  }

  public String getId() {
    String id = null;
    if (mStoreObject != null) {
      try {
        // A missing id gives null instead of an exception.
        id = mStoreObject.getId();
      } catch (StoreObjectAttributeNotFoundException e) {
      }
    }
    return id;
  }

  public String getString(String key)
      throws StoreObjectAttributeNotFoundException {
    String res = null;
    if (mStoreObject != null) {
      res = mStoreObject.getAttributeString(key);
    }
    return res;
  }

  public boolean isError() {
    // Treats an errorCode stored as either a string or a boolean as an error.
    return get("errorCode") != null;
  }

  public void put(String key, String value) {
    if (mStoreObject != null) {
      try {
        // A rejected attribute name is ignored, so the value is dropped without notice.
        mStoreObject.putAttribute(key, value);
      } catch (StoreObjectAttributeWrongNameException e) {
      }
    }
  }

  public void put(String key, boolean value) {
    if (mStoreObject != null) {
      // The boolean overload has no checked exception to catch.
      mStoreObject.putAttribute(key, value);
    }
  }

  public CustomObject save(Context context) throws CustomException {
    if (mStoreObject == null || mTable == null) {
      throw new CustomException("Some objects parameters are null");
    }

    if (context != null) {
      CustomObject currentInstallation =
          CustomInstallation.getCurrentInstallation(context);
      if (currentInstallation != null) {
        String installationId = currentInstallation.getId();
      }
    }

    StoreObject result = null;
    try {
      // Unlike create, this call wraps any exception from the store in a CustomException.
      result = mStoreObject.save(mTable, context);
      try {
        String id = result != null ? result.getId() : null;
      } catch (StoreObjectAttributeNotFoundException e) {
      }
    } catch (Exception e) {
      throw new CustomException(e.getMessage());
    }
    if (result == null) {
      throw new CustomException("Unknown Error");
    }
    // Returns a new wrapper around the saved copy; the caller must take it from the result to see
    // server-side changes.
    return new CustomObject(mTable, result);
  }

  public void saveInBackground(final Context context) {
    saveInBackground(context, null);
  }

  public void saveInBackground(final Context context,
                               final CustomCallback callback) {
    if (mStoreObject == null || mTable == null) {
      if (callback != null) {
        callback.done(null,
            new CustomException("Some objects parameters are null"));
      }
    } else {
      if (context != null) {
        CustomObject currentInstallation =
            CustomInstallation.getCurrentInstallation(context);
        if (currentInstallation != null) {
          String installationId = currentInstallation.getId();
        }
      }

      new AtomicNetworkTask<CustomObject>() {
        @Override public CustomObject doInBackground() throws CustomException {
          // Runs the blocking save on the task, so its null checks and exceptions go to onError.
          return save(context);
        }

        @Override public void onResult(CustomObject task) {
          if (callback != null) callback.done(task, null);
        }

        @Override public void onError(Throwable e) {
          if (callback != null) {
            Logger.log("This is my error" + e.getMessage());
            e.printStackTrace();
            callback.done(null,
                new CustomException(e != null ? e.getMessage() : "Unknown error"));
          }
        }
      }.execute();
    }
  }

  public interface CustomCallback {
    /**
     * Receives the result with a null exception on success, or null with a CustomException on
     * failure.
     */
    void done(CustomObject object, CustomException exception);
  }
}
