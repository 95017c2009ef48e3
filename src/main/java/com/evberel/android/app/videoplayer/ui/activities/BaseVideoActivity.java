/*
 * Provides a base activity for video screens that keeps the system bars hidden and pads its
 * content container below a visible action bar. onCreate requests the overlay and progress window
 * features before setContentView. It then gives the support action bar to the container, so each
 * measure pass recomputes the top padding. hideUI applies the bar flags at creation and again each
 * time the window regains focus. Subclasses switch the container background with enterVideoPlayer
 * and the title-bar spinner with startLoading and stopLoading.
 */
package com.evberel.android.app.videoplayer.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;

import com.evberel.android.app.R;
import com.evberel.android.app.videoplayer.BaseInternalAppActivity;

@SuppressLint("InlinedApi")
public abstract class BaseVideoActivity extends BaseInternalAppActivity {
	private ActionBarPaddedFrameLayout containerLayout;

	/**
	 * FrameLayout whose top padding equals the action bar height while padding is enabled and the
	 * bar is showing, so content under an overlay action bar starts below it.
	 */
	public static final class ActionBarPaddedFrameLayout extends FrameLayout {
		private boolean enablePadding = true;
		private ActionBar actionBar;

		public ActionBarPaddedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public ActionBarPaddedFrameLayout(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public ActionBarPaddedFrameLayout(Context context) {
			this(context, null);
		}

		/**
		 * requestLayout forces a new measure pass so the padding is recomputed for the new bar.
		 */
		public void setActionBar(ActionBar actionBar) {
			this.actionBar = actionBar;
			requestLayout();
		}

		public void setEnablePadding(boolean enablePadding) {
			this.enablePadding = enablePadding;
			requestLayout();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int paddingTop = 0;

			// Padding is recomputed on every measure, so showing or hiding the bar takes effect on
			// the next layout. With no bar set or padding disabled, the top padding is 0.
			if (enablePadding && actionBar != null && actionBar.isShowing()) {
				paddingTop = actionBar.getHeight();
			}

			setPadding(0, paddingTop, 0, 0);

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * The flag only picks the colour: black when true, the light background otherwise. Padding is
	 * not touched. Nothing happens before API 19 or before onCreate has assigned the container.
	 */
	public void enterVideoPlayer(boolean removePadding) {
		if (containerLayout != null && Build.VERSION.SDK_INT >= 19) {
			containerLayout.setBackgroundColor(removePadding
					?
					getResources().getColor(android.R.color.black) :
					getResources().getColor(android.R.color.background_light));
		}
	}

	@SuppressLint("InlinedApi")
	protected int getFlags() {
		// On API 19 and later, both bars are hidden in sticky immersive mode and content is laid
		// out behind them. Older versions only dim the bars with low profile.
		return Build.VERSION.SDK_INT >= 19 ?
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				:
				View.SYSTEM_UI_FLAG_LOW_PROFILE;
	}

	protected void hideUI()
	{
		if ( getWindow() != null && getWindow().getDecorView() != null && Build.VERSION.SDK_INT >= 11) {
			getWindow().getDecorView().setSystemUiVisibility(getFlags());
		}
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// Window features must be requested before setContentView, which is why both requests come
		// first.
		if (Build.VERSION.SDK_INT >= 19) {
			supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		}
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_video_main);
		// The layout's container view must be an ActionBarPaddedFrameLayout, or this cast fails.
		containerLayout = ( ActionBarPaddedFrameLayout ) findViewById( R.id.container);
		containerLayout.setActionBar( getSupportActionBar() );
		containerLayout.setEnablePadding(true);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		hideUI();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			hideUI();
		}
	}

	public void startLoading()
	{
		setSupportProgressBarIndeterminateVisibility(true);
	}

	public void stopLoading()
	{
		setSupportProgressBarIndeterminateVisibility(false);
	}
}
