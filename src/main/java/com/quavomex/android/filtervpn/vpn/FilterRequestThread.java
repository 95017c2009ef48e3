/*
 * Runs one lookup for a single host on its own thread. It registers the host as waiting in the
 * shared WaitingOnFilter, obtains a FilteredWebsite and publishes it as the answer for that host.
 * A request already known to be forbidden is answered locally with the VPN host's address, and the
 * filter and VPN hosts get a fixed NO_CHANGE entry. Other hosts are looked up with an HTTP GET to
 * the filter service. startThread must be called for any of this to run.
 */
package com.quavomex.android.filtervpn.vpn;

import android.content.Context;
import android.util.Log;

import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.android.arsnova.utils.storage.Local;
import com.android.arsnova.utils.util.IOUtils;
import com.quavomex.android.filtervpn.model.FilteredWebsite;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;

/*
 * Asks the filter service for the site information: the ip to answer with (changed or not)
 * and whether the site is forbidden.
 */
public class FilterRequestThread implements Runnable {

	protected static final String TAG = "FilterRequestThread";
	protected String host = null;
	protected Context mContext;
	protected boolean mForbidden;
	protected Thread thread = null;
	private WaitingOnFilter waitingOnFilter;

	/**
	 * Leaves mForbidden false, so run queries the filter service.
	 */
	public FilterRequestThread(Context context, String siteHost,
			WaitingOnFilter waitingOnFilter) {
		host = siteHost;
		this.waitingOnFilter = waitingOnFilter;
		this.mContext = context;

		mForbidden = false;
	}

	public FilterRequestThread(Context context, String siteHost,
			WaitingOnFilter waitingOnFilter, boolean forbidden) {
		host = siteHost;
		this.waitingOnFilter = waitingOnFilter;
		this.mContext = context;

		mForbidden = forbidden;
	}

	/**
	 * Only logs; it does not wait for the thread.
	 */
	public void joinThread() {
		Log.i(TAG, "join FilterRequestThread");
	}

	@Override
	public void run() {
		FilteredWebsite siteFiltered = null;

		// The host is registered before any answer exists, so responses for it that arrive
		// meanwhile are passed to waitFor instead of being sent straight away.
		waitingOnFilter.addToWaitingList(host);

		// is forbidden already in the original request (for example if is in local websites)
		if(mForbidden){
			try {
				// The ip is the vpn host
				InetAddress vpnHost = InetAddress.getByName(MyVpnService.vpnHost);

				// The true flag marks the entry forbidden. If the VPN host cannot be resolved, no
				// answer is published.
				siteFiltered = new FilteredWebsite(host, vpnHost.getHostAddress(), 500l, true);

				waitingOnFilter.addToAnswerList(host, siteFiltered);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}

			// stop the thread and return
			stopThread();
			return;
		}

		String result = null;

		String token = null;
		// The host is encrypted, then URL-encoded for the query string. If encoding fails, the
		// parameter becomes "token=null".
		try {
			token = IOUtils.encrypt(host);
			token = URLEncoder.encode(token, "utf-8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			token = null;
		}

		String filterId = Local.loadString(mContext, "VPN_FILTER_ID_STORAGE");
		String emmID = Local.loadString(mContext, "TinyMDM", "VPN_EMM_DEVICE_ID_STORAGE");
		String appVersion = Local.loadString(mContext, "TinyMDM", "VPN_APP_VERSION_STORAGE");
		
		String hostParam = "host_name=" + host;
		String tokenParam = "token=" + token;
		String applicationParam = "application_id=YOUR_APPLICATION_ID";
		String filterIdParam = "filter_id=" + filterId;
		String emmIdParam = "emm_device_id=" + emmID;
		String appVersionParam = "version=" + appVersion;

		String requestParameters = hostParam + "&" + tokenParam + "&" + applicationParam + "&" + filterIdParam + "&" + emmIdParam + "&" + appVersionParam;
		String requestUrl = com.evberel.android.app.core.Properties.redirect("https://lookup.webguard.example/filter?" + requestParameters);

		if ("lookup.webguard.example".equals(host) || host.equals(MyVpnService.vpnHost)) {
			// no request for the vpn host or the filter host
			if(host.equals(MyVpnService.vpnHost)){
				siteFiltered = new FilteredWebsite(MyVpnService.vpnHost, "NO_CHANGE", 10000l, false);
			}
			else {
				siteFiltered = new FilteredWebsite("lookup.webguard.example", "NO_CHANGE", 10000l, false);
			}
		}
		else{
			// Only result code 1 is treated as success. Any other code, or JSON that
			// FilteredWebsite.fromJson cannot turn into an object, leaves siteFiltered null.
			NetworkResult networkResult = NetworkUtil.get(requestUrl, "");
			if (networkResult.getResultCode() == 1) {
				result = networkResult.getResultData();
				siteFiltered = FilteredWebsite.fromJson(result);
				if(siteFiltered != null) {
					siteFiltered.getIp();
					siteFiltered.getForbidden();
				}
			}
		}

		// Publish the answer for the responses waiting on this host
		if (siteFiltered != null) {
			waitingOnFilter.addToAnswerList(host, siteFiltered);
		}
		// When siteFiltered is null nothing is published, so this thread leaves the host only in
		// the waiting list.
		stopThread();
	}


	public void startThread() {
		Log.i(TAG, "startThread FilterRequestThread");
		thread = new Thread(this, "FilterRequestThread");
		thread.start();
	}

	/**
	 * Interrupts the thread created by startThread; run calls this at each of its exits.
	 */
	public void stopThread() {
		Log.i(TAG, "Stopping FilterRequestThread");
		if (thread != null) {
			thread.interrupt();
		}
	}
}
