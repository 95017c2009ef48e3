/*
 * Keeps the signed-in account as JSON under key localUser in the local store local_user_store, and
 * runs the account's network calls. The login methods and create(listener) run a CustomUser load
 * or create inside an AtomicNetworkTask. When the result carries user_exe_id, they cache that id
 * in the userExeId field, rewrite the local JSON and report through the listener interfaces at the
 * bottom. getUser, loadPinOffline and the local branches of loadString and saveString read or
 * rewrite that JSON directly. The server branches look the user up by the cached id, so they
 * depend on a login or create(listener) having run in this instance. Token and pairing calls are
 * passed straight to StoreObjectImpl.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.io.contracts.UserContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomException;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomObject;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomUser;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.tasks.AtomicNetworkTask;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.evberel.backend.client.android.StoreObjectImpl;

public class UserIO implements UserContract {

    /**
     * Shared instance made on the first non-null getInstance call. The cached userExeId lives in
     * it, so every caller sees the same id.
     */
    protected static UserIO sMe;
    protected final Context mContext;
    /**
     * Server id used by loadString and by the toServer path of saveString. It starts as the text
     * "null", is set only by create(listener) and the login methods, and returns to "null" in
     * clearUser. It is held in memory only,
     * so a new instance starts at "null" again.
     */
    private String userExeId = "null";

    public UserIO(Context context) {
        mContext = context;
    }

    /**
     * Returns null for a null context. Otherwise one instance is created with the application
     * context and reused.
     */
    public static UserIO getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (sMe == null) {
            sMe = new UserIO(context.getApplicationContext());
        }
        return sMe;
    }


    /**
     * Runs on the calling thread. It fills a StoreObjectImpl with user_exe_id, title and email and
     * asks it to send. Every exception is dropped, so the caller learns nothing about the outcome.
     */
    public static void sendEmail(Context context, final String title, final String email) {
        if (context == null) {
            return;
        }
        StoreObjectImpl store = new StoreObjectImpl();
        // A missing user, a missing id or an empty id stops the send.
        CustomUser user = getInstance(context).getUser();
        if (user == null || user.getUserExeId() == null) {
            return;
        }
        String userExeId = String.valueOf(user.getUserExeId());
        if (userExeId == null || userExeId.isEmpty()) {
            return;
        }
        try {
            store.putAttribute("user_exe_id", userExeId);
            store.putAttribute("title", title);
            store.putAttribute("email", email);
            store.sendEmail(context);
        } catch (Exception ignore) {
        }
    }

    /**
     * Checks the given credentials against the account already stored on this device, and changes
     * nothing locally. It succeeds only when the loaded user's user_exe_id is a String equal to
     * the stored user's id. Example: stored "A" and server "A" gives onSuccess. Server "B" with no
     * error flag gives onError. No id but an error flag gives onServerError.
     */
    @Override
    public void checkLogin(String email, String password, final OnLoginListener listener) {
        final String loginEmail = email;
        final String loginPassword = password;
        new AtomicNetworkTask<CustomObject>() {

            @Override
            public CustomObject doInBackground() throws CustomException {
                return CustomUser.load(loginEmail, loginPassword);
            }

            @Override
            public void onResult(CustomObject result) {
                CustomUser user = new CustomUser(result);
                // A stored user is a precondition here, since its id is read directly on the
                // result callback.
                String currentUserExeId = UserIO.getInstance(mContext).getUser().getUserExeId();
                if (user.get("user_exe_id") != null && user.get("user_exe_id") instanceof String) {
                    if (((String) user.get("user_exe_id")).equals(currentUserExeId)) {
                        listener.onSuccess();
                        return;
                    } else if (user.isError()) {
                        listener.onServerError(user.getErrorCode(), user.getErrorMsg());
                        return;
                    }
                } else if (user.isError()) {
                    listener.onServerError(user.getErrorCode(), user.getErrorMsg());
                    return;
                }
                listener.onError();
            }

            @Override
            public void onError(Throwable e) {

                // Only this callback tests listener for null; onResult uses it directly.
                if (listener != null) {
                    listener.onError();
                }
                e.printStackTrace();
            }
        }.execute();
    }

    @Override
    public void clearUser() {
        // The stored JSON is cleared and the in-memory userExeId returns to "null".
        Local.saveString(mContext, "local_user_store", "localUser", null);
        userExeId = "null";
    }

    /**
     * Pushes the locally stored user JSON to the server through create. On a result carrying
     * user_exe_id, it caches the id, stores the returned user locally and calls
     * listener.onSuccess. A missing local user or a result without an id ends silently, and
     * exceptions are only printed, so the listener then hears nothing.
     */
    @Override
    public void create(final OnSavedListener listener) {
        new AtomicNetworkTask<CustomObject>() {
            @Override
            public CustomObject doInBackground() throws CustomException {
                String userJson = Local.loadString(mContext, "local_user_store", "localUser");
                CustomObject user = CustomUser.fromJson(userJson);

                // With no stored JSON, fromJson yields no user, null is returned, and onResult
                // stops at its first check.
                if (user != null) {
                    user = new CustomUser(user.create(mContext));
                }
                return user;
            }

            @Override
            public void onResult(CustomObject result) {
                if (result == null || result.get("user_exe_id") == null) {
                    return;
                }
                CustomUser user = new CustomUser(result);
                userExeId = user.get("user_exe_id").toString();
                Local.saveString(mContext, "local_user_store", "localUser",
                        CustomUser.toJson(user));
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        }.execute();
    }

    @Override
    public void create(String email, String password, OnLoginListener listener) {
        // Forwards a null affiliate, so the new user is created without that field.
        create(email, password, null, listener);
    }

    /**
     * Registers a new account from mail and password, adding affiliate only when it is non-empty.
     * It neither caches the new id nor writes local storage, so a login is still needed
     * afterwards. The result is an id for onSuccess, an error flag for onServerError, and anything
     * else for onError.
     */
    @Override
    public void create(final String email, final String password, final String affiliate, final OnLoginListener listener) {

        new AtomicNetworkTask<CustomObject>() {
            @Override
            public CustomObject doInBackground() throws CustomException {
                CustomUser user = new CustomUser();
                user.put("mail", email);
                user.put("password", password);
                if (affiliate != null && !affiliate.isEmpty()) {
                    user.put("affiliate", affiliate);
                }
                return user.create(mContext);
            }

            @Override
            public void onResult(CustomObject result) {
                CustomUser user = new CustomUser(result);
                if (user.get("user_exe_id") != null) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else if (listener != null) {
                    if (user.isError()) {
                        listener.onServerError(user.getErrorCode(), user.getErrorMsg());
                    } else {
                        listener.onError();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }
        }.execute();
    }

    /**
     * A null token from StoreObjectImpl becomes onError, and any other token goes to
     * onSuccess(token). The listener may be null in onResult but not in onError.
     */
    @Override
    public void getEMMToken(final String userName, final String userPassword, final GetEMMTokenListener listener){
        new AtomicNetworkTask<String>() {
            @Override
            public String doInBackground() {
                String token = StoreObjectImpl.getEMMToken(mContext, userName, userPassword);
                return token;
            }

            @Override
            public void onResult(String token) {
                if (token == null) {
                    if (listener != null) {
                        listener.onError();
                        return;
                    }
                }
                if (listener != null) {
                    listener.onSuccess(token);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                listener.onError();
            }
        }.execute();
    }

    /**
     * Reads and parses the stored JSON on every call instead of keeping a copy, so it reflects the
     * latest saveString, login or clearUser.
     */
    @Override
    public CustomUser getUser() {
        String userJson = Local.loadString(mContext, "local_user_store", "localUser");
        return CustomUser.fromJson(userJson);
    }

    /**
     * A false result becomes onError and true becomes onSuccess, following the same listener rules
     * as getEMMToken.
     */
    @Override
    public void initUserToken(final String userName, final String userPassword, final InitUserListener listener){
        new AtomicNetworkTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                boolean success = StoreObjectImpl.initUserToken(mContext, userName, userPassword);
                return success;
            }

            @Override
            public void onResult(Boolean success) {
                if (!success) {
                    if (listener != null) {
                        listener.onError();
                        return;
                    }
                }
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                listener.onError();
            }
        }.execute();
    }
    /**
     * Adapts loadString for the "user_exe_id" key. It reads that key from the user JSON, which may
     * differ from the cached userExeId field.
     */
    @Override
    public void loadExeId(boolean fromServer, final ExeIdLoadedListener listener) {

        loadString(fromServer, "user_exe_id", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String value) {
                listener.onExeIdLoaded(value);
            }
        });
    }

    @Override
    public void loadMail(boolean fromServer, final MailLoadedListener listener) {
        loadString(fromServer, "mail", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String value) {
                listener.onMailLoaded(value);
            }
        });
    }

    /**
     * Reads "pin" through loadString, so the server lookup uses the cached userExeId field.
     */
    @Override
    public void loadPin(String userExeId, boolean fromServer, final PinLoadedListener listener) {
        loadString(fromServer, "pin", new OnStringLoadedListener() {
            @Override
            public void onStringLoaded(String value) {
                listener.onPinLoaded(value);
            }
        });
    }

    /**
     * Synchronous local read. It returns null when no user is stored, and the stored "pin" value
     * is cast to String.
     */
    @Override
    public String loadPinOffline(){
        String userJson = Local.loadString(mContext, "local_user_store", "localUser");
        CustomUser user = CustomUser.fromJson(userJson);
        if (user == null) {
            return null;
        }
        return (String) user.get("pin");
    }

    /**
     * Both paths need a context and a listener, or nothing happens. The local path answers
     * synchronously from the stored JSON. The server path loads the user by the cached userExeId
     * and answers in its callback.
     */
    @Override
    public void loadString(boolean fromServer, final String key, final OnStringLoadedListener listener) {

        if (mContext == null || listener == null) {
            return;
        }
        if (!fromServer) {
            String userJson = Local.loadString(mContext, "local_user_store", "localUser");
            CustomUser user = CustomUser.fromJson(userJson);
            listener.onStringLoaded(user == null ? null : (String) user.get(key));
            return;
        }
        CustomUser.loadInBackground(userExeId, new CustomObject.CustomCallback() {
            @Override
            public void done(CustomObject object, CustomException e) {
                String value = null;
                // A failed load, a null object or a missing key falls back to the local JSON. For
                // example, when the server user lacks "pin", the locally stored pin is delivered
                // instead.
                if (e != null || object == null || object.get(key) == null) {
                    String userJson = Local.loadString(mContext, "local_user_store", "localUser");
                    CustomUser user = CustomUser.fromJson(userJson);
                    value = user == null ? null : (String) user.get(key);
                } else {
                    value = (String) object.get(key);
                    // The server value is written to a separate store named after the cached id,
                    // for example store "42" and key "pin", not into the localUser JSON.
                    Local.saveString(mContext, userExeId == null ? "USER" : userExeId, key, value);
                }
                listener.onStringLoaded(value);
            }
        });
    }

    @Override
    public void login(final String userName, final String userPassword,
                      final OnLoginListener listener) {
        // Same as the four-argument login with pricing set to false.
        login(userName, userPassword, false, listener);
    }

    /**
     * pricing is passed to CustomUser.load. A result with user_exe_id caches the id, stores the
     * user JSON and calls onSuccess. An error flag gives onServerError with its code and message,
     * and anything else gives onServerError(null, null). Thrown failures reach onError unprinted.
     * The listener must not be null.
     */
    @Override
    public void login(final String userName, final String userPassword,
                      final boolean pricing,
                      final OnLoginListener listener) {
        new AtomicNetworkTask<CustomObject>() {
            @Override
            public CustomObject doInBackground() throws CustomException {
                CustomObject user = CustomUser.load(userName, userPassword, pricing);
                return user;
            }

            @Override
            public void onResult(CustomObject result) {
                CustomUser user = new CustomUser(result);
                if (user.get("user_exe_id") != null) {
                    userExeId = user.get("user_exe_id").toString();
                    Local.saveString(mContext, "local_user_store", "localUser",
                            CustomUser.toJson(user));
                    listener.onSuccess();
                } else if (user.isError()) {
                    listener.onServerError(user.getErrorCode(), user.getErrorMsg());
                } else {
                    listener.onServerError(null, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                listener.onError();
            }
        }.execute();
    }

    @Override
    public void loginEmmUser(final String mailOrAccountNumber, final String userPassword,
                      final OnLoginListener listener) {
        // Forwards with pricing set to false.
        loginEmmUser(mailOrAccountNumber, userPassword, false, listener);
    }

    /**
     * Same flow as login, but the user is loaded by mail or account number through loadEmmUser.
     */
    @Override
    public void loginEmmUser(final String mailOrAccountNumber, final String userPassword,
                      final boolean pricing,
                      final OnLoginListener listener) {
        new AtomicNetworkTask<CustomObject>() {
            @Override
            public CustomObject doInBackground() throws CustomException {
                CustomObject user = CustomUser.loadEmmUser(mailOrAccountNumber, userPassword, pricing);
                return user;
            }

            @Override
            public void onResult(CustomObject result) {
                CustomUser user = new CustomUser(result);
                if (user.get("user_exe_id") != null) {
                    userExeId = user.get("user_exe_id").toString();
                    Local.saveString(mContext, "local_user_store", "localUser",
                            CustomUser.toJson(user));
                    listener.onSuccess();
                } else if (user.isError()) {
                    listener.onServerError(user.getErrorCode(), user.getErrorMsg());
                } else {
                    listener.onServerError(null, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                listener.onError();
            }
        }.execute();
    }

    /**
     * Same result handling as login, with the user fetched by a known id instead of credentials.
     */
    @Override
    public void loginWithExeId(final String userExeId, final OnLoginListener listener) {
        new AtomicNetworkTask<CustomObject>() {
            @Override
            public CustomObject doInBackground() throws CustomException {
                CustomObject user = CustomUser.loadWithUserExeId(userExeId);
                return user;
            }

            @Override
            public void onResult(CustomObject result) {
                CustomUser user = new CustomUser(result);
                if (user.get("user_exe_id") != null) {
                    // The parameter of the same name hides the field, so the cached id is reached
                    // through UserIO.this.
                    UserIO.this.userExeId = user.get("user_exe_id").toString();
                    Local.saveString(mContext, "local_user_store", "localUser",
                            CustomUser.toJson(user));
                    listener.onSuccess();
                } else if (user.isError()) {
                    listener.onServerError(user.getErrorCode(), user.getErrorMsg());
                } else {
                    listener.onServerError(null, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                // The error is printed and the listener is told.
                e.printStackTrace();
                listener.onError();
            }
        }.execute();
    }

    /**
     * Same result handling as login, with the user fetched from a scanned QR code string.
     */
    @Override
    public void loginWithQrCode(final String qrCode, final OnLoginListener listener) {
        new AtomicNetworkTask<CustomObject>() {
            @Override
            public CustomObject doInBackground() throws CustomException {
                CustomObject user = CustomUser.loadWithQrCode(qrCode);
                return user;
            }

            @Override
            public void onResult(CustomObject result) {
                CustomUser user = new CustomUser(result);
                if (user.get("user_exe_id") != null) {
                    userExeId = user.get("user_exe_id").toString();
                    Local.saveString(mContext, "local_user_store", "localUser",
                            CustomUser.toJson(user));
                    listener.onSuccess();
                } else if (user.isError()) {
                    listener.onServerError(user.getErrorCode(), user.getErrorMsg());
                } else {
                    listener.onServerError(null, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                listener.onError();
            }
        }.execute();
    }

    /**
     * Passes the pairing to StoreObjectImpl. A false result gives onError and true gives
     * onSuccess.
     */
    @Override
    public void pairToken(final String Mail, final String password, final InitUserListener listener){
        new AtomicNetworkTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                boolean success = StoreObjectImpl.pairToken(mContext, Mail, password);
                return success;
            }

            @Override
            public void onResult(Boolean success) {
                if (!success) {
                    if (listener != null) {
                        listener.onError();
                        return;
                    }
                }
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                listener.onError();
            }
        }.execute();
    }

    /**
     * Writes exeId under "user_exe_id" in the user record but leaves the cached userExeId field as
     * it is. saveString's onError is ignored, so the caller's listener hears only success.
     */
    @Override
    public void saveExeId(String exeId, boolean toServer, final ExeIdSavedListener listener) {
        String key = "user_exe_id";
        saveString(key, exeId, toServer, new OnStringSavedListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onExeIdSaved();
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Saves under "mail", the key loadMail reads. Failures are not passed on.
     */
    @Override
    public void saveMail(String mail, boolean toServer, final MailSavedListener listener) {
        String key = "mail";
        saveString(key, mail, toServer, new OnStringSavedListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onMailSaved();
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Saves under "pin", the key loadPin and loadPinOffline read. Failures are not passed on.
     */
    @Override
    public void savePin(String pin, boolean toServer, final PinSavedListener listener) {
        String key = "pin";
        saveString(key, pin, toServer, new OnStringSavedListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onPinSaved();
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * The local branch starts from a new empty user when none is stored, puts the value, stores
     * the JSON and calls onSuccess synchronously. When toServer is true the local branch is
     * skipped, yet the server branch still rewrites the local JSON after its save.
     */
    @Override
    public void saveString(String key, String value, boolean toServer,
                           final OnStringSavedListener listener) {
        if (mContext == null) {
            return;
        }
        if (!toServer) {
            String userJson = Local.loadString(mContext, "local_user_store", "localUser");
            CustomUser user = CustomUser.fromJson(userJson);
            if (user == null) user = new CustomUser();
            user.put(key, value);
            Local.saveString(mContext, "local_user_store", "localUser", CustomUser.toJson(user));
            if (listener != null) {
                listener.onSuccess();
            }
        }
        // Server save loads the user by the cached userExeId, saves it, and mirrors it to local
        // storage. The listener gets onError when no user was loaded.
        if (toServer) {
            final String fieldKey = key;
            final String newValue = value;
            new AtomicNetworkTask<CustomObject>() {
                @Override
                public CustomObject doInBackground() throws CustomException {
                    // Loads by the cached id, which is the text "null" until a login or
                    // create(listener) has set it in this instance.
                    CustomUser user = CustomUser.load(userExeId);
                    if (user != null) {
                        user.put(fieldKey, newValue);
                        user.save(mContext);
                        Local.saveString(mContext, "local_user_store", "localUser",
                                CustomUser.toJson(user));
                    }
                    return user;
                }

                @Override
                public void onResult(CustomObject result) {
                    // A null result means no user was loaded for the cached id, so nothing was
                    // saved and the listener gets onError.
                    if (result == null) {
                        if (listener != null) {
                            listener.onError();
                        }
                        return;
                    }
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    listener.onError();
                }
            }.execute();
        }
    }

    /**
     * Saves under "user_email", a different key from "mail", so loadMail does not see this value.
     */
    @Override
    public void saveUserMail(String mail, boolean toServer, final MailSavedListener listener) {
        String key = "user_email";
        saveString(key, mail, toServer, new OnStringSavedListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onMailSaved();
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Used by create(listener), which calls onSuccess only after a created user's id has been
     * cached and stored.
     */
    public interface OnSavedListener {
        void onSuccess();
    }

    public interface OnGetToken {
        void onSuccess();
        void onError();
    }

    public interface GetEMMTokenListener {
        void onSuccess(String token);
        void onError();
    }

    public interface InitUserListener {
        void onSuccess();
        void onError();
    }
    /**
     * From the login methods, onServerError may receive a null code and message when the result
     * has neither an id nor an error flag.
     */
    public interface OnLoginListener {
        void onSuccess();

        void onServerError(String code, String message);

        void onError();
    }

    public interface OnStringLoadedListener {
        void onStringLoaded(String value);
    }

    public interface ExeIdLoadedListener {
        void onExeIdLoaded(String value);
    }

    public interface MailLoadedListener {
        void onMailLoaded(String value);
    }

    public interface PinLoadedListener {
        void onPinLoaded(String value);
    }

    /**
     * Used by saveString. onError is reached only from its server branch.
     */
    public interface OnStringSavedListener {
        void onSuccess();

        void onError();
    }

    public interface ExeIdSavedListener {
        void onExeIdSaved();
    }

    public interface MailSavedListener {
        void onMailSaved();
    }

    public interface PinSavedListener {
        void onPinSaved();
    }
}
