package th.soldanix.invitefb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.garvilio.petplus.TestDevice.idle;
import static th.garvilio.petplus.TestDevice.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import th.garvilio.petplus.TestDevice;

@RunWith(RobolectricTestRunner.class)
public class InviteSdkTest {
	/**
	 * Every Consts URL and the friends' picture URL are built on this loopback base, so the
	 * activity and post() reach the same server.
	 */
	private static final String INVITE = "http://127.0.0.1:" + TestDevice.PORT + "/facebook_invite/";
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		TestDevice.prepare();
		server = TestDevice.startServer();
		// The php names match the ones post() uses, so a test can read on the server what the
		// activity sent.
		Consts.URL_SEND_INVITE_FRIEND = INVITE + "insert_user.php";
		Consts.URL_GET_FRIEND_AMOUNT = INVITE + "get_friend_amount.php";
		Consts.URL_GET_REWARD = INVITE + "get_reward.php";
		Consts.URL_GET_GIFT_REWARD = INVITE + "get_reward_detail.php";
		Consts.CATCH_DIR = Environment.getExternalStorageDirectory() + "/Android/data/com.soldanix.winnersdk";
		Session.setActiveSession(null);
		JSONArray friends = new JSONArray();
		// Position i in the unfiltered grid is expected to hold "Friend i+1" with id "f(i+1)"; for
		// example, position 5 is Friend 6 with id f6.
		for (int i = 1; i <= 12; i++) {
			friends.put(new JSONObject().put("id", "f" + i).put("name", "Friend " + i)
					.put("picture", new JSONObject().put("data", new JSONObject().put("url", INVITE + "pictures/friend.png"))));
		}
		Session.signIn("2002", "Ben Cole", new JSONObject().put("me/invitable_friends", new JSONObject().put("data", friends)));
	}

	@After
	public void tearDown() {
		// serverErrorsShowInTheAlert stops the first server and stores a fresh one here, so this
		// stops the one still running.
		server.stop();
	}

	/** What the invite server answers, asked as another client would. */
	private static JSONObject post(String php, JSONObject request) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(INVITE + php).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		// put() adds user_facebook_id to the caller's own object before it is serialized, so the
		// argument comes back changed.
		out.write(request.put("user_facebook_id", "fb@2002").toString().getBytes("UTF-8"));
		out.close();
		// The "\A" delimiter makes the whole body one token; an empty body has no token, and
		// next() then throws NoSuchElementException.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/**
	 * Seeds the server with names, not ids; invited("Friend 1", "Friend 2", "Friend 3") sends
	 * three objects, and the activity is then expected to show "Invited friends: 3" and grey the
	 * first three cells.
	 */
	private static void invited(String... names) throws Exception {
		JSONArray list = new JSONArray();
		for (String name : names) {
			list.put(new JSONObject().put("friend_id", name));
		}
		post("insert_user.php", new JSONObject().put("friend_invite", list));
	}

	private static Intent start() {
		return new Intent(RuntimeEnvironment.getApplication(), WinnerInviteFriendSDK.class)
				.putExtra("rotation", "ROTATE_PORTRAIT").putExtra("game_id", "xmon").putExtra("country", "TH");
	}

	private static WinnerInviteFriendSDK startedWithFriends() throws Exception {
		// setup() runs the activity through create, start and resume; the visible send button is
		// what these tests take as the friend list having loaded.
		WinnerInviteFriendSDK sdk = Robolectric.buildActivity(WinnerInviteFriendSDK.class, start()).setup().get();
		waitFor(() -> sdk.mBtSendInvitation.getVisibility() == View.VISIBLE);
		return sdk;
	}

	private static View friend(WinnerInviteFriendSDK sdk, int position) {
		GridView grid = sdk.mGvFriend;
		// A null convertView makes the adapter build a fresh cell, so each call shows the
		// adapter's state after the latest click.
		return grid.getAdapter().getView(position, null, grid);
	}

	private static AlertDialog alertAfter(Dialog before) throws Exception {
		// Passing the dialog already on screen skips it, so a stale alert is not returned; null
		// accepts the first alert shown.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void missingGameIdOrCountryClosesTheSdkAndNoRotationMeansPortrait() {
		// With rotation null the activity is expected to request portrait and keep running.
		WinnerInviteFriendSDK noRotation = Robolectric.buildActivity(WinnerInviteFriendSDK.class, start().putExtra("rotation", (String) null)).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, noRotation.getRequestedOrientation());
		assertFalse(noRotation.isFinishing());
		Intent noCountry = start().putExtra("country", (String) null);
		// Without country, or without game_id, the activity is expected to finish at once.
		assertTrue(Robolectric.buildActivity(WinnerInviteFriendSDK.class, noCountry).setup().get().isFinishing());
		Intent noGame = start().putExtra("game_id", (String) null);
		assertTrue(Robolectric.buildActivity(WinnerInviteFriendSDK.class, noGame).setup().get().isFinishing());
	}

	@Test
	public void friendListGreysInvitedFriendsSelectsUpToEightAndSearches() throws Exception {
		invited("Friend 1", "Friend 2", "Friend 3");
		WinnerInviteFriendSDK sdk = startedWithFriends();
		assertEquals("Invited friends: 3", sdk.mTvInvitedFriend.getText().toString());
		assertEquals(12, sdk.mGvFriend.getAdapter().getCount());
		assertEquals("Friend 12", ((TextView) friend(sdk, 11).findViewById(R.id.mTvName)).getText().toString());
		View invited = friend(sdk, 0);
		assertEquals(R.drawable.friend_image_box_gray, shadowOf(invited.findViewById(R.id.mRlGiftbox).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.img_check_disable, shadowOf(invited.findViewById(R.id.mIvCheck).getBackground()).getCreatedFromResId());
		// A greyed cell, already invited on the server, must not become selected when clicked.
		invited.performClick();
		assertEquals(0, WinnerInviteFriendSDK.listCheckSelectFriend.size());

		// This clicks nine friends, positions 3 to 11, yet only eight are expected to be kept; the
		// ninth, Friend 12, stays unchecked with the normal box.
		for (int i = 3; i < 12; i++) {
			friend(sdk, i).performClick();
		}
		assertEquals(8, WinnerInviteFriendSDK.listCheckSelectFriend.size());
		View unchecked = friend(sdk, 11);
		assertEquals(View.GONE, unchecked.findViewById(R.id.mIvCheck).getVisibility());
		assertEquals(R.drawable.friend_image_box, shadowOf(unchecked.findViewById(R.id.mRlGiftbox).getBackground()).getCreatedFromResId());
		// Clicking a selected friend again removes it: 8 - 1 = 7.
		friend(sdk, 3).performClick();
		assertEquals(7, WinnerInviteFriendSDK.listCheckSelectFriend.size());

		// The lowercase query is expected to match Friend 1, 10, 11 and 12, which gives 4 cells,
		// so the filter ignores case.
		sdk.mEtSearch.setText("friend 1");
		assertEquals(4, sdk.mGvFriend.getAdapter().getCount());
		sdk.mEtSearch.setText("");
		assertEquals(12, sdk.mGvFriend.getAdapter().getCount());
	}

	@Test
	public void invitationAfterASearchGoesToTheFriendsStillSelected() throws Exception {
		WinnerInviteFriendSDK sdk = startedWithFriends();
		sdk.mEtSearch.setText("Friend 5");
		// While filtered, position 0 is Friend 5. After the query is cleared, position 4 is Friend
		// 5 again, so that click deselects it, and position 5 selects f6, the only recipient left.
		friend(sdk, 0).performClick();
		sdk.mEtSearch.setText("");
		friend(sdk, 4).performClick();
		friend(sdk, 5).performClick();
		sdk.mBtSendInvitation.performClick();
		assertEquals("To: f6", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aPictureOfTwoRowsSentSlowlyShowsInBoth() throws Exception {
		server.pause = 400;
		// The nanoTime query makes a URL that no earlier download matches, and both rows ask for
		// that one URL.
		String picture = INVITE + "pictures/friend.png?" + System.nanoTime();
		ArrayList<FriendInfo> two = new ArrayList<FriendInfo>();
		two.add(new FriendInfo("f1", "Friend 1", picture, false, true));
		two.add(new FriendInfo("f2", "Friend 2", picture, false, true));
		// The adapter is built on a plain Activity, so the image loading is tested without the
		// invite activity.
		FriendAdapter rows = new FriendAdapter(Robolectric.buildActivity(Activity.class).setup().get(), two);
		ImageView first = rows.getView(0, null, null).findViewById(R.id.mIvImage);
		Thread.sleep(200);
		ImageView second = rows.getView(1, null, null).findViewById(R.id.mIvImage);
		// Both image views are expected to get a drawable, the second row as well, though it asked
		// for the same picture while the first answer was slowed by server.pause.
		waitFor(() -> first.getDrawable() != null && second.getDrawable() != null);
	}

	@Test
	public void sendingInvitationsCountsThemAndGivesTheFirstGiftOnce() throws Exception {
		invited("Friend 1", "Friend 2", "Friend 3");
		WinnerInviteFriendSDK sdk = startedWithFriends();
		sdk.mBtSendInvitation.performClick();
		// Sending with no friend selected shows a toast and opens no dialog.
		assertEquals("Please select your friend for invite message.", ShadowToast.getTextOfLatestToast());

		// Positions 3 and 4 are Friend 4 and Friend 5, both still uninvited.
		friend(sdk, 3).performClick();
		friend(sdk, 4).performClick();
		sdk.mBtSendInvitation.performClick();
		AlertDialog requests = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Join me in the game: we both get a gift.", shadowOf(requests).getMessage().toString());
		requests.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(500);
		// After Cancel the server count is expected to stay at the 3 seeded in the first line.
		assertEquals(3, post("get_friend_amount.php", new JSONObject()).getInt("count"));

		// The selection outlives the cancel, so a second click opens the dialog for the same two
		// friends, and Send completes it.
		sdk.mBtSendInvitation.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.mBtOk) != null);
		Dialog gift = ShadowDialog.getLatestDialog();
		// 3 seeded + 2 sent = 5, the first gift tier.
		assertEquals(5, post("get_friend_amount.php", new JSONObject()).getInt("count"));
		assertEquals("Invited friends: 5", sdk.mTvInvitedFriend.getText().toString());
		assertEquals(R.drawable.friend_image_box_gray, shadowOf(friend(sdk, 4).findViewById(R.id.mRlGiftbox).getBackground()).getCreatedFromResId());
		assertEquals("5 persons", ((TextView) gift.findViewById(R.id.mTvGift)).getText().toString());
		LinearLayout items = (LinearLayout) gift.findViewById(R.id.mLlRoot);
		assertEquals(2, items.getChildCount());
		assertEquals("1.Pet food x5", ((TextView) ((ViewGroup) items.getChildAt(0)).getChildAt(1)).getText().toString());

		// The OK button is checked only after a further idle(1000).
		idle(1000);
		assertEquals(View.VISIBLE, gift.findViewById(R.id.mBtOk).getVisibility());
		gift.findViewById(R.id.mBtOk).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		idle(500);
		// The latest alert is still the requests dialog, so closing the gift opened no new alert.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof WebDialog);
		// No dialog with an OK button besides this gift was ever shown, and the server lists
		// gift_5 alone, so the gift was given once.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d != gift && d.findViewById(R.id.mBtOk) != null));
		assertEquals("[\"gift_5\"]", post("get_friend_amount.php", new JSONObject()).getJSONArray("gift_list").toString());
	}

	@Test
	public void giftBoxShowsEveryTiersItems() throws Exception {
		WinnerInviteFriendSDK sdk = startedWithFriends();
		sdk.mIvGift5.performClick();
		// The gift icon starts an activity, and its intent is fed to ShowGiftActivity to build it.
		Intent intent = shadowOf(sdk).getNextStartedActivity();
		ShowGiftActivity gifts = Robolectric.buildActivity(ShowGiftActivity.class, intent).setup().get();
		// The 200 tier is awaited first; the other tiers are then checked.
		waitFor(() -> gifts.mLlGift200.getChildCount() == 1);
		assertEquals(2, gifts.mLlGift5.getChildCount());
		// Here the text is child 0 of each row; in the gift dialog it is child 1.
		assertEquals("2.Coins x500", ((TextView) ((ViewGroup) gifts.mLlGift5.getChildAt(1)).getChildAt(0)).getText().toString());
		for (LinearLayout tier : new LinearLayout[] { gifts.mLlGift20, gifts.mLlGift50, gifts.mLlGift100, gifts.mLlGift150 }) {
			assertEquals(1, tier.getChildCount());
		}
		gifts.mBtClose.performClick();
		assertTrue(gifts.isFinishing());
	}

	@Test
	public void serverErrorsShowInTheAlert() throws Exception {
		// a session opened before, but no Facebook id saved: the server refuses the request
		Session open = new Session(RuntimeEnvironment.getApplication());
		// setUp signed a user in, so openForRead opens this session, and the activity starts with
		// a session already open.
		open.openForRead(new Session.OpenRequest(null));
		Session.setActiveSession(open);
		Robolectric.buildActivity(WinnerInviteFriendSDK.class, start()).setup();
		// alertAfter(null) returns the first alert the activity shows.
		assertEquals("Unknown Facebook user.", shadowOf(alertAfter(null)).getMessage().toString());

		Session.setActiveSession(null);
		// With no active session the activity takes its usual path and loads the friends.
		WinnerInviteFriendSDK sdk = startedWithFriends();
		// The server stops only after the friend list has loaded, so the failure comes at Send.
		server.stop();
		friend(sdk, 0).performClick();
		sdk.mBtSendInvitation.performClick();
		AlertDialog requests = ShadowAlertDialog.getLatestAlertDialog();
		requests.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// alertAfter(requests) skips the requests dialog still on top and waits for the error
		// alert.
		assertEquals("Connection to server failed.", shadowOf(alertAfter(requests)).getMessage().toString());
		// A fresh server is started so that tearDown has a running server to stop.
		server = TestDevice.startServer();
	}

	@Test
	public void shareFacebookPageAndClose() throws Exception {
		// Started without an intent, WebActivity is expected to load Consts.LINK_FACEBOOK; the
		// WebView is the first child of the content view.
		WebActivity before = Robolectric.buildActivity(WebActivity.class).setup().get();
		WebView page = (WebView) ((ViewGroup) before.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Consts.LINK_FACEBOOK, shadowOf(page).getLastLoadedUrl());

		WinnerInviteFriendSDK sdk = startedWithFriends();
		sdk.mBtShare.performClick();
		Intent share = shadowOf(sdk).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Come and raise a pet with me!", share.getStringExtra(Intent.EXTRA_TEXT));

		sdk.mBtGoFacebook.performClick();
		WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(sdk).getNextStartedActivity()).setup().get();
		page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		// Started through the activity's intent, WebActivity loads the page given there instead of
		// the default.
		assertEquals("https://www.facebook.com/ExampleGamePage/posts", shadowOf(page).getLastLoadedUrl());

		sdk.mBtClose.performClick();
		assertTrue(sdk.isFinishing());
	}

	@Test
	public void keyboardHidesAndShowsTheGiftBox() throws Exception {
		WinnerInviteFriendSDK sdk = startedWithFriends();
		// The first layout at 800 sets the full height, and the drop to 400 then reads as a
		// keyboard, which hides the gift box; a layout back at 800 shows it again.
		sdk.mLlRoot.layout(0, 0, 480, 800);
		sdk.mLlRoot.layout(0, 0, 480, 400);
		assertEquals(View.GONE, sdk.mLlGiftBox.getVisibility());
		sdk.mLlRoot.layout(0, 0, 480, 800);
		assertEquals(View.VISIBLE, sdk.mLlGiftBox.getVisibility());
	}
}
