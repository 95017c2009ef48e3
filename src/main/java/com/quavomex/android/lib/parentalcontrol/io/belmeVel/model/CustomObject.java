/*
 * Base wrapper that pairs a backend store object with the table it belongs to, and gives load and
 * save with retries. load and save block, trying up to MAX_RETRY times and sleeping one second
 * after each failed try. loadInBackground and saveInBackground run them in an AtomicNetworkTask
 * and report through a CustomCallback. Before each save, the object is stamped as coming from the
 * current installation's id. Attribute access goes through put and get, which return null or skip
 * the write when the store object is missing.
 */
package com.quavomex.android.lib.parentalcontrol.io.belmeVel.model;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.io.belmeVel.tasks.AtomicNetworkTask;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.belmevel.backend.client.android.StoreObject;
import com.belmevel.backend.client.android.StoreObjectFactory;
import com.belmevel.backend.client.android.Tables;
import com.belmevel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.belmevel.backend.client.android.exception.StoreObjectAttributeWrongNameException;
import com.belmevel.backend.client.android.exception.StoreObjectNetworkException;
import com.belmevel.backend.client.android.exception.StoreObjectNotFoundException;

public class CustomObject {

    /**
     * Number of attempts, not of retries: ten tries at most, with nine one-second sleeps between
     * them.
     */
    public final static int MAX_RETRY = 10;

    public interface CustomCallback {
        public void done(CustomObject object, CustomException e);
    }

    /**
     * Not final, because subclasses replace it, for example after a save returns a new object.
     */
    protected StoreObject mStoreObject;
    protected final Tables mTable;


    /**
     * MAIN METHODS *
     */
    public CustomObject(Tables table) {
        // Starts with an empty store object from the factory.
        this(table, StoreObjectFactory.createStoreObject());
    }

    protected CustomObject(Tables table, StoreObject storeObject) {
        mTable = table;
        mStoreObject = storeObject;
    }

    public static CustomObject load(Tables table, String id) {
        StoreObject storeObject = null;
        int retry = MAX_RETRY;
        Exception saveError = null;

        // Checked before any network work, and thrown on the calling thread.
        if (table == null || id == null) {
            throw new CustomException("Some parameters are null");
        }

        // Load works through a throwaway store object that carries only the id.
        StoreObject obj = StoreObjectFactory.createStoreObject();

        obj.putId(id);

        do {
            --retry;

            try {
                storeObject = obj.load(table);

                retry = 0;
            } catch (StoreObjectNetworkException | StoreObjectNotFoundException e) {
                if (retry == 0) {
                    saveError = e;
                }
                else {
                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException ie) {}
                }
            }
        } while (retry > 0);

        // The message comes from the last failed attempt only.
        if (storeObject == null) {
            throw new CustomException(saveError != null ? saveError.getMessage() : "Unknown error");
        }

        return new CustomObject(table, storeObject);
    }

    public static void loadInBackground(final Tables table, final String id, final CustomCallback listener) {
        // With no listener nothing is loaded at all.
        if (listener == null) {
            return;
        }

        if (table == null || id == null) {
            // Bad parameters are reported at once on the calling thread, not from the task.
            listener.done(null, new CustomException("Some parameters are null"));
            return;
        }

        new AtomicNetworkTask<CustomObject>() {

            @Override
            public CustomObject doInBackground() {
                // Any CustomException from load, after all attempts failed, ends the task without
                // a result.
                return CustomObject.load(table, id);
            }

            @Override
            public void onResult(CustomObject object) {
                if (listener != null) {
                    listener.done(object, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.done(null, new CustomException(e != null ? e.getMessage() : "Unknown error"));
                }
            }
        }.execute();
    }

    /**
     * PROPERTIES MANIPULATION *
     */

    public String getId() {
        // Null both when there is no store object and when it has no id yet, as with an unsaved
        // object.
        if (mStoreObject != null) {
            try {
                return mStoreObject.getId();
            } catch (StoreObjectAttributeNotFoundException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public void put(String key, String value) {
        if (mStoreObject != null) {
            try {
                // An attribute with a rejected name is dropped without any sign to the caller.
                mStoreObject.putAttribute(key, value);
            } catch (StoreObjectAttributeWrongNameException e) {
            }
        }
    }

    /**
     * Unlike the string form, this form does not catch a wrong-name exception.
     */
    public void put(String key, boolean value) {
        if (mStoreObject != null) {
            mStoreObject.putAttribute(key, value);
        }
    }

    public Object get(String key) {
        if (mStoreObject != null) {
            try {
                // Tries a string first and then a boolean; null means the key holds neither.
                return mStoreObject.getAttributeString(key);
            } catch (StoreObjectAttributeNotFoundException e) {
                try {
                    return mStoreObject.getAttributeBoolean(key);
                } catch (StoreObjectAttributeNotFoundException f) {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * SAVING *
     */

    public void saveInBackground(Context context) {
        // Saves with no callback, so failures are not reported.
        saveInBackground(context, null);
    }

    public void saveInBackground(final Context context, final CustomCallback listener) {
        // Reported at once on the calling thread; no task is started.
        if (mStoreObject == null || mTable == null) {
            if (listener != null) listener.done(null, new CustomException("Some objects parameters are null"));
            return;
        }

        // Stamped here and again in save; an installation with no id leaves the from field unset.
        if (context != null) {
            CustomInstallation myInstallation = CustomInstallation.getCurrentInstallation(context);
            if (myInstallation != null && myInstallation.getId() != null) {
                mStoreObject.setFrom(myInstallation.getId());
            }
        }


        new AtomicNetworkTask<CustomObject>() {

            @Override
            public CustomObject doInBackground() {
                // save returns a new wrapper; this object keeps its old store object unless a
                // subclass copies the result back.
                return CustomObject.this.save(context);
            }

            @Override
            public void onResult(CustomObject object) {
                if (listener != null) {
                    listener.done(object, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    Logger.log("This is my error" + e.getMessage());
                    e.printStackTrace();
                    listener.done(null, new CustomException(e != null ? e.getMessage() : "Unknown error"));
                }
            }
        }.execute();
    }

    /** MAIN METHODS **/
    public CustomObject save(Context context) {
        // Blocks for up to ten attempts, so it should be called from a background task.
        StoreObject savedObject = null;
        int retry = MAX_RETRY;
        Exception saveError = null;

        if (mStoreObject == null || mTable == null) {
            throw new CustomException("Some objects parameters are null");
        }

        if (context != null) {
            CustomInstallation myInstallation = CustomInstallation.getCurrentInstallation(context);
            if (myInstallation != null && myInstallation.getId() != null) {
                mStoreObject.setFrom(myInstallation.getId());
            }
        }

        // Only network exceptions are retried; any other exception from save ends the loop at
        // once.
        do {
            --retry;

            try {
                savedObject = mStoreObject.save(mTable);

                try {
                    savedObject.getId();
                } catch (StoreObjectAttributeNotFoundException e) {
                }

                retry = 0;
            } catch (StoreObjectNetworkException e) {
                if (retry == 0) {
                    saveError = e;
                }
                else {
                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException ie) {
                    }
                }
            }

        } while (retry > 0);

        // A null result with no recorded exception gives "Unknown Error".
        if (savedObject == null) {
            throw new CustomException(saveError != null ? saveError.getMessage() : "Unknown Error");
        }

        /** DEFINE NEW CUSTOM OBJECT **/
        return new CustomObject(mTable, savedObject);
    }

}
