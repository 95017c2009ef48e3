/*
 * Provides two tabs of AppListFragment, one for authorized apps and one for essential apps limited
 * to critical ones. Fragments are cached in an array indexed by tab position and created lazily in
 * getItem. instantiateItem and destroyItem add and remove them through the adapter's own fragment
 * transactions. The app list passed to setApps is pushed to every cached fragment and handed to
 * any fragment created later.
 */
package com.evberel.android.app.ui.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.AppListFragment;
import com.evberel.android.app.R;
import com.evberel.android.app.core.InnerAppHelper;

import java.util.List;

public class AppListFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * The order of these titles fixes the tab positions, which must match AUTHORIZED_APPS_POSITION
     * 0 and ESSENTIAL_APPS_POSITION 1.
     */
    private final int titleResIds[] = {
            R.string.activity_app_list_tab_authorize_apps,
            R.string.activity_app_list_tab_essentials_apps
    };

    private final Context context;
    private final FragmentManager fragmentManager;
    private final AppListFragment fragments[];
    List<App> apps;
    public final static int AUTHORIZED_APPS_POSITION = 0;
    public final static int ESSENTIAL_APPS_POSITION = 1;

    public AppListFragmentPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
        this.fragmentManager = fragmentManager;
        // The cache is sized from the title array, so the page count and the number of fragment
        // slots always match.
        this.fragments = new AppListFragment[titleResIds.length];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position >= 0 && position < fragments.length && fragments[position] != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragments[position]);
            fragmentTransaction.commit();

            // Clearing the slot makes the next getItem for that position build a new fragment.
            fragments[position] = null;
        }
    }

    @Override
    public int getCount() {
        return (titleResIds == null) ? 0 : titleResIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be 0 or 1, because the array read happens before any range check.
        AppListFragment fragment = fragments[position];

        // The two branches differ only in the critical-only flag given to newInstance and
        // setOnlyCritical; a cached fragment is returned unchanged.
        if (position == AUTHORIZED_APPS_POSITION) {
            if (fragment == null) {
                fragment = AppListFragment.newInstance(false, InnerAppHelper.getInnerApps(context));
                if (apps != null) {
                    fragment.setAppList(apps);
                }
                fragment.setOnlyCritical(false);
                fragments[position] = fragment;
            }
        }
        else if (position == ESSENTIAL_APPS_POSITION && fragment == null) {
            fragment = AppListFragment.newInstance(true, InnerAppHelper.getInnerApps(context));
            if (apps != null) {
                fragment.setAppList(apps);
            }
            fragment.setOnlyCritical(true);
            fragments[position] = fragment;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (context != null && titleResIds != null && position >= 0 && position < titleResIds.length) {
            return context.getString(titleResIds[position]);
        }

        return null;
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        // Every instantiation adds the fragment to the pager container by its id in a new,
        // immediately committed transaction.
        Fragment fragment = getItem(position);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(container.getId(), fragment);
        fragmentTransaction.commit();

        return fragment;
    }

    public void setApps(List<App> apps) {
        this.apps = apps;

        // A null list is stored but not pushed, so existing fragments keep the list they already
        // had.
        if (this.apps != null && fragments != null && fragments.length > 0) {
            for (AppListFragment fragment : fragments) {
                if (fragment != null) {
                    fragment.setAppList(this.apps);
                }
            }
        }
    }
}
