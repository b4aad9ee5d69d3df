// Stand-in for the PartyTrack SDK (an install-tracking service, not served by any registry): starting it does nothing.
package it.partytrack.sdk;

import android.content.Context;

public class Track {
	public static void start(Context context, int appId, String appKey) {
	}
}
