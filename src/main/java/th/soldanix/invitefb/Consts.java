/*
 * Gathers shared values for the invite feature: language and rotation codes with the current
 * choice, reward keys, an external storage folder path, intent extra keys, a page link and server
 * endpoints, plus a debug logger. The non-final fields are plain mutable statics, so any code can
 * change them and every reader sees the change at once.
 */
package th.soldanix.invitefb;

import android.os.Environment;
import android.util.Log;

public class Consts
{
	//-----DEBUG-----//
	public static final boolean bDebug = true;
	
	// -----SETTING LANGUAGE-----//
	public static String TH = "TH";
	public static String EN = "EN";
	public static String ID = "ID";
	public static String TC = "TC";
	public static String SC = "SC";
	public static String strSetLanguage = "";
	public static final String KEY_LANGUAGE = "language";
	
	// -----SETTING ROTATION-----//
	public static String ROTATE_PORTRAIT = "ROTATE_PORTRAIT";
	public static String ROTATE_LANDSCAPE = "ROTATE_LANDSCAPE";
	public static String strSetRotation = "";
	public static final String KEY_ROTATION = "rotation";
	
	//----REWARD-----//
	public static final String GIFT_REWARD_5 = "gift_5";
	public static final String GIFT_REWARD_20 = "gift_20";
	public static final String GIFT_REWARD_50 = "gift_50";
	public static final String GIFT_REWARD_100 = "gift_100";
	public static final String GIFT_REWARD_150 = "gift_150";
	public static final String GIFT_REWARD_200 = "gift_200";
	
	/**
	 * Computed once when the class is first loaded, from the external storage root at that moment;
	 * later changes to storage are not picked up.
	 */
	public static String CATCH_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.soldanix.winnersdk";
	
	//-----LINK EXTRA-----//
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_GAME_ID = "game_id";
	
	//-----LINK WEBSITE-----//
	public static final String LINK_FACEBOOK = "https://www.facebook.com/ExampleGamePage";
	
	//-----LINK SERVER-----//
	public static String URL_SEND_INVITE_FRIEND = "http://203.0.113.10/facebook_invite/insert_user.php";
	public static String URL_GET_FRIEND_AMOUNT = "http://203.0.113.10/facebook_invite/get_friend_amount.php";
	public static String URL_GET_REWARD = "http://203.0.113.10/facebook_invite/get_reward.php";
	public static String URL_GET_GIFT_REWARD = "http://203.0.113.10/facebook_invite/get_reward_detail.php";
	
	public static void debug(String strTag,String strMessage)
	{
		// Logs at error level so the message shows under any logcat filter, but only while bDebug
		// is true.
		if(bDebug)
		{
			Log.e(strTag, strMessage);
		}
	}
	
	public static boolean bIntent = false;
}
