/*
 * Base class that holds the host activity, the screen size and a shared shade layer, plus helpers
 * that slide or scale a view. Each animation shows the shade when it starts, hides it when it
 * ends, and then runs an optional callback, so subclasses can chain steps after a panel moves.
 * initShellView creates the shade lazily if a subclass has not set it. width must be set before
 * moveView, or slides cover no distance.
 */
package com.soldanix.winnerSDK;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.galtalix.galtalixSDK.R;

public class WinnerUIController {
	
	/**
	 * Host activity. Every layer here is attached to it with addContentView.
	 */
	protected Activity _context;
	
	/**
	 * Shade that is visible only while an animation runs. WinnerUI checks its visibility to detect
	 * a running animation.
	 */
	protected View backgroundView = null;
	
	/**
	 * Screen size in pixels. Only width is used, as the slide distance.
	 */
	protected float width = 0;
	protected float height = 0;
	
	protected void initShellView() {
		backgroundView = LayoutInflater.from(_context).inflate(R.layout.fc_sdk_background, null);
		_context.addContentView(backgroundView, getLayout());
		backgroundView.setVisibility(View.INVISIBLE);
		ImageButton bgBtn = (ImageButton)backgroundView.findViewById(R.id.sdk_background);
		bgBtn.getBackground().setAlpha(0);
	}
	
	/**
	 * Only down and up change the image. Returning false leaves the event to the button's normal
	 * handling, so click listeners still fire.
	 */
	protected void setBtnTouch(ImageButton btn, final int down, final int up) {
		btn.setOnTouchListener(new View.OnTouchListener() {
        	public boolean onTouch(View v, MotionEvent event) {
        		if (event.getAction() == MotionEvent.ACTION_DOWN) {
        			v.setBackgroundResource(down);
        	    }
        		if (event.getAction() == MotionEvent.ACTION_UP) {
        			v.setBackgroundResource(up);
        	    }
        		return false;
        	}
		});   
	}
	
	protected void moveView(final View v, int style, final boolean needRemove, final ActionListernerForTest listener) {	
		
		if (backgroundView == null) {
			initShellView();
		}
		
		TranslateAnimation myAnimation_Translate;
		
		// Vertical slides of half the width: 0 leaves upward, 1 arrives from below, 2 arrives from
		// above, 3 leaves downward, and any other value stays put. With width 720, style 1 starts
		// 360 px below and ends in place.
		switch (style) {
		case 0:
			myAnimation_Translate = new TranslateAnimation(0, 0, 0, -width/2);
			break;
		case 1:
			myAnimation_Translate = new TranslateAnimation(0, 0, width/2, 0);
			break;
		case 2:
			myAnimation_Translate = new TranslateAnimation(0, 0, -width/2, 0);
			break;
		case 3:
			myAnimation_Translate = new TranslateAnimation(0, 0, 0, width/2);
			break;
		default:
			myAnimation_Translate = new TranslateAnimation(0, 0, 0, 0);
			break;
		}
		
		myAnimation_Translate.setDuration(500);
		
		myAnimation_Translate.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				if (backgroundView != null) {
					backgroundView.setVisibility(View.VISIBLE);	
				}
			}

			public void onAnimationRepeat(Animation animation) {
				
			}

			public void onAnimationEnd(Animation animation) {
				// Clears the animation so the view settles at its real position before the shade
				// is hidden and the callback runs.
				v.clearAnimation();
				if (backgroundView != null) {
					backgroundView.setVisibility(View.INVISIBLE);
				}
				if (listener != null) {
					listener.doYourWork();
				}
			}});
		// Visibility is set right after the animation starts. An INVISIBLE view still draws while
		// its animation runs, so an exit plays out and then stays hidden, and an entrance is made
		// visible.
		if (v != null ) {
			v.startAnimation(myAnimation_Translate); 
			if (needRemove == true)
				v.setVisibility(View.INVISIBLE);
			else
				v.setVisibility(View.VISIBLE);
		}
	}


	protected void scaleView(final View v, int style, final ActionListernerForTest listener) {
		
		if (backgroundView == null) {
			initShellView();
		}
		
		ScaleAnimation myAnimation_Scale;
	
		// 0 grows from nothing to full size around the centre and 1 shrinks to nothing; other
		// values keep full size. Unlike moveView, visibility is left unchanged.
		switch (style) {
		case 0:
			myAnimation_Scale = new ScaleAnimation(0, 1.0f, 0, 1.0f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f); 
			break;
		case 1:
			myAnimation_Scale = new ScaleAnimation(1.0f, 0, 1.0f, 0,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f); 
			break;
		default:
			myAnimation_Scale = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			break;
		}


		myAnimation_Scale.setDuration(400);

		myAnimation_Scale.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (backgroundView != null) {
					backgroundView.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				v.clearAnimation();
				if (backgroundView != null) {
					backgroundView.setVisibility(View.INVISIBLE);
				}
				if (listener != null) {
					listener.doYourWork();
				}
			}});
		if(v!=null)
			v.startAnimation(myAnimation_Scale); 
	}
	
	/**
	 * Fresh centered wrap-content params for each layer that is attached.
	 */
	protected FrameLayout.LayoutParams getLayout() {
		FrameLayout.LayoutParams uiParams =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);  
        uiParams.topMargin = 0;  
        uiParams.gravity = Gravity.CENTER;
        return uiParams;
	}
}
