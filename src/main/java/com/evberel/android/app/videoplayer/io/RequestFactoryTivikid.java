/*
 * Builds the POST that asks the remote facade for its categories, sending the facade name, the
 * method name and the current locale as a JSON body.
 */
package com.evberel.android.app.videoplayer.io;

import android.content.Context;

import com.android.arsnova.utils.info.LocaleUtil;
import com.android.arsnova.utils.model.PhpCallerParam;
import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.evberel.backend.client.android.http.Request;

public class RequestFactoryTivikid extends Request {
	
	public static NetworkResult getCategories(final Context context) {
		new PhpCallerParam();
		// The URL is passed through Properties.redirect before posting, and the context is handed
		// on to NetworkUtil.
		return NetworkUtil.post(com.evberel.android.app.core.Properties.redirect("https://www.videoservice.example/index_xhr.php"), new PhpCallerParam(
				"TivikidFacade",
				"getCategories",
				null,null,LocaleUtil.getLocale()).toJson(), null, null, context);
	}

}
