/*
 * Lists the apps that can be asked for: setAppList keeps as rows, after one intro row, only
 * non-null apps that are neither allowed nor sub apps, and parks the rest so getAppList can return
 * every app. An ask made in a row view reaches the listener registered through onAppAsk.
 */
package com.quavomex.android.lib.parentalcontrol.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;
import com.quavomex.android.lib.parentalcontrol.ui.views.AskAppView;
import com.quavomex.android.lib.parentalcontrol.ui.views.IntroView;

import java.util.ArrayList;
import java.util.List;

/**
 * Application ask adapter for ask apps view
 */
public class AskAppAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Both lists are created by setAppList, so getAppList needs it to have run first.
	 */
	private List<App> askableApps, otherApps;
	private final List<InnerApp> innerApps;
	private String introText;
	private AskAppAdapterListener askListener;

	public AskAppAdapter(Context context, List<InnerApp> allInnerApps) {
		this.context = context;
		this.innerApps = allInnerApps;
		// A fixed English default; setTextIntro replaces it.
		introText = "Click on a row for ask an app";
	}

	public List<App> getAppList() {
		List<App> list = new ArrayList<App>();
		list.addAll(askableApps);
		list.addAll(otherApps);
		return list;
	}

	@Override
	public int getCount() {
		if (askableApps == null) {
			return 0;
		}

		// One intro row comes before the apps: 4 askable apps give 5 rows.
		return 1 + askableApps.size();
	}

	@Override
	public Object getItem(int position) {
		if (askableApps == null) {
			return null;
		}

		// Indexes askableApps without the intro-row offset.
		return askableApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (position == 0) {
			IntroView introView;
			if (view == null || !(view instanceof IntroView)) {
				introView = new IntroView(context);
			} else {
				introView = (IntroView) view;
			}
			introView.setData(introText);
			return introView;
		}

		AskAppView cellView;
		if (view == null || !(view instanceof AskAppView)) {
			cellView = new AskAppView(context);
		} else {
			cellView = (AskAppView) view;
		}

		if (askableApps != null) {
			// Row 1 shows askableApps index 0. The callback reads askListener only when the app is
			// asked, so onAppAsk must have been called before any ask.
			cellView.setData(askableApps.get(position-1), innerApps, new AskAppView.AskAppViewListener() {
				@Override
				public void onAppAsked(App askedApp) {
					askListener.onAskApp(askedApp);
				}
			});
		}

		return cellView;
	}

	public void onAppAsk(AskAppAdapterListener askListener) {
		this.askListener = askListener;
	}

	public void setAppList(List<App> value) {
		askableApps = new ArrayList<App>();
		otherApps = new ArrayList<App>();
		if (value != null && !value.isEmpty()) {
			for (App app : value) {
				// Null, allowed and sub apps are not askable; they keep their input order in
				// otherApps.
				if (app == null || app.isAllowed() || app.isSubApp()) {
					otherApps.add(app);
				} else {
					askableApps.add(app);
				}
			}
		}

		notifyDataSetChanged();
	}

	public void setTextIntro(String text) {
		// No notify here, so the new text shows on the next getView of the intro row.
		introText = text;
	}

	// ____________________________________________________________________________________
	//
	// Interface
	// ____________________________________________________________________________________

	public interface AskAppAdapterListener {
		public void onAskApp(App app);
	}

}
