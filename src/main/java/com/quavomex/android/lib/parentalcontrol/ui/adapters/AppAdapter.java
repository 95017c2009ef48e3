/*
 * Feeds a list whose rows are, in order, a summary row labelled with the enable-all string, a
 * summary row labelled with the disable-all string, an intro text row, and then one row per app.
 * setOnlyCritical switches toggling between the allowed and the critical flag; it must be set
 * before setAppList, because setAppList splits the list only in critical mode, keeping allowed
 * apps shown and hiding the rest. getAppList then joins shown and hidden apps, so a caller gets
 * back every app it passed.
 */
package com.quavomex.android.lib.parentalcontrol.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;
import com.quavomex.android.lib.parentalcontrol.ui.views.AppView;
import com.quavomex.android.lib.parentalcontrol.ui.views.IntroView;

import java.util.ArrayList;
import java.util.List;

/**
 * Application adapter for apps view
 */
public class AppAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * In critical mode appList holds the allowed apps and hiddenApps the others; otherwise appList
	 * is the caller's own list and hiddenApps is not used.
	 */
	private List<App> appList, hiddenApps;
	private final List<InnerApp> innerApps;
	private String introText;
	private boolean onlyCritical;

	public AppAdapter(Context context, List<InnerApp> allInnerApps) {
		this.context = context;
		onlyCritical = false;
		this.innerApps = allInnerApps;
		introText = this.context.getString(R.string.fragment_applist_intro_allowed);
	}

	public List<App> getAppList() {
		if (onlyCritical) {
			List<App> list = new ArrayList<App>();
			list.addAll(appList);
			list.addAll(hiddenApps);
			return list;
		} else {
			return appList;
		}
	}

	@Override
	public int getCount() {
		if (appList == null) {
			return 0;
		}

		// Three fixed rows come before the apps: 5 apps give 8 rows.
		return 3 + appList.size();
	}

	@Override
	public Object getItem(int position) {
		if (appList == null) {
			return null;
		}

		// Indexes appList directly, without the three-row offset; toggleAppAllowed subtracts 3
		// before calling it.
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (position == 2) {
			IntroView introView;
			if (view == null || !(view instanceof IntroView)) {
				introView = new IntroView(context);
			} else {
				introView = (IntroView) view;
			}
			introView.setData(introText);
			return introView;
		}

		AppView cellView;
		if (view == null || !(view instanceof AppView)) {
			cellView = new AppView(context);
		} else {
			cellView = (AppView) view;
		}

		if (appList != null) {
			App app;
			if (position == 0) {
				// Stays true only when every non-sub app is allowed, and allCritical only when
				// every one is critical; sub apps are skipped, and a list with no non-sub app
				// leaves both true.
				boolean aAllLocked = true;
				boolean allCritical = true;
				for (App appLck : appList) {
					if (!appLck.isSubApp()) {
						if (!appLck.isAllowed()) {
							aAllLocked = false;
						}

						if (!appLck.isCritical()) {
							allCritical = false;
						}
					}
				}

				app = new App("", context.getString(R.string.fragment_applist_enableAllButton), aAllLocked, false, allCritical, false);
			} else if (position == 1) {
				// The opposite test: true only when no non-sub app is allowed, and allCritical
				// only when none is critical. Example: one allowed and one blocked app make the
				// flag false here and in row 0.
				boolean allAllowed = true;
				boolean allCritical = true;
				for (App appLck : appList) {
					if (!appLck.isSubApp()) {
						if (appLck.isAllowed()) {
							allAllowed = false;
						}

						if (appLck.isCritical()) {
							allCritical = false;
						}
					}
				}

				app = new App("", context.getString(R.string.fragment_applist_disableAllButton), allAllowed, false, allCritical, false);
			} else {
				// App rows start at position 3, so position 3 shows appList index 0.
				app = appList.get(position-3);
			}

			cellView.setData(app, onlyCritical, innerApps);
		}

		return cellView;
	}

	public void setAppList(List<App> value) {
		if (onlyCritical) {
			appList = new ArrayList<App>();
			hiddenApps = new ArrayList<App>();
			if (value != null && !value.isEmpty()) {
				for (App appLck : value) {
					// Null entries fail this test and go to hiddenApps, so they come back from
					// getAppList but are never shown.
					if (appLck != null && appLck.isAllowed()) {
						appList.add(appLck);
					} else {
						hiddenApps.add(appLck);
					}
				}
			}
		} else {
			appList = value;
		}

		notifyDataSetChanged();
	}

	public void setOnlyCritical(boolean value) {
		onlyCritical = value;
	}

	public void setTextIntro(String text) {
		introText = text;
	}

	public void toggleAppAllowed(int position) {
		// position is a list position and must be 3 or more; sub apps are left unchanged.
		App appLck = (App) getItem(position-3);
		if (appLck != null && !appLck.isSubApp()) {
			if (onlyCritical) {
				appLck.setCritical(!appLck.isCritical());
			} else {
				appLck.setAllowed(!appLck.isAllowed());
			}
			// Notifying redraws rows 0 and 1 too, whose flags getView recomputes from appList on
			// every call.
			notifyDataSetChanged();
		}
	}
}
