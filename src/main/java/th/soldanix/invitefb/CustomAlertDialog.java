package th.soldanix.invitefb;

import android.app.Activity;
import android.app.AlertDialog;

public class CustomAlertDialog
{
	// A message with one button that closes it.
	public void customAlertDialog(Activity activity,String strMessage,String strButton)
	{
		new AlertDialog.Builder(activity).setMessage(strMessage).setPositiveButton(strButton, null).show();
	}
}
