/*
 * Runs the video browser's navigation inside one container. The screens are a category list, a
 * video list for a chosen category, a category-request form and a YouTube player, each found or
 * created by its fragment tag. Fragment click callbacks lead to openVideoList, showRequestCategory
 * or playVideo, which set the title and Up state and push a replacement fragment onto the back
 * stack. onBackPressed checks which fragment is visible to restore the previous title and Up state
 * before the framework pops the stack. The title, Up state, video id and category title survive
 * recreation through the saved-state bundle.
 */
package com.evberel.android.app.videoplayer.ui.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.arsnova.utils.network.NetworkInfoUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStyle;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;
import com.evberel.android.app.R;
import com.evberel.android.app.videoplayer.model.Category;
import com.evberel.android.app.videoplayer.ui.fragments.CategoryListFragment;
import com.evberel.android.app.videoplayer.ui.fragments.RequestCategoryFragment;
import com.evberel.android.app.videoplayer.ui.fragments.VideoListFragment;

public class MainVideoActivity extends BaseVideoActivity implements CategoryListFragment.OnCategoryClickListener,
		VideoListFragment.OnVideoClickListener,
		OnInitializedListener, RequestCategoryFragment.OnCategoryRequestSentListener {
	public static final String EXTRA_TITLE = "com.android.quavomex.poc.video.ui.activities.MainActivity.EXTRA_TITLE";
	public static final String EXTRA_IS_UP_ENABLED = "com.android.quavomex.poc.video.ui.activities.MainActivity.EXTRA_IS_UP_ENABLED";
	private static final String EXTRA_VIDEO_ID = "com.android.quavomex.poc.video.ui.activities.MainActivity.EXTRA_VIDEO_ID";
	private static final String EXTRA_CATEGORY_TITLE = "com.android.quavomex.poc.video.ui.activities.MainActivity.EXTRA_CATEGORY_TITLE";
	private String videoId;
	/**
	 * Tracked by the setTitle override because the saved title is read from here rather than from
	 * the activity.
	 */
	private String currentTitle;
	/**
	 * Name of the open category, shown again as the title when backing out of the player.
	 */
	private String categoryTitle;
	/**
	 * Mirrors the home-as-up state, so the home button acts as back only while the Up arrow is
	 * shown.
	 */
	private boolean upEnabled;
	/**
	 * Player from the last successful initialization, released when backing out of the player
	 * screen.
	 */
	private YouTubePlayer youTubePlayer;

	/**
	 * Checks the tags in a fixed order (request form, player, video list, category list) and
	 * returns the first visible one. If several are visible, the earlier one wins; if none is
	 * visible, it returns null.
	 */
	private String findVisibleFragmentTag() {
		FragmentManager fragmentManager = getSupportFragmentManager();

		Fragment fragment = fragmentManager.findFragmentByTag(RequestCategoryFragment.TAG);
		if (fragment != null && fragment.isVisible()) {
			return RequestCategoryFragment.TAG;
		}

		fragment = fragmentManager.findFragmentByTag(YouTubePlayerSupportFragment.class.getSimpleName());
		if (fragment != null && fragment.isVisible()) {
			return YouTubePlayerSupportFragment.class.getSimpleName();
		}

		fragment = fragmentManager.findFragmentByTag(VideoListFragment.TAG);
		if (fragment != null && fragment.isVisible()) {
			return VideoListFragment.TAG;
		}

		fragment = fragmentManager.findFragmentByTag(CategoryListFragment.TAG);
		if (fragment != null && fragment.isVisible()) {
			return CategoryListFragment.TAG;

		}

		return null;
	}

	private void openVideoList(String category, String keyword) {
		// Without a network, only a dialog with an OK button appears, and the title, Up state and
		// fragments stay unchanged.
		if (!NetworkInfoUtil.checkNetworkState(this)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder
					.setMessage(R.string.video_no_network_message)
					.setTitle(R.string.video_no_network_title);
			alertDialogBuilder.setPositiveButton(R.string.ok,
					(android.content.DialogInterface.OnClickListener) null);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else {
			// categoryTitle is stored only on this success path, for onBackPressed to restore when
			// leaving the player.
			categoryTitle = category;
			setTitle(category);
			setHomeUpEnabled(true);
			FragmentManager fragmentManager = getSupportFragmentManager();
			VideoListFragment fragment = (VideoListFragment) fragmentManager
					.findFragmentByTag(VideoListFragment.TAG);
			// If a video list fragment already exists under this tag, nothing is replaced and the
			// keyword is not passed on. Only a new fragment receives the keyword argument.
			if (fragment == null) {
				Bundle fragmentArguments = new Bundle();
				if (keyword != null) {
					fragmentArguments
							.putString(
									"com.android.quavomex.poc.video.ui.fragments.VideoListFragment.EXTRA_KEYWORD",
									keyword);
				}
				fragment = VideoListFragment
						.newInstance(fragmentArguments);
				// Replacing and adding to the back stack lets back return to the category list
				// underneath.
				fragmentManager
						.beginTransaction()
						.replace(R.id.container, fragment,
								VideoListFragment.TAG)
						.addToBackStack(null).commit();
			}
		}
	}

	/**
	 * upEnabled is updated even when there is no action bar, so the home-button handling stays
	 * consistent.
	 */
	private void setHomeUpEnabled(boolean enabled) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
		}
		upEnabled = enabled;
	}

	private void showCategoryList() {
		setTitle(R.string.video_player_name);
		setHomeUpEnabled(false);
		FragmentManager fragmentManager = getSupportFragmentManager();
		CategoryListFragment fragment = (CategoryListFragment) fragmentManager
				.findFragmentByTag(CategoryListFragment.TAG);
		// The category list is added, not replaced, and kept off the back stack, so it stays at
		// the bottom and back from it falls through to the default behaviour.
		if (fragment == null) {
			fragment = CategoryListFragment.newInstance();
			fragmentManager
					.beginTransaction()
					.add(R.id.container, fragment,
							CategoryListFragment.TAG).commit();
		}
	}

	private void playVideo(String id, String name) {
		videoId = id;
		setTitle(name);
		setHomeUpEnabled(true);
		// Turns the container black behind the player; onBackPressed switches it back to the light
		// background.
		enterVideoPlayer(true);
		FragmentManager fragmentManager = getSupportFragmentManager();

		// The player is created as YouTubePlayerSupportFragmentX but tagged with
		// YouTubePlayerSupportFragment's simple name. Every lookup in this class uses that same
		// string.
		YouTubePlayerSupportFragmentX fragment = ( YouTubePlayerSupportFragmentX ) fragmentManager
				.findFragmentByTag(YouTubePlayerSupportFragment.class.getSimpleName());
		if (fragment == null) {
			fragment = YouTubePlayerSupportFragmentX.newInstance();
			fragmentManager
					.beginTransaction()
					.replace(R.id.container, fragment, YouTubePlayerSupportFragment.class.getSimpleName())
					.addToBackStack(null)
					.commit();
			// Here initialization runs only for a new fragment; a restored one is initialized in
			// onCreate. onInitializationSuccess loads videoId,
			// so videoId must already be set at this point.
			fragment.initialize("YOUR_YOUTUBE_API_KEY", this);
		}
	}

	private void showRequestCategory() {
		setTitle(R.string.video_add_new_category);
		setHomeUpEnabled(true);
		FragmentManager fragmentManager = getSupportFragmentManager();
		RequestCategoryFragment fragment = (RequestCategoryFragment) fragmentManager.findFragmentByTag(
				RequestCategoryFragment.TAG);
		if (fragment == null) {
			fragment = RequestCategoryFragment.newInstance();
			fragmentManager.beginTransaction().replace(R.id.container, fragment, RequestCategoryFragment.TAG)
					.addToBackStack(null).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// Before the pop, this re-applies the bar flags, hides the spinner and restores the light
		// background.
		hideUI();
		stopLoading();
		enterVideoPlayer(false);
		String tag = findVisibleFragmentTag();
		// From the request form or the video list, the pop returns to the category list, so the
		// root title is set and Up is turned off. From the player, it returns to the video list,
		// so the category title comes back and the player is released. On the category list, or
		// with nothing visible, no state changes.
		if (!CategoryListFragment.TAG.equals(tag)) {
			if (RequestCategoryFragment.TAG.equals(tag) || VideoListFragment.TAG.equals(tag)) {
				setTitle(R.string.video_player_name);
				setHomeUpEnabled(false);
			} else if (YouTubePlayerSupportFragment.class.getSimpleName().equals(
					tag)) {
				setTitle(categoryTitle);
				setHomeUpEnabled(true);
				if (youTubePlayer != null) {
					youTubePlayer.release();
				}
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onCategoryClick(Category category) {
		if (category == null) {
			return;
		}

		// Special categories open the request form instead of a video list.
		if (category.isSpecialCategory()) {
			showRequestCategory();
		} else {
			openVideoList(category.getName(),
					category.getKeyword());
		}
	}

	@Override
	public void onCategoryRequestSend(String categoryName) {
		// After sending, a toast confirms the request and onBackPressed pops the form while
		// restoring the root title and Up state.
		Toast.makeText(this, R.string.video_add_new_category_confirm_message, Toast.LENGTH_LONG).show();
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			// Only a fresh start builds the category list. On recreation, the FragmentManager
			// already holds the fragments.
			showCategoryList();
		} else {
			// The title, the Up state, the video and the category title are restored here. The
			// fragments come back through the FragmentManager, and a restored player is initialized.
			setTitle(savedInstanceState.getString(EXTRA_TITLE));
			setHomeUpEnabled(savedInstanceState.getBoolean(EXTRA_IS_UP_ENABLED));
			videoId = savedInstanceState.getString(EXTRA_VIDEO_ID);
			categoryTitle = savedInstanceState.getString(EXTRA_CATEGORY_TITLE);
			YouTubePlayerSupportFragmentX player = (YouTubePlayerSupportFragmentX) getSupportFragmentManager()
					.findFragmentByTag(YouTubePlayerSupportFragment.class.getSimpleName());
			if (player != null) {
				player.initialize("YOUR_YOUTUBE_API_KEY", this);
			}
		}
	}

	@Override
	public void onInitializationFailure(Provider provider, YouTubeInitializationResult result) {
	}

	@Override
	public void onInitializationSuccess(Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
		this.youTubePlayer = youTubePlayer;
		// Style and video are applied only on a first initialization, so a restored player keeps
		// its own state.
		if (!wasRestored) {
			youTubePlayer
					.setPlayerStyle(PlayerStyle.MINIMAL);
			youTubePlayer.loadVideo(videoId);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item acts as back only while Up is enabled. Otherwise it falls through to the
		// default handling.
		switch (item.getItemId()) {
			case android.R.id.home:
				if (upEnabled) {
					onBackPressed();
					return true;
				}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// currentTitle stays null until a non-null title has been set.
		outState.putString(EXTRA_TITLE, currentTitle);
		outState.putBoolean(EXTRA_IS_UP_ENABLED, upEnabled);
		outState.putString(EXTRA_VIDEO_ID, videoId);
		outState.putString(EXTRA_CATEGORY_TITLE, categoryTitle);
	}

	@Override
	public void onVideoClick(String id, String name) {
		playVideo(id, name);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);

		// A null title still reaches the superclass but leaves currentTitle unchanged, for example
		// when a restored bundle holds no title.
		if (title != null) {
			currentTitle = title.toString();
		}
	}
}
