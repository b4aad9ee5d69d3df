/*
 * Builds and drives a login and registration overlay inside the host activity. initFC inflates the
 * panels, attaches them as hidden layers and wires their buttons, then calls gameBroadcast, which
 * either shows an announcement panel or goes straight to FcLogin. FcLogin fills in the stored
 * credentials and then either logs in at once or slides the login panel in. The login and register
 * buttons check their input, animate their panel away, and hand the credentials to the
 * WinnerActionListerner only when that animation ends. The host reports back through the succeeded
 * and failed methods, and all state lives in one shared instance, so initFC has to run before the
 * other UI methods.
 */
package com.soldanix.winnerSDK;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galtalix.galtalixSDK.R;

public class WinnerUI extends WinnerUIController {
	
	/**
	 * Created eagerly and returned by getInstance, so every caller shares the fields below.
	 */
	private static WinnerUI fc_gInstance = new WinnerUI();
	
	/**
	 * Set only by initFC, so isGaltalixPltf reports whether the overlay was built.
	 */
	private boolean isUseGaltalixSDK = false;
	
	/**
	 * Used in the welcome toast. It is set when a typed login, a registration or a
	 * stored-credential login starts, and by facebookLoginSucceeded.
	 */
	private String userName = "";
	/**
	 * Set only by the registration commit, so that registerSucceeded can log in with the same
	 * password.
	 */
	private String userPassword = "";
	/**
	 * An empty value means no announcement fetch, and gameBroadcast goes straight to the login
	 * flow.
	 */
	private String PatchAdr = "";
	
	/**
	 * Stored credentials from initFC. FcLogin copies them into the login fields and uses them for
	 * automatic login when both are non-empty.
	 */
	private String DBusername = "";
	private String DBpassword = "";
	
	private WinnerActionListerner FCListener = null;
	
	/**
	 * In-memory copy of the save-password toggle. Each tap writes it through setDoSavePswd, and
	 * FcLogin reloads it from settings.
	 */
	private boolean doSavePswd = false; 
	private ImageButton savepswdBtn = null;
	
	private View loginView;
	private View registerView;
	private View loginBg;
	private View postView;
	private View loadingView;
	
	
	public void setContext(Activity app) {
		_context = app;
	}
	public static WinnerUI getInstance() {
		return fc_gInstance;
	}
	public boolean isGaltalixPltf() {
		return isUseGaltalixSDK;
	}
	/**
	 * Settings key 1 holds the fast-login flag as 1 or 0, and FcLogin reads the same key.
	 */
	public void setUseFastLogin(boolean val) {
		UserSettingsDB.GetDBService(_context).setUserDB(1, val==true?1:0);
	}
	public boolean doUseFastLogin() {
		return UserSettingsDB.GetDBService(_context).getUserDB(1)==1?true:false;
	}
	/**
	 * Key 3 is stored inverted: true writes 0 and false writes 1. doDoSavePswd reads 0 as true, so
	 * the two methods must change together.
	 */
	public void setDoSavePswd(boolean val) {
		UserSettingsDB.GetDBService(_context).setUserDB(3, val==true?0:1);
	}
	public boolean doDoSavePswd() {
		return UserSettingsDB.GetDBService(_context).getUserDB(3)==0?true:false;
	}
	/**
	 * Key 2 set to 1 makes FcLogin skip automatic login, even when fast login is on.
	 */
	public void setIsUseFacebook(boolean val) {
		UserSettingsDB.GetDBService(_context).setUserDB(2, val==true?1:0);

	}
	
	public void connetFailed() {
		String no_network = _context.getResources().getString(R.string.no_network);
		MakeToast.getInstance().UserDefToast(no_network);
	}

	/**
	 * Hides the shade and the loading layer, then slides the login panel back in from above (style
	 * 2) so the user can retry.
	 */
	public void loginFailed(String errDesc) {
		backgroundView.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.INVISIBLE);
		MakeToast.getInstance().UserDefToast(errDesc);
		moveView(loginView, 2, false, null);
	}
	
	/**
	 * The toast uses the userName saved when the login started, and then every overlay layer is
	 * hidden.
	 */
	public void loginSucceeded() {
		String welcome = _context.getResources().getString(R.string.welcome);
		MakeToast.getInstance().UserDefToast(welcome + "  " + userName);
		
		removeGaltalixUI();
	}
	
	/**
	 * GONE rather than INVISIBLE, so the layers stop taking layout space while staying attached.
	 * postView is not touched here.
	 */
	public void removeGaltalixUI() {
		
		
		loginBg.setVisibility(View.GONE);
		loginView.setVisibility(View.GONE);
		registerView.setVisibility(View.GONE);
		backgroundView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}
	
	/**
	 * Same as loginFailed, but brings the registration panel back in from below (style 1).
	 */
	public void registerFailed(String errDesc) {
		backgroundView.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.INVISIBLE);
		MakeToast.getInstance().UserDefToast(errDesc);
		moveView(registerView, 1, false, null);
	}

	/**
	 * After the toast it hides the overlay and logs in through the given listener. It uses the
	 * name and password saved when the commit button was pressed.
	 */
	public void registerSucceeded(WinnerActionListerner FCListener) {
		String register_success = _context.getResources().getString(R.string.register_success);
		MakeToast.getInstance().UserDefToast(register_success);
		
		loginSucceeded();
		FCListener.FCLogin(userName, userPassword);
	}
	
	/**
	 * Passes the external id and token to the listener, then shows the loading layer and hides the
	 * login panel while the host finishes the login.
	 */
	public void facebookLoginSucceeded(WinnerActionListerner FCListener, String userid, String token, String username) {
		FCListener.FCFacebookLogin(userid, token);
		userName = username;
		loadingView.setVisibility(View.VISIBLE);
		loginView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Touches views, so it must run on the UI thread. Layers draw in the order they are added, so
	 * the shade and the loading layer sit above the panels.
	 */
	public void initFC(final Activity app, String _DBusername, String _DBpassword, final WinnerActionListerner _FCListener) {
		
		isUseGaltalixSDK = true;
		_context = app;
		
		DBusername 		= _DBusername;
		DBpassword 		= _DBpassword;
		FCListener		= _FCListener;
		
		MakeToast.getInstance().initToast(app);
		
		
		// Inflated without a parent. addContentView below attaches each one with the centered
		// wrap-content params from getLayout.
		loginBg = LayoutInflater.from(app).inflate(R.layout.fc_activity_main, null);
		loginView = LayoutInflater.from(app).inflate(R.layout.fc_login_ui, null);
		registerView = LayoutInflater.from(app).inflate(R.layout.fc_register_ui, null);
		backgroundView = LayoutInflater.from(app).inflate(R.layout.fc_sdk_background, null);
		loadingView = LayoutInflater.from(app).inflate(R.layout.fc_testlist, null);

        // The screen width sets the slide distance in moveView: half of it, e.g. 360 px on a
        // display 720 px wide.
        DisplayMetrics dm = new DisplayMetrics();
        app.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        
        if (loginBg != null) {
        	app.addContentView(loginBg, getLayout());
        }
        if (loginView != null) {
        	app.addContentView(loginView, getLayout());
        	loginView.setVisibility(View.INVISIBLE);
        }
        if (registerView != null) {
        	app.addContentView(registerView, getLayout());
        	registerView.setVisibility(View.INVISIBLE);
        }
		if (backgroundView != null) {
			app.addContentView(backgroundView, getLayout());
			backgroundView.setVisibility(View.INVISIBLE);
			// Found through the activity, so backgroundView must already be attached. Alpha 0
			// makes the shade's image fully transparent.
			ImageButton bgBtn = (ImageButton)app.findViewById(R.id.sdk_background);
			bgBtn.getBackground().setAlpha(0);
		}
		if (loadingView != null) {
			app.addContentView(loadingView, getLayout());
			loadingView.setVisibility(View.INVISIBLE);
			TextView textView = (TextView)loadingView.findViewById(R.id.loading_percent);
			
			String loading = app.getResources().getString(R.string.loading);
			textView.setText(loading);
		}
        
        ImageButton loginBtn = (ImageButton)app.findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				EditText user = (EditText) app.findViewById(R.id.editText1);
				String user_str = user.getText().toString();
				EditText password = (EditText) app.findViewById(R.id.editText2);
				String password_str = password.getText().toString();
				
				// If the name or password is empty, only a prompt is shown: no animation starts
				// and nothing is sent.
				if (user_str.equals("") || password_str.equals("")) {
					String please_enter = app.getResources().getString(R.string.please_enter);
					MakeToast.getInstance().UserDefToast(please_enter);
				}
				else {
					loadingView.setVisibility(View.VISIBLE);
					
					// Style 0 slides the panel up and hides it. The fields are read again in the
					// end callback, 500 ms later, just before FCLogin.
					moveView(loginView, 0, true, new ActionListernerForTest() {
						public void doYourWork() {
							EditText user = (EditText) app.findViewById(R.id.editText1);
							String user_str = user.getText().toString();
							EditText password = (EditText) app.findViewById(R.id.editText2);
							String password_str = password.getText().toString();
							
							FCListener.FCLogin(user_str, password_str);
							userName = user_str;
						}
					});
				}
			}
		});
        
		ImageButton registerBtn = (ImageButton)app.findViewById(R.id.registerBtn);
		registerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Register slides in from below (style 1) while login slides out upward (style 0).
				moveView(registerView, 1, false, null);
				moveView(loginView, 0, true, null);
			}
		});
		
		ImageButton facebookBtn = (ImageButton)app.findViewById(R.id.facebookBtn);
		facebookBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener reaches the other activity through its static fields, which are set
				// right after the start call.
				Intent intent = new Intent(app, FacebookLoginActivity.class);
				app.startActivity(intent);
				
				FacebookLoginActivity.LoginOrShare = 0;
				FacebookLoginActivity._FCListener = _FCListener;
				
			}
		});
		
        // Each button swaps between its pressed and released images on touch. Its click listener
        // still fires because the touch handler returns false.
        setBtnTouch(loginBtn, R.drawable.fc_button_login_down, R.drawable.fc_button_login);
        setBtnTouch(registerBtn, R.drawable.fc_button_register_down, R.drawable.fc_button_register);
        setBtnTouch(facebookBtn, R.drawable.fc_facebook_login_down, R.drawable.fc_facebook_login);
        
        ImageButton commitBtn = (ImageButton)app.findViewById(R.id.commitBtn);
        commitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText user = (EditText) app.findViewById(R.id.editText01);
				String user_str = user.getText().toString();
				EditText password = (EditText) app.findViewById(R.id.editText02);
				String password_str = password.getText().toString();
				EditText password2 = (EditText) app.findViewById(R.id.editText03);
				String password2_str = password2.getText().toString();
				
				// Checks run in order: any empty field first, then mismatched passwords. Either
				// case shows a toast and keeps the panel open.
				if (user_str.equals("") || password_str.equals("") || password2_str.equals("")) {
					String please_enter = app.getResources().getString(R.string.please_enter);
					MakeToast.getInstance().UserDefToast(please_enter);
				}
				else if (!password_str.equals(password2_str)) {
					String please_check = app.getResources().getString(R.string.please_check);
					MakeToast.getInstance().UserDefToast(please_check);
				}
				else {
					loadingView.setVisibility(View.VISIBLE);
					// Saved now so registerSucceeded can log in with them later.
					userName = user_str;
					userPassword = password_str;
					// Style 3 slides the register panel down and hides it. FCRegister gets the
					// fields as they read after the animation ends.
					moveView(registerView, 3, true, new ActionListernerForTest() {
						public void doYourWork() {
							EditText user = (EditText) app.findViewById(R.id.editText01);
							String user_str = user.getText().toString();
							EditText password = (EditText) app.findViewById(R.id.editText02);
							String password_str = password.getText().toString();
							
							FCListener.FCRegister(user_str, password_str);
						}
					});
				}
			}
		});
        
        ImageButton returnBtn = (ImageButton)app.findViewById(R.id.returnBtn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
                   public void onClick(View v) {
                	   // Reverses the register transition: register slides down and login comes
                	   // back from above.
                	   moveView(registerView, 3, true, null);
                	   moveView(loginView, 2, false, null);
                   }
        });
           
        
        setBtnTouch(commitBtn, R.drawable.fc_button_commit_down, R.drawable.fc_button_commit);    
        setBtnTouch(returnBtn, R.drawable.fc_button_return_down, R.drawable.fc_button_return);
        
        ImageButton forgetBtn = (ImageButton)app.findViewById(R.id.forgetBtn);
        forgetBtn.setOnClickListener(new View.OnClickListener() {
                   public void onClick(View v) {
            	       Uri uri = Uri.parse("https://portal.example/mth/recoverygame");
            	       // Opens the recovery page in whatever app handles a view intent for that
            	       // address.
            	       Intent intent = new Intent(Intent.ACTION_VIEW,uri);

            	       _context.startActivity(intent);
                   }
        });
        setBtnTouch(forgetBtn, R.drawable.fc_button_forget_down, R.drawable.fc_button_forget);
        
        savepswdBtn = (ImageButton)app.findViewById(R.id.savepswdBtn);
        savepswdBtn.setOnClickListener(new View.OnClickListener() {
                   public void onClick(View v) {
                	   // Flips the flag and sets the touch images again so that release restores
                	   // the matching colour. It then shows the current image and saves the new
                	   // value.
                	   if (doSavePswd == false) {
                		   doSavePswd = true;
                		   setBtnTouch(savepswdBtn, R.drawable.fc_button_savepswd_down, R.drawable.fc_button_savepswd_green);
                		   savepswdBtn.setBackgroundResource(R.drawable.fc_button_savepswd_green);
                	   }
                	   else {
                		   doSavePswd = false;
                		   setBtnTouch(savepswdBtn, R.drawable.fc_button_savepswd_down, R.drawable.fc_button_savepswd);
                		   savepswdBtn.setBackgroundResource(R.drawable.fc_button_savepswd);
                	   }
                	   
                	   setDoSavePswd(doSavePswd);
                   }
        });
        
        // Goes on to the announcement check, which leads into FcLogin.
        gameBroadcast();
	}
	
	/**
	 * Null or empty content skips the panel and goes straight to FcLogin. Otherwise each call adds
	 * a new announcement panel, and login waits for its exit button.
	 */
	public void showGameBroadcast(String content) {
		if (content == null) {
			FcLogin();
		}
		else if (content.equals("")) {
			FcLogin();
		}
		else {
			postView = LayoutInflater.from(_context).inflate(R.layout.fc_game_alert, null);
			if (postView != null) {
				_context.addContentView(postView, getLayout());
			}
			TextView postDesc = (TextView)postView.findViewById(R.id.fc_alert_errorDesc0);
			postDesc.setText(content);
			
			ImageButton exitBtn = (ImageButton)postView.findViewById(R.id.fc_alert_exitBtn);
			exitBtn.setOnClickListener(new View.OnClickListener() {
	                   public void onClick(View v) {
	                	   postView.setVisibility(View.GONE);
	                	   FcLogin();
	                   }
	        });
			setBtnTouch(exitBtn, R.drawable.fc_post_ok_02, R.drawable.fc_post_ok_01);
		}
	}
	
	/**
	 * Needs initFC to have run, because it reads the login fields and loadingView.
	 */
	public void FcLogin() {
		EditText edit_user = (EditText) _context.findViewById(R.id.editText1);
		edit_user.setText(DBusername);
		EditText edit_password = (EditText) _context.findViewById(R.id.editText2);
		edit_password.setText(DBpassword);
		
		boolean useFastLogin = UserSettingsDB.GetDBService(_context).getUserDB(1)==1?true:false;
		boolean useFacebookLogin = UserSettingsDB.GetDBService(_context).getUserDB(2)==1?true:false;
		
		// Automatic login needs both stored values non-empty, fast login at 1 and key 2 not at 1.
		// For example, fast login on with key 2 at 1 falls through to the manual panel.
		if (!DBusername.equals("") && !DBpassword.equals("") && useFastLogin && !useFacebookLogin) {
			userName = DBusername;
			
			loadingView.setVisibility(View.VISIBLE);
			FCListener.FCLogin(DBusername, DBpassword);
		}
		else if (backgroundView.getVisibility() != View.VISIBLE){
			moveView(loginView, 2, false, new ActionListernerForTest() {
				public void doYourWork() {
					
					// Once the panel has arrived, restores the save-password image from settings.
					if (doDoSavePswd() == true) {
						doSavePswd = true;
						setBtnTouch(savepswdBtn, R.drawable.fc_button_savepswd_down, R.drawable.fc_button_savepswd_green);
						savepswdBtn.setBackgroundResource(R.drawable.fc_button_savepswd_green);
					}
					else {
						doSavePswd = false;
						setBtnTouch(savepswdBtn, R.drawable.fc_button_savepswd_down, R.drawable.fc_button_savepswd);
						savepswdBtn.setBackgroundResource(R.drawable.fc_button_savepswd);
					}
					loginView.postInvalidate();
					
				}
			});
		}
	}
	
	public void gameBroadcast() {
		
		// With no address set, the fetch is skipped and the result is treated like an empty
		// announcement.
		if (PatchAdr.equals("")) {
			showGameBroadcast("");
		}
		else {
			WinnerBroadcast task = new WinnerBroadcast(_context);
			task.execute(new String[0]);
		}
		
	}
	
	public void setPatchAdr(String val) {
		PatchAdr = val;
	}
	public String getPatchAdr() {
		return PatchAdr;
	}
}
