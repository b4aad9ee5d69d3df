// Stand-in for the Facebook Android SDK 3 (a sign-in service, not served by any registry): the session of
// the device's Facebook user. signIn(...) is the device owner's part, done by a test or the start example.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Session implements Serializable {
	// the request code of the Facebook login activity that asks the user for more permissions
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static final String SAVE_KEY = "com.facebook.sdk.Session.saveSessionKey";
	private static Session activeSession = null;
	// the user signed in on this device (id, name, first_name), or null
	static JSONObject user = null;
	// what a GET of each Graph path (without its slashes) answers
	static JSONObject graph = new JSONObject();

	private SessionState state = SessionState.CREATED;
	private String accessToken = null;
	private final List<String> permissions = new ArrayList<String>();
	private transient List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private transient NewPermissionsRequest pendingRequest = null;

	/**
	 * Signs the user id/name in on this device (a null id signs out) and sets the Graph data the
	 * stand-in answers with, keyed by path, e.g. "me/invitable_friends".
	 */
	public static void signIn(String id, String name, JSONObject graphData) throws JSONException {
		user = id == null ? null : new JSONObject().put("id", id).put("name", name).put("first_name", name.split(" ")[0]);
		graph = graphData != null ? graphData : new JSONObject();
	}

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
		Session session = (Session) bundle.getSerializable(SAVE_KEY);
		if (session != null) {
			session.callbacks = new ArrayList<StatusCallback>();
			session.addCallback(callback);
		}
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		bundle.putSerializable(SAVE_KEY, session);
	}

	/**
	 * Opens with the signed-in user and a new token, or fails when nobody is signed in.
	 */
	public void openForRead(OpenRequest openRequest) {
		addCallback(openRequest.callback);
		if (user != null) {
			state = SessionState.OPENED;
			accessToken = UUID.randomUUID().toString();
			permissions.addAll(openRequest.permissions);
		} else {
			state = SessionState.CLOSED_LOGIN_FAILED;
		}
		postState();
	}

	/**
	 * Asks the user in the Facebook login activity; its result, handed to onActivityResult, grants them.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		pendingRequest = request;
		request.activity.startActivityForResult(new Intent().setClassName(request.activity, "com.facebook.LoginActivity"),
				DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	// callbacks hear of the new state on the main looper
	private void postState() {
		final SessionState newState = state;
		for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.call(Session.this, newState, null);
				}
			});
		}
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		accessToken = null;
		permissions.clear();
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || pendingRequest == null) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			permissions.addAll(pendingRequest.permissions);
			state = SessionState.OPENED_TOKEN_UPDATED;
			postState();
		}
		pendingRequest = null;
		return true;
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Session build() {
			return new Session(context);
		}
	}

	public static class OpenRequest {
		private List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final Activity activity;
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.activity = activity;
			this.permissions = permissions;
		}
	}
}
