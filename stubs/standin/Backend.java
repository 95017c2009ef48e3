/*
 * Stand-in (part of standin.StandInServer, which stands in for the maker's servers): the PDLP
 * backend behind <base>index_xhr.php, ul_android.php and console. It keeps accounts,
 * configurations (children), installations (devices), sent e-mails, debug logs and avatars in
 * memory while it runs, and issues every id itself. Accounts are unpaid: no subscription and no
 * trial left; only StandInServer.makeSubscriber (a test's own call) makes one a subscriber.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Backend {

    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** What the backend's database gives for a date never set (no subscription ever). */
    private static final String NO_DATE = "0000-00-00 00:00:00";

    /** Account attributes only the backend writes: a save_user call cannot change them. */
    private static final Set<String> SERVER_USER_FIELDS = new HashSet<>(Arrays.asList(
            "id", "user_exe_id", "now", "login_token", "first_install", "user_is_subscriber",
            "user_is_black_listed", "user_end_trial_date", "user_end_subscription_date", "is_max_pc",
            "user_qr_code_id", "policy_filter_id", "email", "password", "isConsole"));

    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> consoleTokens = new HashMap<>();
    private final Map<String, Map<String, String>> configurations = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> installations = new LinkedHashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final List<SentEmail> emails = new ArrayList<>();
    private final List<Map<String, String>> debugLogs = new ArrayList<>();
    private final List<String[]> warnings = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int lastAccountNumber = 100000;
    private int lastConfiguration = 0;
    private int lastInstallation = 0;
    private int lastFilter = 0;
    private int lastEmmUser = 0;
    private String baseUrl = "";

    /** warnings.txt: lang|manufacturer|model|android start|android end|title|content ("*" = any). */
    Backend(File dataDir) throws IOException {
        for (String line : Files.readAllLines(new File(dataDir, "warnings.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                warnings.add(line.split("\\|", -1));
            }
        }
    }

    synchronized void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    synchronized String call(String facade, String method, Map<String, String> o) {
        switch (facade + "." + method) {
            case "UserConfFacadeAndroid.create_user":
                return createUser(o);
            case "UserConfFacadeAndroid.load_user":
                return loadUser(o);
            case "UserConfFacadeAndroid.save_user":
                return saveUser(o);
            case "UserConfFacadeAndroid.init_user_token":
                return initUserToken(o);
            case "UserConfFacadeAndroid.pair_token":
                return pairToken(o);
            case "TinyMDMUserFacadeAndroid.load_user":
                return loadEmmUser(o);
            case "TinyMDMUserFacadeAndroid.get_emm_token":
                return emmToken(o);
            case "TinyMDMUserFacadeAndroid.log_to_android_debug":
            case "InstallationFacadeAndroid.log_debug_user":
                return logDebug(method, o);
            case "ConfigurationFacadeAndroid.create_configuration":
                return createConfiguration(o);
            case "ConfigurationFacadeAndroid.load_configuration":
                return loadConfiguration(o);
            case "ConfigurationFacadeAndroid.save_configuration":
                return saveConfiguration(o);
            case "ConfigurationFacadeAndroid.delete_configuration":
                return deleteConfiguration(o);
            case "InstallationFacadeAndroid.create_installation":
                return createInstallation(o);
            case "InstallationFacadeAndroid.load_installation":
                return loadInstallation(o);
            case "InstallationFacadeAndroid.save_installation":
            case "InstallationFacadeAndroid.save_installed_apps":
            case "InstallationFacadeAndroid.save_emm_id":
                return saveInstallation(o);
            case "InstallationFacadeAndroid.load_emm_policy":
                return loadPolicy(o);
            case "InstallationFacadeAndroid.load_emm_lock_task_list":
                return loadLockTaskList(o);
            case "InstallationFacadeAndroid.recover_last_remote_user":
                return recoverRemoteUsers(o);
            case "InstallationFacadeAndroid.update_for_vpn":
                return markInstallation(o, "vpn_updated", true);
            case "InstallationFacadeAndroid.wipe_done":
                return markInstallation(o, "wipe_done", true);
            case "SecurityMailFacadeAndroid.send_admin_disabled_mail":
            case "SecurityMailFacadeAndroid.send_time_changed_mail":
            case "SecurityMailFacadeAndroid.send_user_switch_email":
            case "SecurityMailFacadeAndroid.send_parent_connection_email":
            case "SecurityMailFacadeAndroid.send_panic_button_email":
            case "SecurityMailFacadeAndroid.send_email":
                return sendMail(method, o);
            case "CompatibilityFacadeAndroid.get_compatibility_warning":
                return compatibilityWarnings(o);
            default:
                return Wire.error("100", "Unknown call " + facade + "." + method);
        }
    }

    /* ---------------------------------------------------------------- accounts */

    private String createUser(Map<String, String> o) {
        // A device re-registering an account it already holds gets that account back.
        String exeId = Wire.text(o, "user_exe_id");
        if (exeId != null && users.containsKey(exeId)) {
            return userReply(users.get(exeId));
        }
        String mail = Wire.isEmpty(Wire.text(o, "mail")) ? Wire.text(o, "email") : Wire.text(o, "mail");
        String password = Wire.text(o, "password");
        if (Wire.isEmpty(mail) || Wire.isEmpty(password)) {
            return Wire.error("101", "An e-mail and a password are needed");
        }
        if (findByEmail(mail) != null) {
            return Wire.error("106", "An account already exists for " + mail);
        }
        return userReply(newAccount(mail, password, Wire.text(o, "affiliate")));
    }

    private Map<String, String> newAccount(String mail, String password, String affiliate) {
        String exeId = String.valueOf(++lastAccountNumber);
        Calendar trialEnd = Calendar.getInstance();
        trialEnd.add(Calendar.DAY_OF_YEAR, -1);

        Map<String, String> u = new LinkedHashMap<>();
        u.put("id", Wire.str(exeId));
        u.put("user_exe_id", Wire.str(exeId));
        u.put("user_email", Wire.str(mail));
        u.put("mail", Wire.str(mail));
        if (!Wire.isEmpty(affiliate)) {
            u.put("affiliate", Wire.str(affiliate));
        }
        u.put("user_qr_code_id", Wire.str(newToken()));
        u.put("first_install", Wire.bool(true));
        u.put("user_is_subscriber", Wire.bool(false));
        u.put("user_is_black_listed", Wire.bool(false));
        u.put("is_max_pc", Wire.bool(false));
        u.put("user_end_trial_date", Wire.str(format(trialEnd.getTime())));
        u.put("user_end_subscription_date", Wire.str(NO_DATE));
        u.put("policy_filter_id", Wire.str(newFilterId()));
        u.put("policy_filter_level", Wire.integer(8));
        u.put("emm_user_name", Wire.str(mail));
        u.put("device_emm_user_id", Wire.integer(++lastEmmUser));
        u.put("lock_task_mode", Wire.bool(false));
        u.put("emm_lock_task_list", Wire.str("[]"));
        users.put(exeId, u);
        passwords.put(exeId, password);
        return u;
    }

    private String loadUser(Map<String, String> o) {
        String email = Wire.text(o, "email");
        String password = Wire.text(o, "password");
        if (email != null || password != null) {
            Map<String, String> u = authenticate(email, password);
            if (u == null) {
                return Wire.error("103", "Wrong account or password");
            }
            Map<String, String> reply = withNow(u);
            if ("true".equals(Wire.text(o, "isConsole"))) {
                String token = newToken();
                consoleTokens.put(token, Wire.text(u, "user_exe_id"));
                reply.put("login_token", Wire.str(baseUrl + "console?token=" + token));
            }
            return Wire.reply(reply);
        }
        String exeId = Wire.isEmpty(Wire.text(o, "user_exe_id")) ? Wire.text(o, "id") : Wire.text(o, "user_exe_id");
        Map<String, String> u = exeId == null ? null : users.get(exeId);
        return u == null ? Wire.NOT_LOGGED : userReply(u);
    }

    private String saveUser(Map<String, String> o) {
        String exeId = Wire.isEmpty(Wire.text(o, "id")) ? Wire.text(o, "user_exe_id") : Wire.text(o, "id");
        Map<String, String> u = exeId == null ? null : users.get(exeId);
        if (u == null) {
            return Wire.error("104", "Unknown account");
        }
        String newMail = Wire.text(o, "user_email");
        if (newMail != null) {
            Map<String, String> owner = findByEmail(newMail);
            if (owner != null && owner != u) {
                return Wire.error("106", "An account already exists for " + newMail);
            }
        }
        for (Map.Entry<String, String> e : o.entrySet()) {
            if (!SERVER_USER_FIELDS.contains(e.getKey())) {
                u.put(e.getKey(), e.getValue());
            }
        }
        return userReply(u);
    }

    /** Registers a device's push id (gcmid) for the account named by token (its e-mail). */
    private String initUserToken(Map<String, String> o) {
        String token = Wire.text(o, "token");
        Map<String, String> u = token == null ? null : findByLogin(token);
        if (u == null) {
            return Wire.NOT_LOGGED;
        }
        u.put("gcmid", Wire.str(Wire.text(o, "gcmid")));
        return userReply(u);
    }

    /** Pairs a token with the account named by user_exe_id (or by the token's e-mail). */
    private String pairToken(Map<String, String> o) {
        String exeId = Wire.text(o, "user_exe_id");
        String token = Wire.text(o, "token");
        Map<String, String> u = exeId == null ? null : users.get(exeId);
        if (u == null && token != null) {
            u = findByEmail(token);
        }
        if (u == null || Wire.isEmpty(token)) {
            return Wire.NOT_LOGGED;
        }
        u.put("paired_token", Wire.str(token));
        return userReply(u);
    }

    /** The EMM user of an account: logged in by QR code, or by e-mail/account number and password. */
    private String loadEmmUser(Map<String, String> o) {
        String qrCode = Wire.text(o, "user_qr_code_id");
        Map<String, String> u = null;
        if (qrCode != null) {
            for (Map<String, String> user : users.values()) {
                if (qrCode.equals(Wire.text(user, "user_qr_code_id"))) {
                    u = user;
                }
            }
        } else {
            u = authenticate(Wire.text(o, "email"), Wire.text(o, "password"));
            if (u == null) {
                return Wire.error("103", "Wrong account or password");
            }
        }
        return u == null ? Wire.NOT_LOGGED : userReply(u);
    }

    /**
     * The client sends the login under user_exe_id and the password under emm_user_id. The token
     * goes back as a raw value, which is how the client reads it.
     */
    private String emmToken(Map<String, String> o) {
        Map<String, String> u = authenticate(Wire.text(o, "user_exe_id"), Wire.text(o, "emm_user_id"));
        if (u == null) {
            return Wire.error("103", "Wrong account or password");
        }
        String token = newToken();
        u.put("emm_token", Wire.str(token));
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("user_exe_id", u.get("user_exe_id"));
        reply.put("token", token);
        return Wire.reply(reply);
    }

    private Map<String, String> authenticate(String login, String password) {
        Map<String, String> u = login == null ? null : findByLogin(login);
        if (u == null || password == null || !password.equals(passwords.get(Wire.text(u, "user_exe_id")))) {
            return null;
        }
        return u;
    }

    /** By e-mail (any case) or by account number. */
    private Map<String, String> findByLogin(String login) {
        Map<String, String> u = users.get(login);
        return u != null ? u : findByEmail(login);
    }

    private Map<String, String> findByEmail(String email) {
        for (Map<String, String> u : users.values()) {
            if (email.trim().equalsIgnoreCase(Wire.text(u, "user_email"))) {
                return u;
            }
        }
        return null;
    }

    private Map<String, String> withNow(Map<String, String> record) {
        Map<String, String> reply = new LinkedHashMap<>(record);
        reply.put("now", Wire.str(format(new Date())));
        return reply;
    }

    private String userReply(Map<String, String> u) {
        return Wire.reply(withNow(u));
    }

    /* ---------------------------------------------------------------- configurations */

    private String createConfiguration(Map<String, String> o) {
        String owner = Wire.text(o, "user_exe_id");
        if (owner == null || !users.containsKey(owner)) {
            return Wire.error("104", "Unknown account");
        }
        String id = String.valueOf(++lastConfiguration);
        Map<String, String> c = new LinkedHashMap<>(o);
        c.put("id", Wire.str(id));
        if (Wire.isEmpty(Wire.text(c, "filter_id"))) {
            c.put("filter_id", Wire.str(newFilterId()));
        }
        // A new child gets the default filter level, as text (the app parses it).
        if (Wire.isEmpty(Wire.text(c, "filtering_status"))) {
            c.put("filtering_status", Wire.str(String.valueOf(FilterService.DEFAULT_LEVEL)));
        }
        configurations.put(id, c);
        return Wire.reply(c);
    }

    private String loadConfiguration(Map<String, String> o) {
        Map<String, String> c = configurations.get(String.valueOf(Wire.text(o, "id")));
        return c == null ? Wire.error("104", "Unknown configuration") : Wire.reply(c);
    }

    private String saveConfiguration(Map<String, String> o) {
        Map<String, String> c = configurations.get(String.valueOf(Wire.text(o, "id")));
        if (c == null) {
            return Wire.error("104", "Unknown configuration");
        }
        for (Map.Entry<String, String> e : o.entrySet()) {
            // The filter id is the backend's own.
            if (!e.getKey().equals("filter_id")) {
                c.put(e.getKey(), e.getValue());
            }
        }
        return Wire.reply(c);
    }

    private String deleteConfiguration(Map<String, String> o) {
        String id = String.valueOf(Wire.text(o, "id"));
        if (configurations.remove(id) == null) {
            return Wire.error("104", "Unknown configuration");
        }
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("id", Wire.str(id));
        return Wire.reply(reply);
    }

    /* ---------------------------------------------------------------- installations */

    private String createInstallation(Map<String, String> o) {
        String id = String.valueOf(++lastInstallation);
        Map<String, String> i = new LinkedHashMap<>(o);
        i.put("id", Wire.str(id));
        installations.put(id, i);
        return Wire.reply(i);
    }

    private String loadInstallation(Map<String, String> o) {
        Map<String, String> i = installations.get(String.valueOf(Wire.text(o, "id")));
        return i == null ? Wire.error("104", "Unknown installation") : Wire.reply(i);
    }

    /** A first save (no id yet) creates the installation. */
    private String saveInstallation(Map<String, String> o) {
        String id = Wire.text(o, "id");
        if (Wire.isEmpty(id)) {
            return createInstallation(o);
        }
        Map<String, String> i = installations.get(id);
        if (i == null) {
            return Wire.error("104", "Unknown installation");
        }
        i.putAll(o);
        return Wire.reply(i);
    }

    private String markInstallation(Map<String, String> o, String flag, boolean value) {
        Map<String, String> i = installations.get(String.valueOf(Wire.text(o, "id")));
        if (i == null) {
            return Wire.error("104", "Unknown installation");
        }
        i.put(flag, Wire.bool(value));
        i.put(flag + "_date", Wire.str(format(new Date())));
        return Wire.reply(i);
    }

    /** The account of an installation call: its user_exe_id, else the stored installation's. */
    private Map<String, String> accountOf(Map<String, String> o) {
        String exeId = Wire.text(o, "user_exe_id");
        if (Wire.isEmpty(exeId)) {
            exeId = Wire.text(installations.get(String.valueOf(Wire.text(o, "id"))), "user_exe_id");
        }
        return exeId == null ? null : users.get(exeId);
    }

    /** The account's EMM policy: its policy_*, emm_*, tinymdm_*, kiosk_* and lock-task attributes. */
    private String loadPolicy(Map<String, String> o) {
        Map<String, String> u = accountOf(o);
        if (u == null) {
            return Wire.NOT_LOGGED;
        }
        Map<String, String> reply = new LinkedHashMap<>();
        if (o.containsKey("id")) {
            reply.put("id", o.get("id"));
        }
        for (Map.Entry<String, String> e : u.entrySet()) {
            String key = e.getKey();
            if (key.startsWith("policy_") || key.startsWith("emm_") || key.startsWith("tinymdm_")
                    || key.startsWith("kiosk_") || key.equals("disabled_apps")
                    || key.equals("lock_task_mode") || key.equals("device_emm_user_id")) {
                reply.put(key, e.getValue());
            }
        }
        return Wire.reply(reply);
    }

    /** The raw JSON list of lock-task apps (EmmApp records) of the account. */
    private String loadLockTaskList(Map<String, String> o) {
        Map<String, String> u = accountOf(o);
        if (u == null) {
            return Wire.NOT_LOGGED;
        }
        String list = Wire.text(u, "emm_lock_task_list");
        return Wire.wrap(Wire.isEmpty(list) ? "[]" : list);
    }

    /** configuration id -> child name, for every child of the installation's account. */
    private String recoverRemoteUsers(Map<String, String> o) {
        Map<String, String> u = accountOf(o);
        if (u == null) {
            return Wire.NOT_LOGGED;
        }
        String exeId = Wire.text(u, "user_exe_id");
        Map<String, String> reply = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, String>> c : configurations.entrySet()) {
            if (exeId.equals(Wire.text(c.getValue(), "user_exe_id"))) {
                String name = Wire.text(c.getValue(), "name");
                reply.put(c.getKey(), Wire.str(name == null ? "" : name));
            }
        }
        return Wire.reply(reply);
    }

    private String logDebug(String method, Map<String, String> o) {
        Map<String, String> entry = texts(o);
        entry.put("_method", method);
        entry.put("_date", format(new Date()));
        debugLogs.add(entry);
        return Wire.reply(new LinkedHashMap<String, String>());
    }

    /* ---------------------------------------------------------------- e-mails, warnings */

    private String sendMail(String method, Map<String, String> o) {
        Map<String, String> fields = texts(o);
        Map<String, String> u = fields.get("user_exe_id") == null ? null : users.get(fields.get("user_exe_id"));
        String to = u == null ? null : Wire.text(u, "user_email");
        String device = fields.get("computer_name");
        String child = fields.get("name") == null ? "" : " (profile " + fields.get("name") + ")";
        String subject;
        String body;
        switch (method) {
            case "send_admin_disabled_mail":
                subject = "Protection disabled on " + device;
                body = "The device administrator of the app was disabled on " + device + child + ".";
                break;
            case "send_time_changed_mail":
                subject = "Time changed on " + device;
                body = "The date or time was changed on " + device + child + ".";
                break;
            case "send_user_switch_email":
                subject = "Profile switched on " + device;
                body = "Another profile was opened on " + device + ".";
                break;
            case "send_parent_connection_email":
                subject = "Parent access on " + device;
                body = "The parent menu was opened on " + device + ".";
                break;
            case "send_panic_button_email":
                boolean cancel = "true".equals(fields.get("is_cancel"));
                subject = cancel ? "Panic alert cancelled" : "Panic alert";
                body = fields.get("id") + (cancel ? " cancelled the panic alert." : " pressed the panic button.");
                break;
            default:
                subject = fields.get("title");
                body = fields.get("email");
                break;
        }
        emails.add(new SentEmail(method, to, subject, body, fields));
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("sent", Wire.bool(to != null));
        return Wire.reply(reply);
    }

    private String compatibilityWarnings(Map<String, String> o) {
        String lang = Wire.text(o, "lang");
        String manufacturer = String.valueOf(Wire.text(o, "device_manufacturer"));
        String model = String.valueOf(Wire.text(o, "device_model"));
        String version = String.valueOf(Wire.text(o, "sys_version"));
        boolean hasLang = false;
        for (String[] w : warnings) {
            hasLang |= w[0].equals(lang);
        }
        JsonArray list = new JsonArray();
        for (String[] w : warnings) {
            if (w[0].equals(hasLang ? lang : "en")
                    && matches(w[1], manufacturer) && matches(w[2].replace(" ", ""), model)
                    && (w[3].equals("*") || compareVersions(version, w[3]) >= 0)
                    && (w[4].equals("*") || compareVersions(version, w[4]) <= 0)) {
                JsonObject warning = new JsonObject();
                warning.addProperty("device_manufacturer", w[1]);
                warning.addProperty("device_model", w[2]);
                warning.addProperty("android_version_start", w[3]);
                warning.addProperty("android_version_end", w[4]);
                warning.addProperty("warning_title", w[5]);
                warning.addProperty("warning_content", w[6]);
                list.add(warning);
            }
        }
        return Wire.reply(list);
    }

    private static boolean matches(String pattern, String value) {
        return pattern.equals("*") || pattern.equalsIgnoreCase(value);
    }

    /** "9" vs "10", "8.1.0" vs "8.1": compared number by number. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int number(String s) {
        String digits = s.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /* ---------------------------------------------------------------- avatar, filter, console */

    synchronized String storeAvatar(String exeId, String remoteUserId, byte[] image) {
        if (exeId == null || !users.containsKey(exeId) || image == null || image.length == 0) {
            return Wire.error("104", "Unknown account or no image");
        }
        avatars.put(exeId + "/" + remoteUserId, image);
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("remote_user_id", Wire.str(remoteUserId));
        return Wire.reply(reply);
    }

    /**
     * The filter level behind a filter id: the filtering_status of the child whose filter_id it
     * is, or the policy_filter_level of the account whose policy_filter_id it is; null if none.
     */
    synchronized Integer filterLevel(String filterId) {
        if (filterId == null) {
            return null;
        }
        for (Map<String, String> c : configurations.values()) {
            if (filterId.equals(Wire.text(c, "filter_id"))) {
                return parseLevel(Wire.text(c, "filtering_status"));
            }
        }
        for (Map<String, String> u : users.values()) {
            if (filterId.equals(Wire.text(u, "policy_filter_id"))) {
                return parseLevel(Wire.text(u, "policy_filter_level"));
            }
        }
        return null;
    }

    private static Integer parseLevel(String level) {
        try {
            return Integer.valueOf(level.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The console page of the account a console token belongs to; null for an unknown token. */
    synchronized String consolePage(String token) {
        String exeId = token == null ? null : consoleTokens.get(token);
        Map<String, String> u = exeId == null ? null : users.get(exeId);
        if (u == null) {
            return null;
        }
        String email = Wire.text(u, "user_email");
        StringBuilder page = new StringBuilder();
        page.append("<html><head><meta charset=\"utf-8\"><title>Parental control console</title></head><body>");
        page.append("<h1>").append(Wire.html(email)).append("</h1>");
        page.append("<p>Account number: ").append(Wire.html(exeId)).append("</p>");
        page.append("<p>").append(Wire.isTrue(u, "user_is_subscriber")
                ? "Subscription until " + Wire.html(Wire.text(u, "user_end_subscription_date"))
                : "No subscription (trial ended " + Wire.html(Wire.text(u, "user_end_trial_date")) + ")").append("</p>");
        page.append("<h2>Children</h2><table><tr><th>Name</th><th>Birthday</th><th>Filter level</th></tr>");
        for (Map<String, String> c : configurations.values()) {
            if (exeId.equals(Wire.text(c, "user_exe_id"))) {
                page.append("<tr><td>").append(Wire.html(Wire.text(c, "name")))
                        .append("</td><td>").append(Wire.html(Wire.text(c, "birthday")))
                        .append("</td><td>").append(Wire.html(Wire.text(c, "filtering_status"))).append("</td></tr>");
            }
        }
        page.append("</table><h2>Devices</h2><ul>");
        for (Map<String, String> i : installations.values()) {
            if (exeId.equals(Wire.text(i, "user_exe_id"))) {
                page.append("<li>").append(Wire.html(Wire.text(i, "device_name")))
                        .append(" (version ").append(Wire.html(Wire.text(i, "app_version"))).append(")</li>");
            }
        }
        page.append("</ul><h2>Enrol a device</h2><p>QR code: ")
                .append(Wire.html(Wire.text(u, "user_qr_code_id"))).append("</p><h2>Messages sent</h2><ul>");
        for (SentEmail e : emails) {
            if (email.equals(e.to)) {
                page.append("<li>").append(Wire.html(format(e.date))).append(" - ").append(Wire.html(e.subject)).append("</li>");
            }
        }
        return page.append("</ul></body></html>").toString();
    }

    /** A console token for good credentials, else null. */
    synchronized String consoleLogin(String email, String password) {
        Map<String, String> u = authenticate(email, password);
        if (u == null) {
            return null;
        }
        String token = newToken();
        consoleTokens.put(token, Wire.text(u, "user_exe_id"));
        return token;
    }

    /* ---------------------------------------------------------------- for tests and runs */

    synchronized String createParent(String email, String password) {
        if (findByEmail(email) != null) {
            throw new IllegalStateException("An account already exists for " + email);
        }
        return Wire.text(newAccount(email, password, null), "user_exe_id");
    }

    synchronized void makeSubscriber(String email) {
        Map<String, String> u = findByEmail(email);
        if (u == null) {
            throw new IllegalArgumentException("No account for " + email);
        }
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 1);
        u.put("user_is_subscriber", Wire.bool(true));
        u.put("user_end_subscription_date", Wire.str(format(end.getTime())));
    }

    synchronized List<SentEmail> sentEmails() {
        return new ArrayList<>(emails);
    }

    synchronized List<Map<String, String>> debugLogs() {
        return new ArrayList<>(debugLogs);
    }

    synchronized byte[] avatar(String exeId, String remoteUserId) {
        return avatars.get(exeId + "/" + remoteUserId);
    }

    /* ---------------------------------------------------------------- helpers */

    private static Map<String, String> texts(Map<String, String> record) {
        Map<String, String> texts = new LinkedHashMap<>();
        for (String key : record.keySet()) {
            texts.put(key, Wire.text(record, key));
        }
        return texts;
    }

    private String newFilterId() {
        return "F" + (++lastFilter);
    }

    private String newToken() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    /** The client parses dates with its default locale, so they are written the same way. */
    private static String format(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(date);
    }
}
