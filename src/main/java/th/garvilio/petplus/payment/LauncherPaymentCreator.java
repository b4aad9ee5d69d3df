/*
 * Keeps process-wide static payment state: the launcher payment built from a name, a flag saying
 * whether payment can be used, and the game payment that finished purchases are reported to. The
 * game payment must be registered before any purchase completes, because the Google consume
 * listener fetches it from here and calls it directly.
 */
package th.garvilio.petplus.payment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.Galtalix.payment.IGamePayment;
import com.Galtalix.payment.ILauncherPayment;

import th.garvilio.petplus.FC_Launcher;
import th.garvilio.petplus.payment.google.GoogleLauncherPayment;

public class LauncherPaymentCreator
{	
	private static ILauncherPayment m_curPayment = null;
	private static boolean m_isPaymentAvailable = false;
	private static IGamePayment m_curGamePayment = null;
	
	public static void createLauncherPayment(String _paymentName)
	{
		// Only "google", in any letter case, creates a payment; any other name leaves the current
		// one unchanged, and a null name throws NullPointerException.
		if(_paymentName.equalsIgnoreCase("google"))
		{
			m_curPayment = new GoogleLauncherPayment();// Google play
		}
	}
	
	public static ILauncherPayment getCurPayment()
	{
		return m_curPayment;
	}
	
	public static void setPaymentAvailable(boolean _val)
	{
		m_isPaymentAvailable = _val;
	}
	
	public static boolean isPaymentAvailable()
	{
		return m_isPaymentAvailable;
	}
	
	/**
	 * Both arguments are string resource ids, and FC_Launcher.MyActivity must already be set; OK
	 * simply cancels the dialog.
	 */
	public static Dialog createDialog(int nTitle,int nMessage)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(FC_Launcher.MyActivity);
		builder.setTitle(nTitle).setIcon(android.R.drawable.stat_sys_warning).setMessage(nMessage).setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog,int which)
			{
				dialog.cancel();
			}
		});
		return builder.create();
	}
	
	public static void setGamePayment(IGamePayment _payment)
	{
		m_curGamePayment = _payment;
	}
	
	public static IGamePayment getGamePayment()
	{
		return m_curGamePayment;
	}
}
