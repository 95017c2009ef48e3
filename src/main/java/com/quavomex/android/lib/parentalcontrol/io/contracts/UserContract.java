package com.quavomex.android.lib.parentalcontrol.io.contracts;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomUser;

/**
 * The parent account. The listener types are declared by UserIO itself.
 */
public interface UserContract {

    void checkLogin(String email, String password, UserIO.OnLoginListener listener);

    void clearUser();

    void create(UserIO.OnSavedListener listener);

    void create(String email, String password, UserIO.OnLoginListener listener);

    void create(String email, String password, String affiliate, UserIO.OnLoginListener listener);

    void getEMMToken(String userName, String userPassword, UserIO.GetEMMTokenListener listener);

    CustomUser getUser();

    void initUserToken(String userName, String userPassword, UserIO.InitUserListener listener);

    void loadExeId(boolean fromServer, UserIO.ExeIdLoadedListener listener);

    void loadMail(boolean fromServer, UserIO.MailLoadedListener listener);

    void loadPin(String userExeId, boolean fromServer, UserIO.PinLoadedListener listener);

    String loadPinOffline();

    void loadString(boolean fromServer, String key, UserIO.OnStringLoadedListener listener);

    void login(String userName, String userPassword, UserIO.OnLoginListener listener);

    void login(String userName, String userPassword, boolean pricing, UserIO.OnLoginListener listener);

    void loginEmmUser(String mailOrAccountNumber, String userPassword, UserIO.OnLoginListener listener);

    void loginEmmUser(String mailOrAccountNumber, String userPassword, boolean pricing, UserIO.OnLoginListener listener);

    void loginWithExeId(String userExeId, UserIO.OnLoginListener listener);

    void loginWithQrCode(String qrCode, UserIO.OnLoginListener listener);

    void pairToken(String mail, String password, UserIO.InitUserListener listener);

    void saveExeId(String exeId, boolean toServer, UserIO.ExeIdSavedListener listener);

    void saveMail(String mail, boolean toServer, UserIO.MailSavedListener listener);

    void savePin(String pin, boolean toServer, UserIO.PinSavedListener listener);

    void saveString(String key, String value, boolean toServer, UserIO.OnStringSavedListener listener);

    void saveUserMail(String mail, boolean toServer, UserIO.MailSavedListener listener);
}
