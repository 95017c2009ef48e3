/*
 * Shows a user's weekly planning in a two-page pager with a classic page and an advanced page. It
 * loads the slots through LoadIO and saves edits through SaveIO, both keyed by userId.
 * loadPlanning hides the pager behind a progress bar until the load callback reaches
 * onPlanningLoaded, which hands the slots to the adapter and caches them in the slots field;
 * onPlanningChanged updates that same cache and saves it. onStart reloads on every start, and only
 * the first start after onCreate picks the page from the planning type. Moving to the classic page
 * while the planning is not classic asks for confirmation before simplifying and saving it.
 */
package com.evberel.android.app.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.ui.adapters.PlanningFragmentPagerAdapter;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.PlanningFragmentBase;
import com.quavomex.android.lib.parentalcontrol.ui.views.SlidingTabLayout;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.SlotUtils;
import com.quavomex.android.lib.parentalcontrol.utils.WalkthroughUtils;
import com.evberel.android.app.R;
import com.evberel.android.app.utils.WSErrorUtils;

public class PlanningActivity extends BaseActivity
		implements PlanningFragmentBase.PlanningFragmentListener, ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Same name serves as the launching Intent extra and the saved-state key, so onCreate reads
	 * the id the same way in both cases.
	 */
	public final static String EXTRA_USER_ID =
			"com.belmevel.android.parent.ui.activities.PlanningActivity.EXTRA_USER_ID";
	/**
	 * Key into Local storage; reads default to true when nothing is stored, so the walkthrough
	 * dialog opens on the first display only.
	 */
	public final static String FIRST_PLANNING_DISPLAY_KEY =
			"com.belmevel.android.child.ui.activities.PlanningActivity.FIRST_PLANNING_DISPLAY_KEY";

	private ViewPager mViewPager;
	private PlanningFragmentPagerAdapter mPagerAdapter;
	private ProgressBar mProgressBar;
	/**
	 * Latest planning from a load or an edit; onPageSelected reads it to decide whether moving to
	 * the classic page would drop advanced data. It stays null until a first load or change
	 * arrives.
	 */
	private Slots slots;

	private String userId;
	/**
	 * Set in onCreate and cleared by the first onStart, so only that first load moves the pager to
	 * the page matching the planning type; later starts leave the user's page alone.
	 */
	private boolean pendingFirstLoad;

	/**
	 * Returns null for a null context so start can return without launching anything.
	 */
	private static Intent createIntent(Context context) {
		if (context == null) {
			return null;
		}
		return new Intent(context, PlanningActivity.class);
	}

	public static void start(Context context, String userId) {
		Intent intent = createIntent(context);
		if (intent == null) {
			return;
		}
		intent.putExtra(EXTRA_USER_ID, userId);
		context.startActivity(intent);
	}

	public void loadPlanning() {
		loadPlanning(false);
	}

	/**
	 * Progress bar shown and pager hidden until the asynchronous callback runs; onPlanningLoaded
	 * reverses both visibility changes.
	 */
	public void loadPlanning(final boolean selectPage) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		if (mViewPager != null) {
			mViewPager.setVisibility(View.GONE);
		}
		LoadIO.getInstance(this).loadPlanning(userId, true, new LoadContract.PlanningLoadedListener() {
			@Override
			public void onPlanningLoaded(Slots s) {
				Logger.log("Slots: " + s.getSlotsItems().get("J1").getQuotaDaySeconds());
				PlanningActivity.this.onPlanningLoaded(s, selectPage);
			}
		});
	}

	@Override
	public void onClick(View v) {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_planning);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		setNavigationClickListener(this);

		// After recreation the id comes from the bundle written in onSaveInstanceState; on a fresh
		// launch it comes from the intent extra.
		userId = (savedInstanceState != null) ?
				savedInstanceState.getString(EXTRA_USER_ID) :
				getIntent().getStringExtra(EXTRA_USER_ID);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mPagerAdapter = new PlanningFragmentPagerAdapter(this, getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);

		// Give the SlidingTabLayout the ViewPager
		SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

		mSlidingTabLayout.setSelectedTextColor(getResources().getColor(R.color.selected_color));
		mSlidingTabLayout.setTextColor(getResources().getColor(R.color.unselected_color));

		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setViewPager(mViewPager);
		// Page changes reach onPageSelected through the tab layout's listener, not through a
		// listener registered on the ViewPager itself.
		mSlidingTabLayout.setOnPageChangeListener(this);
		// Customize tab color
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.selected_color));

		mProgressBar = (ProgressBar) findViewById(R.id.activity_planning_progress);

		disableElevation();

		pendingFirstLoad = true;

		// Show dialog only on first display
		if (Local.loadBoolean(this, FIRST_PLANNING_DISPLAY_KEY, true)) {
			Local.saveBoolean(this, FIRST_PLANNING_DISPLAY_KEY, false);
			WalkthroughUtils.openScheduleFirstDialog(this);
		}
	}

	@Override
	public void onDayClick(SlotItem slotItem, Slots slots) {
		// The day screen saves its own edits; this screen picks them up through the loadPlanning
		// call in onStart when it becomes visible again.
		PlanningDayActivity.startForResult(this, slotItem, slots, userId);
	}

	@Override
	public void onEssentialAppsRequested() {
		AppListActivity.start(this, true, userId);
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageSelected(int i) {
		// Reload when the planning is already classic or any non-classic page is picked; only
		// moving to the classic page with an advanced planning needs confirmation. For example,
		// with advanced slots, swiping to the classic index opens the dialog, while swiping to the
		// advanced index just reloads.
		if (SlotUtils.isPlanningClassic(slots) || (i != PlanningFragmentPagerAdapter.PLANNING_CLASSIC_POSITION)) {
			loadPlanning();
		} else {
			final AlertDialog dialog = new AlertDialog.Builder(PlanningActivity.this).create();
			dialog.setTitle(R.string.activity_planning_alert_lose_advanced_title);
			dialog.setMessage(getString(R.string.activity_planning_alert_lose_advanced_message));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface
					.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Converts the cached planning, saves it through onPlanningChanged and
					// displays it with selectPage false, so the pager stays on the classic page.
					Slots newSlots = SlotUtils.simplifyPlanning(PlanningActivity.this, slots);

					Logger.log("These are the slots I get: " + SlotUtils.toString(newSlots));

					onPlanningChanged(newSlots);
					onPlanningLoaded(newSlots, false);
				}
			});
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface
					.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Returning to the advanced page calls onPageSelected again with a non-classic
					// index, which only reloads.
					if (mViewPager != null) {
						mViewPager.setCurrentItem(PlanningFragmentPagerAdapter.PLANNING_ADVANCED_POSITION);
					}
					dialog.dismiss();
				}
			});
			// An outside tap cannot close the dialog, so the user has to choose OK or cancel.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	@Override
	public void onPlanningChanged(Slots slots) {
		// The cache is updated before the save, so later page switches see the edit even if the
		// save fails; a failure only triggers WSErrorUtils' error handling.
		this.slots = slots;
		SaveIO.getInstance(this).savePlanning(userId, slots, true, new SaveContract.OnSaveCompleteListener() {
			@Override
			public void onError() {
				WSErrorUtils.onSaveError(PlanningActivity.this);
			}

			@Override
			public void onSuccess() {
				// do nothing
			}
		});
	}

	public void onPlanningLoaded(Slots slots, boolean selectPage) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		if (mViewPager != null) {
			mViewPager.setVisibility(View.VISIBLE);
		}
		if (mPagerAdapter != null) {
			mPagerAdapter.setPlanning(slots);
		}
		// With selectPage, a classic planning selects the classic page and any other planning
		// selects the advanced page.
		if (selectPage) {
			if (SlotUtils.isPlanningClassic(slots)) {
				mViewPager.setCurrentItem(PlanningFragmentPagerAdapter.PLANNING_CLASSIC_POSITION);
			} else {
				mViewPager.setCurrentItem(PlanningFragmentPagerAdapter.PLANNING_ADVANCED_POSITION);
			}
		}
		this.slots = slots;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the id is kept; the planning itself is reloaded in onStart.
		outState.putString(EXTRA_USER_ID, userId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (pendingFirstLoad) {
			pendingFirstLoad = false;
			loadPlanning(true);
		} else {
			loadPlanning(false);
		}
	}
}
