/*
 * A list model of GenericApp entries that can be rebuilt from a JSON array of lightweight app
 * records.
 */
package com.android.arsnova.utils.apps;

import android.content.Context;

import com.android.arsnova.utils.model.GenericListModel;
import com.google.gson.reflect.TypeToken;

public class GenericListApp extends GenericListModel<GenericApp> {
	
	public GenericListApp() {
		super("GenericListApp", new TypeToken<GenericListApp>(){}.getType());
	}
	
	public void fromJSON(String someJSONValues, Context context) {
		GenericAppLightDto[] genericAppDtoTable = GenericAppLightDto.decodeGenericAppLightDtoArrayFromJsonString(someJSONValues);
		
		// Entries go into a fresh list and replace elements only at the end, so earlier contents
		// are dropped; if decoding or a setter throws, the exception is caught and elements
		// becomes whatever was added before the failure.
		GenericListModel<GenericApp> gla = new GenericListApp();
	
		try {
			for (GenericAppLightDto genericAppLightDto : genericAppDtoTable) {
				GenericApp genericAppToAdd = new GenericApp();
				genericAppToAdd.setAuthorized(0);

				genericAppToAdd.setDisplayedName(genericAppLightDto.getDisplayed_name());
				genericAppToAdd.setIsBrowser(1);
				genericAppToAdd.setPackageName(genericAppLightDto.getPackage_name());
				genericAppToAdd.setCriticalApp(false);
				genericAppToAdd.setType(genericAppLightDto.getType());
				
				gla.add(genericAppToAdd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.elements = gla.getList();
	}
}
