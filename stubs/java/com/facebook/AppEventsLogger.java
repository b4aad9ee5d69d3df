// Stand-in for the Facebook Android SDK 3 (a sign-in service, not served by any registry): app events are not sent.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
	public static void activateApp(Context context, String applicationId) {
	}
}
