/*
 * Runs a tabbed WebView browser in which subclasses supply the start check, the URL checker and
 * the blocked-page view. onCreate finds the views, setupTabs fills the TabsAdapter from saved tabs
 * plus any intent URL, and showCurrentTab puts the current tab's WebView in the container,
 * attaches clients and applies settings. URLs passed to checkURL go to the subclass checker, whose
 * result loads the returned URL, starts a media download, shows a toast or switches the
 * ViewSwitcher to the forbidden view. A long press travels from the gesture detector through a
 * Handler message into handleLongPress, which opens a link or image dialog, and tabs are saved in
 * onStop.
 */
package com.quavomex.android.browser;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.arsnova.utils.network.ArsNovaUrlUtil;
import com.android.arsnova.utils.network.NetworkInfoUtil;
import com.android.arsnova.utils.util.MediaUtils;
import com.quavomex.android.browser.download.DownloadHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is itself the listener for its list, editor, header, tab badge, tab close, touches
 * and WebViewClient callbacks, so every registration in this class passes this.
 */
public abstract class BrowserActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, WebViewClient.BrowserCallbacks, TextView.OnEditorActionListener, TabsHeaderView.TabsHeaderListener, View.OnClickListener, TabsAdapter.TabCloseListener, View.OnTouchListener {

	protected static final String TAG = BrowserActivity.class.getSimpleName();

	private TextView tabsIndicator;

	private DrawerLayout drawerLayout;
	/**
	 * Holds the tabs and which one is current; most methods call getCurrentTab(), so setupTabs
	 * must create it before showCurrentTab runs.
	 */
	protected TabsAdapter mAdapter;

	public static final String EXTRA_URL = "com.quavomex.android.parentalcontrol.browser.BrowserActivity.EXTRA_URL";

	private ViewSwitcher viewSwitcher;
	/**
	 * Tracks which view the switcher is showing, so displayForbidden flips it only on a real
	 * change and repeated calls do not step it again.
	 */
	private boolean forbiddenShown;
	private ProgressBar loadingProgressBar;
	private EditText urlEditText;
	private ProgressBar progressBar;
	private View clippedProgressBar;

	private GestureDetector gestureDetector;


	/**
	 * Download held back while storage permission is missing; onRequestPermissionsResult starts it
	 * once the permission is granted.
	 */
	private String pendingDownloadUrl;
	private String pendingUserAgent;

	/**
	 * Receives the href message filled by requestFocusNodeHref after a long press.
	 */
	private final ActivityHandler longPressHandler = new ActivityHandler(this);

	/**
	 * Last URL the checker reported as blocked; it stays null until the first block.
	 */
	private String forbiddenUrl = null;
	/**
	 * Data URL of the last handled intent, so the same intent delivered again does not open a
	 * second tab.
	 */
	private String lastIntentUrl = null;

	/**
	 * Applies settings to the current tab's WebView on each tab switch and rebuilds the gesture
	 * detector; it needs the WebView to exist, which showCurrentTab ensures by calling init first.
	 */
	private void configureWebView() {
		WebView webView = this.mAdapter.getCurrentTab().getWebView();

		WebSettings webSettings = webView.getSettings();
		// Each guard follows the API levels in which that setter exists or still applies.
		if (Build.VERSION.SDK_INT < 18) {
			webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		}
		if (Build.VERSION.SDK_INT < 17 && Build.VERSION.SDK_INT >= 11) {
			webSettings.setEnableSmoothTransition(true);
		}
		if (Build.VERSION.SDK_INT > 16) {
			webSettings.setMediaPlaybackRequiresUserGesture(true);
		}
		if (Build.VERSION.SDK_INT >= 21) {
			// Compatibility mode lets an HTTPS page load some insecure subresources such as images
			// instead of blocking all of them.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.getSettings().setBuiltInZoomControls(true);

		if (Build.VERSION.SDK_INT >= 11) {
			webView.getSettings().setDisplayZoomControls(false);
		}

		webView.getSettings().setSupportZoom(true);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);

		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setGeolocationEnabled(false);

		webView.setDownloadListener(new com.quavomex.android.browser.download.DownloadListener(this));

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Sends touches to onTouch, which feeds gestureDetector and returns false, so the WebView
		// still scrolls and follows links itself.
		webView.setOnTouchListener(this);

		if (Build.VERSION.SDK_INT >= 16) {
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setAllowContentAccess(true);
			// Script in a file: page may not read other file URLs, and the universal flag keeps it
			// from reaching any other origin.
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDatabaseEnabled(true);

		//auto scale
		webView.getSettings().setLoadWithOverviewMode(true);
		// With overview mode, pages honour the viewport meta tag and open zoomed out to fit the
		// screen width.
		webView.getSettings().setUseWideViewPort(true);

		// A new detector is built on each tab switch, so GestureListener's tapPending starts fresh
		// with it.
		gestureDetector = new GestureDetector(this, new GestureListener());
	}

	/**
	 * Opens the intent's data URL in a new current tab; a null intent, a missing data string or a
	 * URL equal to the previous one is ignored, so the same link delivered twice opens one tab.
	 */
	private void handleNewIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		String url = intent.getDataString();
		Log.d(Browser.class.getSimpleName(), "123456 onNewIntent : " + url);

		if (url == null || url.equals(this.lastIntentUrl)) {
			return;
		}

		Tab tab =getNewTab("Loading...", url);
		addAndShowTab(tab);

		// Stored only after the tab is added, so an ignored intent keeps the previous value.
		this.lastIntentUrl = url;
	}

	/**
	 * Appends the tab, makes the index returned by addTab current, shows its WebView and updates
	 * the badge; with two tabs open, the badge becomes 3.
	 */
	private void addAndShowTab(final Tab tab) {
		if (tab == null) {
			return;
		}
		final int index = this.mAdapter.addTab(tab);
		this.mAdapter.setCurrentTab(index);
		showCurrentTab();
		this.tabsIndicator.setText(String.valueOf(this.mAdapter.getCount()));
	}

	/**
	 * strUrl comes from the href message and is null when the pressed node has no link; the hit
	 * test's extra then supplies the URL. In both branches an image hit type opens the image
	 * dialog and any other type opens the link dialog, so an image inside a link
	 * (SRC_IMAGE_ANCHOR_TYPE) gets the image dialog.
	 */
	private void handleLongPress(String strUrl) {

		final WebView webView = this.mAdapter.getCurrentTab().getWebView();
		WebView.HitTestResult result = webView.getHitTestResult();

		if (strUrl != null) {
			// Without a hit result the type is unknown, so a known href is treated as a link.
			if (result == null) {
				Log.d(TAG, "---> Link with URL: " + strUrl);
				showLongPressLinkDialog(this, strUrl);
				return;
			}
			if (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
				Log.d(TAG, "---> Image with URL: " + strUrl);
				showLongPressImageDialog(this, strUrl);
				return;
			}
			Log.d(TAG, "---> Link with URL: " + strUrl);
			showLongPressLinkDialog(this, strUrl);
			return;
		}
		if (result == null) {
			return;
		}
		// With no href, the extra is the only source of a URL; without it there is nothing to
		// offer.
		String extra = result.getExtra();
		if (extra == null) {
			return;
		}
		if (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
			Log.d(TAG, "---> Image with URL type : , " + extra);
			showLongPressImageDialog(this, extra);
			return;
		}

		Log.d(TAG, "---> Link with URL: " + extra);
		showLongPressLinkDialog(this, extra);
	}

	/**
	 * Removes the old WebView, makes sure a current tab exists, creates its WebView lazily, then
	 * attaches new chrome and page clients before start so that progress and URL checks reach this
	 * activity.
	 */
	private void showCurrentTab() {
		FrameLayout webViewContainer = findViewById(R.id.activity_browser_webview);
		// Only the current tab's WebView may sit in the container; a view that still has a parent
		// cannot be added to another one.
		webViewContainer.removeAllViews();

		// An empty adapter, for example after the last tab closes, gets a default tab before the
		// getCurrentTab calls below.
		if (this.mAdapter.getCount() == 0 || this.mAdapter.getCurrentTab() == null) {
			this.mAdapter.addTab(getNewTab());
		}

		if (this.mAdapter.getCurrentTab().getWebView() == null) {
			this.mAdapter.getCurrentTab().init(this);
		}

		webViewContainer.addView(this.mAdapter.getCurrentTab().getWebView());

		this.mAdapter.getCurrentTab().getWebView().setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView webView, int progress) {
				BrowserActivity.this.progressBar.setProgress(progress);
			}
		});

		this.mAdapter.getCurrentTab().attachWebViewClient(new WebViewClient(this, this));

		this.mAdapter.getCurrentTab().start();

		this.urlEditText.setText(this.mAdapter.getCurrentTab().getURL());

		// Every tab switch starts on the page view, so a blocked page in one tab does not cover
		// another.
		this.displayForbidden(false);

		configureWebView();
	}

	/**
	 * Adds the header before setAdapter, then fills the adapter from saved tabs plus one extra: a
	 * tab for the given URL, or a default tab only when nothing was saved. Three saved tabs and an
	 * intent URL give four tabs; no saved tabs and no URL give one.
	 */
	private void setupTabs(String url) {
		this.drawerLayout = findViewById(R.id.activity_browser_drawer_layout);
		ListView listView = findViewById(R.id.activity_browser_tabs);

		TabsHeaderView headerView = new TabsHeaderView(this);
		headerView.setListener(this);
		listView.addHeaderView(headerView);

		// Set the drawer shadow
		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		this.mAdapter = new TabsAdapter(this, this);
		listView.setAdapter(this.mAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		// try load tabs
		List<Tab> tabs = Tab.loadTabs(this);

		// get new Tab with url
		if(url != null) {
			Tab tab = getNewTab("Loading...", url);
			tabs.add(tab);
		}
		else if(tabs.isEmpty()) {
			Tab tab = getNewTab();
			tabs.add(tab);
		}

		this.mAdapter.setData(tabs);
		this.tabsIndicator.setText(String.valueOf(this.mAdapter.getCount()));
	}

	public static boolean isSpecialUrl(@Nullable String url) {
		String fileSchema = "file://";
		return url != null && (url.startsWith(fileSchema) && (url.endsWith("bookmarks.html") || url.endsWith("history.html") || url.endsWith("homepage.html")));
	}

	/**
	 * Subclass gate: when it returns false, onCreate stops before any view or tab is set up.
	 */
	public abstract boolean checkStart();
	/**
	 * The implementation reports through callback.onResult; checkURL gives the response codes
	 * their meaning.
	 */
	public abstract void startURLChecker(CheckURL.OnResultCallback callback, String url, String host);

	/* WebViewClient.BrowserCallbacks */

	@Override
	public void checkURL(String[] urlAndHost) {
		// Expects the URL at index 0 and its host at index 1. In the callback, code 0 loads the
		// returned URL. Code 1 records the URL, shows the blocked view and loads the URL built by
		// buildForbidUrl from the original URL and the host. Codes 2 and 3 only show a toast, and
		// any other code is ignored.
		startURLChecker(new CheckURL.OnResultCallback() {
			@Override
			public void onResult(int responseCode, String url, String originalUrl) {
				String targetUrl;
				if (responseCode == 0) {
					targetUrl = url;
				} else if (responseCode == 1) {
					Log.d(TAG, "The forbidden url is " + url);
					BrowserActivity.this.forbiddenUrl = url;

					BrowserActivity.this.displayForbidden(true);
					targetUrl = BrowserActivity.this.buildForbidUrl(originalUrl, BrowserUtils.getHostFromUrl(url));
				} else if (responseCode == 2) {
					Toast.makeText(BrowserActivity.this, BrowserActivity.this.getString(R.string.ad_no_network_title), Toast.LENGTH_LONG).show();
					return;
				} else {
					if (responseCode != 3) {
						return;
					}
					Toast.makeText(BrowserActivity.this, BrowserActivity.this.getString(R.string.niqqel_url_error), Toast.LENGTH_LONG).show();
					return;
				}
				// Only codes 0 and 1 reach this point; the host maps to the URL actually loaded,
				// so isInCache returns that URL for the host, a blocked page included.
				CacheUtils.putInCache(BrowserUtils.getHostFromUrl(url), targetUrl);

				// A media URL is downloaded instead of shown, and loading is switched off because
				// no page will finish.
				if (MediaUtils.isMediaUrl(targetUrl)) {
					Toast.makeText(BrowserActivity.this, BrowserActivity.this.getString(R.string.niqqel_media_downloading), Toast.LENGTH_LONG).show();
					MediaUtils.downloadMedia(BrowserActivity.this, targetUrl);
					BrowserActivity.this.setLoadingEnabled(false);
					return;
				}
				BrowserActivity.this.displaySafeUrl(targetUrl);
				BrowserActivity.this.mAdapter.getCurrentTab().loadURL(targetUrl, false);
			}
		}, urlAndHost[0], urlAndHost[1]);
	}


	/**
	 * Flips between the page view and the forbidden view only when the state changes; showing the
	 * forbidden view needs a subclass window, and that window is reset on each flip.
	 */
	@Override
	public void displayForbidden(boolean forbidden) {
		if (this.forbiddenShown == forbidden) {
			return;
		}

		if (forbidden && getForbiddenWindow() == null) {
			return;
		}

		getForbiddenWindow().reset();
		this.forbiddenShown = forbidden;

		if (this.viewSwitcher != null) {
			if (forbidden) {
				this.viewSwitcher.showNext();
			} else {
				this.viewSwitcher.showPrevious();
			}
		}
	}

	/**
	 * Subclass-provided blocked-page view; when it is null, onCreate adds nothing and
	 * displayForbidden(true) returns early.
	 */
	public abstract ViewBrowserForbiddenBase getForbiddenWindow();

	@Override
	public void displaySafeUrl(String url) {
		// For a URL where isOurHost is true, the address bar shows a fixed string resource instead
		// of the URL.
		if (isOurHost(url)) {
			this.urlEditText.setText(getResources().getString(R.string.niqqel_url_safe));
		} else {
			this.urlEditText.setText(url);
		}
	}

	/**
	 * Yields null before any block, because getHostFromUrl returns null for a URL it cannot parse.
	 */
	protected String getCurrentForbiddenHost() {
		return BrowserUtils.getHostFromUrl(this.forbiddenUrl);
	}

	/**
	 * Views must be found before setupTabs writes the tab count and before showCurrentTab uses
	 * urlEditText and progressBar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the subclass refuses, no layout is set and the fields stay null; onStop checks
		// mAdapter for this case.
		if (!checkStart()) {
			return;
		}

		setContentView(R.layout.activity_browser);

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		this.viewSwitcher = findViewById(R.id.activity_browser_view_switcher);

		Animation fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

		this.viewSwitcher.setInAnimation(fadeInAnimation);
		this.viewSwitcher.setOutAnimation(fadeOutAnimation);

		if (getForbiddenWindow() != null) {
			((FrameLayout) findViewById(R.id.activity_browser_view_forbidden)).addView(getForbiddenWindow());
		}


		this.forbiddenShown = false;

		this.loadingProgressBar = findViewById(R.id.activity_browser_loading);

		this.urlEditText = findViewById(R.id.activity_browser_edit_url);
		// Labels the keyboard action Go; onEditorAction handles it.
		this.urlEditText.setImeActionLabel(getString(android.R.string.search_go), KeyEvent.KEYCODE_ENTER);
		this.urlEditText.setOnEditorActionListener(this);

		this.tabsIndicator = findViewById(R.id.activity_browser_tabs_indicator);
		this.tabsIndicator.setOnClickListener(this);

		this.progressBar =  findViewById(R.id.pb);

		this.clippedProgressBar = findViewById(R.id.clippedProgressBar);

		String start = null;
		if (getIntent() != null) {
			start = getIntent().getDataString();
		}

		setupTabs(start);
		showCurrentTab();
	}

	/**
	 * Starts the download at once when storage write permission is held. Otherwise it stores the
	 * URL and user agent and asks for the permission, leaving the download to
	 * onRequestPermissionsResult; a second request before the answer replaces the stored pair.
	 */
	public void onDownloadImageRequested(String url, String userAgent) {
		Log.d(TAG, "---> Download requested");
		boolean hasPermission = ContextCompat.checkSelfPermission(BrowserActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

		if (!hasPermission) {
			Log.d(TAG, "---> Storage not allowed");
			this.pendingDownloadUrl = url;
			this.pendingUserAgent = userAgent;
			List<String> permissions_requested = new ArrayList<>();
			permissions_requested.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// This request code must match the case in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(BrowserActivity.this, permissions_requested.toArray(new String[permissions_requested.size()]), 654);
			return;
		}
		Log.d(TAG, "---> Storage good");
		DownloadHandler.onDownloadStart(BrowserActivity.this, url, userAgent);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// IME_NULL returns at once. Any other action hides the keyboard, reads the trimmed bar
		// text, and calls goToUrl only when the network is up and the text is non-empty. It always
		// returns false, so the event is never marked consumed.
		if (actionId == EditorInfo.IME_NULL) {
			return false;
		}

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		String userInputURL = null;
		// For any other view userInputURL stays null, which isValidUrl rejects with the
		// invalid-URL toast.
		if (v.getId() == R.id.activity_browser_edit_url && this.urlEditText != null && inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(this.urlEditText.getWindowToken(), 0);
			userInputURL = this.urlEditText.getText().toString().trim();
		}

		if (NetworkInfoUtil.checkNetworkState(this)) {
			if (BrowserUtils.isValidUrl(userInputURL)) {
				goToUrl(userInputURL);
			} else {
				Toast.makeText(this, getResources().getString(R.string.niqqel_url_invalid), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.ad_no_network_title), Toast.LENGTH_LONG).show();
		}
		return false;
	}

	/**
	 * Returns whether the current tab had history to go back to; onBackPressed otherwise falls
	 * back to the default back handling.
	 */
	protected boolean goBack() {
		boolean go = false;
		if (this.mAdapter.getCurrentTab().getWebView().canGoBack()) {
			go = true;
			this.mAdapter.getCurrentTab().getWebView().goBack();
		}
		return go;
	}

	protected void goToUrl(String url) {
		displayForbidden(false);

		String fullUrl = url;
		// contains rather than startsWith, so scheme text anywhere in the input, for example
		// inside a query, counts as present.
		if(!url.contains("http://") && !url.contains("https://")){
			fullUrl = "http://" + url;
		}


		if (ArsNovaUrlUtil.isValidUrl(fullUrl)) {
			Log.d(TAG, "Url valide : " + fullUrl);
		}
		else {
			Log.d(TAG, "Url non valide : " + fullUrl);
			fullUrl = ArsNovaUrlUtil.getSearchUrlWithGivenSearchEngine(url, "google", this);
			Log.d(TAG, "... transformation en lien de recherhe : " + fullUrl);
		}
		this.mAdapter.getCurrentTab().loadURL(fullUrl);
	}


	@Override
	public void onBackPressed() {
		if (!goBack()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.activity_browser_tabs_indicator) {
			this.drawerLayout.openDrawer(Gravity.START);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleNewIntent(intent);
	}

	public void onRefreshRequested() {
		// Reloads by loading the tab's stored URL again, which sends it through the tab's normal
		// load path.
		this.mAdapter.getCurrentTab().loadURL(this.mAdapter.getCurrentTab().getURL());
	}

	@Override
	public void onAddTabRequested() {
		Tab tab = getNewTab();
		addAndShowTab(tab);
		this.drawerLayout.closeDrawer(Gravity.START);
	}

	public Tab getNewTab() {
		// Default tab for new tabs and empty tab lists, opened on a fixed start URL.
		return getNewTab("Google", "https://google.com");
	}

	public Tab getNewTab(String title, String url) {
		// Stamps the tab with its creation time in milliseconds.
		return new Tab(this, title, url, Calendar.getInstance().getTimeInMillis());
	}

	/* TabsAdapter.TabCloseListener */

	@Override
	public void onCloseTab(int position) {
		// Shows whatever tab the adapter now marks current, adding a default tab if none remains,
		// then updates the badge.
		showCurrentTab();
		this.tabsIndicator.setText(String.valueOf(this.mAdapter.getCount()));

	}

	/* Save data */

	@Override
	protected void onStop() {
		super.onStop();
		// mAdapter is null when checkStart refused in onCreate, so nothing is saved in that case.
		if (this.mAdapter != null) {
			Tab.saveTabs(this, this.mAdapter.getTabs());
		}
	}

	/**
	 * Handles only the storage request: the pending download starts only if every result is
	 * granted; otherwise it stays stored and is not started.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// no results means the request was cancelled
		boolean permissionAllowed = grantResults != null && grantResults.length != 0;

		switch (requestCode) {
			case 654:
				// Zero when no results came back, so the loop is skipped and permissionAllowed
				// stays false.
				int length = permissionAllowed ? grantResults.length : 0;
				for (int i = 0; i < length; ++i) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						permissionAllowed = false;
					}
				}
				if (permissionAllowed) {
					DownloadHandler.onDownloadStart(BrowserActivity.this, BrowserActivity.this.pendingDownloadUrl, BrowserActivity.this.pendingUserAgent);
					this.pendingDownloadUrl = null;
					this.pendingUserAgent = null;
				} else {
					Log.d(TAG, "---> Download is not starting");
				}
				break;
		}
	}

	/**
	 * Requests focus for the touched view, passes the event to the gesture detector and returns
	 * false, so the WebView still handles the touch.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (view == null) {
			return false;
		}
		if (!view.hasFocus()) {
			view.requestFocus();
		}

		switch (motionEvent.getAction()) {
			case 0: break;
			case 1: break;
			case 2: break;
		}

		this.gestureDetector.onTouchEvent(motionEvent);

		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
		return false;
	}

	/**
	 * When loading ends, the tab takes its title and URL from the WebView, the list redraws and
	 * the bar shows the final URL, for example the target of a redirect.
	 */
	@Override
	public void setLoadingEnabled(boolean isLoading) {
		clippedProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);

		if (!isLoading) {
			String url = this.mAdapter.getCurrentTab().getWebView().getUrl();
			String title = this.mAdapter.getCurrentTab().getWebView().getTitle();

			this.mAdapter.getCurrentTab().setTitle(title);
			this.mAdapter.getCurrentTab().setUrl(url);
			this.mAdapter.notifyDataSetChanged();
			urlEditText.setText(url);
		}
	}

	@Override
	public void setURL(String url) {
		urlEditText.setText(url);
	}


	public void showLongPressImageDialog(Activity activity, String strUrl) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_NEGATIVE: {
						BrowserActivity.this.mAdapter.getCurrentTab().loadURL(strUrl);
						break;
					}
					case DialogInterface.BUTTON_NEUTRAL : {
						onDownloadImageRequested(strUrl, BrowserActivity.this.mAdapter.getCurrentTab().getWebView().getSettings().getUserAgentString());
						break;
					}
				}
			}

		};

		new AlertDialog.Builder(activity)
				.setTitle(strUrl.replace("http://", ""))
				.setCancelable(true)
				.setMessage(R.string.niqqel_long_press_image_message)
				.setNegativeButton(R.string.niqqel_long_press_image_open, listener)
				.setNeutralButton(R.string.niqqel_long_press_image_download, listener)
				.show();
	}

	/**
	 * The negative button opens the link in the current tab and the neutral button puts the URL on
	 * the system clipboard as plain text.
	 */
	public void showLongPressLinkDialog(Context context, String strUrl) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_NEGATIVE: {
						BrowserActivity.this.mAdapter.getCurrentTab().loadURL(strUrl);
						break;
					}
					case DialogInterface.BUTTON_NEUTRAL: {
						if (Build.VERSION.SDK_INT >= 11) {
							ClipboardManager clipboard = (ClipboardManager) context.getSystemService("clipboard");
							ClipData clip = ClipData.newPlainText("label", strUrl);
							clipboard.setPrimaryClip(clip);
						}
						break;
					}
				}
			}

		};

		new AlertDialog.Builder(context)
				.setTitle(strUrl)
				.setCancelable(true)
				.setMessage(R.string.niqqel_long_press_image_message)
				.setNegativeButton(R.string.niqqel_long_press_link_open, listener)
				.setNeutralButton(R.string.niqqel_long_press_link_copy, listener)
				.show();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
		// Makes the tapped row current, shows its WebView and closes the drawer.
		this.mAdapter.setCurrentTab(pos);
		showCurrentTab();
		this.drawerLayout.closeDrawer(Gravity.START);
	}


	/**
	 * A double tap clears tapPending and the next show-press sets it again, so a long press in the
	 * same gesture as a double tap opens no dialog. A long press hands an empty message to
	 * requestFocusNodeHref, which fills its data with the focused node's link and sends it to
	 * longPressHandler.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		private boolean tapPending = true;

		@Override
		public boolean onDoubleTapEvent(MotionEvent motionEvent) {
			this.tapPending = false;
			return false;
		}


		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}


		@Override
		public void onLongPress(MotionEvent motionEvent) {
			if (this.tapPending) {
				Log.d(TAG, "---> Long Press detected");

				Message urlMessage = BrowserActivity.this.longPressHandler.obtainMessage();
				if (urlMessage != null) {
					urlMessage.setTarget(longPressHandler);
					mAdapter.getCurrentTab().getWebView().requestFocusNodeHref(urlMessage);
				}
			}
		}


		@Override
		public void onShowPress(MotionEvent motionEvent) {
			this.tapPending = true;
		}
	}

	/**
	 * Static, with a weak reference, so a queued message does not keep a finished activity alive;
	 * messages that arrive after the activity is collected are dropped. It reads the "url" key
	 * that requestFocusNodeHref fills.
	 */
	private static class ActivityHandler extends Handler {
		@NonNull
		private final WeakReference<BrowserActivity> activityRef;

		public ActivityHandler(BrowserActivity activity) {
			super();
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(@NonNull Message message) {
			super.handleMessage(message);
			Bundle bundle = message.getData();
			String strUrl = bundle.getString("url");

			BrowserActivity activity = this.activityRef.get();
			if (activity != null) {
				Log.d(TAG, "---> long click on: " + strUrl);
				activity.handleLongPress(strUrl);
			}
		}
	}

}
