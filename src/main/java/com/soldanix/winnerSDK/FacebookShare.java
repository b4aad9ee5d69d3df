/*
 * Keeps one shared instance holding share data, and builds a photo-share panel over a given
 * activity. initCameraBtn adds a hidden shadow layer and a panel with a text box plus share and
 * cancel buttons, then shows them. The share button hides the panel and starts
 * FacebookLoginActivity in share mode with the typed text and the picture name.
 * FacebookLoginActivity reads description and picture back from this instance. hideCameraBtn drops
 * both views once its animation callback runs, so the next initCameraBtn builds a fresh panel.
 */
package com.soldanix.winnerSDK;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.galtalix.galtalixSDK.R;

public class FacebookShare extends WinnerUIController {

	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static FacebookShare fcbk_gInstance = new FacebookShare();

	public static FacebookShare getInstance() {
		return fcbk_gInstance;
	}

	/**
	 * Public share data that the start methods set; FacebookLoginActivity reads description and
	 * picture when publishing.
	 */
	public String name = "";
	public String caption = "";
	public String description = "";
	public String link = "";
	public String picture = "";

	private View cameraButtonView = null;
	private View shadowView = null;

	/**
	 * picture is replaced on every call, but the panel is built only when none exists, so a repeat
	 * call while it is showing just updates the picture.
	 */
	public void initCameraBtn(Activity app, String default_words,
			String default_picture) {
		_context = app;
		picture = default_picture;
		if (cameraButtonView == null) {

			LayoutInflater mInflater_shadow = LayoutInflater.from(app);
			shadowView = mInflater_shadow.inflate(R.layout.fc_sdk_shadow, null);

			app.addContentView(shadowView, getLayout());
			// The shadow stays invisible until showCameraBtn makes it visible together with the
			// panel.
			shadowView.setVisibility(View.INVISIBLE);

			ImageButton shadowBtn = (ImageButton) shadowView
					.findViewById(R.id.sdk_shadow);
			shadowBtn.getBackground().setAlpha(0);

			LayoutInflater mInflater = LayoutInflater.from(app);
			cameraButtonView = mInflater.inflate(R.layout.fc_takephoto, null);
			app.addContentView(cameraButtonView, getLayout());

			EditText inputShareWordsBox = (EditText) cameraButtonView
					.findViewById(R.id.input_share_words);
			inputShareWordsBox.setText(default_words);
			inputShareWordsBox.setFocusableInTouchMode(true);

			ImageButton takeshotBtn = (ImageButton) cameraButtonView
					.findViewById(R.id.facebook_share_submit);
			takeshotBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideCameraBtn();

					// Reads the text at click time so edits the user made in the box are what gets
					// shared.
					EditText inputShareWordsBox = (EditText) cameraButtonView
							.findViewById(R.id.input_share_words);
					String content = inputShareWordsBox.getText().toString();

					startFacebookPhotoShare(_context, content, picture);

				}
			});

			ImageButton cancel_takeshotBtn = (ImageButton) cameraButtonView
					.findViewById(R.id.facebook_share_cancel);
			cancel_takeshotBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideCameraBtn();
				}
			});

			setBtnTouch(takeshotBtn, R.drawable.fc_facebookshare_btn_share_down,
					R.drawable.fc_facebookshare_btn_share);
			setBtnTouch(cancel_takeshotBtn,
					R.drawable.fc_facebookshare_btn_cancel_down,
					R.drawable.fc_facebookshare_btn_cancel);
			showCameraBtn();
		}
	}

	/**
	 * Does nothing when no panel has been built or it has already been torn down.
	 */
	public void showCameraBtn() {
		if (cameraButtonView != null) {
			scaleView(cameraButtonView, 0, null);
			shadowView.setVisibility(View.VISIBLE);
		}
	}

	public void hideCameraBtn() {
		if (cameraButtonView != null) {
			// The views are cleared only inside this callback; until it runs, cameraButtonView is
			// still set and initCameraBtn will not rebuild.
			scaleView(cameraButtonView, 1, new ActionListernerForTest() {
				public void doYourWork() {
					shadowView.setVisibility(View.GONE);
					cameraButtonView.setVisibility(View.GONE);
					shadowView = null;
					cameraButtonView = null;
				}
			});
		}
	}

	public void startFacebookShare(Activity app, String _name, String _caption,
			String _description, String _link, String _picture) {

		Intent intent = new Intent(app, FacebookLoginActivity.class);
		// Switches FacebookLoginActivity into share mode before it starts, because its onCreate
		// reads this static.
		FacebookLoginActivity.LoginOrShare = 1;

		name = _name;
		caption = _caption;
		description = _description;
		link = _link;
		picture = _picture;

		app.startActivity(intent);
	}

	public void startFacebookPhotoShare(Activity app, String _description,
			String _picture) {

		Intent intent = new Intent(app, FacebookLoginActivity.class);
		FacebookLoginActivity.LoginOrShare = 1;

		description = _description;

		picture = _picture;

		app.startActivity(intent);
	}

}
