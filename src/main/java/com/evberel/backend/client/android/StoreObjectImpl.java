/*
 * Holds a record as a map from attribute names to Gson JSON of StoreType values and passes it to
 * the RequestConf, RequestInst, RequestUser and RequestEmail helpers. The typed putAttribute
 * methods wrap each value in a StoreType before storing its JSON, and the matching getters parse
 * that JSON back and check the type before converting. Each request method first picks FR when the
 * default locale's language is "fr" and EN otherwise, then chooses a request by Tables value, and
 * most hand the NetworkResult to ResponseAnalyzer.networkResultToSt to get the reply as a new
 * StoreObject. logDebug and sendEmail run their requests on an AsyncTask, while the other instance
 * methods run on the caller's thread.
 */
package com.evberel.backend.client.android;

import android.content.Context;
import android.os.AsyncTask;

import com.android.arsnova.utils.model.PdlpModel;
import com.android.arsnova.utils.network.NetworkResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.evberel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.evberel.backend.client.android.exception.StoreObjectAttributeWrongNameException;
import com.evberel.backend.client.android.http.RequestConf;
import com.evberel.backend.client.android.http.RequestEmail;
import com.evberel.backend.client.android.http.RequestInst;
import com.evberel.backend.client.android.http.RequestUser;
import com.evberel.backend.client.android.http.ResponseAnalyzer;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StoreObjectImpl extends PdlpModel implements StoreObject {
    /**
     * Reserved names checked by isReservedField; the key is lower-cased before the comparison, so
     * "_State" also matches.
     */
    private static final String STATE_ATTRIBUTE_NAME = "_state";
    private static final String FROM_ATTRIBUTE_NAME = "_from";
    /**
     * Key that getId reads; putId writes the literal "id", which is the same string.
     */
    private static final String ID_FIELD_NAME = "id";

    /**
     * Each value here is the Gson JSON of a StoreType, not the raw value. The field carries Gson's
     * Expose annotation.
     */
    @Expose
    private Map<String, String> map;

    public StoreObjectImpl() {
        this.map = new HashMap<String, String>();
    }

    /**
     * Keeps the given map itself rather than a copy, so later changes by the caller show through
     * getMap and the getters.
     */
    public StoreObjectImpl(Map<String,String> _map) {
        this.map = _map;
    }

    /**
     * Requests an EMM token and returns the "token" entry of the parsed reply, or null when
     * networkResultToSt gives no StoreObject or the entry is absent. The language is always
     * PdlpBackendCore.FR, whatever the device locale.
     */
    public static String getEMMToken(Context context, String login, String password) {
        NetworkResult networkResult  = RequestUser.getEMMToken(
                context,
                login,
                password,
                PdlpBackendCore.FR);

        StoreObject store = ResponseAnalyzer.networkResultToSt(networkResult);
        if (store == null) {
            return null;
        }
        Map<String, String> map = store.getMap();
        String token = map.get("token");
        if (token != null) {
            return token;
        } else {
            return null;
        }
    }

    /**
     * Returns true exactly when ResponseAnalyzer turns the reply into a StoreObject; the reply's
     * contents are not read. The language is always FR.
     */
    public static boolean initUserToken(
            Context context,
            String mail,
            String registerToken) {

        NetworkResult networkResult  = RequestUser.initUserToken(
                context,
                mail,
                registerToken,
                PdlpBackendCore.FR);

        if (ResponseAnalyzer.networkResultToSt(networkResult) == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Case-insensitive substring test: "startTime" becomes "starttime", which contains "time", and
     * "updatedDate" contains "date", so both count; "created" contains none of the four words and
     * does not.
     */
    private static boolean isDateField(String key) {
        if (key.toLowerCase().contains("date") ||
                key.toLowerCase().contains("time") ||
                key.toLowerCase().contains("createdat") ||
                key.toLowerCase().contains("modifiedat")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests the lower-cased key for equality, so "_FROM" is reserved but "_from_x" is not.
     */
    private static boolean isReservedField(String key) {
        if (key.toLowerCase().equals(STATE_ATTRIBUTE_NAME) ||
                key.toLowerCase().equals(FROM_ATTRIBUTE_NAME)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same pattern as initUserToken with the pair request: true only when the reply parses into a
     * StoreObject.
     */
    public static boolean pairToken(Context context, String mail, String registerToken) {
        NetworkResult networkResult  = RequestUser.pair(context, mail, registerToken, PdlpBackendCore.FR);

        if (ResponseAnalyzer.networkResultToSt(networkResult) == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sends this record to the create request for the table and returns the parsed reply. DEVICE
     * returns null, and EMAIL, EMM_USER and TINYMDM_OBJECT fall to the last branch and return this
     * object unchanged with no request made.
     */
    @Override
    public StoreObject create(Tables table, Context context) {
        // Only an exact "fr" gives FR; any other language, e.g. "de", falls back to EN. Every
        // request method below repeats this choice.
        String language = Locale.getDefault().getLanguage();
        String localLanguage;
        if (PdlpBackendCore.FR.equals(language)) {
            localLanguage = PdlpBackendCore.FR;
        } else {
            localLanguage = PdlpBackendCore.EN;
        }

        NetworkResult networkResult;
        if (table == Tables.CONFIGURATION) {
            networkResult = RequestConf.createConf(context, this, localLanguage);
        } else if (table == Tables.INSTALLATION) {
            networkResult = RequestInst.createInst(context, this, localLanguage);
        } else if (table == Tables.DEVICE) {
            return null;
        } else if (table == Tables.USER) {
            networkResult  = RequestUser.createUser(context, this, localLanguage);
        } else {
            return this;
        }

        StoreObject res = ResponseAnalyzer.networkResultToSt(networkResult);

        return res;
    }

    /**
     * Only CONFIGURATION records are deleted; for every other table the call does nothing, and the
     * request's result is not checked.
     */
    @Override
    public void delete(Tables table, Context context) {
        String language = Locale.getDefault().getLanguage();
        String localLanguage;
        if (PdlpBackendCore.FR.equals(language)) {
            localLanguage = PdlpBackendCore.FR;
        } else {
            localLanguage = PdlpBackendCore.EN;
        }

        if (table == Tables.CONFIGURATION) {
            RequestConf.deleteConf(context, this, localLanguage);
        }
    }

    /**
     * Parses a JSON object into a string-to-string map and wraps it in a new StoreObjectImpl; the
     * class argument is ignored and this object is left unchanged.
     */
    @Override
    public Object fromJSON(String s, Class<?> aClass) {
        Gson gson = new GsonBuilder().create();
        Map<String,String> myDataDictionary = gson.fromJson(s,
                new TypeToken<Map<String, String>>() {
                }.getType());
        StoreObjectImpl result = new StoreObjectImpl(myDataDictionary);
        return result;
    }

    /**
     * map.get returns null for a missing key and Gson turns null input into null, so an absent key
     * and a wrong type both raise the same exception.
     */
    @Override
    public boolean getAttributeBoolean(String key)
            throws StoreObjectAttributeNotFoundException {

        Gson gson = new Gson();
        StoreType storeType = gson.fromJson(map.get(key), StoreType.class);
        if (storeType == null) {
            throw new StoreObjectAttributeNotFoundException("Attribute not found or Wrong type");
        }
        if (!storeType.getType().equals("Boolean")) {
            throw new StoreObjectAttributeNotFoundException("Attribute not found or Wrong type");
        }
        // Boolean.valueOf gives true only for "true" in any letter case; every other text gives
        // false.
        return Boolean.valueOf(storeType.getValue());
    }

    @Override
    public Date getAttributeDate(String key)
            throws StoreObjectAttributeNotFoundException {
        Gson gson = new Gson();
        StoreType storeType = gson.fromJson(map.get(key), StoreType.class);
        if (storeType == null) {
            throw new StoreObjectAttributeNotFoundException("Attribute not found or Wrong type");
        }
        if (!storeType.getType().equals("String")) {
            throw new StoreObjectAttributeNotFoundException("Attribute not found or Wrong type");
        }
        return new Date(storeType.getValue());
    }

    @Override
    public int getAttributeInteger(String key)
            throws StoreObjectAttributeNotFoundException {
        Gson gson = new Gson();
        StoreType storeType = gson.fromJson(map.get(key), StoreType.class);
        if (storeType == null) {
            throw new StoreObjectAttributeNotFoundException("Attribute not found or Wrong type");
        }
        if (!storeType.getType().equals("Integer")) {
            throw new StoreObjectAttributeNotFoundException("Attribute not found or Wrong type");
        }
        // A value tagged "Integer" whose text is not a valid int, e.g. "12.5", is reported as the
        // same not-found exception rather than a NumberFormatException.
        try {
            return (Integer.valueOf(storeType.getValue()));
        } catch (NumberFormatException e) {
            throw new StoreObjectAttributeNotFoundException("Attribute not found or Wrong type");
        }
    }

    @Override
    public String getAttributeString(String key)
            throws StoreObjectAttributeNotFoundException {
        Gson gson = new Gson();
        StoreType storeType = gson.fromJson(map.get(key), StoreType.class);
        if (storeType == null) {
            throw new StoreObjectAttributeNotFoundException("Attribute not found or Wrong type");
        }
        if (!storeType.getType().equals("String")) {
            throw new StoreObjectAttributeNotFoundException("Attribute not found or Wrong type");
        }
        return storeType.getValue();
    }

    /**
     * Goes through getAttributeString, so the id must be stored with type "String", as putId does
     * through a String StoreType; otherwise this throws.
     */
    @Override
    public String getId() throws StoreObjectAttributeNotFoundException {
        String returnValue = getAttributeString(ID_FIELD_NAME);
        return returnValue;
    }

    /**
     * Returns the live map, so changes by the caller alter this record directly.
     */
    @Override
    public Map<String, String> getMap() {
        return map;
    }

    /**
     * Same dispatch as create plus EMM_USER through loadUserEMM; DEVICE returns null, while EMAIL
     * and TINYMDM_OBJECT return this object with no request. No Context is needed here.
     */
    @Override
    public StoreObject load(Tables table) {
        String language = Locale.getDefault().getLanguage();
        String localLanguage;
        if (PdlpBackendCore.FR.equals(language)) {
            localLanguage = PdlpBackendCore.FR;
        } else {
            localLanguage = PdlpBackendCore.EN;
        }

        NetworkResult networkResult;
        if (table == Tables.CONFIGURATION) {
            networkResult = RequestConf.loadConf(this, localLanguage);
        } else if (table == Tables.INSTALLATION) {
            networkResult = RequestInst.loadInst(this, localLanguage);
        } else if (table == Tables.DEVICE) {
            return null;
        } else if (table == Tables.USER) {
            networkResult = RequestUser.loadUser(this, localLanguage);
        } else if (table == Tables.EMM_USER) {
            networkResult = RequestUser.loadUserEMM(this, localLanguage);
        } else {
            return this;
        }

        StoreObject res = ResponseAnalyzer.networkResultToSt(networkResult);

        return res;
    }

    /**
     * The table argument is not used: the lock-task apps request always goes through RequestInst,
     * and the raw result data text is returned without parsing.
     */
    @Override
    public String loadLockTaskApps(Tables table) {
        String language = Locale.getDefault().getLanguage();
        String localLanguage;
        if (PdlpBackendCore.FR.equals(language)) {
            localLanguage = PdlpBackendCore.FR;
        } else {
            localLanguage = PdlpBackendCore.EN;
        }

        NetworkResult networkResult = RequestInst.loadLockTaskApps(this, localLanguage);
        return networkResult.getResultData();
    }

    /**
     * The table argument is not used; the policy is always requested through RequestInst and
     * parsed into a StoreObject.
     */
    @Override
    public StoreObject loadPolicy(Tables table) {
        String language = Locale.getDefault().getLanguage();
        String localLanguage;
        if (PdlpBackendCore.FR.equals(language)) {
            localLanguage = PdlpBackendCore.FR;
        } else {
            localLanguage = PdlpBackendCore.EN;
        }

        NetworkResult networkResult = RequestInst.loadPolicy(this, localLanguage);

        StoreObject res = ResponseAnalyzer.networkResultToSt(networkResult);

        return res;
    }

    /**
     * Starts an AsyncTask and returns at once; the debug request runs in the background, and no
     * result or error reaches the caller.
     */
    public void logDebug(Context context) {
        final StoreObjectImpl store = this;

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                String language = Locale.getDefault().getLanguage();
                String localLanguage;
                if (PdlpBackendCore.FR.equals(language)) {
                    localLanguage = PdlpBackendCore.FR;
                } else {
                    localLanguage = PdlpBackendCore.EN;
                }

                RequestInst.logDebug(store, localLanguage);

                return null;
            }
        }.execute();
    }

    /**
     * Refuses date-like keys so an int never sits under a name that isDateField treats as a date;
     * e.g. "timeout" contains "time" and throws.
     */
    @Override
    public void putAttribute(String key, int value)
            throws StoreObjectAttributeWrongNameException {
        if (isDateField(key)) {
            throw new StoreObjectAttributeWrongNameException(
                    "date, time, createdat, modifiedat are reserved key word for date fields");
        }

        // getAttributeInteger later reads this JSON back through StoreType and requires the type
        // "Integer".
        StoreType storeType = new StoreType(Integer.valueOf(value));
        String out = new Gson().toJson(storeType);
        map.put(key, out);
    }

    @Override
    public void putAttribute(String key, String value)
            throws StoreObjectAttributeWrongNameException {
        // Only "_state" and "_from" are refused here; date-like keys are allowed for strings.
        // putAttributePrivate writes without this check.
        if (isReservedField(key)) {
            throw new StoreObjectAttributeWrongNameException(
                    "_state and _from are reserved field");
        }
        this.putAttributePrivate(key, value);
    }

    @Override
    public void putAttribute(String key, Date value)
            throws StoreObjectAttributeWrongNameException {
        // The reverse of the int overload: a Date is accepted only under a date-like key, so
        // "createdAt" passes while "start" throws.
        if (!isDateField(key)) {
            throw new StoreObjectAttributeWrongNameException(
                    "date, time, createdat, modifiedat are reserved key word for date fields");
        }
        StoreType storeType = new StoreType(value);
        String out = new Gson().toJson(storeType);
        map.put(key, out);
    }

    /**
     * No key check at all, so a boolean may use a reserved or date-like name.
     */
    @Override
    public void putAttribute(String key, boolean value) {
        StoreType storeType = new StoreType(Boolean.valueOf(value));
        String out = new Gson().toJson(storeType);
        map.put(key, out);
    }

    /**
     * Common writer for string values with no name check; being protected, a subclass can call it
     * to write keys that putAttribute(String) refuses.
     */
    protected void putAttributePrivate(String key, String value) {
        StoreType storeType = new StoreType(value);
        String out = new Gson().toJson(storeType);
        map.put(key, out);
    }

    /**
     * Writes under "id" with no name check; the value is wrapped as a String StoreType, which
     * getId requires.
     */
    @Override
    public void putId(String id) {
        StoreType storeType = new StoreType(id);
        String out = new Gson().toJson(storeType);
        map.put("id", out);
    }

    /**
     * Only INSTALLATION has a recovery request; any other table returns null without a request.
     */
    @Override
    public StoreObject recoveryRu(Tables table) {
        String language = Locale.getDefault().getLanguage();
        String localLanguage;
        if (PdlpBackendCore.FR.equals(language)) {
            localLanguage = PdlpBackendCore.FR;
        } else {
            localLanguage = PdlpBackendCore.EN;
        }

        if (table == Tables.INSTALLATION) {
            return ResponseAnalyzer.networkResultToSt(
                    RequestInst.recoverRu(this, localLanguage));
        }

        return null;
    }

    /**
     * Same dispatch as create with the save requests: DEVICE gives null, and tables with no branch
     * return this object unchanged.
     */
    @Override
    public StoreObject save(Tables table, Context context) {
        String language = Locale.getDefault().getLanguage();
        String localLanguage;
        if (PdlpBackendCore.FR.equals(language)) {
            localLanguage = PdlpBackendCore.FR;
        } else {
            localLanguage = PdlpBackendCore.EN;
        }

        NetworkResult networkResult;
        if (table == Tables.CONFIGURATION) {
            networkResult = RequestConf.saveConf(context, this, localLanguage);
        } else if (table == Tables.INSTALLATION) {
            networkResult = RequestInst.saveInst(context, this, localLanguage);
        } else if (table == Tables.DEVICE) {
            return null;
        } else if (table == Tables.USER) {
            networkResult  = RequestUser.saveUser(context, this, localLanguage);
        } else {
            return this;
        }

        StoreObject res = ResponseAnalyzer.networkResultToSt(networkResult);

        return res;
    }

    /**
     * Runs on the caller's thread, unlike sendEmail, and the request's result is not checked.
     */
    @Override
    public void send(Context context, String destination) {
        String language = Locale.getDefault().getLanguage();
        String localLanguage;
        if (PdlpBackendCore.FR.equals(language)) {
            localLanguage = PdlpBackendCore.FR;
        } else {
            localLanguage = PdlpBackendCore.EN;
        }

        RequestEmail.send(context, this, localLanguage, destination);
    }

    /**
     * The email request runs in an AsyncTask, so this returns at once and nothing comes back to
     * the caller.
     */
    public void sendEmail(Context context) {
        final StoreObjectImpl store = this;

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                String language = Locale.getDefault().getLanguage();
                String localLanguage;
                if (PdlpBackendCore.FR.equals(language)) {
                    localLanguage = PdlpBackendCore.FR;
                } else {
                    localLanguage = PdlpBackendCore.EN;
                }

                RequestEmail.sendEmail(store, localLanguage);

                return null;
            }
        }.execute();
    }

    /**
     * Replaces the map reference itself; the previous map is no longer used by this object.
     */
    @Override
    public void setMap(Map<String, String> _map) {
        this.map = _map;
    }

    /**
     * Ignores the class argument and serialises only the attribute map, which is the shape
     * fromJSON reads back.
     */
    @Override
    public String toJSON(Class<?> aClass) {
        String json = new GsonBuilder().create().toJson(this.map);
        return json;
    }

    @Override
    public String toJson() {
        // Serialises with the map's runtime class, e.g. HashMap when the no-argument constructor
        // was used.
        String out = new Gson().toJson(this.map, this.map.getClass());
        return out;
    }

    @Override
    public String toString() {
        // Entries are joined with no separator, so a map with a=x and b=y prints as a/xb/y or
        // b/ya/x, following the map's iteration order, and each value shows as its stored
        // StoreType JSON.
        String stuMapDisplay = "";
        for (Map.Entry<String, String> std : map.entrySet())
            stuMapDisplay += std.getKey() + "/" + std.getValue();
        return stuMapDisplay;
    }

    /**
     * Passes this record to RequestInst.updateForVpn on the caller's thread; the result is not
     * checked.
     */
    @Override
    public void updateForVpn(Context context) {
        String language = Locale.getDefault().getLanguage();
        String localLanguage;
        if (PdlpBackendCore.FR.equals(language)) {
            localLanguage = PdlpBackendCore.FR;
        } else {
            localLanguage = PdlpBackendCore.EN;
        }

        RequestInst.updateForVpn(context, this, localLanguage);
    }

    /**
     * Passes this record to RequestInst.wipeDone on the caller's thread; the result is not
     * checked.
     */
    @Override
    public void wipeDone(Context context) {
        String language = Locale.getDefault().getLanguage();
        String localLanguage;
        if (PdlpBackendCore.FR.equals(language)) {
            localLanguage = PdlpBackendCore.FR;
        } else {
            localLanguage = PdlpBackendCore.EN;
        }

        RequestInst.wipeDone(context, this, localLanguage);
    }
}
