/*
 * Manual test that initialises the backend core, builds a store object with a fixed ID, calls
 * checkInApp and prints the outcome.
 */
package com.belmevel.backend.client.android.test;

import com.belmevel.backend.client.android.StoreObject;
import com.belmevel.backend.client.android.StoreObjectFactory;
import com.belmevel.backend.client.android.BelmeVelBackendCore;
import com.belmevel.backend.client.android.exception.StoreObjectNetworkException;

public class TestBelmevelAndroidClient {
	
	
	public void test() {
		this.testCheckInApp2();
	}
	
	private void testCheckInApp2() {
		BelmeVelBackendCore.init(1);
		System.out.println("testCheckInApp()");
		
		StoreObject storeObject
		 = StoreObjectFactory.createStoreObject();
		storeObject.putId("#tl#_1wlrbppowtm9tz0dvrscs58rmhrekywk");
		
		try {
			storeObject = storeObject.checkInApp();
		} catch (StoreObjectNetworkException e) {
			e.printStackTrace();
			// Clearing the reference sends a network failure to the same "not found" message as a
			// null result.
			storeObject = null;
		}
		
		
		if (storeObject == null) {
			System.out.println("no installation with in app active found");
		} else {
			System.out.println(storeObject);
		}
	}
	
	
	
}
