/*
 * Starts the invite SDK activity against the local stub server for a signed-in user with three
 * invitable friends. It selects the second friend, sends the invitation through the confirm
 * dialog, and prints the invited-friend count before and after. The Consts URLs are pointed at the
 * stub before the activity is built, and Session is signed in with canned graph data so the friend
 * list loads from it.
 */
package th.soldanix.invitefb;

import static th.garvilio.petplus.TestDevice.waitFor;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import th.garvilio.petplus.TestDevice;

/**
 * Example, the game's part: it starts the invite SDK for a signed-in user with three friends, and one
 * friend is invited. Run: mvn -q test -Dtest=InviteSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class InviteSdkExample {
	@Test
	public void run() throws Exception {
		StubServer server = TestDevice.startServer();
		String invite = "http://127.0.0.1:" + TestDevice.PORT + "/facebook_invite/";
		// These four endpoint URLs are static fields, so they are pointed at the stub server
		// before the activity is built.
		Consts.URL_SEND_INVITE_FRIEND = invite + "insert_user.php";
		Consts.URL_GET_FRIEND_AMOUNT = invite + "get_friend_amount.php";
		Consts.URL_GET_REWARD = invite + "get_reward.php";
		Consts.URL_GET_GIFT_REWARD = invite + "get_reward_detail.php";
		JSONArray friends = new JSONArray();
		for (String name : new String[] { "Anna Lee", "Ben Cole", "Chai Boon" }) {
			// Each friend's id is the first letter of the name, and all friends share one picture
			// URL served by the stub.
			friends.put(new JSONObject().put("id", name.substring(0, 1)).put("name", name)
					.put("picture", new JSONObject().put("data", new JSONObject().put("url", invite + "pictures/friend.png"))));
		}
		// The canned graph data is keyed by the request path me/invitable_friends, and its data
		// array holds the friends built above.
		Session.signIn("2002", "Dao Ming", new JSONObject().put("me/invitable_friends", new JSONObject().put("data", friends)));

		Intent start = new Intent(RuntimeEnvironment.getApplication(), WinnerInviteFriendSDK.class)
				.putExtra("rotation", "ROTATE_PORTRAIT").putExtra("game_id", "xmon").putExtra("country", "TH");
		WinnerInviteFriendSDK sdk = Robolectric.buildActivity(WinnerInviteFriendSDK.class, start).setup().get();
		// The send button becoming visible marks the friend list as loaded.
		waitFor(() -> sdk.mBtSendInvitation.getVisibility() == View.VISIBLE);
		System.out.println(sdk.mTvInvitedFriend.getText());
		for (int i = 0; i < sdk.mGvFriend.getAdapter().getCount(); i++) {
			// Rows are built directly from the adapter, and clicking the row at index 1 selects
			// the second friend.
			View row = sdk.mGvFriend.getAdapter().getView(i, null, sdk.mGvFriend);
			System.out.println("  " + ((TextView) row.findViewById(R.id.mTvName)).getText());
			if (i == 1) {
				row.performClick();
			}
		}
		sdk.mBtSendInvitation.performClick();
		// Confirms the send; the wait that follows lasts until the count text no longer ends in "
		// 0".
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !sdk.mTvInvitedFriend.getText().toString().endsWith(" 0"));
		System.out.println("after sending: " + sdk.mTvInvitedFriend.getText());
		server.stop();
	}
}
