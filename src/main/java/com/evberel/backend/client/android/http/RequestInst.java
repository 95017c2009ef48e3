/*
 * Sends installation-related calls to the installation facade: loading and saving the
 * installation, lock-task apps, policies, debug logs, VPN updates, installed apps, wipe completion
 * and EMM ids. Each method builds a PhpCallerParam from the facade, a method name, a store object
 * and the JSON string, serializes it and posts it to INDEX_XHR under PdlpBackendCore's base URL.
 * Methods that take a Context pass it as the last post argument; the others pass null. Results
 * come back as raw NetworkResult objects, and a few methods also log the returned data.
 */
package com.evberel.backend.client.android.http;

import android.content.Context;
import android.util.Log;

import com.android.arsnova.utils.model.PhpCallerParam;
import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.evberel.backend.client.android.PdlpBackendCore;
import com.evberel.backend.client.android.StoreObjectImpl;
import com.evberel.backend.client.android.exception.StoreObjectAttributeWrongNameException;

/**
 * Requests to Backend about the device installation
 */
public class RequestInst extends Request {

    /**
     * Posts with a null Context, as do the other methods here that take none.
     */
    public static NetworkResult loadInst(StoreObjectImpl st, String jsonObject) {
        PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_INST_FACADE, Request.PHP_METHOD_LOAD_INST, st, null, jsonObject);
        String json = caller.toJson();
        String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
        return NetworkUtil.post(url, json, null, null, null);
    }

    public static NetworkResult loadLockTaskApps(StoreObjectImpl st, String jsonObject) {
        PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_INST_FACADE, Request.PHP_METHOD_LOAD_EMM_LOCK_TASK_LIST, st, null, jsonObject);
        String json = caller.toJson();
        String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
        return NetworkUtil.post(url, json, null, null, null);
    }

    /**
     * Builds its own store object from the two strings instead of taking one from the caller.
     */
    public static NetworkResult logDebugUser(String userExeId, String log, String jsonObject) {
        StoreObjectImpl params = new StoreObjectImpl();
        // Attribute names are fixed here; both keys must be accepted by putAttribute or the
        // request goes out incomplete.
        try {
            params.putAttribute("log", log);
            params.putAttribute("user_exe_id", userExeId);
        } catch (StoreObjectAttributeWrongNameException e) {
            e.printStackTrace();
        }
        PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_INST_FACADE, Request.PHP_METHOD_LOG_DEBUG_USER, params, null, jsonObject);
        String json = caller.toJson();
        String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
        return NetworkUtil.post(url, json, null, null, null);
    }

    /**
     * Sends a caller-built store object to the same log_debug_user method that logDebugUser uses,
     * so the caller must supply the attributes logDebugUser would have set.
     */
    public static NetworkResult logDebug(StoreObjectImpl st, String jsonObject) {
        PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_INST_FACADE, Request.PHP_METHOD_LOG_DEBUG_USER, st, null, jsonObject);
        String json = caller.toJson();
        String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
        return NetworkUtil.post(url, json, null, null, null);
    }

    public static NetworkResult recoverRu(StoreObjectImpl st, String jsonObject) {
        PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_INST_FACADE, Request.PHP_METHOD_RECOVER_RU, st, null, jsonObject);
        String json = caller.toJson();
        String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
        return NetworkUtil.post(url, json, null, null, null);
    }

    public static NetworkResult saveInst(Context c, StoreObjectImpl st, String jsonObject) {
        PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_INST_FACADE, Request.PHP_METHOD_SAVE_INST, st, null, jsonObject);
        String json = caller.toJson();

        String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
        return NetworkUtil.post(url, json, null, null, c);
    }

    /**
     * Returns the result unchanged after logging its data under the EMM_POLICY_RESULT tag.
     */
    public static NetworkResult loadPolicy(StoreObjectImpl o, String jsonObject) {
        PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_INST_FACADE, Request.PHP_METHOD_LOAD_POLICY, o, null, jsonObject);
        String json = caller.toJson();
        String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
        NetworkResult res = NetworkUtil.post(url, json, null, null, null);
        // Any exception raised while logging the result data is caught and replaced by an ERROR
        // log line, so the result is still returned to the caller.
        try {
            Log.e("EMM_POLICY_RESULT", res.getResultData());
        } catch (Exception e) {
            Log.e("EMM_POLICY_RESULT", "ERROR");
            e.printStackTrace();
        }
        return res;
    }

    public static NetworkResult createInst(Context c, StoreObjectImpl o, String jsonObject) {
        PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_INST_FACADE, Request.PHP_METHOD_CREATE_INST, o, null, jsonObject);
        String json = caller.toJson();

        String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
        NetworkResult res = NetworkUtil.post(url, json, null, null, c);
        return res;
    }

    /**
     * Uses the installation facade with the update_for_vpn method; the Context is forwarded to
     * post.
     */
    public static NetworkResult updateForVpn(Context c, StoreObjectImpl object, String jsonObject) {
        PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_INST_FACADE, Request.PHP_METHOD_VPN_UPDATE, object, null, jsonObject);
        String json = caller.toJson();

        String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
        NetworkResult res = NetworkUtil.post(url, json, null, null, c);
        return res;
    }

    public static NetworkResult saveInstalledApps(Context c, StoreObjectImpl st, String jsonObject) {
        PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_INST_FACADE, Request.PHP_METHOD_SAVE_INSTALLED_APPS, st, null, jsonObject);
        String json = caller.toJson();

        String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
        return NetworkUtil.post(url, json, null, null, c);
    }

    /**
     * Sends the given store object to wipe_done, reporting completion to the backend; the response
     * is returned without inspection.
     */
    public static NetworkResult wipeDone(Context c, StoreObjectImpl user, String jsonObject) {

        PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_INST_FACADE, Request.PHP_METHOD_WIPE_DONE, user, null, jsonObject);
        String json = caller.toJson();

        String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
        NetworkResult res = NetworkUtil.post(url, json, null, null, c);

        return res;
    }

    /**
     * After posting, logs the returned data under a test tag, writing "data null" instead when the
     * result has no data.
     */
    public static NetworkResult saveEMMId(Context c, StoreObjectImpl st, String jsonObject) {
        PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_INST_FACADE, Request.PHP_METHOD_SAVE_EMM_ID, st, null, jsonObject);
        String json = caller.toJson();

        String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
        NetworkResult res = NetworkUtil.post(url, json, null, null, c);
        // The null check keeps Log.e from being called with a null message.
        Log.e("TEST_LOG_data", res.getResultData() == null ? "data null" : res.getResultData());

        return res;
    }
}
