// Stand-in for the Facebook Android SDK 3 (a sign-in service, not served by any registry): FacebookException.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
