/*
 * Supplies the two pages of a planning pager, a simple and an advanced planning fragment, and
 * keeps them in a cache indexed by page position. Fragments are created lazily in getItem and
 * receive the last Slots given to setPlanning, and setPlanning also pushes new Slots to the
 * fragments already cached. instantiateItem and destroyItem add and remove fragments with their
 * own transactions, and destroyItem empties the cache slot so the next visit builds a fresh
 * fragment.
 */
package com.quavomex.android.lib.parentalcontrol.ui.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.PlanningFragment;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.PlanningFragmentBase;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.PlanningSimpleFragment;

/**
 * Own pager adapter for viewpager used on planning dialog
 */
public class PlanningFragmentPagerAdapter extends FragmentPagerAdapter {

	public static final int PLANNING_CLASSIC_POSITION = 0;
	public static final int PLANNING_ADVANCED_POSITION = 1;

	/**
	 * The length of this array sets both the page count and the size of the fragment cache.
	 */
	private final int[] titleResIds = {
			R.string.adapter_planning_classic_title,
			R.string.adapter_planning_advanced_title
	};

	private final Context context;
	private final FragmentManager fragmentManager;
	private final PlanningFragmentBase[] fragments;

	private Slots planning;

	public PlanningFragmentPagerAdapter(Context context, FragmentManager fragmentManager) {
		super(fragmentManager);

		this.context = context;
		this.fragmentManager = fragmentManager;
		this.fragments = new PlanningFragmentBase[this.titleResIds.length];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (position >= 0 && position < this.fragments.length) {
			FragmentTransaction transaction = this.fragmentManager.beginTransaction();
			transaction.remove(this.fragments[position]);
			transaction.commit();

			// Clearing the slot makes getItem build a new fragment the next time this page is
			// shown.
			this.fragments[position] = null;
		}
	}

	@Override
	public int getCount() {
		if (this.titleResIds == null)
			return 0;

		return this.titleResIds.length;
	}

	@Override
	public Fragment getItem(int position) {
		// The cache is indexed before the switch, so a position other than 0 or 1 throws
		// ArrayIndexOutOfBoundsException.
		PlanningFragmentBase fragment = this.fragments[position];
		switch (position) {
			case PLANNING_CLASSIC_POSITION:
				if (fragment == null) {
					fragment = PlanningSimpleFragment.newInstance();
					// Only non-null Slots are passed on, so a fragment built before any
					// setPlanning call starts without one.
					if (this.planning != null) {
						((PlanningSimpleFragment)fragment).setPlanning(this.planning);
					}

					this.fragments[position] = fragment;
				}
				break;
			case PLANNING_ADVANCED_POSITION:
				if (fragment == null) {
					fragment = PlanningFragment.newInstance();
					if (this.planning != null) {
						((PlanningFragment)fragment).setPlanning(this.planning);
					}

					this.fragments[position] = fragment;
				}
				break;
		}

		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (this.context == null || this.titleResIds == null || position < 0 || position >= this.titleResIds.length)
			return null;

		return this.context.getString(this.titleResIds[position]);
	}

	@Override
	public Fragment instantiateItem(ViewGroup container, int position) {
		// Going through getItem reuses the cached fragment when one is present.
		Fragment fragment = this.getItem(position);

		FragmentTransaction transaction = this.fragmentManager.beginTransaction();
		// The fragment is added into the pager's container view by its id; commit schedules the
		// transaction to run later on the main thread.
		transaction.add(container.getId(), fragment);
		transaction.commit();

		return fragment;
	}

	public void setPlanning(Slots slots) {
		// The Slots are stored even when null, but a null value is not pushed to cached fragments,
		// which keep their previous planning.
		this.planning = slots;

		// Test if fragments are instantiated or not
		if (this.planning == null || this.fragments == null || this.fragments.length <= 0)
			return;

		// Update all fragments data
		for (PlanningFragmentBase fragment : fragments) {
			if (fragment != null)
				fragment.setPlanning(this.planning);
		}
	}

}
