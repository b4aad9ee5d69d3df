// Stand-in for the Facebook Android SDK 3 (a sign-in service, not served by any registry): its user settings
// fragment, here one "Log in" button that opens a session for the device's user. While it lives it hears the
// active session's changes and hands them to its status callback, and it hands activity results to the session.
package com.facebook.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;

public class UserSettingsFragment extends Fragment {
	private Session.StatusCallback callback;
	private final Session.StatusCallback tracker = new Session.StatusCallback() {
		public void call(Session session, SessionState state, Exception exception) {
			if (callback != null) {
				callback.call(session, state, exception);
			}
		}
	};

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().addCallback(tracker);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().removeCallback(tracker);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Button login = new Button(getActivity());
		login.setText("Log in");
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Session session = new Session(getActivity());
				Session.setActiveSession(session);
				session.openForRead(new Session.OpenRequest(getActivity()).setCallback(tracker));
			}
		});
		return login;
	}
}
