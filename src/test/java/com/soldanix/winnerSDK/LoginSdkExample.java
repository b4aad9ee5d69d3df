/*
 * A plain activity plays the game: initFC gives it the login panel and a listener, the typed name
 * and password go out through FCLogin when the login button is clicked, and loginSucceeded then
 * makes the SDK show its welcome toast, whose text is printed.
 */
package com.soldanix.winnerSDK;

import static th.garvilio.petplus.TestDevice.idle;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.galtalix.galtalixSDK.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Example, the game's part: it shows the login panel, gets the typed user and answers that the login
 * succeeded. Run: mvn -q test -Dtest=LoginSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSdkExample {
	@Test
	public void run() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		WinnerUI.getInstance().initFC(game, "", "", new WinnerActionListerner() {
			public void FCLogin(String username, String password) {
				System.out.println("the game got: login " + username + " / " + password);
			}
		});
		idle(600);
		((EditText) game.findViewById(R.id.editText1)).setText("anna");
		((EditText) game.findViewById(R.id.editText2)).setText("secret");
		game.findViewById(R.id.loginBtn).performClick();
		idle(600);
		WinnerUI.getInstance().loginSucceeded();
		idle(0);
		// The toast's words sit in its custom view's TextViewInfo, not in a plain toast text.
		System.out.println("toast: " + ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo)).getText());
	}
}
