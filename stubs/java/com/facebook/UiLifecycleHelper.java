// Stand-in for the Facebook Android SDK 3 (a sign-in service, not served by any registry): UiLifecycleHelper, which does nothing here.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class UiLifecycleHelper {
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, Object dialogCallback) {
	}
}
