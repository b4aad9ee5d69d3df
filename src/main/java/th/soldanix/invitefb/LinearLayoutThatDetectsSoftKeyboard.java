package th.soldanix.invitefb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener when it shrinks (the soft keyboard is shown) or grows back.
 */
public class LinearLayoutThatDetectsSoftKeyboard extends LinearLayout
{
	public interface Listener
	{
		public void onSoftKeyboardShown(boolean isShowing);
	}
	
	private Listener listener;
	
	public LinearLayoutThatDetectsSoftKeyboard(Context context,AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setListener(Listener listener)
	{
		this.listener = listener;
	}
	
	@Override
	protected void onSizeChanged(int w,int h,int oldw,int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if(listener != null && oldh != 0 && h != oldh)
		{
			listener.onSoftKeyboardShown(h < oldh);
		}
	}
}
