package com.belmevel.backend.client.android;

import android.util.Log;

import com.android.arsnova.utils.model.PhpCallerParam;
import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.belmevel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.belmevel.backend.client.android.exception.StoreObjectAttributeWrongNameException;
import com.belmevel.backend.client.android.exception.StoreObjectNetworkException;
import com.belmevel.backend.client.android.exception.StoreObjectNotFoundException;
import com.belmevel.backend.client.android.model.PromoCodeResult;
import com.belmevel.backend.client.android.model.TrialState;
import com.evberel.backend.client.android.PdlpBackendCore;
import com.evberel.backend.client.android.http.Request;
import com.evberel.backend.client.android.http.ResponseAnalyzer;

import java.util.Locale;
import java.util.Map;

/**
 * The attributes are held and encoded by an evberel StoreObjectImpl, and the calls go through the
 * evberel transport: a PhpCallerParam posted to index_xhr.php, the reply read by
 * ResponseAnalyzer. Configurations and installations use the evberel facades; devices use
 * DeviceFacadeAndroid.
 */
class StoreObjectImpl implements StoreObject {

    private static final String TAG = "BelmeVelStoreObject";
    private static final String STATE_ATTRIBUTE_NAME = "_state";
    private static final String FROM_ATTRIBUTE_NAME = "_from";

    static final String PHP_CLASS_DEVICE_FACADE = "DeviceFacadeAndroid";
    static final String PHP_METHOD_LOAD_DEVICE = "load_device";
    static final String PHP_METHOD_SAVE_DEVICE = "save_device";
    static final String PHP_METHOD_CHECK_TRIAL_STATE = "check_trial_state";
    static final String PHP_METHOD_USE_PROMO_CODE = "use_promo_code";
    static final String PHP_METHOD_CHECK_IN_APP = "check_in_app";
    static final String PHP_METHOD_TRIGGER_HEART_BEAT = "trigger_heart_beat";

    /**
     * The evberel record; the subclass reaches its unchecked writer for "_state" and "_from".
     */
    private static class Record extends com.evberel.backend.client.android.StoreObjectImpl {
        Record(Map<String, String> map) {
            super(map);
        }

        void putKnown(String key, String value) {
            putAttributePrivate(key, value);
        }
    }

    private final Record record;

    StoreObjectImpl(Map<String, String> map) {
        record = new Record(map);
    }

    private static String facadeOf(Tables table) {
        switch (table) {
            case CONFIGURATION:
                return Request.PHP_CLASS_CONF_FACADE;
            case INSTALLATION:
                return Request.PHP_CLASS_INST_FACADE;
            default:
                return PHP_CLASS_DEVICE_FACADE;
        }
    }

    /**
     * The same language rule as the evberel client: "fr" for a French device, else "en".
     */
    private static String language() {
        return PdlpBackendCore.FR.equals(Locale.getDefault().getLanguage()) ? PdlpBackendCore.FR : PdlpBackendCore.EN;
    }

    /**
     * Posts this record to the facade method. Returns the reply's attribute map, or null for an
     * empty or "notlogged" reply; throws when no reply arrived.
     */
    private Map<String, String> call(String phpClass, String phpMethod) throws StoreObjectNetworkException {
        String json = new PhpCallerParam(phpClass, phpMethod, record, null, language()).toJson();
        if (BelmeVelBackendCore.isDebug()) {
            Log.d(TAG, json);
        }
        NetworkResult result = NetworkUtil.post(BelmeVelBackendCore.getUrl() + Request.INDEX_XHR, json, null, null, null);
        if (result.getResultCode() != 1) {
            throw new StoreObjectNetworkException("No reply to " + phpClass + "." + phpMethod
                    + " (code " + result.getResultCode() + ")");
        }
        if (BelmeVelBackendCore.isDebug()) {
            Log.d(TAG, String.valueOf(result.getResultData()));
        }
        com.evberel.backend.client.android.StoreObject reply = ResponseAnalyzer.networkResultToSt(result);
        return reply != null ? reply.getMap() : null;
    }

    @Override
    public StoreObject checkInApp() throws StoreObjectNetworkException {
        Map<String, String> reply = call(Request.PHP_CLASS_CONF_FACADE, PHP_METHOD_CHECK_IN_APP);
        if (reply == null) {
            return null;
        }
        record.getMap().putAll(reply);
        return this;
    }

    @Override
    public TrialState checkTrialState() throws StoreObjectNetworkException {
        return TrialState.fromMap(call(PHP_CLASS_DEVICE_FACADE, PHP_METHOD_CHECK_TRIAL_STATE));
    }

    @Override
    public boolean getAttributeBoolean(String key) throws StoreObjectAttributeNotFoundException {
        try {
            return record.getAttributeBoolean(key);
        } catch (com.evberel.backend.client.android.exception.StoreObjectAttributeNotFoundException e) {
            throw new StoreObjectAttributeNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getAttributeString(String key) throws StoreObjectAttributeNotFoundException {
        try {
            return record.getAttributeString(key);
        } catch (com.evberel.backend.client.android.exception.StoreObjectAttributeNotFoundException e) {
            throw new StoreObjectAttributeNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getId() throws StoreObjectAttributeNotFoundException {
        try {
            return record.getId();
        } catch (com.evberel.backend.client.android.exception.StoreObjectAttributeNotFoundException e) {
            throw new StoreObjectAttributeNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getKnownAttribute(String key) throws StoreObjectAttributeNotFoundException {
        return getAttributeString(key);
    }

    @Override
    public StoreObject load(Tables table) throws StoreObjectNetworkException, StoreObjectNotFoundException {
        String method;
        switch (table) {
            case CONFIGURATION:
                method = Request.PHP_METHOD_LOAD_CONF;
                break;
            case INSTALLATION:
                method = Request.PHP_METHOD_LOAD_INST;
                break;
            default:
                method = PHP_METHOD_LOAD_DEVICE;
                break;
        }
        Map<String, String> reply = call(facadeOf(table), method);
        if (reply == null) {
            throw new StoreObjectNotFoundException("No " + table + " found");
        }
        return new StoreObjectImpl(reply);
    }

    @Override
    public void putAttribute(String key, String value) throws StoreObjectAttributeWrongNameException {
        try {
            record.putAttribute(key, value);
        } catch (com.evberel.backend.client.android.exception.StoreObjectAttributeWrongNameException e) {
            throw new StoreObjectAttributeWrongNameException(e.getMessage());
        }
    }

    @Override
    public void putAttribute(String key, boolean value) {
        record.putAttribute(key, value);
    }

    @Override
    public void putId(String id) {
        record.putId(id);
    }

    @Override
    public void putKnownAttribute(String key, String value) {
        record.putKnown(key, value);
    }

    @Override
    public StoreObject save(Tables table) throws StoreObjectNetworkException {
        String method;
        switch (table) {
            case CONFIGURATION:
                method = Request.PHP_METHOD_SAVE_CONF;
                break;
            case INSTALLATION:
                method = Request.PHP_METHOD_SAVE_INST;
                break;
            default:
                method = PHP_METHOD_SAVE_DEVICE;
                break;
        }
        Map<String, String> reply = call(facadeOf(table), method);
        return reply != null ? new StoreObjectImpl(reply) : null;
    }

    @Override
    public void setFrom(String installationId) {
        record.putKnown(FROM_ATTRIBUTE_NAME, installationId);
    }

    @Override
    public void setState(String state) {
        record.putKnown(STATE_ATTRIBUTE_NAME, state);
    }

    @Override
    public String toJson() {
        return record.toJson();
    }

    @Override
    public String toString() {
        return record.toString();
    }

    @Override
    public StoreObject triggerHeartBeat() throws StoreObjectNetworkException {
        Map<String, String> reply = call(Request.PHP_CLASS_CONF_FACADE, PHP_METHOD_TRIGGER_HEART_BEAT);
        return reply != null ? new StoreObjectImpl(reply) : null;
    }

    @Override
    public PromoCodeResult usePromoCode() throws StoreObjectNetworkException {
        return PromoCodeResult.fromMap(call(PHP_CLASS_DEVICE_FACADE, PHP_METHOD_USE_PROMO_CODE));
    }
}
