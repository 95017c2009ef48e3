/*
 * Checked exception that keeps its message in its own field; the superclass gets no message, so
 * getMessage is overridden to return it.
 */
package com.evberel.backend.client.android.exception;

public class StoreObjectAttributeNotFoundException extends Exception {
	
	protected final String message;
	
	public StoreObjectAttributeNotFoundException(String message) {
		super();
		this.message = message;
	}

	@Override
	public String getMessage() {
		return this.message;
	}
}
