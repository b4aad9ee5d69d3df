/*
 * Builds and shows three kinds of modal overlay on an Android activity: a quit confirmation, a
 * fatal error notice and a tip with a callback. Each overlay is a background layer plus a dialog
 * layout, both added with addContentView on top of the activity's content and centered by
 * getLayout. One shared instance keeps the quit and tip overlays in fields so later calls can hide
 * or replace them. Every public entry stores the activity in myActivity first, because getFontType
 * and the click handlers read it later.
 */
package th.garvilio.petplus;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

public  class FC_GameUITipsviewController {
	
	private static FC_GameUITipsviewController g_instance = new FC_GameUITipsviewController();
	
	/**
	 * Quit dialog and its background; non-null while the quit dialog is showing, which is how
	 * closeTheApp chooses between opening and closing it.
	 */
	private View Alertview = null;
	private View Alertview2 = null;
	
	private View backgroundView = null;
	private View backgroundView2 = null;
	
	/**
	 * showGameTips needs a non-null listener, because the tip's ok button calls doWork on it
	 * directly.
	 */
	private FC_UpdateApplications.FCOnClickListerner fclistener = null;
	
	private Activity myActivity = null;
	
	public static FC_GameUITipsviewController getInstance() {
		return g_instance;
	}
	
	/**
	 * With no tip on screen, a first call builds the quit dialog and a second call hides it, so
	 * pressing back twice dismisses it; while a tip is showing, the call does nothing.
	 */
	public void closeTheApp(final Activity activity){
		myActivity = activity;
		
		if(Alertview2 == null){
			if(Alertview == null){
				backgroundView = LayoutInflater.from(myActivity).inflate(R.layout.background, null);
				Alertview = LayoutInflater.from(myActivity).inflate(R.layout.alert2, null);
				
				ImageButton bgBtn = (ImageButton)backgroundView.findViewById(R.id.fc_background);
				// Drawable alpha runs from 0 to 255, so 100 dims the game behind the dialog; the
				// tip overlay uses 0 instead.
				bgBtn.getBackground().setAlpha(100);
				
				myActivity.addContentView(backgroundView, getLayout());
				myActivity.addContentView(Alertview, getLayout());
				
				//检查退出时的提示信息
				String strEndGame = FC_Launcher.MyActivity.getResources().getString(R.string.quit_tip);
				
				TextView errDesc = (TextView)Alertview.findViewById(R.id.tip_errorDesc);
				errDesc.setTypeface(getFontType());
				errDesc.setText(strEndGame);
				
				ImageButton exitBtn = (ImageButton)Alertview.findViewById(R.id.tip_exitBtn);
				exitBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Clearing the fields makes the next closeTheApp call build a fresh dialog
						// rather than hide one that is already gone.
						if (Alertview != null) {
							Alertview.setVisibility(View.GONE);
							Alertview = null;
						}
						if (backgroundView != null) {
							backgroundView.setVisibility(View.GONE);
							backgroundView = null;
						}
					}
				});
				setBtnTouch(exitBtn, R.drawable.no_02, R.drawable.no_01);
				
				ImageButton okBtn = (ImageButton)Alertview.findViewById(R.id.tip_okBtn);
				okBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						myActivity.finish();
					}
				});
				setBtnTouch(okBtn, R.drawable.yes_02, R.drawable.yes_01);
			}
			else{
				Alertview.setVisibility(View.GONE);
				backgroundView.setVisibility(View.GONE);
	
				Alertview = null;
				backgroundView = null;
			}
		}
	}
	
   public void errorGameOver(final Activity act,String errorInfo){
	
		myActivity = act;
		// These locals shadow the fields, so each call stacks a new error overlay that nothing
		// else can hide; its only button finishes the activity.
		final View backgroundView = LayoutInflater.from(myActivity).inflate(R.layout.background, null);
		final View Alertview = LayoutInflater.from(myActivity).inflate(R.layout.alert1, null);
		
		if(Alertview != null){
			myActivity.addContentView(backgroundView, getLayout());
			ImageButton bgBtn = (ImageButton)backgroundView.findViewById(R.id.fc_background);
			bgBtn.getBackground().setAlpha(100);
			myActivity.addContentView(Alertview, getLayout());
			TextView errDesc = (TextView)Alertview.findViewById(R.id.alert_errorDesc);
			errDesc.setTypeface(getFontType());
			errDesc.setText(errorInfo);
		
			ImageButton exitBtn = (ImageButton)Alertview.findViewById(R.id.alert_exitBtn);
			exitBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myActivity.finish();
				}
			});
			setBtnTouch(exitBtn, R.drawable.exit_02, R.drawable.exit_01);
		}
	}
	

	
	public void showGameTips(Activity act,String tipInfo,FC_UpdateApplications.FCOnClickListerner listener){
		
		myActivity = act;
		// Any tip already on screen is hidden and dropped first, so at most one tip overlay is
		// tracked.
		if(Alertview2 != null){
			Alertview2.setVisibility(View.GONE);
			backgroundView2.setVisibility(View.GONE);
			Alertview2 = null;
			backgroundView2 = null;
		}

		fclistener = listener;
		
		backgroundView2 = LayoutInflater.from(myActivity).inflate(R.layout.background, null);
		Alertview2 = LayoutInflater.from(myActivity).inflate(R.layout.alert2, null);
		
		ImageButton bgBtn = (ImageButton)backgroundView2.findViewById(R.id.fc_background);
		bgBtn.getBackground().setAlpha(0);
		
		myActivity.addContentView(backgroundView2, getLayout());
		myActivity.addContentView(Alertview2, getLayout());
		
		TextView errDesc = (TextView)Alertview2.findViewById(R.id.tip_errorDesc);
		errDesc.setTypeface(getFontType());
		errDesc.setText(tipInfo);
		
		final ImageButton exitBtn = (ImageButton)Alertview2.findViewById(R.id.tip_exitBtn);
		exitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myActivity.finish();
			}
			
		});
		
		setBtnTouch(exitBtn, R.drawable.exit_02, R.drawable.exit_01);
		
		final ImageButton okBtn = (ImageButton)Alertview2.findViewById(R.id.tip_okBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The overlay is hidden and cleared before the callback runs, so a new tip shown
				// from doWork is not cleared by this handler.
				Alertview2.setVisibility(View.GONE);
				backgroundView2.setVisibility(View.GONE);
				Alertview2 = null;
				backgroundView2 = null;
				fclistener.doWork();
			}
		});
		setBtnTouch(okBtn, R.drawable.ok_02, R.drawable.ok_01);
		
	
	}

	public Typeface getFontType(){
		// Creates a new Typeface from the bundled asset on each call and needs myActivity to be
		// set.
		return Typeface.createFromAsset(myActivity.getAssets(), "fonts/fangzheng1.ttf");
	}
	
	protected FrameLayout.LayoutParams getLayout() {
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = 0;
		params.gravity = Gravity.CENTER;
		
		return params;
	}
	
	/**
	 * Shows the up drawable at rest and the down drawable while pressed; returning false leaves
	 * the event unconsumed, so the button's click listener still fires.
	 */
	protected void setBtnTouch(ImageButton btn, final int down, final int up){
		
		btn.setBackgroundResource(up);
		
		btn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundResource(down);
				if (event.getAction() == MotionEvent.ACTION_UP)
					v.setBackgroundResource(up);
				return false;
			}
		});
	}
	
}
