/*
 * Detects which configuration fields differ between two loads of the user's data, and reports each
 * changed field. getAndCheckUpdate chains two loadEverything calls through a loader chosen by
 * userType, first with the flag false and then with true. The two maps are then compared field by
 * field. For each changed field, onFieldEdited is called, a hook subclasses can override, and then
 * a broadcast carrying the field key is sent.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.storage.Protocol;

import java.util.Map;

public class PushHelper {
    /**
     * The action and the extra name use the same string. Receivers read the changed field's key
     * from the extra named by this constant.
     */
    public static final String BROADCAST_PUSH_CONFIGURATION_EDITED_FIELD = "com.quavomex.android.lib.parentalcontrol.utils.PushHelper.BROADCAST_PUSH_CONFIGURATION_EDITED";
    public static final String BROADCAST_PUSH_CONFIGURATION_EDITED = "com.quavomex.android.lib.parentalcontrol.utils.PushHelper.BROADCAST_PUSH_CONFIGURATION_EDITED";


    protected final Context mContext;
    protected final String mUserId;


    /**
     * Returns null when either argument is null and a new instance otherwise. The public
     * constructor does no such check.
     */
    public static PushHelper getInstance( final Context context, String localUserId){
        if(context == null || localUserId == null) return null;
        return new PushHelper(context, localUserId);
    }

    public PushHelper( final Context context, String localUserId){
        mContext = context;
        mUserId = localUserId;
    }

    /**
     * userType 1 uses the pdlpTv loader, and any other value uses belmeVel. The second load
     * starts only after the first returns data, and the comparison runs only if both results are
     * non-empty.
     */
    public void getAndCheckUpdate(int userType){
        if(userType == 1){
            LoadIO.getInstance(mContext).loadEverything(mUserId, false, new LoadContract.OnEverythingLoadedListener() {
                @Override
                public void everythingIsLoaded(final Map<String, Object> localData) {
                    if (localData == null || localData.isEmpty()) return;

                    Log.e("notif","loadEverything 1");
                    LoadIO.getInstance(mContext).loadEverything(mUserId, true, new LoadContract.OnEverythingLoadedListener() {
                        @Override
                        public void everythingIsLoaded(Map<String, Object> remoteData) {
                            Log.e("notif","loadEverything 2");
                            if (remoteData == null || remoteData.isEmpty()) return;
                            Log.e("notif","startComparison");
                            notifyChangedFields(localData, remoteData);
                        }
                    });

                }
            });
        }else{
            com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO.getInstance(mContext).loadEverything(mUserId, false, new LoadContract.OnEverythingLoadedListener() {
                @Override
                public void everythingIsLoaded(final Map<String, Object> localData) {
                    if (localData == null || localData.isEmpty()) return;

                    com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO.getInstance(mContext).loadEverything(mUserId, true, new LoadContract.OnEverythingLoadedListener() {
                        @Override
                        public void everythingIsLoaded(Map<String, Object> remoteData) {
                            if (remoteData == null || remoteData.isEmpty()) return;

                            notifyChangedFields(localData, remoteData);
                        }
                    });

                }
            });
        }
    }

    /**
     * Does nothing here. It is called once per changed field, before that field's broadcast is
     * sent.
     */
    protected void onFieldEdited(String fieldChanged, Object lastValue, Object freshValue){

    }

    private void notifyChangedFields(final Map<String, Object> localData, final Map<String, Object> remoteData){
        if(localData == null || localData.isEmpty()) return;
        if(remoteData == null || remoteData.isEmpty()) return;

        // Only keys listed in Protocol.FIELDS_CONFIGURATION are compared, each by its declared
        // type. Other type codes are never reported as changed.
        for(Map.Entry<String, Integer> field : Protocol.FIELDS_CONFIGURATION.entrySet()){
            Object lastObj = localData.get(field.getKey());
            Object newObj = remoteData.get(field.getKey());

            boolean fieldEdited = false;
            switch (field.getValue()){
                // boolean field
                case Protocol.TYPE_BOOLEAN:
                    // Null counts as false, so null versus false is not an edit, but true versus
                    // null is. A value that is not a Boolean would throw ClassCastException.
                    if((lastObj != null && (Boolean)lastObj) != (newObj != null && (Boolean) newObj)){
                        fieldEdited = true;
                    }
                    break;
                // string field
                case Protocol.TYPE_STRING:
                    // Null counts as "", so null versus "" is not an edit, while "a" versus null
                    // is.
                    String last = lastObj != null ? (String) lastObj : "";
                    String freshest = newObj != null ? (String) newObj : "";
                    if(!last.equals(freshest)){
                        fieldEdited = true;
                    }
                    break;
            }
            if (fieldEdited){
                Log.e("notif","onFieldEdited: "+ field.getKey());
                onFieldEdited(field.getKey(), lastObj, newObj);
                final Intent intent = new Intent(BROADCAST_PUSH_CONFIGURATION_EDITED);
                intent.putExtra(BROADCAST_PUSH_CONFIGURATION_EDITED_FIELD, field.getKey());
                // One broadcast is sent per changed field, so three edited fields produce three
                // broadcasts.
                mContext.sendBroadcast(intent);
            }
        }
    }
}
