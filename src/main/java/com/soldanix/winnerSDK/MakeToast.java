/*
 * Shows text in a custom-layout toast through a lazily created single instance. initToast must run
 * first to build the shared toast and its text view. UserDefToast posts a message with what 2 to a
 * handler, which sets the text and shows the toast on the handler's thread.
 */
package com.soldanix.winnerSDK;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galtalix.galtalixSDK.R;

public class MakeToast {

	private static MakeToast g_instance = null;
	private static Toast toast = null;
	private static TextView textView = null;
	private static View toastView = null;


	protected MakeToast() {
	}

	public static MakeToast getInstance() {
		if (g_instance == null) {
			g_instance = new MakeToast();
		}
		return g_instance;
	}

	public void initToast(Activity app) {
		// Each call replaces the shared toast and view; messages handled later use the newest
		// ones.
		toast = new Toast(app.getApplicationContext());
		LayoutInflater mInflater = LayoutInflater.from(app);
		
		toastView = mInflater.inflate(R.layout.fc_toast, null);

		textView = (TextView) toastView.findViewById(R.id.TextViewInfo);
		toast.setView(toastView);
	}

	
	/**
	 * Bound to the looper of whichever thread first calls getInstance, since this field is
	 * initialised when the instance is created there.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Before initToast has run, textView is null; the exception is caught and that
				// message is dropped.
				try {
					textView.setText((String) msg.obj);
					toast.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;

			}
			super.handleMessage(msg);
		}
	};

	public void UserDefToast(String words) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = words;
		mHandler.sendMessage(msg);
	}
}
