/*
 * Runs Facebook login or photo sharing through the Facebook SDK's UserSettingsFragment, picking
 * the mode from the static LoginOrShare (0 login, 1 share), which callers set before starting the
 * activity. In login mode the session callback fetches /me. On success it stores the token, id and
 * name in statics, then calls WinnerUI.facebookLoginSucceeded with _FCListener after a delay and
 * finishes. In share mode publishStory uploads the screenshot named by FacebookShare with its
 * description. If publish_actions is missing, it first requests that permission, and the session
 * callback resumes publishing once the token is updated. The opened session is kept in a static so
 * later share launches can reuse it.
 */
package com.soldanix.winnerSDK;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.UserSettingsFragment;
import com.galtalix.galtalixSDK.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FacebookLoginActivity extends FragmentActivity {

	/**
	 * Static so a later instance of the activity, started in share mode, finds the session already
	 * open and skips login.
	 */
	private static Session _session = null;

	private static String token = "";
	private static String userid = "";
	private static String username = "";
	/**
	 * FacebookShare sets this to 1 before starting the activity; onCreate and the /me callback
	 * both branch on it.
	 */
	public static int LoginOrShare = 0; // 0:login 1:share

	private FacebookLoginActivity app;

	private Handler handler = new Handler();
	private Runnable runnable = null;

	/**
	 * True only while the photo POST is in flight; onKeyDown ignores Back during that time so the
	 * upload callback still gets to finish the activity.
	 */
	private boolean isProcessingRequest = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = this;
		isProcessingRequest = false;
		// Restores the flag when the activity is recreated during a permission request, so
		// onCreate waits for the token update instead of publishing again.
		if (savedInstanceState != null) {
			pendingPublishReauthorization = savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
		}
		setContentView(R.layout.fc_login_fragment_activity);
		FragmentManager fragmentManager = getSupportFragmentManager();
		userSettingsFragment = (UserSettingsFragment) fragmentManager
				.findFragmentById(R.id.login_fragment);

		// If a session is already open in share mode, it publishes at once, or once the publish
		// permission it waits for is granted. Otherwise it shows the login fragment and waits for its
		// callback.
		if (_session != null && _session.isOpened() && LoginOrShare == 1) {
			userSettingsFragment
					.setSessionStatusCallback(new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state,
								Exception exception) {
							// Only the token update that follows a permission request triggers the
							// publish; clearing the flag first keeps a later token update from
							// posting the photo twice.
							if (pendingPublishReauthorization
									&& state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
								pendingPublishReauthorization = false;
								publishStory();
							}
						}
					});
			// With permission already granted nothing more will come through the callback, so
			// publishing starts here.
			if (!pendingPublishReauthorization) {
				publishStory();
			}
		} else {

			// start Facebook Login
			userSettingsFragment
					.setSessionStatusCallback(new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state,
								Exception exception) {
							// Only an opened session or a failed login is acted on; other states
							// such as opening pass through until a later callback.
							if (session.isOpened()) {

								_session = session;

								// make request to the /me API
								Request.executeMeRequestAsync(session,
										new Request.GraphUserCallback() {

											// callback after Graph API response
											// with user object

											@Override
											public void onCompleted(
													GraphUser user,
													Response response) {

												// A null user means the /me request failed, so the
												// activity reports it and closes without calling the
												// listener.
												if (user == null) {
													MakeToast.getInstance()
															.UserDefToast(app.getResources().getString(
																	R.string.facebook_login_failed));

													app.finish();
												} else {
													switch (LoginOrShare) {
													case 0:

														loginGame(user);
														break;
													case 1:
														publishStory();
														break;
													default:
														break;
													}
												}
											}
										});
							} else if (state
									.name()
									.equals(SessionState.CLOSED_LOGIN_FAILED
											.name())) {
								MakeToast.getInstance()
										.UserDefToast(app.getResources().getString(
												R.string.facebook_login_failed));

								app.finish();
							}

						}
					});
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to the fragment so the SDK can complete the login or permission
		// dialog it started.
		userSettingsFragment.onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	private UserSettingsFragment userSettingsFragment;

	/**
	 * Copies the credentials into statics before the delayed runnable reads them, shows a toast
	 * and a touch blocker, then calls the listener and finishes 3000 ms later.
	 */
	private void loginGame(GraphUser user) {

		token = _session.getAccessToken();
		userid = user.getId();
		username = user.getName();

		MakeToast.getInstance().UserDefToast(app.getResources().getString(
				R.string.facebook_login_success));
		setTouchForbidden();
		runnable = new Runnable() {
			@Override
			public void run() {

				WinnerUI.getInstance().facebookLoginSucceeded(_FCListener,
						userid, token, username);
				app.finish();
			}
		};
		handler.postDelayed(runnable, 3000);

	}

	/**
	 * Permission set needed for posting to me/photos, checked against the session's granted
	 * permissions.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList(
			"publish_actions");
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private boolean pendingPublishReauthorization = false;

	/**
	 * Adds a loading view and touch blocker, then either requests the missing publish permission
	 * and returns, or uploads the picture. With no active session only the overlays are added and
	 * the activity stays open.
	 */
	private void publishStory() {

		View loadingView = LayoutInflater.from(app).inflate(
				R.layout.fc_testlist, null);// loading
		addContentView(loadingView, getLayout());

		TextView loaing_percent = (TextView) loadingView
				.findViewById(R.id.loading_percent);
		loaing_percent.setText(app.getResources().getString(
				R.string.facebook_share_loading));

		setTouchForbidden();

		Session session = Session.getActiveSession();

		if (session != null) {

			// Check for publish permissions
			List<String> permissions = session.getPermissions();
			// Requesting permissions returns control to the status callback in onCreate, which
			// calls this method again once OPENED_TOKEN_UPDATED arrives.
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				pendingPublishReauthorization = true;
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
						this, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
				return;
			} else {
				// Set before the request starts and cleared in the callback, so Back is swallowed
				// for the whole upload.
				isProcessingRequest = true;
				Request.Callback callback = new Request.Callback() {
					// Both outcomes show a toast and close the activity; an error shows the SDK's
					// own message.
					public void onCompleted(Response response) {
						isProcessingRequest = false;
						FacebookRequestError error = response.getError();
						if (error != null) {
							MakeToast.getInstance().UserDefToast(
									error.getErrorMessage());
							app.finish();
						} else {

							MakeToast.getInstance().UserDefToast(app.getResources().getString(
									R.string.facebook_share_success));
							app.finish();
						}
					}
				};

				// The picture file name is resolved under galtalix/screenshot on external storage.
				String url = Environment.getExternalStorageDirectory()
						+ "/galtalix/screenshot/"
						+ FacebookShare.getInstance().picture;
				File file = new File(url);

				ParcelFileDescriptor parcelFile = null;

				try {
					// If the screenshot file is missing, the error message is shown and the
					// activity closes without sending any request.
					parcelFile = ParcelFileDescriptor.open(file,
							ParcelFileDescriptor.MODE_READ_ONLY);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					MakeToast.getInstance().UserDefToast(e.getMessage());
					app.finish();
					return;
				}

				// The capacity of 1 is only an initial size; the Bundle grows to hold both
				// entries.
				Bundle params = new Bundle(1);
				params.putString("caption",
						FacebookShare.getInstance().description);
				params.putParcelable("picture", parcelFile);

				// Posts the caption and an open read-only descriptor of the image to the user's
				// photos; the request runs off the UI thread and reports back through callback.
				Request request = new Request(session, "me/photos", params,
						HttpMethod.POST, callback);
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();

				MakeToast.getInstance().UserDefToast(app.getResources().getString(
						R.string.facebook_share_loading));

			}
		}
	}

	/**
	 * Returns true when every element of subset appears in superset. For example,
	 * [publish_actions] against [basic_info] gives false, and an empty subset gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pending flag so a recreation during the permission dialog can restore it in
		// onCreate.
		outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
	}

	/**
	 * Adds a layer holding a fully transparent ImageButton on top of the content, so touches land
	 * on it rather than on the views beneath.
	 */
	private void setTouchForbidden() {
		LayoutInflater mInflater = LayoutInflater.from(app);
		View backgroundView = mInflater.inflate(R.layout.fc_sdk_background,
				null);

		app.addContentView(backgroundView, getLayout());
		ImageButton sdk_background = (ImageButton) app
				.findViewById(R.id.sdk_background);
		sdk_background.getBackground().setAlpha(0);
	}

	/**
	 * Returns new params on each call: wrap-content size centred in the FrameLayout that
	 * addContentView uses.
	 */
	protected FrameLayout.LayoutParams getLayout() {
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.topMargin = 0;
		lp1.gravity = Gravity.CENTER;
		return lp1;
	}

	// Listener for Facebook Login
	public static WinnerActionListerner _FCListener = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed; it closes the activity only when no upload is running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isProcessingRequest) {
				app.finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
