/*
 * Runs FC_Launcher under Robolectric against the stub server and, as a person would, presses the
 * tip's OK button whenever it shows, printing each new status, error and tip text along the way.
 * It stops once the game instance has started or a minute has passed, then prints what the
 * launcher handed to the game.
 */
package th.garvilio.petplus;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.galtalix.pocketbaby.FC_PocketBabyApplications;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The start: FC_Launcher in Robolectric against the stub server, pressing the size tip's OK as a
 * person would, until the game stand-in has been started. Run: mvn -q test -Dtest=StartLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {
	/**
	 * Holds every text printed so far, each with a leading | and its label, so a text that stays
	 * on screen across many polls is printed only once.
	 */
	private String shown = "";

	private void print(View root, int id, String what) {
		View view = root == null ? null : root.findViewById(id);
		if (view != null && view.isShown() && ((TextView) view).length() > 0 && !shown.contains("|" + what + ((TextView) view).getText())) {
			shown += "|" + what + ((TextView) view).getText();
			System.out.println(what + ((TextView) view).getText());
		}
	}

	@Test
	public void start() throws Exception {
		StubServer server = TestDevice.startServer();
		TestDevice.prepare();
		FC_Launcher activity = Robolectric.buildActivity(FC_Launcher.class).setup().get();
		// Unlike waitFor, this loop does not throw; it simply stops after 60 seconds.
		long end = System.currentTimeMillis() + 60000;
		while (FC_Launcher.myApp == null && System.currentTimeMillis() < end) {
			TestDevice.idle(20);
			Dialog progress = ShadowDialog.getLatestDialog();
			// The progress title is looked for both in the latest showing dialog and in the
			// activity's own window.
			print(progress != null && progress.isShowing() ? progress.getWindow().getDecorView() : null, R.id.oaprogresstitle, "status: ");
			print(activity.getWindow().getDecorView(), R.id.oaprogresstitle, "status: ");
			print(activity.getWindow().getDecorView(), R.id.alert_errorDesc, "error: ");
			print(activity.getWindow().getDecorView(), R.id.tip_errorDesc, "tip: ");
			View ok = activity.findViewById(R.id.tip_okBtn);
			if (ok != null && ok.isShown()) {
				System.out.println("(OK pressed)");
				ok.performClick();
			}
		}
		FC_PocketBabyApplications game = FC_PocketBabyApplications.getInstance();
		System.out.println("game started " + game.starts + " time(s): path " + game.appPath + ", login " + game.loginIp + ":"
				+ game.loginPort + ", payment " + game.payment.paymentType + ", SDK info " + game.channelId + " " + game.sdkType);
		server.stop();
	}
}
