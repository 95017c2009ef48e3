package com.quavomex.android.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for implementing Browser tabs.
 */
public class Tab {

    /**
     * Creation timestamp of the tab
     */
    @SerializedName("timestamp")
    private long timestamp;

    /**
     * Title of the tab
     */
    @SerializedName("title")
    private String title;

    /**
     * Url of the tab
     */
    @SerializedName("url")
    private String url;

    /**
     * Flag to track whether a tab is started or not
     */
    private transient boolean started;

    /**
     * Instance of WebView hold in the tab
     */
    private transient WebView webView;

    /**
     * Instance of WebViewClient used for tab's URL filtering and navigation
     */
    private transient WebViewClient webViewClient;

    /**
     * Constructor
     *
     * @param context   Current context
     * @param title     The title of the tab
     * @param url       The url of the tab
     * @param timestamp The creation timestamp of the tab
     */
    public Tab(Context context, String title, String url, long timestamp) {
        this.title = title;
        this.url = url;
        this.timestamp = timestamp;
        // The WebView needs a context, so it is built here. Gson does not call this constructor,
        // so tabs from loadTabs() have no WebView until init() is called.
        this.webView = new WebView(context);
        started = false;
    }

    /**
     * Serialize a list of tabs.
     *
     * @param tabs List of tabs to serialize
     * @return Serialized tab list
     */
    private static String serializeTabs(List<Tab> tabs) {
        return new Gson().toJson(tabs);
    }

    /**
     * Deserialize a list of tabs
     *
     * @param tabs List of serialized tabs
     * @return Unserialized list of tabs
     */
    private static List<Tab> deserializeTabs(String tabs) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Tab
        // objects rather than generic maps.
        Type listType = new TypeToken<List<Tab>>() {
        }.getType();
        // Only timestamp, title and url come back; transient fields stay false or null, so callers
        // must call init() and attachWebViewClient() before start().
        return (List) new Gson().fromJson(tabs, listType);
    }

    /**
     * Load saved tabs from SharedPreferences
     *
     * @param context Current context
     * @return List of saved tabs or an empty list if there is no saved tabs
     * or if context is null
     */
    public static List<Tab> loadTabs(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }
        SharedPreferences prefs = context.getSharedPreferences(
                "com.quavomex.android.parentalcontrol.browser.Tab.BrowserPrefs", Context.MODE_PRIVATE);
        String serializedTabs = prefs.getString("com.quavomex.android.parentalcontrol.browser.Tab.Tabs", null);
        List<Tab> tabs = new ArrayList<>();
        if (serializedTabs != null) {
            tabs = deserializeTabs(serializedTabs);
        }
        // Gson returns null for an empty stored string, so the list can still be null after
        // deserializing.
        if (tabs == null) {
            tabs = new ArrayList<>();
        }
        return tabs;
    }

    /**
     * Save the list of tabs into shared preferences
     *
     * @param context Current context
     * @param tabs    List of tabs to save
     */
    public static void saveTabs(Context context, List<Tab> tabs) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                "com.quavomex.android.parentalcontrol.browser.Tab.BrowserPrefs", Context.MODE_PRIVATE).edit();
        prefs.putString("com.quavomex.android.parentalcontrol.browser.Tab.Tabs", serializeTabs(tabs));
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs.apply();
    }

    /**
     * Assign a WebViewClient to the compound WebView.
     * Since WebViews can't be reconstructed when loaded from serialization,
     * we need to keep the WebViewClient independently, then bind both together.
     *
     * @param webViewClient WebViewClient instance of current Tab.
     */
    public void attachWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
        // The client is kept in a field as well, because loadURL(url, true) calls it directly
        // rather than through the WebView.
        this.webView.setWebViewClient(this.webViewClient);
    }

    /**
     * Unlink compound WebViewClient of current WebView
     */
    public void detachWebViewClient() {
        this.webViewClient = null;
        this.webView.setWebViewClient(null);
    }

    /**
     * Two tabs are equal when their timestamps match
     *
     * @param o Reference object with which to compare.
     * @return True if this object is the same as the obj
     * argument; false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o instanceof Tab) {
            // Identity is the timestamp alone, so indexOf() and remove() in the adapter match the
            // first tab with the same timestamp, whatever its title or URL.
            return (((Tab) o).timestamp == timestamp);
        }
        return false;
    }

    /**
     * @return Hash code based on the timestamp, consistent with equals
     */
    @Override
    public int hashCode() {
        return (int) (timestamp ^ (timestamp >>> 32));
    }

    /**
     * @return The creation timestamp of the tab
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @return The title of the tab
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return The URL of the tab.
     */
    public String getURL() {
        return url;
    }

    /**
     * @return The WebView hold by this tab
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * Init the WebView with a context.
     * This method is made necessary because WebView isn't serializable.
     *
     * @param context Current context
     */
    public void init(Context context) {
        // Needed for tabs from loadTabs(), which have no WebView. Tabs built by the constructor
        // keep the one they already have.
        if (webView == null) {
            webView = new WebView(context);
        }
    }

    /**
     * Load the give URL in the WebView.
     *
     * @param url The URL to load
     */
    public void loadURL(String url) {
        loadURL(url, true);
    }

    /**
     * @param overrideLoading is the method supposed to replace current url
     */
    public void loadURL(String url, boolean overrideLoading) {
        // The URL is stored before loading, so saveTabs() keeps it even when the client does not
        // load it.
        this.url = url;
        if (overrideLoading) {
            // Goes through the client's filtering, which decides whether and what to load; its
            // result is ignored. A client must be attached first.
            webViewClient.shouldOverrideUrlLoading(webView, this.url);
        } else {
            webView.loadUrl(this.url);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Set the tab URL
     *
     * @param url The URL to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Start the tab.
     * This loads the stored URL in the WebView
     */
    public void start() {
        // Only the first call loads the URL. The flag is transient, so every deserialized tab
        // loads again when started.
        if (!started) {
            started = true;
            loadURL(url);
        }
    }
}
