/*
 * Puts a full-screen overlay window over a blocked app and lets the user ask for access, go to the
 * home screen, or open the priority-numbers screen. Callers use the static start with a package
 * name, and the intent carries that name, a completely-forbidden flag and whether the package is a
 * phone app. onStartCommand hands these to showForbiddenApp, which fills the views that onCreate
 * inflated and attached. A request loads the user's requested-app list through LoadIO, appends
 * this app if it is absent, saves the list through SaveIO, then goes home and stops the service.
 * onDestroy removes the overlay from the window manager.
 */
package com.evberel.android.app.ui.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.arsnova.utils.apps.AppUtil;
import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;
import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.evberel.android.app.R;
import com.evberel.android.app.core.InnerAppHelper;
import com.evberel.android.app.core.Properties;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.ui.activities.PriorityNumbersActivity;
import com.evberel.android.app.utils.WSErrorUtils;

import java.util.ArrayList;
import java.util.List;

public class ForbiddenOverlayService extends Service implements
		View.OnClickListener {

	/**
	 * Intent extra keys written by start and read by onStartCommand, so each key must stay
	 * identical in both places.
	 */
	private static final String EXTRA_PACKAGE_NAME =
			"com.belmevel.android.child.ui.services.ForbiddenOverlayService.EXTRA_PACKAGE_NAME";
	private static final String EXTRA_IS_COMPLETELY_FORBIDDEN =
			"com.belmevel.android.child.ui.services.ForbiddenOverlayService.EXTRA_IS_COMPLETELY_FORBIDDEN";
	private static final String EXTRA_IS_PHONE_KEY =
			"com.belmevel.android.child.ui.services.ForbiddenOverlayService.EXTRA_IS_PHONE_KEY";
	/**
	 * Values for setRequestState; each one shows exactly one of the request button, progress bar
	 * or done text, and any other value hides all three.
	 */
	public static final int STATE_REQUEST = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_DONE = 2;

	/**
	 * The view fields stay null until onCreate inflates the layout and looks them up.
	 */
	private WindowManager windowManager;
	private View overlayView;
	private TextView appNameText;
	private ImageView appIconView;
	private Button requestButton;
	private ProgressBar loadingProgress;
	private TextView requestDoneText;
	private TextView priorityNumbersText;
	private Button closeButton;

	/** Package name of forbidden app. */
	private String packageName;
	/** Name of forbidden app. */
	private String appName;

	/**
	 * Sets up views.
	 */
	private void showForbiddenApp(final String packageName,
			final boolean isCompletelyForbidden, final boolean isPhoneKey) {
		// Stored in fields because the asynchronous request listener in onAppRequested later
		// builds the RequestedApp and its toast text from them.
		this.packageName = packageName;
		this.appName = AppUtils.getAppName(this, packageName);
		// Fallback when AppUtils finds no installed app: the first inner app whose fake package
		// name equals the requested name supplies the label, and with no match appName stays null.
		if (this.appName == null) {
			final List<InnerApp> innerApps = InnerAppHelper
					.getInnerApps(this);
			if (innerApps != null && !innerApps.isEmpty()) {
				for (final InnerApp innerApp : innerApps) {
					if (innerApp.getFakePackageName().equals(packageName)) {
						this.appName = innerApp.getName();
						break;
					}
				}
			}
		}
		final Drawable appIcon = AppUtils.getAppIcon(this, packageName,
				InnerAppHelper.getInnerApps(this));
		final Session session = Session.getInstance(this);
		final boolean canRequest = session.isOnline() && !isCompletelyForbidden;
		final boolean isRestricted = session.isRestricted();
		if (appNameText != null) {
			// A restricted session gets the "over" wording instead of the plain forbidden text.
			appNameText.setText(isRestricted
					? String.format(getString(R.string.fragment_forbidden_app_forbidden_over_text), this.appName)
					: String.format(getString(R.string.fragment_forbidden_app_forbidden_text), this.appName));
		}
		if (appIcon != null) {
			appIconView.setImageDrawable(appIcon);
			appIconView.setVisibility(View.VISIBLE);
		} else {
			appIconView.setVisibility(View.GONE);
		}
		requestButton.setOnClickListener(this);
		requestButton.setVisibility(canRequest && !isRestricted ? View.VISIBLE : View.GONE);
		// Progress and done text are reset because one service instance can receive several start
		// commands and keep the views of an earlier request.
		loadingProgress.setVisibility(View.GONE);
		requestDoneText.setVisibility(View.GONE);
		closeButton.setOnClickListener(this);
		// The priority numbers link is shown only for phone apps and hidden otherwise.
		if (isPhoneKey) {
			priorityNumbersText.setVisibility(View.VISIBLE);
			priorityNumbersText.setOnClickListener(this);
		} else {
			priorityNumbersText.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false without starting when the context is null or, on Marshmallow and later,
	 * overlay permission is missing; otherwise it queues the start and returns true. The phone
	 * flag is worked out here from the caller's context.
	 */
	public static boolean start(final Context context,
			final String packageName, final boolean isCompletelyForbidden) {
		if (context == null) return false;
		if (MarshmallowUtils.isMarshmallow() && !MarshmallowUtils.isOverlayEnabled(context)) return false;
		final Intent intent = new Intent(context,
				ForbiddenOverlayService.class);
		intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
		intent.putExtra(EXTRA_IS_COMPLETELY_FORBIDDEN,
				isCompletelyForbidden);
		intent.putExtra(EXTRA_IS_PHONE_KEY, AppUtil.isPhone(context, packageName));
		context.startService(intent);
		return true;
	}

	/**
	 * Applies the same permission guard as start, so without overlay permission this returns
	 * without asking the system to stop the service.
	 */
	public static void stop(final Context context) {
		if (context == null) return;
		if (MarshmallowUtils.isMarshmallow() && !MarshmallowUtils.isOverlayEnabled(context)) return;
		final Intent intent = new Intent(context, ForbiddenOverlayService.class);
		context.stopService(intent);
	}

	/**
	 * Gets the requested apps and adds the app if it isn't in the list. Then
	 * shows errors or informs the user about success.
	 */
	public void onAppRequested() {
		// Shows the progress bar while the requested-app list loads.
		setRequestState(STATE_LOADING);
		final Session session = Session.getInstance(this);
		LoadIO.getInstance(this).loadRequestedApps(session.getUserId(),
				session.isOnline(),
				new LoadContract.RequestedAppsLoadedListener() {
					@Override
					public void onRequestedAppsLoaded(final List<RequestedApp> requestedApps) {
						// A null list counts as empty, so the first request creates a one-entry
						// list.
						final List<RequestedApp> apps = requestedApps != null ? requestedApps : new ArrayList<RequestedApp>();
						final RequestedApp app = new RequestedApp(packageName, appName);
						// Duplicate detection depends on RequestedApp equality; an existing entry
						// only produces the already-requested toast and no save.
						if (!apps.contains(app)) {
							apps.add(app);
							SaveIO.getInstance(ForbiddenOverlayService.this).saveRequestedApps(
									session.getUserId(), apps, session.isOnline(),
									new SaveContract.OnSaveCompleteListener() {
										@Override
										public void onError() {
											WSErrorUtils.onSaveError(ForbiddenOverlayService.this);
										}

										@Override
										public void onSuccess() {
											Toast.makeText(
													ForbiddenOverlayService.this,
													String.format(
															getString(R.string.fragment_forbidden_popup_requested),
															appName),
													Toast.LENGTH_LONG
											).show();
										}
									}
							);
						} else {
							Toast.makeText(
									ForbiddenOverlayService.this,
									String.format(
											getString(R.string.fragment_forbidden_popup_already_requested),
											appName),
									Toast.LENGTH_LONG
							).show();
						}
						// This code does not wait on the save listener, so the done state and
						// onCancel follow at once; the save outcome is shown only by toast or
						// WSErrorUtils.
						setRequestState(STATE_DONE);
						onCancel();
					}
				});
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service context; stopSelf then
	 * leads to onDestroy, which removes the overlay.
	 */
	public void onCancel() {
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		stopSelf();
	}

	@Override
	public void onClick(final View v) {
		// Dispatches on view id; the three listeners are attached in showForbiddenApp, and the
		// priority-numbers one only for phone apps.
		switch (v.getId()) {
			case R.id.fragment_forbidden_request:
				onAppRequested();
				break;
			case R.id.fragment_forbidden_close:
				onCancel();
				break;
			case R.id.fragment_forbidden_priority_numbers:
				onPriorityNumber();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		overlayView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.fragment_forbidden, null);
		// Covers the whole screen, with the window type from Properties; FLAG_NOT_FOCUSABLE keeps
		// the window from taking key input focus.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				Properties.getLayoutFlagPhone(),
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);
		// The views are looked up in the inflated tree only after it is attached; showForbiddenApp
		// relies on them being non-null.
		windowManager.addView(overlayView, params);
		appNameText = (TextView) overlayView.findViewById(R.id.fragment_forbidden_appname);
		appIconView = (ImageView) overlayView.findViewById(R.id.fragment_forbidden_app_icon);
		requestButton = (Button) overlayView.findViewById(R.id.fragment_forbidden_request);
		loadingProgress = (ProgressBar) overlayView.findViewById(R.id.fragment_forbidden_request_loading);
		requestDoneText = (TextView) overlayView.findViewById(R.id.fragment_forbidden_request_done);
		priorityNumbersText = (TextView) overlayView.findViewById(R.id.fragment_forbidden_priority_numbers);
		closeButton = (Button) overlayView.findViewById(R.id.fragment_forbidden_close);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (overlayView != null) {
			windowManager.removeView(overlayView);
		}
	}

	/**
	 * Opens the priority-numbers screen for the session user, then stops the service so the
	 * overlay does not cover it.
	 */
	public void onPriorityNumber() {
		final Session session = Session.getInstance(this);
		PriorityNumbersActivity.start(this, session.getUserId());
		stopSelf();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// START_REDELIVER_INTENT makes the system redeliver the last intent after the process is
		// killed, so the overlay is rebuilt for the same package; a null intent leaves the views
		// unfilled.
		if (intent != null) {
			showForbiddenApp(intent.getStringExtra(EXTRA_PACKAGE_NAME),
					intent.getBooleanExtra(EXTRA_IS_COMPLETELY_FORBIDDEN, false),
					intent.getBooleanExtra(EXTRA_IS_PHONE_KEY, false));
		}
		return START_REDELIVER_INTENT;
	}

	/**
	 * Initializes elements correctly to hide/show correct elements related to
	 * current state.
	 * 
	 * @param state
	 *            One of STATE_*.
	 */
	public void setRequestState(int state) {
		// Ignores calls made before onCreate has found the views.
		if ((requestButton == null) || (loadingProgress == null)
				|| (requestDoneText == null))
			return;
		requestButton.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.GONE);
		requestDoneText.setVisibility(View.GONE);
		switch (state) {
			case STATE_REQUEST:
				requestButton.setVisibility(View.VISIBLE);
				break;
			case STATE_LOADING:
				loadingProgress.setVisibility(View.VISIBLE);
				break;
			case STATE_DONE:
				requestDoneText.setVisibility(View.VISIBLE);
				break;
		}
	}
}
