// Stand-in for the Facebook Android SDK 3 (a sign-in service, not served by any registry): its user settings
// fragment, here one "Log in" button that opens a session for the device's user.
package com.facebook.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.Session;

public class UserSettingsFragment extends Fragment {
	private Session.StatusCallback callback;

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Button login = new Button(getActivity());
		login.setText("Log in");
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Session session = new Session(getActivity());
				Session.setActiveSession(session);
				session.openForRead(new Session.OpenRequest(getActivity()).setCallback(callback));
			}
		});
		return login;
	}
}
