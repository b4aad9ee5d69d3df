/*
 * Persists string settings for the invite feature in one private SharedPreferences file named
 * after this class. Each getter returns an empty string for a key that was never saved. Each saver
 * writes one key and commits at once through a single editor created in the constructor, so values
 * survive restarts without a separate flush.
 */
package th.soldanix.invitefb;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences
{
	public static final String	KEY_PREFS_USER_FACEBOOK_ID			= "user_facebook_id";
	public static final String	KEY_PREFS_USER_FACEBOOK_ACCESS_TOKEN	= "user_facebook_access_token";
	public static final String	KEY_PREFS_GAME_ID					= "game_id";
	public static final String	KEY_PREFS_COUNTRY					= "country";
	public static final String	KEY_PREFS_FACEBOOK_LINK				= "facebook_link";
	public static final String	KEY_PREFS_SHARE_MESSAGE				= "share_message";
	public static final String	KEY_PREFS_INVITE_MESSAGE				= "invite_message";
	
	/**
	 * getSimpleName yields "AppPreferences", so renaming the class changes the file name and
	 * leaves earlier saved values behind in the old file.
	 */
	private static final String	APP_SHARED_PREFS	= AppPreferences.class.getSimpleName();
	private SharedPreferences	sharedPrefs;
	private SharedPreferences.Editor	prefsEditor;
	
	public AppPreferences(Context context)
	{
		this.sharedPrefs = context.getSharedPreferences( APP_SHARED_PREFS, Context.MODE_PRIVATE );
		// One editor serves every save. commit writes synchronously and returns a success flag,
		// which the savers do not pass back to callers.
		this.prefsEditor = this.sharedPrefs.edit();
	}
	
	public String getUserFacebookId()
	{
		// An empty result means the id was either never saved or saved as empty; callers cannot
		// tell these two cases apart.
		return sharedPrefs.getString( KEY_PREFS_USER_FACEBOOK_ID, "" );
	}
	
	public void saveUserFacebookId(String strValue)
	{
		prefsEditor.putString( KEY_PREFS_USER_FACEBOOK_ID, strValue );
		// commit blocks the calling thread until the write finishes, including when it is called
		// on the main thread.
		prefsEditor.commit();
	}
	
	public String getUserFacebookAccessToken()
	{
		return sharedPrefs.getString( KEY_PREFS_USER_FACEBOOK_ACCESS_TOKEN, "" );
	}
	
	public void saveUserFacebookAccessToken(String strValue)
	{
		prefsEditor.putString( KEY_PREFS_USER_FACEBOOK_ACCESS_TOKEN, strValue );
		prefsEditor.commit();
	}
	
	public String getGameId()
	{
		return sharedPrefs.getString( KEY_PREFS_GAME_ID, "" );
	}
	
	public void saveGameId(String strValue)
	{
		prefsEditor.putString( KEY_PREFS_GAME_ID, strValue );
		prefsEditor.commit();
	}
	
	public String getCountry()
	{
		return sharedPrefs.getString( KEY_PREFS_COUNTRY, "" );
	}
	
	public void saveCountry(String strValue)
	{
		prefsEditor.putString( KEY_PREFS_COUNTRY, strValue );
		prefsEditor.commit();
	}
	
	public String getFacebookLink()
	{
		return sharedPrefs.getString( KEY_PREFS_FACEBOOK_LINK, "" );
	}
	
	public void saveFacebookLink(String strValue)
	{
		prefsEditor.putString( KEY_PREFS_FACEBOOK_LINK, strValue );
		prefsEditor.commit();
	}
	
	public String getShareMessage()
	{
		return sharedPrefs.getString( KEY_PREFS_SHARE_MESSAGE, "" );
	}
	
	public void saveShareMessage(String strValue)
	{
		prefsEditor.putString( KEY_PREFS_SHARE_MESSAGE, strValue );
		prefsEditor.commit();
	}
	
	public String getInviteMessage()
	{
		return sharedPrefs.getString( KEY_PREFS_INVITE_MESSAGE, "" );
	}
	
	public void saveInviteMessage(String strValue)
	{
		prefsEditor.putString( KEY_PREFS_INVITE_MESSAGE, strValue );
		prefsEditor.commit();
	}
}
