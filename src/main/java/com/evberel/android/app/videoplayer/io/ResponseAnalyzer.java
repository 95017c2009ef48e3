/*
 * Decides whether a categories response holds data worth parsing.
 */
package com.evberel.android.app.videoplayer.io;

import com.android.arsnova.utils.network.GenericResponseAnalyzer;
import com.android.arsnova.utils.network.NetworkResult;

public final class ResponseAnalyzer extends GenericResponseAnalyzer{
	
	public static boolean responseAnalyseTivikidGetCategories(NetworkResult result) {
		
		if (result == null) return false;
		if (result.getResultData() == null) return false;
        
        // Only result code 1 with non-empty data passes; any other code, a null result or empty
        // data gives false.
        switch(result.getResultCode()) {
        case 1:
        	if (result.getResultData() == null || result.getResultData().equals("")) 
        		return false;
        	break;
        default:
        	return false;
        }
        
        return true;
	}
}
