/*
 * Stand-in for the old Facebook Android SDK's FacebookError: an error the Graph server answered.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
