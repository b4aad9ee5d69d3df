// Stand-in for the Facebook Android SDK 3 (a sign-in service, not served by any registry): the user cancelled a dialog.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
