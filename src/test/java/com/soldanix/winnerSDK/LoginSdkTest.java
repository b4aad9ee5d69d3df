/*
 * Robolectric tests of the SDK's login, register, Facebook login and share panels, seen from the
 * game's side. Each test starts from setUp's new WinnerUI and FacebookShare objects, a cleared
 * Facebook session and request record, and a new plain activity as the game. The listener turns
 * every FCLogin, FCRegister and FCFacebookLogin call into a string in calls, so a test checks what
 * the panels sent by comparing that list. Panels are views added under the activity's content; a
 * test finds one through a view inside it and reads its visibility to tell which panel is up.
 */
package com.soldanix.winnerSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.garvilio.petplus.TestDevice.idle;
import static th.garvilio.petplus.TestDevice.setStatic;
import static th.garvilio.petplus.TestDevice.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.galtalix.galtalixSDK.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import th.garvilio.petplus.TestDevice;

@RunWith(RobolectricTestRunner.class)
public class LoginSdkTest {
	private Activity game;
	private StubServer server;
	private final List<String> calls = new ArrayList<String>();
	private final WinnerActionListerner listener = new WinnerActionListerner() {
		public void FCLogin(String username, String password) {
			calls.add("login " + username + " " + password);
		}

		public void FCRegister(String username, String password) {
			calls.add("register " + username + " " + password);
		}

		public void FCFacebookLogin(String userid, String token) {
			calls.add("facebook " + userid + " " + token);
		}
	};

	@Before
	public void setUp() throws Exception {
		TestDevice.prepare();
		// Swaps in a new WinnerUI and FacebookShare and drops any database service and Facebook
		// session an earlier test left.
		setStatic(WinnerUI.class, "fc_gInstance", new WinnerUI());
		setStatic(FacebookShare.class, "fcbk_gInstance", new FacebookShare());
		setStatic(UserSettingsDB.class, "GameDBService", null);
		setStatic(FacebookLoginActivity.class, "_session", null);
		Session.setActiveSession(null);
		// No Facebook user is signed in, so a Facebook login fails until a test signs one in.
		Session.signIn(null, null, null);
		// Cleared so that post counts cover only this test.
		Request.posted.clear();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Only the broadcast test starts a server; stopping it here also covers a failure before
		// the test stops it itself.
		if (server != null) {
			server.stop();
		}
	}

	private void initFC(String user, String password) throws Exception {
		WinnerUI.getInstance().initFC(game, user, password, listener);
		idle(600);
	}

	/** The panel (a view added to the game's content) that holds the view. */
	private View panel(int id) {
		View v = game.findViewById(id);
		// Climbs from the view to the direct child of the content view; the view must be on
		// screen, or findViewById gives null and this throws.
		while (v.getParent() != game.findViewById(android.R.id.content)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private void click(int id) throws Exception {
		game.findViewById(id).performClick();
		idle(600);
	}

	private void type(int id, String text) {
		((EditText) game.findViewById(id)).setText(text);
	}

	private static String toast() throws Exception {
		// Runs the pending UI work first so that the toast read is the latest one posted.
		idle(0);
		return shownWords();
	}

	/** The words of the toast shown last, with no waiting for the toasts posted after it. */
	private static String shownWords() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo)).getText().toString();
	}

	@Test
	public void broadcastNoticeComesBeforeTheLoginPanel() throws Exception {
		server = TestDevice.startServer();
		// Points the SDK at the local server, which serves the notice text.
		WinnerUI.getInstance().setPatchAdr("http://127.0.0.1:" + TestDevice.PORT + "/");
		initFC("", "");
		waitFor(() -> game.findViewById(R.id.fc_alert_errorDesc0) != null);
		assertEquals("Welcome back! Coins count double this weekend.",
				((TextView) game.findViewById(R.id.fc_alert_errorDesc0)).getText().toString());
		// The login panel waits hidden behind the notice and shows once the notice is closed.
		assertEquals(View.INVISIBLE, panel(R.id.loginBtn).getVisibility());
		click(R.id.fc_alert_exitBtn);
		assertEquals(View.VISIBLE, panel(R.id.loginBtn).getVisibility());

		server.stop();
		server = null;
		// A new activity for the second half, so no view from the first half can be found.
		game = Robolectric.buildActivity(Activity.class).setup().get();
		initFC("", "");
		waitFor(() -> panel(R.id.loginBtn).getVisibility() == View.VISIBLE);
		// With the server gone, no notice is built at all.
		assertEquals(null, game.findViewById(R.id.fc_alert_errorDesc0));
	}

	@Test
	public void loginPanelSendsTheFilledInUserToTheGame() throws Exception {
		initFC("", "");
		assertEquals(View.VISIBLE, panel(R.id.loginBtn).getVisibility());
		// With both fields empty the panel shows please_enter and calls nothing.
		click(R.id.loginBtn);
		assertEquals(game.getString(R.string.please_enter), toast());
		assertTrue(calls.isEmpty());

		type(R.id.editText1, "anna");
		type(R.id.editText2, "secret");
		click(R.id.loginBtn);
		assertEquals(Arrays.asList("login anna secret"), calls);
		// The panel hides while the game works on the login; loginFailed brings it back with the
		// given message.
		assertEquals(View.INVISIBLE, panel(R.id.loginBtn).getVisibility());

		WinnerUI.getInstance().loginFailed("Wrong password");
		idle(600);
		assertEquals("Wrong password", toast());
		assertEquals(View.VISIBLE, panel(R.id.loginBtn).getVisibility());

		WinnerUI.getInstance().loginSucceeded();
		// The welcome text is the welcome string, two spaces and the typed name; success removes
		// both the login and register panels.
		assertEquals(game.getString(R.string.welcome) + "  anna", toast());
		assertEquals(View.GONE, panel(R.id.loginBtn).getVisibility());
		assertEquals(View.GONE, panel(R.id.commitBtn).getVisibility());
	}

	@Test
	public void registerPanelChecksTheFieldsAndRegisters() throws Exception {
		initFC("", "");
		// The register panel takes the login panel's place.
		click(R.id.registerBtn);
		assertEquals(View.VISIBLE, panel(R.id.commitBtn).getVisibility());
		assertEquals(View.INVISIBLE, panel(R.id.loginBtn).getVisibility());
		click(R.id.commitBtn);
		assertEquals(game.getString(R.string.please_enter), toast());
		type(R.id.editText01, "bob");
		type(R.id.editText02, "pw1");
		type(R.id.editText03, "pw2");
		click(R.id.commitBtn);
		// The two password fields differ, so please_check shows and no register call is made.
		assertEquals(game.getString(R.string.please_check), toast());
		assertTrue(calls.isEmpty());

		type(R.id.editText03, "pw1");
		click(R.id.commitBtn);
		assertEquals(Arrays.asList("register bob pw1"), calls);
		WinnerUI.getInstance().registerFailed("Name taken");
		idle(600);
		assertEquals("Name taken", toast());
		// After a failure the register panel stays up.
		assertEquals(View.VISIBLE, panel(R.id.commitBtn).getVisibility());

		click(R.id.returnBtn);
		assertEquals(View.INVISIBLE, panel(R.id.commitBtn).getVisibility());
		assertEquals(View.VISIBLE, panel(R.id.loginBtn).getVisibility());

		WinnerUI.getInstance().registerSucceeded(listener);
		// Runs only the first posted task, so the register_success toast can be read before the
		// welcome toast that follows replaces it.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(game.getString(R.string.register_success), shownWords());
		assertEquals(game.getString(R.string.welcome) + "  bob", toast());
		// registerSucceeded also logs in with the name and password just registered.
		assertEquals(Arrays.asList("register bob pw1", "login bob pw1"), calls);
		assertEquals(View.GONE, panel(R.id.loginBtn).getVisibility());
	}

	@Test
	public void forgotPasswordOpensTheLinkAndSavePasswordIsKept() throws Exception {
		initFC("", "");
		click(R.id.forgetBtn);
		// The forget button opens the recovery page through a VIEW intent.
		Intent link = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://portal.example/mth/recoverygame", link.getDataString());

		click(R.id.savepswdBtn);
		assertEquals(R.drawable.fc_button_savepswd_green, shadowOf(game.findViewById(R.id.savepswdBtn).getBackground()).getCreatedFromResId());
		// One click turns the button green and stores 0 in setting 3; a rebuilt activity shows it
		// green again, and a second click stores 1.
		assertEquals(0, UserSettingsDB.GetDBService(game).getUserDB(3));

		game = Robolectric.buildActivity(Activity.class).setup().get();
		initFC("", "");
		assertEquals(R.drawable.fc_button_savepswd_green, shadowOf(game.findViewById(R.id.savepswdBtn).getBackground()).getCreatedFromResId());
		click(R.id.savepswdBtn);
		assertEquals(1, UserSettingsDB.GetDBService(game).getUserDB(3));
	}

	@Test
	public void fastLoginUsesTheSavedUserUnlessFacebookLoginIsOn() throws Exception {
		UserSettingsDB.GetDBService(game).setUserDB(1, 1);
		UserSettingsDB.GetDBService(game).setUserDB(2, 1);
		// With settings 1 and 2 set and Facebook use on, a saved user only fills the name field
		// and no login is sent.
		initFC("anna", "secret");
		assertTrue(calls.isEmpty());
		assertEquals("anna", ((TextView) game.findViewById(R.id.editText1)).getText().toString());
		assertEquals(View.VISIBLE, panel(R.id.loginBtn).getVisibility());

		WinnerUI.getInstance().setIsUseFacebook(false);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// With Facebook use off, the same initFC logs in at once and hides the panel.
		initFC("anna", "secret");
		assertEquals(Arrays.asList("login anna secret"), calls);
		assertEquals(View.INVISIBLE, panel(R.id.loginBtn).getVisibility());
	}

	private FacebookLoginActivity facebookActivity() throws Exception {
		// The Facebook button starts FacebookLoginActivity; this builds it from that intent and
		// clicks the login fragment's Log in button.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(FacebookLoginActivity.class.getName(), intent.getComponent().getClassName());
		FacebookLoginActivity fb = Robolectric.buildActivity(FacebookLoginActivity.class, intent).setup().get();
		ArrayList<View> login = new ArrayList<View>();
		fb.getSupportFragmentManager().findFragmentById(R.id.login_fragment).getView().findViewsWithText(login, "Log in", View.FIND_VIEWS_WITH_TEXT);
		login.get(0).performClick();
		return fb;
	}

	/** The device owner grants what the activity asks Facebook for. */
	private static void grant(FacebookLoginActivity fb) throws Exception {
		waitFor(() -> {
			ShadowActivity.IntentForResult asked = shadowOf(fb).getNextStartedActivityForResult();
			// Answers the authorize request with RESULT_OK once the activity has made it, as a
			// user agreeing would.
			if (asked != null && asked.requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
				shadowOf(fb).receiveResult(asked.intent, Activity.RESULT_OK, null);
				return true;
			}
			return false;
		});
	}

	@Test
	public void facebookLoginHandsTheUserToTheGame() throws Exception {
		initFC("", "");
		click(R.id.facebookBtn);
		FacebookLoginActivity failed = facebookActivity();
		// With no signed-in user the activity closes and the game gets the failed toast.
		waitFor(() -> failed.isFinishing());
		assertEquals(game.getString(R.string.facebook_login_failed), toast());

		Session.signIn("1001", "Anna Lee", null);
		click(R.id.facebookBtn);
		FacebookLoginActivity fb = facebookActivity();
		waitFor(() -> toast().equals(game.getString(R.string.facebook_login_success)));
		// The success toast comes first; the listener gets the user id and access token only after
		// more UI time, 3100 ms being enough here.
		assertTrue(calls.isEmpty());
		idle(3100);
		assertEquals(Arrays.asList("facebook 1001 " + Session.getActiveSession().getAccessToken()), calls);
		assertTrue(fb.isFinishing());
	}

	/** The screenshot the game took, where the share looks for it. */
	private static void screenshot() throws Exception {
		// The share reads the named file from galtalix/screenshot under external storage.
		File shots = new File(Environment.getExternalStorageDirectory(), "galtalix/screenshot");
		shots.mkdirs();
		Files.write(new File(shots, "shot.png").toPath(), new byte[] { 1, 2, 3 });
	}

	@Test
	public void facebookShareSendsTheTypedCaptionAndThePicture() throws Exception {
		screenshot();
		Session.signIn("1001", "Anna Lee", null);
		initFC("", "");
		FacebookShare.getInstance().initCameraBtn(game, "Look at my pet", "shot.png");
		idle(500);
		// initCameraBtn fills the caption field with the text it was given.
		assertEquals("Look at my pet", ((TextView) game.findViewById(R.id.input_share_words)).getText().toString());
		type(R.id.input_share_words, "My pet!");
		click(R.id.facebook_share_submit);
		// Submitting hides the share panel and, after the permission grant, posts the typed
		// caption and the picture to me/photos.
		assertEquals(View.GONE, panel(R.id.input_share_words).getVisibility());
		FacebookLoginActivity fb = facebookActivity();
		grant(fb);
		waitFor(() -> fb.isFinishing());
		assertEquals(game.getString(R.string.facebook_share_success), toast());
		assertEquals("me/photos", Request.posted.get(0).getGraphPath());
		Bundle params = Request.posted.get(0).getParameters();
		assertEquals("My pet!", params.getString("caption"));
		assertNotNull(params.getParcelable("picture"));

		FacebookShare.getInstance().initCameraBtn(game, "", "shot.png");
		ViewGroup content = game.findViewById(android.R.id.content);
		// The second share panel is the content's last child; cancelling hides it and posts
		// nothing.
		View again = content.getChildAt(content.getChildCount() - 1);
		again.findViewById(R.id.facebook_share_cancel).performClick();
		idle(600);
		assertEquals(View.GONE, again.getVisibility());
		assertEquals(1, Request.posted.size());
	}

	@Test
	public void facebookShareOnAnOpenSessionGoesOnOnceThePublishPermissionIsGranted() throws Exception {
		screenshot();
		Session.signIn("1001", "Anna Lee", null);
		// An already open read session; the share still goes through the login activity for the
		// publish permission and posts once it is granted.
		Session open = new Session(game);
		Session.setActiveSession(open);
		open.openForRead(new Session.OpenRequest(game));
		setStatic(FacebookLoginActivity.class, "_session", open);
		FacebookShare.getInstance().startFacebookPhotoShare(game, "My pet!", "shot.png");
		FacebookLoginActivity fb = Robolectric.buildActivity(FacebookLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		grant(fb);
		waitFor(() -> fb.isFinishing());
		assertEquals(game.getString(R.string.facebook_share_success), toast());
		assertEquals(1, Request.posted.size());
	}
}
