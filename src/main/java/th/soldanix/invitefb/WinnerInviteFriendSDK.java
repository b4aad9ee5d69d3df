/*
 * Runs a full-screen Android screen that logs the user into Facebook, lists the friends Facebook
 * reports as invitable, sends Facebook app requests to the checked ones, and records invites and
 * claims invite-count rewards through three JSON POST calls to the game server. A login or a
 * restored session leads to the Graph call for /me/invitable_friends. That result goes to the
 * friend-amount call, which rebuilds the shared friend list, the gift box images and the invite
 * count. Sending goes through the requests dialog, then the invite call, whose returned count
 * picks a reward tier for the reward call, which opens the gift dialog. Friends, search results
 * and selected ids sit in static lists that the static helpers change without an instance, while
 * game id, country, user id, token and server texts pass between steps through AppPreferences.
 */
package th.soldanix.invitefb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Request.GraphUserCallback;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import th.soldanix.invitefb.LinearLayoutThatDetectsSoftKeyboard.Listener;

/**
 * Activity that also listens for clicks on its buttons and gift boxes, for the end of the gift
 * dialog's claim animation, and for the soft keyboard through its root layout.
 */
@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class WinnerInviteFriendSDK extends Activity implements OnClickListener, AnimationListener, Listener {

	ProgressBar mPbGetFriend;
	Button mBtSendInvitation, mBtClose, mBtGoFacebook, mBtShare;
	TextView mTvInvitedFriend;
	GridView mGvFriend;
	LinearLayout mLlGiftBox;
	/**
	 * Root layout that reports keyboard changes to onSoftKeyboardShown once setObject registers
	 * this activity as its listener.
	 */
	LinearLayoutThatDetectsSoftKeyboard mLlRoot;

	ImageView mIvGift5, mIvGift20, mIvGift50, mIvGift100, mIvGift150, mIvGift200;

	/**
	 * Friend ids put into the "to" field of the last requests dialog; rebuilt from scratch on each
	 * send.
	 */
	private List<String> friendIdsToInvite;
	EditText mEtSearch;
	/**
	 * This activity, used by the server tasks to build their dialogs and cast to Activity for
	 * alerts.
	 */
	Context mContext;
	/**
	 * Adapter currently set on the grid; the search watcher replaces it, so a notify call reaches
	 * whichever list is shown at that moment.
	 */
	private static FriendAdapter friendAdapter;
	/**
	 * Full friend list built from the Graph reply; the friend-amount call clears and refills it in
	 * place, and its bCheck and bActive flags decide who is sent an invite.
	 */
	private static ArrayList<FriendInfo> listFriend;
	/**
	 * Matches made by searchFriend; its entries are new FriendInfo objects, not the ones held in
	 * listFriend.
	 */
	private static ArrayList<FriendInfo> listFriendSearch;
	private final String TAG = "WinnerInviteFriendSDK";
	AppPreferences appPrefs;
	ImageLoader imageLoader = new ImageLoader(this);
	CustomAlertDialog customAlertDialog = new CustomAlertDialog();
	private UiLifecycleHelper uiHelper;
	/**
	 * Static session set by onCreate and openActiveSession; fbFriendInvite reads
	 * Session.getActiveSession instead of this field.
	 */
	static Session session;
	/**
	 * Status callback attached to restored and token-loaded sessions and added or removed in
	 * onStart, onStop and onDestroy.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Handle of the running Graph friend request, kept so cancelFbFriendInvite can stop it.
	 */
	RequestAsyncTask requestGetFriendInvite = null;
	/**
	 * Selected friend ids, filled through addFriendSelect and removeFriendSelect and cleared once
	 * the server accepts an invite.
	 */
	public static ArrayList<String> listCheckSelectFriend;
	/**
	 * Names the server reports as already invited; rebuilt on each friend-amount reply and used to
	 * mark friends inactive.
	 */
	private static ArrayList<String> listCheckFriend;
	/**
	 * Raw "data" array of the invitable-friends reply, handed on to the friend-amount call.
	 */
	JSONArray jsonArrayFriend = null;
	CallWebServerInviteFriend callWebServerInviteFriend = null;
	CallWebServerGetReward callWebServerGetReward = null;
	CallWebServerFriendAmount callWebServerFriendAmount = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These window settings come before setContentView, because requestWindowFeature can no
		// longer be called once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.winner_invite_friend_sdk);

		appPrefs = new AppPreferences(this);
		mContext = this;
		// A new list for each created screen, since the static field would otherwise carry ids
		// over from an earlier instance.
		listCheckSelectFriend = new ArrayList<String>();
		listCheckSelectFriend.clear();

		checkScreen();
		// setObject binds the views that the session steps below need, so it has to run before any
		// call to fbFriendInvite or fbLogin.
		setObject();

		if (Build.VERSION.SDK_INT > 9) {
			// With a policy that permits everything, StrictMode raises no penalty for disk or
			// network work on the main thread from here on.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Get HashKey for facebook.
		try {
			// Each signing certificate of the package is digested with SHA and logged as Base64; a
			// missing package or algorithm only skips the log and start-up goes on.
			PackageInfo info = getPackageManager().getPackageInfo("th.soldanix.invitefb",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Consts.debug("MY KEY HASH:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		Intent intent = getIntent();

		if (intent != null) {
			// Orientation comes from the "rotation" extra and defaults to portrait when it is
			// absent; any value other than the landscape constant also gives portrait.
			Consts.strSetRotation = intent.getStringExtra("rotation") != null ? intent.getStringExtra("rotation") : Consts.ROTATE_PORTRAIT;
			if (Consts.strSetRotation.equals(Consts.ROTATE_LANDSCAPE)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			// Both the game_id and country extras are required; they are saved for the server
			// calls and for the checks in onStart, onStop and onDestroy.
			if (intent.getStringExtra("game_id") != null
					&& intent.getStringExtra("country") != null) {
				appPrefs.saveGameId(intent.getStringExtra("game_id"));
				appPrefs.saveCountry(intent.getStringExtra("country"));
				// The session is taken in this order: the one already active, else one restored
				// from saved state, else a new Session. An open session goes straight to loading
				// friends, and any other goes through fbLogin.
				session = Session.getActiveSession();

				if (session == null) {
					if (savedInstanceState != null) {
						session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
						if (session != null && session.isOpened()) {
							fbFriendInvite();
						} else {
							fbLogin();
						}
					}
					if (session == null) {
						session = new Session(this);
						if (session != null && session.isOpened()) {
							fbFriendInvite();
						} else {
							fbLogin();
						}
					}
					Session.setActiveSession(session);
					// A new Session built from a cached token starts in CREATED_TOKEN_LOADED and
					// is opened for read here without showing the login UI.
					if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
						session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
						if (session != null && session.isOpened()) {
							fbFriendInvite();
						} else {
							fbLogin();
						}
					}
				} else {
					if (session != null && session.isOpened()) {
						fbFriendInvite();
					} else {
						fbLogin();
					}
				}
			} else {
				// Without both extras the saved ids are emptied, so the lifecycle methods skip
				// their session calls, and the screen closes at once.
				appPrefs.saveGameId("");
				appPrefs.saveCountry("");
				Consts.debug(TAG, "Don't have game id or coount, please set it.");
				finish();
				return;
			}
		} else {
			finish();
		}
		// Gets the same status callback as the sessions; onActivityResult forwards results to it
		// after the session.
		uiHelper = new UiLifecycleHelper(this, statusCallback);
	}

	/**
	 * set Language
	 */
	private void setLanguage() {
		Log.e(TAG, "SET LANGUAGE : "+ Consts.strSetLanguage);
		if (Consts.strSetLanguage.equals(Consts.TH)) {
			Log.e(TAG, "LANGUAGE : THAI");
			Locale locale = new Locale("th");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} else if (Consts.strSetLanguage.equals(Consts.SC)) {
			Log.e(TAG, "LANGUAGE : CHINESS SIM");
			Locale locale = new Locale("it");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} else if (Consts.strSetLanguage.equals(Consts.TC)) {
			Log.e(TAG, "LANGUAGE : CHINESS TRADITIONAL");
			Locale locale = new Locale("zh_TW");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} else {
			Log.e(TAG, "LANGUAGE : ENGLIST");
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	// ตรวจสอบ Screen size 
	private void checkScreen() {
		// Only logs the screen size bucket, found by masking screenLayout, and the density bucket
		// of the default display; nothing else uses these values.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			Consts.debug("Screen Size: ", "LARGE");
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			Consts.debug("Screen Size: ", "NORMAL");
			break;
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			Consts.debug("Screen Size: ", "SMALL");
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			Consts.debug("Screen Size: ", "XLARGE");
			break;
		default:
			Consts.debug("Screen Size: ", "UNKNOWN_CATEGORY_SCREEN_SIZE");
			break;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int density = metrics.densityDpi;
		if (density == DisplayMetrics.DENSITY_HIGH) {
			Consts.debug("Screen Density: ", "HIGH");
		} else if (density == DisplayMetrics.DENSITY_MEDIUM) {
			Consts.debug("Screen Density: ", "MEDIUM");
		} else if (density == DisplayMetrics.DENSITY_LOW) {
			Consts.debug("Screen Density: ", "LOW");
		} else if (density == DisplayMetrics.DENSITY_XHIGH) {
			Consts.debug("Screen Density: ", "XHIGH");
		} else if (density == DisplayMetrics.DENSITY_XXHIGH) {
			Consts.debug("Screen Density: ", "XXHIGH");
		} else {
			Consts.debug("Screen Density: ", "UNKNOWN_CATEGORY");
		}
	}
	
	@Override
	public void onSoftKeyboardShown(boolean isShowing){
		// Hides the gift box row while the keyboard is up so the search box and grid keep the
		// room, and shows it again once the keyboard goes away.
		if(isShowing){
			mLlGiftBox.setVisibility(View.GONE);
		}else{
			mLlGiftBox.setVisibility(View.VISIBLE);
		}
	}

	private void setObject() {
		mLlRoot = (LinearLayoutThatDetectsSoftKeyboard) findViewById(R.id.mLlRoot);
		mLlRoot.setListener(this);
		mLlGiftBox = (LinearLayout) findViewById(R.id.mLlGiftBox);
		mTvInvitedFriend = (TextView) findViewById(R.id.mTvInvitedFriend);
		mBtSendInvitation = (Button) findViewById(R.id.mBtSendInvitation);
		mBtSendInvitation.setOnClickListener(this);
		// The send button stays invisible until the friend-amount reply has filled the list.
		mBtSendInvitation.setVisibility(View.INVISIBLE);

		mBtClose = (Button) findViewById(R.id.mBtClose);
		mBtClose.setOnClickListener(this);

		mBtGoFacebook = (Button) findViewById(R.id.mBtGoFacebook);
		mBtGoFacebook.setOnClickListener(this);

		mBtShare = (Button) findViewById(R.id.mBtShare);
		mBtShare.setOnClickListener(this);

		mGvFriend = (GridView) findViewById(R.id.mGvFriend);
		mPbGetFriend = (ProgressBar) findViewById(R.id.mPbGetFriend);
		mPbGetFriend.setVisibility(View.GONE);

		mEtSearch = (EditText) findViewById(R.id.mEtSearch);

		mIvGift5 = (ImageView) findViewById(R.id.mIvGift5);
		mIvGift20 = (ImageView) findViewById(R.id.mIvGift20);
		mIvGift50 = (ImageView) findViewById(R.id.mIvGift50);
		mIvGift100 = (ImageView) findViewById(R.id.mIvGift100);
		mIvGift150 = (ImageView) findViewById(R.id.mIvGift150);
		mIvGift200 = (ImageView) findViewById(R.id.mIvGift200);
		mIvGift5.setOnClickListener(this);
		mIvGift20.setOnClickListener(this);
		mIvGift50.setOnClickListener(this);
		mIvGift100.setOnClickListener(this);
		mIvGift150.setOnClickListener(this);
		mIvGift200.setOnClickListener(this);

		// Every box starts with its "_claim" drawable; gift_list entries in the server replies
		// swap in the plain drawable.
		mIvGift5.setImageResource(R.drawable.selector_gift_box_5_claim);
		mIvGift20.setImageResource(R.drawable.selector_gift_box_20_claim);
		mIvGift50.setImageResource(R.drawable.selector_gift_box_50_claim);
		mIvGift100.setImageResource(R.drawable.selector_gift_box_100_claim);
		mIvGift150.setImageResource(R.drawable.selector_gift_box_150_claim);
		mIvGift200.setImageResource(R.drawable.selector_gift_box_200_claim);

		listFriend = new ArrayList<FriendInfo>();
		listFriendSearch = new ArrayList<FriendInfo>();

		// The adapter wraps listFriend itself, so in-place changes to that list show after
		// notifyDataSetChanged.
		friendAdapter = new FriendAdapter(this, listFriend);
		mGvFriend.setAdapter(friendAdapter);

		mEtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty box puts back an adapter over the full list, and any other text filters
				// through searchFriend. Because this runs on every change, clearing the box after
				// an invite also brings back the full grid.
				if (mEtSearch.getText().length() == 0) {
					friendAdapter = new FriendAdapter(WinnerInviteFriendSDK.this, listFriend);
					mGvFriend.setAdapter(friendAdapter);
				} else {
					searchFriend(mEtSearch.getText().toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/** Search Friend From Name */
	public void searchFriend(String strKey) {
		// Keeps friends whose name contains the key, tested in lower case, upper case, unchanged,
		// or with only the key's first letter capitalised; key "jo", for example, matches "John"
		// through the lower-case test. Matches are copied with their check and active flags and
		// shown through a new adapter, and any exception is only logged.
		try {
			// The text watcher never passes an empty key, which keeps the first-letter test from
			// reading past the end of the string.
			if (listFriend != null) {
				listFriendSearch.clear();
				for (FriendInfo dataSearch : listFriend) {
					// Check name from string key
					if (dataSearch.strFriendName.toLowerCase().contains(strKey.toLowerCase())
							|| dataSearch.strFriendName.toUpperCase().contains(strKey.toUpperCase())
							|| dataSearch.strFriendName.contains(strKey)
							|| dataSearch.strFriendName.toLowerCase().contains(strKey.toLowerCase())
							|| dataSearch.strFriendName.toUpperCase().contains(strKey.toUpperCase())
							|| dataSearch.strFriendName.contains(strKey)
							|| dataSearch.strFriendName.contains(strKey.substring(0, 1).toUpperCase() + strKey.substring(1).toLowerCase())) { // Add friend on list
						listFriendSearch.add(new FriendInfo(dataSearch.strFriendId, dataSearch.strFriendName, dataSearch.strFriendImageUrl, dataSearch.bCheck, dataSearch.bActive));
					}
				}
				friendAdapter = new FriendAdapter(this, listFriendSearch);
				mGvFriend.setAdapter(friendAdapter);
			}
		} catch (Exception e) {
			Consts.debug(TAG, "ERROR: " + e);
		}
	}

	// Add friend on list
	public static void addFriendSelect(String strFriendId) {
		// Appends with no duplicate check, so adding the same id twice stores it twice.
		listCheckSelectFriend.add(strFriendId);
	}

	// Remove friend from list
	public static void removeFriendSelect(String strFriendId) {
		// Compares each stored id by string value with the given id and removes the matches.
		for (int i = 0; i < listCheckSelectFriend.size(); i++) {
			if (listCheckSelectFriend.get(i).toString().equals(strFriendId)) {
				listCheckSelectFriend.remove(i);
			}
		}
	}

	// update check box from adaptor.
	public static void updateFriendCheck(String strFriendId, boolean bCheck) {
		// Writes a check state back to listFriend by friend id, so a change made while the grid
		// shows search copies can still reach the full list that sending and the invite body read.
		try {
			if (listFriend != null) {
				for (int i = 0; i < listFriend.size(); i++) {
					if (listFriend.get(i).strFriendId.equals(strFriendId)) {
						listFriend.get(i).bCheck = bCheck;
						Consts.debug("TAG", "UPDATE: " + listFriend.get(i).strFriendName);
						// Moving i past the size ends the loop after the first match.
						i = listFriend.size() + 1;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mBtSendInvitation) {
			// Sending needs at least one friend who is both active and checked; otherwise only a
			// toast is shown.
			boolean bCheck = false;
			for (int i = 0; i < listFriend.size(); i++) {
				if(listFriend.get(i).bActive && listFriend.get(i).bCheck){
					bCheck = true;
				}
			}

			if (!bCheck) {
				Toast.makeText(this, "Please select your friend for invite message.", Toast.LENGTH_SHORT).show();
			} else {
				// fbSendRequestion then takes every checked friend from the full list.
				fbSendRequestion();
			}
		} else if (v.getId() == R.id.mBtClose) {
			// The pending Graph friend request is cancelled before the screen closes.
			cancelFbFriendInvite();
			finish();
		} // btFacebook
		else if (v.getId() == R.id.mBtGoFacebook) {
			// Consts.bIntent marks that this screen started another one, so the next onPause or
			// onResume plays the fade transition once.
			Consts.bIntent = true;
			Intent goFacebook = new Intent(this, WebActivity.class);
			startActivity(goFacebook);
		} // btShareMessage
		else if (v.getId() == R.id.mBtShare) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// Sends the share text saved from the friend-amount reply to any app that accepts
			// plain text.
			sendIntent.putExtra(Intent.EXTRA_TEXT, appPrefs.getShareMessage());
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		} // Gift Box
		else if (v.getId() == R.id.mIvGift5 || v.getId() == R.id.mIvGift20 || v.getId() == R.id.mIvGift50 || v.getId() == R.id.mIvGift100 || v.getId() == R.id.mIvGift150 || v.getId() == R.id.mIvGift200) {
			// Every gift box opens the same ShowGiftActivity.
			Consts.bIntent = true;
			Intent goFacebook = new Intent(this, ShowGiftActivity.class);
			startActivity(goFacebook);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Whichever of onPause and onResume sees the flag first plays the fade and clears it;
		// after startActivity that is normally onPause.
		if (Consts.bIntent) {
			Consts.bIntent = false;
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (Consts.bIntent) {
			Consts.bIntent = false;
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The login screen's result goes to the active session so a pending open can finish and
		// fire the callback passed in fbLogin; uiHelper then gets the same result.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data, null);
	}

	/// FACEBOOK LOGIN 
	private static Session openActiveSession(Activity activity, boolean allowLoginUI, Session.StatusCallback callback, List<String> permissions) {
		// Builds a new session with the given permissions and callback and opens it for read when
		// a cached token exists or the login UI is allowed. fbLogin passes true, so from there it
		// always opens; otherwise it returns null and leaves the active session as it was. The new
		// session goes into the static field in both cases.
		Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
		session = new Session.Builder(activity).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
			Session.setActiveSession(session);
			session.openForRead(openRequest);
			return session;
		}
		return null;
	}

	/// FACEBOOK SEND REQUESTION 
	private void fbSendRequestion() {
		// Collects every checked friend id and joins them with commas for "to", so ids a1 and b2
		// give "a1,b2"; the message is the invite text saved from the friend-amount reply.
		friendIdsToInvite = new ArrayList<String>();
		friendIdsToInvite.clear();

		// add ID from selected friend
		for (int i = 0; i < listFriend.size(); i++) {
			if (listFriend.get(i).bCheck) {
				friendIdsToInvite.add(listFriend.get(i).strFriendId);
			}
		}

		Bundle params = new Bundle();
		params.putString("message", appPrefs.getInviteMessage());
		params.putString("to", TextUtils.join(",", friendIdsToInvite));

		// A cancel by the user is silent, any other error shows an alert, and only a result
		// carrying a "request" id goes on to record the invite; a dialog closed without one does
		// nothing.
		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this, Session.getActiveSession(), params)).setOnCompleteListener(new OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				if (error != null) {
					if (error instanceof FacebookOperationCanceledException) {
					} else {
						customAlertDialog.customAlertDialog(WinnerInviteFriendSDK.this, error.getMessage(), "OK");
					}
				} else {
					final String requestId = values.getString("request");
					if (requestId != null) {
						Consts.debug(TAG, "REQUEST: " + values.getString("request"));
						// Building this body also unchecks and deactivates the invited friends
						// right away, before the server answers.
						callWebServerInviteFriend = new CallWebServerInviteFriend(getJsonInviteFriend(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId()));
						callWebServerInviteFriend.execute();
					} // requestID
				}
			}
		}).build();
		requestsDialog.show();
	}
	
	/// CANCEL FACEBOOK FRIEND INVITE ///
	public void cancelFbFriendInvite() {
		// Does nothing when no friend request has been started.
		if (requestGetFriendInvite != null) {
			requestGetFriendInvite.cancel(true);
		}
	}

	/// FACEBOOK GET FRIEND /// 
	public void fbFriendInvite() {
		Consts.debug(TAG, "FACEBOOK GET FRIEND");
		// The send button stays hidden and progress shows until the friend-amount reply arrives.
		mBtSendInvitation.setVisibility(View.INVISIBLE);
		mPbGetFriend.setVisibility(View.VISIBLE);
		// Only request friends when the active session is open.
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// Asks the Graph API for invitable friends with the active session; nothing is
			// requested unless that session is open.
			requestGetFriendInvite = new Request(session, "/me/invitable_friends/", null, HttpMethod.GET, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					try {
						Consts.debug(TAG, "RESPONSE FRIEND: " + response);
						FacebookRequestError error = response.getError();
						// On a Graph error the token is cleared and the session closed, so it is
						// no longer open and the next step is fbLogin.
						if (error != null) {
							Consts.debug(TAG, "ERROR: " + error.toString());
							mPbGetFriend.setVisibility(View.GONE);
							session.closeAndClearTokenInformation();
							if (session != null && session.isOpened()) {
								fbFriendInvite();
							} else {
								fbLogin();
							}
						} else if (session == Session.getActiveSession()) {
							if (response != null) {
								GraphObject graphObject = response.getGraphObject();
								// Each entry in "data" carries id, name and picture.data.url,
								// which CallWebServerFriendAmount reads when it rebuilds the list.
								jsonArrayFriend = (JSONArray) graphObject.getProperty("data");

								// The current token is saved again before the server call, for
								// later reward requests.
								appPrefs.saveUserFacebookAccessToken(session.getAccessToken().toString());
								callWebServerFriendAmount = new CallWebServerFriendAmount(getJsonFriendAmount(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId()), jsonArrayFriend);
								callWebServerFriendAmount.execute();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).executeAsync();
		}
	}

	/// FACEBOOK LOGIN /// 
	public void fbLogin() {
		Consts.debug(TAG, "FACEBOOK LOGIN");
		// Asks for email and user_friends read permissions and opens the session with the login UI
		// allowed.
		List<String> permissions = new ArrayList<String>();
		permissions.add("email");
		permissions.add("user_friends");
		mPbGetFriend.setVisibility(View.VISIBLE);

		openActiveSession(this, true, new Session.StatusCallback() {
			// callback when session changes state
			@Override
			public void call(final Session session, SessionState state,
					Exception exception) {

				// Only an opened session goes on; other state changes do nothing here.
				if (session.isOpened()) {
					// Fetches /me. An error clears the token and starts login again, while a user
					// record stores the id as "fb@" plus the Facebook id (id 123 becomes "fb@123")
					// and saves the token before friends are loaded.
					Request.newMeRequest(session, new GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							FacebookRequestError error = response.getError();
							if (error != null) {
								Consts.debug(TAG, "ERROR: " + error.toString());
								// Hide Loading
								mPbGetFriend.setVisibility(View.GONE);
								session.closeAndClearTokenInformation();
								fbLogin();
							} else if (user != null) {
								// FACEBOOK ID
								appPrefs.saveUserFacebookId("fb@" + user.getId());

								// ACCESS_TOKEN
								appPrefs.saveUserFacebookAccessToken(session.getAccessToken().toString());

								// Logs the email when the user record has one, else the first
								// name.
								if (user.getInnerJSONObject().has("email")) {
									Consts.debug(TAG, user.getProperty("email").toString());
								} else {
									Consts.debug(TAG, user.getProperty("first_name").toString());
								}

								fbFriendInvite();
							}
						}
					}).executeAsync();
				}// open session
			}
		}, permissions);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The callback is only added or removed when onCreate saved both ids, since only that path
		// sets up a session.
		if (!appPrefs.getGameId().equals("") && !appPrefs.getCountry().equals("")) {
			Session.getActiveSession().addCallback(statusCallback);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (!appPrefs.getGameId().equals("") && !appPrefs.getCountry().equals("")) {
			Session.getActiveSession().removeCallback(statusCallback);
		}
		// Cancelling on stop means a stopped screen gets no late reply from the Graph friend
		// request.
		cancelFbFriendInvite();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!appPrefs.getGameId().equals("") && !appPrefs.getCountry().equals("")) {
			Session.getActiveSession().removeCallback(statusCallback);
		}
		cancelFbFriendInvite();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Stores the active session in the bundle so that, after recreation, onCreate can bring it
		// back with Session.restoreSession.
		Session.saveSession(session, outState);
	}

	/**
	 * Ignores every state change; login progress is handled by the callback that fbLogin passes to
	 * openActiveSession.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
		}
	}

	// JSON invite friend.
	public static JSONObject getJsonInviteFriend(String strAppId, String strCountry, String strUserFacebookId) {
		// Builds the invite body from checked friends, for example
		// {"friend_invite":[{"friend_id":"Ann"}],"app_id":..,"country":..,"user_facebook_id":"fb@123"}.
		// friend_id holds the friend's name, the same value the friend-amount reply lists and that
		// is matched against names there.
		JSONObject json = new JSONObject();
		JSONArray jsArray = new JSONArray();
		try {
			for (int i = 0; i < listFriend.size(); i++) {
				if(listFriend.get(i).bCheck){
					JSONObject jRow = new JSONObject();
					jRow.put("friend_id", listFriend.get(i).strFriendName);
					jsArray.put(jRow);
					
					// Invited friends become unchecked and inactive, and the adapter is notified,
					// so the grid shows the change before the server replies.
					listFriend.get(i).bActive = false;
					listFriend.get(i).bCheck = false;
					Log.e("TAG", "NAME "+listFriend.get(i).strFriendName+" CHECK "+listFriend.get(i).bCheck);
					Log.e("TAG", "NAME "+listFriend.get(i).strFriendName+" ACTIVE "+listFriend.get(i).bActive);
				}
			}
			
			friendAdapter.notifyDataSetChanged();

			json.put("friend_invite", jsArray);
			json.put("app_id", strAppId);
			json.put("country", strCountry);
			json.put("user_facebook_id", strUserFacebookId);
			Consts.debug("TAG", "json: " + json.toString());
		} catch (Exception e) {
			// A JSON error is only printed, and the object built so far is still returned.
			e.printStackTrace();
		}
		return json;
	}

	// JSON Get Reward.
	public static JSONObject getJsonGetReward(String strAppId, String strCountry, String strUserFacebookId, String strUserFacebookAccessToken, String strRewardId) {
		// gift_rate holds the tier as text, one of "5", "20", "50", "100", "150" or "200" as the
		// callers pass it.
		JSONObject json = new JSONObject();
		try {
			json.put("app_id", strAppId);
			json.put("country", strCountry);
			json.put("user_facebook_id", strUserFacebookId);
			json.put("token", strUserFacebookAccessToken);
			json.put("gift_rate", strRewardId);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return json;
	}

	// JSON Friend Amount.
	public static JSONObject getJsonFriendAmount(String strAppId, String strCountry, String strUserFacebookId) {
		// Body for the friend-amount call: the same three ids as the invite body, with no friend
		// list.
		JSONObject json = new JSONObject();
		try {
			json.put("app_id", strAppId);
			json.put("country", strCountry);
			json.put("user_facebook_id", strUserFacebookId);

			Consts.debug("TAG", "json: " + json.toString());
		} catch (Exception e) {

			e.printStackTrace();
		}
		return json;
	}

	// Class call web server to save the invited friends.
	public class CallWebServerInviteFriend extends AsyncTask<String, Void, String> {

		private final String TAG = getClass().getSimpleName();
		/**
		 * Loop guard for doInBackground; success and each caught exception set it false, so the
		 * POST runs once.
		 */
		boolean running = true;
		/**
		 * Reply body, left as "" on failure; onPostExecute reads an empty body as a failed
		 * connection.
		 */
		String response = "";
		Dialog builder;
		JSONObject json_data;

		public CallWebServerInviteFriend(JSONObject json_data) {
			this.json_data = json_data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog cannot be cancelled with back, so its cancel listener runs only
			// when the dialog is cancelled in code, and then it cancels the task as well.
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout1 = inflater.inflate(R.layout.custom_process_dialog, null);

			((TextView) layout1.findViewById(R.id.text)).setText("Loading...");

			builder = new Dialog(mContext, R.style.WinnerSDKCustomTheme);
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			builder.setContentView(layout1);
			builder.setCancelable(false);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					CallWebServerInviteFriend.this.cancel(true);
					dialog.cancel();
				}
			});

			builder.show();
		}

		@Override
		protected void onCancelled() {
			// Stops the loop and removes the loading dialog when the task is cancelled.
			running = false;
			builder.dismiss();
		}

		@Override
		protected String doInBackground(String... params) {
			while (running && !isCancelled()) {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				ResponseHandler<String> resonseHandler = new BasicResponseHandler();

				// Posts json_data as UTF-8 JSON to the invite URL. BasicResponseHandler throws for
				// a status of 300 or above, so such replies leave response as "".
				HttpPost postMethod = new HttpPost(Consts.URL_SEND_INVITE_FRIEND);
				response = "";

				try {
					postMethod.setEntity(new ByteArrayEntity(json_data.toString().getBytes("UTF8")));
					postMethod.setHeader("Content-Type", "application/json");
					response = httpClient.execute(postMethod, resonseHandler);
					running = false;
				} catch (UnsupportedEncodingException e) {
					running = false;
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					running = false;
					e.printStackTrace();
				} catch (IOException e) {
					running = false;
					e.printStackTrace();
				}
				// The connection manager is shut down after each attempt, whatever its outcome.
				httpClient.getConnectionManager().shutdown();
			}
			// The reply reaches onPostExecute through the response field, not through this return
			// value.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Log.e(TAG, "callWebServerInviteFriend: " + response);

				builder.dismiss();
				if (!response.equals("")) {
					// Clearing the search box makes the text watcher bring back the full friend
					// list.
					mEtSearch.setText("");
					JSONObject json = null;
					json = new JSONObject(response);
					// Code "000" means success: the selected ids are cleared and the returned
					// count updates the label.
					if (json.get("code").equals("000")) {
						listCheckSelectFriend.clear();

						int intCountFriend = Integer.parseInt(json.get("count").toString());

						mTvInvitedFriend.setText(getString(R.string.invite_friends) + " " + intCountFriend);

						// The count picks the highest tier reached: 5–19 gives "5", 20–49 "20",
						// 50–99 "50", 100–149 "100", 150–199 "150", and 200 or more "200"; below 5
						// no reward call is made. A count of 37, for example, requests tier "20".
						if (intCountFriend >= 5 && intCountFriend < 20) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "5"), "5");
							callWebServerGetReward.execute();
						} else if (intCountFriend >= 20 && intCountFriend < 50) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "20"), "20");
							callWebServerGetReward.execute();
						} else if (intCountFriend >= 50 && intCountFriend < 100) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "50"), "50");
							callWebServerGetReward.execute();
						} else if (intCountFriend >= 100 && intCountFriend < 150) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "100"), "100");
							callWebServerGetReward.execute();
						} else if (intCountFriend >= 150 && intCountFriend < 200) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "150"), "150");
							callWebServerGetReward.execute();
						} else if (intCountFriend >= 200) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "200"), "200");
							callWebServerGetReward.execute();
						}
					} else {
						// Any other code shows the server's message.
						customAlertDialog.customAlertDialog((Activity) mContext, json.get("message").toString(), "OK");
					}
				} else {
					customAlertDialog.customAlertDialog((Activity) mContext, "Connection to server failed.", "OK");
				}
			} catch (Exception e) {
				// A parse error or a missing key dismisses the loading dialog and shows the
				// connection-failed alert.
				builder.dismiss();
				e.printStackTrace();
				
				customAlertDialog.customAlertDialog((Activity) mContext, "Connection to server failed.", "OK");
			}
		}
	}

	
	// Class call web server check user selcted before.
	public class CallWebServerFriendAmount extends AsyncTask<String, Void, String> {

		private final String TAG = getClass().getSimpleName();
		boolean running = true;
		String response = "";
		Dialog builder;
		JSONObject json_data;
		/**
		 * Invitable friends from the Graph reply, merged with the server's answer in
		 * onPostExecute.
		 */
		JSONArray json_friend;

		public CallWebServerFriendAmount(JSONObject json_data, JSONArray json_friend) {
			this.json_data = json_data;
			this.json_friend = json_friend;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout1 = inflater.inflate(R.layout.custom_process_dialog, null);

			((TextView) layout1.findViewById(R.id.text)).setText("Loading...");

			builder = new Dialog(mContext, R.style.WinnerSDKCustomTheme);
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			builder.setContentView(layout1);
			builder.setCancelable(false);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					CallWebServerFriendAmount.this.cancel(true);
					dialog.cancel();
				}
			});

			builder.show();
		}

		@Override
		protected void onCancelled() {
			running = false;
			builder.dismiss();
		}

		@Override
		protected String doInBackground(String... params) {
			while (running && !isCancelled()) {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				ResponseHandler<String> resonseHandler = new BasicResponseHandler();

				// Same single-attempt POST as the invite task, sent to the friend-amount URL.
				HttpPost postMethod = new HttpPost(Consts.URL_GET_FRIEND_AMOUNT);
				response = "";

				try {
					postMethod.setEntity(new ByteArrayEntity(json_data.toString().getBytes("UTF8")));
					postMethod.setHeader("Content-Type", "application/json");
					response = httpClient.execute(postMethod, resonseHandler);
					running = false;
				} catch (UnsupportedEncodingException e) {
					running = false;
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					running = false;
					e.printStackTrace();
				} catch (IOException e) {
					running = false;
					e.printStackTrace();
				}
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Log.e(TAG, "callWebServerFriendAmount: " + response);
				// Rebuilt from nothing on each reply, so names from an earlier reply do not
				// linger.
				listCheckFriend = new ArrayList<String>();
				listCheckFriend.clear();
				if (!response.equals("")) {

					JSONObject json = null;
					json = new JSONObject(response);
					if (json.get("code").equals("000")) {

						// friend_list holds the names the server has recorded as invited.
						JSONArray jsonFriendList = json.getJSONArray("friend_list");
						for (int i = 0; i < jsonFriendList.length(); i++) {
							Consts.debug(TAG, "FRIEND ID: " + jsonFriendList.get(i).toString());
							listCheckFriend.add(jsonFriendList.get(i).toString());
						}

						Log.e(TAG, "text: " + json.get("text").toString());
						Log.e(TAG, "facebook_link: " + json.get("facebook_link").toString());
						Log.e(TAG, "invite_message: " + json.get("invite_message").toString());

						// These texts feed the share button and the requests dialog later on.
						appPrefs.saveShareMessage(json.get("text").toString());
						appPrefs.saveFacebookLink(json.get("facebook_link").toString());
						appPrefs.saveInviteMessage(json.get("invite_message").toString());

						Consts.debug(TAG, "callWebServerFriendAmount FRIEND: " + json_friend.toString());
						// Cleared and refilled in place so the list object held by the adapter
						// stays the same.
						listFriend.clear();
						if (json_friend.length() > 0) {
							for (int i = 0; i < json_friend.length(); i++) {
								JSONObject jRow = json_friend.getJSONObject(i);
								boolean bActive = false;
								
								// A friend is active unless the server lists the name; with
								// friend_list ["Ann"], Ann shows as inactive and Bob as active.
								// Every friend starts unchecked.
								if(!listCheckFriend.contains(jRow.get("name").toString())){
									bActive = true;
								}
								
								// A Graph entry without picture.data.url throws and jumps to the
								// catch, which dismisses the dialog and leaves the list filled
								// only up to that entry.
								JSONObject jRowFriendImageData = jRow.getJSONObject("picture").getJSONObject("data");
								listFriend.add(new FriendInfo(jRow.getString("id"), jRow.getString("name"), jRowFriendImageData.getString("url"), false, bActive));

								Consts.debug(TAG, "ID: " + jRow.get("name") + " - " + jRow.get("id"));
								Consts.debug(TAG, "IMAGE: " + jRow.get("name") + " - " + jRowFriendImageData.get("url"));
								Consts.debug(TAG, "------------------------");
							}
						}

						Log.e(TAG, "FRIEND COUNT: " + listFriend.size());
						friendAdapter.notifyDataSetChanged();

						// Once the list is loaded the progress bar hides and sending becomes
						// possible.
						mPbGetFriend.setVisibility(View.GONE);
						mBtSendInvitation.setVisibility(View.VISIBLE);

						// Each gift name in gift_list switches that box from its "_claim" drawable
						// to the plain one; boxes that are not named keep their image.
						JSONArray jsonArrayGiftList = json.getJSONArray("gift_list");
						for (int i = 0; i < jsonArrayGiftList.length(); i++) {
							if (jsonArrayGiftList.get(i).toString().equals("gift_5")) {
								mIvGift5.setImageResource(R.drawable.selector_gift_box_5);
							} else if (jsonArrayGiftList.get(i).toString().equals("gift_20")) {
								mIvGift20.setImageResource(R.drawable.selector_gift_box_20);
							} else if (jsonArrayGiftList.get(i).toString().equals("gift_50")) {
								mIvGift50.setImageResource(R.drawable.selector_gift_box_50);
							} else if (jsonArrayGiftList.get(i).toString().equals("gift_100")) {
								mIvGift100.setImageResource(R.drawable.selector_gift_box_100);
							} else if (jsonArrayGiftList.get(i).toString().equals("gift_150")) {
								mIvGift150.setImageResource(R.drawable.selector_gift_box_150);
							} else if (jsonArrayGiftList.get(i).toString().equals("gift_200")) {
								mIvGift200.setImageResource(R.drawable.selector_gift_box_200);
							}
						}

						// The tier rule is the same as in the invite reply, so opening the screen
						// with 5 or more invites also asks for the reward.
						int intCountFriend = Integer.parseInt(json.get("count").toString());

						mTvInvitedFriend.setText(getString(R.string.invite_friends) + " " + intCountFriend);

						if (intCountFriend >= 5 && intCountFriend < 20) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "5"), "5");
							callWebServerGetReward.execute();
						} else if (intCountFriend >= 20 && intCountFriend < 50) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "20"), "20");
							callWebServerGetReward.execute();
						} else if (intCountFriend >= 50 && intCountFriend < 100) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "50"), "50");
							callWebServerGetReward.execute();
						} else if (intCountFriend >= 100 && intCountFriend < 150) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "100"), "100");
							callWebServerGetReward.execute();
						} else if (intCountFriend >= 150 && intCountFriend < 200) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "150"), "150");
							callWebServerGetReward.execute();
						} else if (intCountFriend >= 200) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "200"), "200");
							callWebServerGetReward.execute();
						}
					} else {
						customAlertDialog.customAlertDialog((Activity) mContext, json.getString("message").toString(), "OK");
					}
				} else {
					customAlertDialog.customAlertDialog((Activity) mContext, "Connection  to server failed.", "OK");
				}

				// The loading dialog is dismissed only after every branch; on an exception the
				// error is printed with no alert.
				builder.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				builder.dismiss();
			}
		}
	}

	// Class call web server to claim the reward for the invite count.
	public class CallWebServerGetReward extends AsyncTask<String, Void, String> {

		private final String TAG = getClass().getSimpleName();
		boolean running = true;
		String response = "";
		JSONObject json_data;
		Dialog builder;
		/**
		 * Tier being claimed, "5" to "200"; it chooses which item_detail array fills the gift
		 * dialog.
		 */
		String strGift = "";

		public CallWebServerGetReward(JSONObject json_data, String strGift) {
			this.json_data = json_data;
			this.strGift = strGift;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout1 = inflater.inflate(R.layout.custom_process_dialog, null);

			((TextView) layout1.findViewById(R.id.text)).setText("Loading...");

			builder = new Dialog(mContext, R.style.WinnerSDKCustomTheme);
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			builder.setContentView(layout1);
			builder.setCancelable(false);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					CallWebServerGetReward.this.cancel(true);
					dialog.cancel();
				}
			});

			builder.show();
		}

		@Override
		protected void onCancelled() {
			running = false;
			builder.dismiss();
		}

		@Override
		protected String doInBackground(String... params) {
			while (running && !isCancelled()) {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				ResponseHandler<String> resonseHandler = new BasicResponseHandler();

				// Same single-attempt POST, sent to the reward URL.
				HttpPost postMethod = new HttpPost(Consts.URL_GET_REWARD);
				response = "";

				try {
					postMethod.setEntity(new ByteArrayEntity(json_data.toString().getBytes("UTF8")));
					postMethod.setHeader("Content-Type", "application/json");
					response = httpClient.execute(postMethod, resonseHandler);
					running = false;
				} catch (UnsupportedEncodingException e) {
					running = false;
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					running = false;
					e.printStackTrace();
				} catch (IOException e) {
					running = false;
					e.printStackTrace();
				}
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Consts.debug(TAG, "callWebServerGetReward: " + response);
				builder.dismiss();
				if (!response.equals("")) {

					JSONObject json = null;
					json = new JSONObject(response);
					if (json.get("code").equals("000")) {

						// The count from this reply refreshes the label and is passed on to the
						// gift dialog.
						int intCountFriend = Integer.parseInt(json.get("count").toString());
						mTvInvitedFriend.setText(getString(R.string.invite_friends) + " " + intCountFriend);

						JSONArray jsonArrayGiftList = json.getJSONArray("gift_list");
						Consts.debug(TAG, "jsonArrayGiftList: " + jsonArrayGiftList.toString());

						// Each gift name becomes " name_", so a test for "gift_5_" cannot match
						// "gift_50". For example ["gift_5","gift_50"] gives " gift_5_ gift_50_",
						// which contains "gift_5_" and "gift_50_" but not "gift_20_".
						String strCheckGift = "";
						for (int i = 0; i < jsonArrayGiftList.length(); i++) {
							strCheckGift = strCheckGift + " " + jsonArrayGiftList.get(i).toString() + "_";
						}

						Consts.debug(TAG, "gift_list: " + strCheckGift);

						// Unlike the friend-amount reply, a box missing from the list goes back to
						// its "_claim" drawable, so every box follows this reply.
						if (strCheckGift.contains("gift_5_")) {
							Consts.debug(TAG, "contains GIFT_REWARD_5");
							mIvGift5.setImageResource(R.drawable.selector_gift_box_5);
						} else {
							mIvGift5.setImageResource(R.drawable.selector_gift_box_5_claim);
						}

						if (strCheckGift.contains("gift_20_")) {
							Consts.debug(TAG, "contains GIFT_REWARD_20");
							mIvGift20.setImageResource(R.drawable.selector_gift_box_20);
						} else {
							mIvGift20.setImageResource(R.drawable.selector_gift_box_20_claim);
						}

						if (strCheckGift.contains("gift_50_")) {
							Consts.debug(TAG, "contains GIFT_REWARD_50");
							mIvGift50.setImageResource(R.drawable.selector_gift_box_50);
						} else {
							mIvGift50.setImageResource(R.drawable.selector_gift_box_50_claim);
						}

						if (strCheckGift.contains("gift_100_")) {
							Consts.debug(TAG, "contains GIFT_REWARD_100");
							mIvGift100.setImageResource(R.drawable.selector_gift_box_100);
						} else {
							mIvGift100.setImageResource(R.drawable.selector_gift_box_100_claim);
						}

						if (strCheckGift.contains("gift_150_")) {
							Consts.debug(TAG, "contains GIFT_REWARD_150");
							mIvGift150.setImageResource(R.drawable.selector_gift_box_150);
						} else {
							mIvGift150.setImageResource(R.drawable.selector_gift_box_150_claim);
						}

						if (strCheckGift.contains("gift_200_")) {
							Consts.debug(TAG, "contains GIFT_REWARD_200");
							mIvGift200.setImageResource(R.drawable.selector_gift_box_200);
						} else {
							mIvGift200.setImageResource(R.drawable.selector_gift_box_200_claim);
						}

						// item_detail holds one array per tier; strGift "20", for example, reads
						// "gift_20" and passes it to the dialog.
						JSONObject jsonRow = json.getJSONObject("item_detail");
						if (strGift.equals("5")) {
							JSONArray jsonArray = jsonRow.getJSONArray("gift_5");
							showGiftDialog(intCountFriend, jsonArray, "gift_5");
						} else if (strGift.equals("20")) {
							JSONArray jsonArray = jsonRow.getJSONArray("gift_20");
							showGiftDialog(intCountFriend, jsonArray, "gift_20");
						} else if (strGift.equals("50")) {
							JSONArray jsonArray = jsonRow.getJSONArray("gift_50");
							showGiftDialog(intCountFriend, jsonArray, "gift_50");
						} else if (strGift.equals("100")) {
							JSONArray jsonArray = jsonRow.getJSONArray("gift_100");
							showGiftDialog(intCountFriend, jsonArray, "gift_100");
						} else if (strGift.equals("150")) {
							JSONArray jsonArray = jsonRow.getJSONArray("gift_150");
							showGiftDialog(intCountFriend, jsonArray, "gift_150");
						} else if (strGift.equals("200")) {
							JSONArray jsonArray = jsonRow.getJSONArray("gift_200");
							showGiftDialog(intCountFriend, jsonArray, "gift_200");
						}

					} else if (json.get("code").equals("210")) {

					} else {
						// Any other code shows the server's message.
						customAlertDialog.customAlertDialog((Activity) mContext, json.get("message").toString(), "OK");
					}
				} else {
					customAlertDialog.customAlertDialog((Activity) mContext, "Connection to server failed.", "OK");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A parse error or a missing key dismisses the dialog again and shows the
				// connection-failed alert.
				builder.dismiss();
				
				customAlertDialog.customAlertDialog((Activity) mContext, "Connection  to server failed.", "OK");
			}
		}
	}

	/**
	 * The gift dialog, its OK button and its claim image are fields so that onAnimationEnd can
	 * reveal them.
	 */
	private Dialog dialogShowGift;
	private Button mBtOk;
	private ImageView mIvClaim;

	/**
	 * Compared by identity in onAnimationEnd; it is replaced each time showGiftDialog runs.
	 */
	Animation animShowClaim;

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the claim animation matters: when it ends, the claim image and the OK button
		// appear.
		if (animation == animShowClaim) {
			mIvClaim.setVisibility(View.VISIBLE);
			mBtOk.setVisibility(View.VISIBLE);
			animShowClaim.cancel();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@SuppressWarnings("deprecation")
	private void showGiftDialog(final int intCountFriendInvite, JSONArray jsonArray, String strGift) {
		try {
			// Loads the scale_up animation with this activity as its listener.
			animShowClaim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
			animShowClaim.setAnimationListener(this);

			dialogShowGift = new Dialog(this, R.style.CustomDialogTheme);
			dialogShowGift.setContentView(R.layout.dialog_show_gift);
			// The dialog cannot be cancelled, and its close button is hidden below, so the OK
			// button that appears after the animation is the way out.
			dialogShowGift.setCancelable(false);

			mBtOk = (Button) dialogShowGift.findViewById(R.id.mBtOk);
			mIvClaim = (ImageView) dialogShowGift.findViewById(R.id.mIvClaim);
			ImageView mIvGiftBox = (ImageView) dialogShowGift.findViewById(R.id.mIvGift);
			// Both stay hidden until the claim animation ends.
			mBtOk.setVisibility(View.GONE);
			mIvClaim.setVisibility(View.GONE);

			Handler mHandler = new Handler();
			// The claim animation starts 300 ms later through a Handler on the main thread, after
			// the dialog has been shown.
			mHandler.postDelayed(new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					mIvClaim.startAnimation(animShowClaim);
				}
			}, 300);

			TextView mTvGiftPerson = (TextView) dialogShowGift.findViewById(R.id.mTvGift);

			// The tier name picks the box image and the people-count text; a name outside the six
			// tiers leaves the layout defaults.
			if (strGift.equals("gift_5")) {
				mIvGiftBox.setImageResource(R.drawable.selector_gift_box_5);
				mTvGiftPerson.setText(getResources().getString(R.string.persons5));
			} else if (strGift.equals("gift_20")) {
				mIvGiftBox.setImageResource(R.drawable.selector_gift_box_20);
				mTvGiftPerson.setText(getResources().getString(R.string.persons20));
			} else if (strGift.equals("gift_50")) {
				mIvGiftBox.setImageResource(R.drawable.selector_gift_box_50);
				mTvGiftPerson.setText(getResources().getString(R.string.persons50));
			} else if (strGift.equals("gift_100")) {
				mIvGiftBox.setImageResource(R.drawable.selector_gift_box_100);
				mTvGiftPerson.setText(getResources().getString(R.string.persons100));
			} else if (strGift.equals("gift_150")) {
				mIvGiftBox.setImageResource(R.drawable.selector_gift_box_150);
				mTvGiftPerson.setText(getResources().getString(R.string.persons150));
			} else if (strGift.equals("gift_200")) {
				mIvGiftBox.setImageResource(R.drawable.selector_gift_box_200);
				mTvGiftPerson.setText(getResources().getString(R.string.persons200));
			}

			final LinearLayout mLlRoot = (LinearLayout) dialogShowGift.findViewById(R.id.mLlRoot);

			// Each item adds a row with an 80 by 80 pixel image loaded from item_picture_path and
			// bold 16sp text numbered from 1, so item_name "Coin" with item_qty "100" as the first
			// item reads "1.Coin 100".
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonDataGift = jsonArray.getJSONObject(i);
					Consts.debug(TAG, "DATA: " + jsonDataGift);
					LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					paramsRoot.weight = 1f;
					paramsRoot.setMargins(5, 5, 5, 5);
					paramsRoot.gravity = Gravity.CENTER;

					LinearLayout root = new LinearLayout(this);
					root.setOrientation(LinearLayout.HORIZONTAL);
					root.setLayoutParams(paramsRoot);

					LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					paramsText.gravity = Gravity.CENTER;
					paramsText.setMargins(0, 0, 0, 0);
					TextView mTvGift = new TextView(this);
					mTvGift.setText((i + 1) + "." + jsonDataGift.getString("item_name") + " " + jsonDataGift.getString("item_qty"));
					mTvGift.setLayoutParams(paramsText);
					mTvGift.setTextSize(16f);
					mTvGift.setTypeface(null, Typeface.BOLD);

					LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(80, 80);
					paramsImage.gravity = Gravity.CENTER;
					paramsImage.setMargins(0, 0, 10, 0);
					ImageView mIvGift = new ImageView(this);
					mIvGift.setLayoutParams(paramsImage);

					imageLoader.DisplayImage(jsonDataGift.getString("item_picture_path"), mIvGift);

					root.addView(mIvGift);
					root.addView(mTvGift);

					mLlRoot.addView(root);
				}
			}

			Button mBtClose = (Button) dialogShowGift.findViewById(R.id.mBtClose);
			mBtClose.setVisibility(View.GONE);
			mBtClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogShowGift.dismiss();
				}
			});

			// OK closes the dialog and sends a new reward request for the tier of the count from
			// the reply, so 23 gives "20"; a "000" answer to it opens this dialog again.
			mBtOk.setOnClickListener(new OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					dialogShowGift.dismiss();

					if (intCountFriendInvite >= 5 && intCountFriendInvite < 20) {
						callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "5"), "5");
						callWebServerGetReward.execute();
					} else if (intCountFriendInvite >= 20 && intCountFriendInvite < 50) {
						callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "20"), "20");
						callWebServerGetReward.execute();
					} else if (intCountFriendInvite >= 50 && intCountFriendInvite < 100) {
						callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "50"), "50");
						callWebServerGetReward.execute();
					} else if (intCountFriendInvite >= 100 && intCountFriendInvite < 150) {
						callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "100"), "100");
						callWebServerGetReward.execute();
					} else if (intCountFriendInvite >= 150 && intCountFriendInvite < 200) {
						callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "150"), "150");
						callWebServerGetReward.execute();
					} else if (intCountFriendInvite >= 200) {
						callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "200"), "200");
						callWebServerGetReward.execute();
					}
				}
			});

			dialogShowGift.show();
		} catch (Exception e1) {
			// Any exception while building the dialog is only printed, and the dialog may then not
			// be shown.
			e1.printStackTrace();
		}
	}
}
