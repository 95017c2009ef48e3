/*
 * Stand-in (part of standin.StandInServer, which stands in for the maker's servers): the backend
 * wire format. A request is the form field "param" holding
 * {"php_class":..,"php_method":..,"object":{key: StoreType JSON text} or null,"extra":null,"lang":..};
 * a reply is "/*" + a JSON object of StoreType JSON texts + "*" + "/", or "/*'notlogged'*" + "/".
 * A StoreType JSON text is {"type":"String"|"Integer"|"Boolean","value":"<text>"}.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Wire {

    static final String NOT_LOGGED = "/*'notlogged'*/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Wire() {
    }

    static String str(String value) {
        return storeType("String", value);
    }

    static String bool(boolean value) {
        return storeType("Boolean", String.valueOf(value));
    }

    static String integer(int value) {
        return storeType("Integer", String.valueOf(value));
    }

    private static String storeType(String type, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("value", value);
        return GSON.toJson(o);
    }

    /** The value text of a StoreType entry, or null when the key is absent. */
    static String text(Map<String, String> record, String key) {
        String storeType = record == null ? null : record.get(key);
        if (storeType == null) {
            return null;
        }
        JsonElement e;
        try {
            e = new JsonParser().parse(storeType);
        } catch (RuntimeException notJson) {
            return storeType;
        }
        if (!e.isJsonObject() || !e.getAsJsonObject().has("type")) {
            return storeType;
        }
        JsonElement value = e.getAsJsonObject().get("value");
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static boolean isTrue(Map<String, String> record, String key) {
        return Boolean.parseBoolean(text(record, key));
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * The "object" of a call as a record: each value is kept as its StoreType JSON text (a value
     * given as a JSON object instead of its text is written back as text).
     */
    static Map<String, String> record(JsonElement object) {
        Map<String, String> record = new LinkedHashMap<>();
        if (object == null || !object.isJsonObject()) {
            return record;
        }
        for (Map.Entry<String, JsonElement> e : object.getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonNull()) {
                continue;
            }
            record.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : GSON.toJson(v));
        }
        return record;
    }

    static String reply(Map<String, String> record) {
        return wrap(GSON.toJson(record));
    }

    static String reply(JsonElement json) {
        return wrap(GSON.toJson(json));
    }

    /** A "*" + "/" inside a value would end the wrapper early: it is sent as the JSON escape "*\/". */
    static String wrap(String json) {
        return "/*" + json.replace("*/", "*\\/") + "*/";
    }

    static String error(String code, String message) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("errorCode", str(code));
        record.put("errorMessage", str(message));
        return reply(record);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Decodes "a=1&b=2" (a URL query or an x-www-form-urlencoded body). */
    static Map<String, String> decodeForm(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /**
     * Splits a multipart/form-data body into its parts: text parts as strings (UTF-8), file parts
     * as bytes, both under the part's name.
     */
    static Map<String, byte[]> decodeMultipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = contentType.substring(b + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int headerEnd = indexOf(body, crlf2, start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int n = headers.indexOf("name=\"");
                if (n >= 0) {
                    String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                    int dataStart = headerEnd + 4;
                    int dataEnd = next - 2; // CRLF before the next delimiter
                    byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                    System.arraycopy(body, dataStart, data, 0, data.length);
                    parts.put(name, data);
                }
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String html(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
