/*
 * Serves a handful of fixed pages over NanoHTTPD, one page per known request path. For /index.html
 * it writes the identifiers given to the long constructor into an inline script, where escapeJs
 * turns each into a JavaScript string literal, and then loads two external scripts. For
 * /forbidden.html it shows a block message, taken from the app's string resources when a Context
 * is available. The identifier fields are set once at construction and only read afterwards, on
 * each request.
 */
package com.quavomex.android.filtervpn.webserver;

import android.content.Context;

import com.quavomex.android.filtervpn.R;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;

public class AndroidWebServer extends NanoHTTPD {
    /**
     * Read on every request; the hostname/port constructor leaves all of these null.
     */
    Context mContext;
    String mFilterId;
    String mRuId;
    String mComputerName;
    String mMac;
    String mImei;
    String mIsLocal;

    public AndroidWebServer(int port, Context context, String filterId, String ruId, String computerName, String mac, String imei, String isLocal)
    {
        super(port);
        mContext = context;
        mFilterId = filterId;
        mRuId = ruId;
        mComputerName = computerName;
        mMac = mac;
        mImei = imei;
        mIsLocal = isLocal;
    }

    /**
     * With this constructor every identifier is null. /index.html then gets the JS string "null"
     * for each identifier and isLocal=false, and /forbidden.html uses its built-in text.
     */
    public AndroidWebServer(String hostname, int port) {
        super(hostname, port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String msg = "";
        String uri = session.getUri();
        switch(uri) {
            case "/":
                // The root path answers with a bare "ok" and no HTML wrapper.
                msg = "ok";
                break;
            case "/name.html":
                // /name.html answers with an empty body.
                break;
            case "/index.html":
                msg = "<html><body>";
                msg += "<script type=\"text/javascript\">";
                msg += "var localId=\""+escapeJs(mFilterId)+"\";\n";
                msg += "var localRu=\""+escapeJs(mRuId)+"\";\n";
                msg += "var localComputerName=\""+escapeJs(mComputerName)+"\";\n";
                msg += "var localMAC=\""+escapeJs(mMac)+"\";\n";
                msg += "var localImei=\""+escapeJs(mImei)+"\";\n";
                // Only a case-insensitive "true" gives true; null or any other value gives false,
                // so this field never reaches the script unescaped.
                msg += "var isLocal="+("true".equalsIgnoreCase(mIsLocal) ? "true" : "false")+";\n";
                msg += "</script>";
                msg += "<script type=\"text/javascript\" src=\"https://www.filterhost.example/smart/xdm.js\"></script>\n";
                msg += "<script type=\"text/javascript\" src=\"https://www.filterhost.example/smart/local.js\"></script>\n";
                break;
            case "/forbidden.html":
                msg = "<html><head>";
                msg += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
                msg += "<meta http-equiv=\"Content-Language\" content=\"fr\" />";
                msg += "<meta name=\"author\" content=\"Webfilter\" />";
                msg += "<title>Forbidden Website</title>";
                // A null Context selects the hard-coded message instead of the string resource.
                msg += "</head><body><p style=\"margin_top=20px;font-size: 30px;\">"+(mContext != null ? mContext.getString(R.string.website_forbidden) : "Cette page n'est pas autoris&amp;eacute;e par le filtrage internet.")+"</p>";
                msg += "</body></html>";
                break;
            default:
                msg = "<html><body>";
                break;
        }
        // Closing tags are added only for /index.html and unknown paths, because only those two
        // leave the body open.
        if(!"/".equals(uri)&&!"/forbidden.html".equals(uri)&&!"/name.html".equals(uri))
        {
            msg += "</body></html>\n";
        }
        // NanoHTTPD's single-argument form replies 200 with the text/html MIME type.
        return newFixedLengthResponse( msg );
    }

    @Override
    public void start() throws IOException {
        super.start();
    }

    private static String escapeJs(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c == '/' || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
