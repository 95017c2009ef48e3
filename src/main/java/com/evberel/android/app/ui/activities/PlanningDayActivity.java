/*
 * Edits a single day of a planning. The whole planning and the chosen day arrive as strings
 * serialized by SlotUtils and SlotItemUtils; onCreate rebuilds them and hosts a
 * PlanningDayFragment for that day. Each change the fragment reports replaces that day's entry in
 * the planning map, looked up by day id, and the whole planning is then saved for userId.
 * onSaveInstanceState writes the three values back as strings under the same keys, so recreation
 * reads the same format as a first launch.
 */
package com.evberel.android.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.android.arsnova.utils.info.TimeUtil;
import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.PlanningDayFragment;
import com.quavomex.android.lib.parentalcontrol.utils.SlotItemUtils;
import com.quavomex.android.lib.parentalcontrol.utils.SlotUtils;
import com.evberel.android.app.R;
import com.evberel.android.app.utils.WSErrorUtils;

import java.util.Map;

public class PlanningDayActivity extends BaseActivity
		implements PlanningDayFragment.PlanningDayFragmentListener, View.OnClickListener {

	/**
	 * These keys name both the intent extras and the saved-state entries.
	 */
	private final static String EXTRA_SLOT =
			"com.belmevel.android.child.ui.activities.PlanningDayActivity.EXTRA_SLOT";

	private final static String EXTRA_SLOT_ITEM =
			"com.belmevel.android.child.ui.activities.PlanningDayActivity.EXTRA_SLOT_ITEM";

	private final static String EXTRA_USER_ID =
			"com.belmevel.android.child.ui.activities.PlanningDayActivity.EXTRA_USER_ID";

	private Slots slots;
	private SlotItem slotItem;
	private String userId;

	/**
	 * The planning objects travel as strings in the extras. The screen is opened with
	 * startActivity, so no result is sent back; the caller sees the saved changes by reloading.
	 */
	public static void startForResult(Context context, SlotItem slotItem, Slots slots, String userId) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, PlanningDayActivity.class);
		intent.putExtra(EXTRA_SLOT, SlotUtils.toString(slots));
		intent.putExtra(EXTRA_SLOT_ITEM, SlotItemUtils.toString(slotItem));
		intent.putExtra(EXTRA_USER_ID, userId);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_planning_day);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		setNavigationClickListener(this);

		// Prefers the saved bundle, which holds the latest edit, over the original intent extras.
		if (savedInstanceState != null) {
			slotItem = SlotItemUtils.fromString(
					savedInstanceState.getString(EXTRA_SLOT_ITEM));
			slots = SlotUtils.fromString(this, savedInstanceState.getString(EXTRA_SLOT));
			userId = savedInstanceState.getString(EXTRA_USER_ID);
		} else {
			slotItem = SlotItemUtils.fromString(getIntent().getStringExtra(EXTRA_SLOT_ITEM));
			slots = SlotUtils.fromString(this, getIntent().getStringExtra(EXTRA_SLOT));
			userId = getIntent().getStringExtra(EXTRA_USER_ID);
		}

		// The title shows the localized name of the day number taken from slotItem.
		String day = TimeUtil.getDayStringLocalizedFromInt(
				SlotItemUtils.getDayFromSlot(slotItem));
		setTitle(String.format(getString(R.string.fragment_planning_day_title), day));

		FragmentManager fm = getSupportFragmentManager();
		// The fragment is added only when the container is empty, so after recreation the fragment
		// restored by the FragmentManager is reused instead of a second one being stacked on top.
		if (fm.findFragmentById(R.id.activity_planning_day_container) == null) {
			fm.beginTransaction()
					.add(R.id.activity_planning_day_container, PlanningDayFragment.newInstance(slotItem))
					.commit();
		}
	}

	@Override
	public void onPlanningDayModified(SlotItem slotItem) {
		// Kept so that onSaveInstanceState serializes the latest edit.
		this.slotItem = slotItem;
		// If the planning could not be rebuilt, the edit is kept in slotItem only and nothing is
		// saved.
		if (slots != null) {
			Map<String, SlotItem> slotsItems = slots.getSlotsItems();
			// put replaces any entry under the same key: an item whose getDayId() returns D
			// overwrites the entry stored under D.
			slotsItems.put(slotItem.getDayId(), slotItem);
			// Set back explicitly, so the change reaches slots whether or not getSlotsItems
			// returns its own internal map.
			slots.setSlotsItems(slotsItems);
			SaveIO.getInstance(this).savePlanning(userId, slots, true, new SaveContract.OnSaveCompleteListener() {
				@Override
				public void onError() {
					WSErrorUtils.onSaveError(PlanningDayActivity.this);
				}

				@Override
				public void onSuccess() {
					// do nothing
				}
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Serialized with the same helpers as startForResult so that onCreate can decode either
		// source.
		outState.putString(EXTRA_SLOT_ITEM, SlotItemUtils.toString(slotItem));
		outState.putString(EXTRA_SLOT, SlotUtils.toString(slots));
		outState.putString(EXTRA_USER_ID, userId);
		super.onSaveInstanceState(outState);
	}
}
