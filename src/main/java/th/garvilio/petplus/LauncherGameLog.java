/*
 * Static shortcut to the game log held by the launcher's application.
 */
package th.garvilio.petplus;

import com.Galtalix.payment.IGameLog;

public class LauncherGameLog {
	public static IGameLog getGameLog() {
		return FC_Launcher.myApp.getGameLog();
	}
}
