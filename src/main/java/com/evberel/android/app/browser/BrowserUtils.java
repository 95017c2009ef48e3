/*
 * Builds the filter-service query URL for a host and parses the JSON reply into Response, which
 * CheckURL uses to decide whether a site is forbidden. The token parameter is the host passed
 * through IOUtils.encrypt and then URL-encoded.
 */
package com.evberel.android.app.browser;

import com.android.arsnova.utils.string.StringUtil;
import com.android.arsnova.utils.util.IOUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

public abstract class BrowserUtils {

    public static final String FILTER = "filter";
    public static final String PARAM_FILTER_ID = "filter_id";
    public static final String PARAM_HOST = "host_name";
    public static final String VALUE_APP_ID = "PdlpAndroid";
    public static final String PARAM_APP_ID = "application_id";
    public static final String PARAM_TOKEN = "token";

    public static String getFilterUrlBase() {
        return com.evberel.android.app.core.Properties.redirect("https://filter.quavomex.com/");
    }

    /**
     * Returns null when host or filterId is missing. Otherwise it returns base +
     * "filter?filter_id=F&host_name=H&application_id=PdlpAndroid&token=T", with host and filterId
     * appended as they are, without URL encoding.
     */
    public static String getURL(String host, String filterId){
        if (host == null || filterId == null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getFilterUrlBase())
                .append(FILTER)
                .append("?")
                .append(PARAM_FILTER_ID).append("=").append(filterId)
                .append("&")
                .append(PARAM_HOST).append("=").append(host)
                .append("&")
                .append(PARAM_APP_ID).append("=").append(VALUE_APP_ID)
                .append("&")
                .append(PARAM_TOKEN).append("=").append(generateToken(host));

        return sb.toString();
    }

    /**
     * The catch branch would leave null, but UTF-8 support is required on every standard Java
     * platform.
     */
    public static String generateToken(String p_host) {

        String hash = null;

        try {
            hash = URLEncoder.encode(IOUtils.encrypt(p_host), "utf-8");
        } catch (UnsupportedEncodingException e) {
            //Nothing to do
        }

        return hash;
    }

    /**
     * Fields map the JSON keys forbidden, host and host_forbidden; CheckURL reports host_forbidden
     * when forbidden is true and host otherwise.
     */
    static class Response {
        @SerializedName("forbidden")
        protected boolean forbidden;

        @SerializedName("host")
        protected String host;

        @SerializedName("host_forbidden")
        protected String host_forbidden;

        /**
         * Comments are stripped with StringUtil.removeComments before Gson parsing; Gson returns
         * null for empty text, which callers must handle.
         */
        public static Response parse(String json){
            Type listType = new TypeToken<Response>(){}.getType();
            Gson gson = new Gson();
            String json_sans_commentaires = StringUtil.removeComments(json);
            return gson.fromJson(json_sans_commentaires, listType);
        }
    }
}
