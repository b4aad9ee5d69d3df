/*
 * Acts as the launcher activity that prepares the app and then hosts a game loaded at run time
 * from a downloaded mxm.jar. onCreate starts the analytics and offer SDKs, logs signing
 * certificate hashes, initializes FC_UpdateApplications and records the screen size. startGame
 * hands off to checkdynamicfiletask, while game_start loads the game class through DexClassLoader,
 * wires its payment object and server address, and starts it. The static MyActivity and myApp are
 * shared with the dialog controller and receive forwarded lifecycle, shake and back-key events, so
 * onCreate must run before any static method here.
 */
package th.garvilio.petplus;

import Utility.dynamicupdate.checkdynamicfiletask;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import cn.galtalix.pocketbaby.Fc_Applications;

import com.facebook.AppEventsLogger;
import com.sponsorpay.SponsorPay;

import dalvik.system.DexClassLoader;

import it.partytrack.sdk.Track;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import th.garvilio.petplus.payment.LauncherPaymentCreator;
import th.garvilio.petplus.payment.google.GoogleLauncherPayment;

public class FC_Launcher extends Activity implements SensorEventListener{
	
	/**
	 * Set in onCreate; every static helper and dialog call uses it as the context.
	 */
	public static FC_Launcher MyActivity;
	/**
	 * Game instance from the loaded jar; it stays null until game_start assigns it, so each
	 * forwarding callback checks it first.
	 */
	public static Fc_Applications myApp = null;
	/**
	 * Shake threshold in m/s² per axis; gravity alone gives about 9.8, so a device lying still
	 * stays below it.
	 */
	public static Integer minShakeDis = 14;
	/**
	 * When both this and curLoginPort are set, game_start passes them to the game instead of
	 * reading the gameserver resources.
	 */
	public static String curLoginIp=null;
	public static Integer curLoginPort=null;
	
	public static float width = 0;
	public static float height = 0;
	
	private static String channalID = null;
	public static String patch_addr;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        MyActivity = this;
     
        setContentView(R.layout.update);
        
        AppEventsLogger.activateApp(MyActivity, "YOUR_FACEBOOK_APP_ID");
        
		Track.start(MyActivity, 0, "YOUR_PARTYTRACK_APP_KEY");
		
		// log the SHA hash of each signing certificate
		try
		{
			PackageInfo info = getPackageManager().getPackageInfo(
					"th.garvilio.petplus", 
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

        try {
			// An IOException from initData is only printed, and creation continues.
			FC_UpdateApplications.getInstance().initData();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
		MyActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		// A RuntimeException from the SDK start is only logged, so the activity still finishes
		// creating.
		try{
			// Initialize the SponsorPay SDK 
			SponsorPay.start("YOUR_SPONSORPAY_APP_ID", null /*User ID*/, null /*Security Token*/, MyActivity);
		} catch(RuntimeException re){
			Log.d("google", re.getLocalizedMessage());
		}
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens or closes the quit dialog; returning true keeps the default handling from
		// finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 closeTheApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    private void closeTheApp(){
    	
    	FC_GameUITipsviewController.getInstance().closeTheApp(MyActivity);
    }
    
    public static void promptError(String errorInfo){
    	FC_GameUITipsviewController.getInstance().errorGameOver(MyActivity,errorInfo);
    }
    
    public static void showTips(String tipInfo,FC_UpdateApplications.FCOnClickListerner listener){
    	FC_GameUITipsviewController.getInstance().showGameTips(MyActivity, tipInfo, listener);
    }


	public void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Lifecycle events reach the game only after game_start has set myApp.
    	if (myApp != null) {
			myApp.onResume();
		}	
    }
    
    @Override
    public void onPause() {
    	super.onPause();
		if (myApp != null) {
			myApp.onPause();
		}
    }

    @Override
    public void onDestroy(){
    	if (myApp != null) {
    		myApp.onDestroy();
		}
    	super.onDestroy();
    	// Killing the process after destroy also clears the static fields, so a later launch
    	// starts again from onCreate with no old myApp.
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    public void onBackPressed() {
    	super.onBackPressed();
    }
    
    public static String getDownloadDirName() {
		// For th.garvilio.petplus the second dot-separated part is garvilio; with no underscore
		// its last piece is garvilio, giving mxm_garvilio. A last piece of tw maps to mxm_hk
		// instead.
		String dir = MyActivity.getPackageName();
		String[] splitNames = dir.split("\\.");
		if (splitNames.length > 0) {
			String[] splitNames2 = splitNames[1].split("_");
			if (splitNames2.length > 0) {
				if (splitNames2[splitNames2.length - 1].equalsIgnoreCase("tw"))
					dir = "mxm_hk";// tw --> mxm_hk
				else
					dir = "mxm_" + splitNames2[splitNames2.length - 1];
			}
		}
		return dir;
	}
    
    @Override  
    protected void onNewIntent(Intent intent) {  
    	super.onNewIntent(intent);  
    	// setIntent makes getIntent return this newer intent; an extra named type with the value
    	// restartGame calls startGame again.
    	setIntent(intent);
        Bundle b =intent.getExtras();
        if(b!=null && "restartGame".equals(b.getString("type"))){
            startGame();
        }
    }  
    
    public static void game_start() {

		// Any game loaded earlier is destroyed before a new instance is loaded over it.
		if (myApp != null) {
			myApp.onDestroy();
		}

		String file_path = Environment.getDataDirectory().getAbsolutePath()
				+ "/data" + "/" + MyActivity.getPackageName() + "/mxm.jar";
		
		String filesDir = Environment.getDataDirectory().getAbsolutePath() + "/data"
				+ "/" + MyActivity.getPackageName();

		try {
				// The jar's FC_PocketBabyApplications class is loaded with the launcher's class
				// loader as parent, and its static no-argument getInstance is invoked
				// reflectively; the cast to Fc_Applications throws if the result does not
				// implement it.
				channalID = "10066";
				
				// load the game from the downloaded jar
				myApp = (Fc_Applications) new DexClassLoader(
						FC_UpdateApplications.DATA_PATH + "mxm.jar",
						FC_UpdateApplications.DATA_PATH, null,
						MyActivity.getClassLoader()).loadClass(
						"cn.galtalix.pocketbaby.FC_PocketBabyApplications")
						.getDeclaredMethod("getInstance", null).invoke(
								null, null);
				myApp.SetAppPath(getDownloadDirName());
				// Payment setup runs in this order: register the game's payment object, initialize
				// it with the paymentType resource, create the matching launcher payment, then
				// hand that back to the game.
				LauncherPaymentCreator.setGamePayment(myApp.getGamePayment());
				LauncherPaymentCreator.getGamePayment().onPaymentInit(MyActivity.getResources().getString(R.string.paymentType));
				LauncherPaymentCreator.createLauncherPayment(MyActivity.getResources().getString(R.string.paymentType));
				myApp.setLauncherPayment(LauncherPaymentCreator.getCurPayment());

				if(curLoginIp !=null && curLoginPort != null){
					myApp.setLoginIpAndPort(curLoginIp,curLoginPort);
				}else{
					initIPandPort();
				}
				// On this first attempt, the game starts only after its path, payment and server
				// address are set.
				myApp.StartApplications(MyActivity, true);
				myApp.setSDKInfo(channalID, 0);
		} catch (Exception exception) {
			// Any exception in the first attempt, whether from loading, payment setup or starting,
			// lands here and repeats every step with a new loader.
			try {
				exception.printStackTrace();
				
				// retry with the app data directory for the optimized dex output
				myApp = (Fc_Applications) new DexClassLoader(
						FC_UpdateApplications.DATA_PATH + "mxm.jar",
						filesDir, null,
						MyActivity.getClassLoader()).loadClass(
						"cn.galtalix.pocketbaby.FC_PocketBabyApplications")
						.getDeclaredMethod("getInstance", null).invoke(
								null, null);
				myApp.SetAppPath(getDownloadDirName());
				if(curLoginIp !=null && curLoginPort != null){
					myApp.setLoginIpAndPort(curLoginIp,curLoginPort);
				}else{
					initIPandPort();
				}
				
				// In this retry the game starts before payment is wired, the reverse of the first
				// attempt.
				myApp.StartApplications(MyActivity, true);
				myApp.setSDKInfo(channalID, 0);
				
				LauncherPaymentCreator.setGamePayment(myApp.getGamePayment());
				LauncherPaymentCreator.getGamePayment().onPaymentInit(
						MyActivity.getResources().getString(R.string.paymentType));
				LauncherPaymentCreator.createLauncherPayment(MyActivity.getResources()
						.getString(R.string.paymentType));
				myApp.setLauncherPayment(LauncherPaymentCreator.getCurPayment());

			} catch (Exception e) {
				// If the retry fails too, only a toast shows the message, and myApp keeps whatever
				// the retry last assigned, possibly null.
				Toast.makeText(MyActivity, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}

		// createShortCut stores true under mxm_shortCut, so the shortcut is requested once and
		// later launches skip it.
		boolean never_check_shortCut = PreferenceManager
				.getDefaultSharedPreferences(MyActivity).getBoolean(
						"mxm_shortCut", false);
		if (!never_check_shortCut) {
			createShortCut(Integer.valueOf(channalID));
		}
	}

	/**
	 * Only creates and executes a checkdynamicfiletask; nothing in this method loads the game.
	 */
	public static void startGame() {

		checkdynamicfiletask task = new checkdynamicfiletask();
		task.execute();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
    public void onSensorChanged(SensorEvent event){		
		
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// Any single axis over the threshold counts: readings of 3, 15 and 9 trigger
			// onShakeEvent because 15 exceeds 14.
			if ((Math.abs(values[0]) > minShakeDis || Math.abs(values[1]) > minShakeDis || Math
					.abs(values[2]) > minShakeDis) && myApp != null) {
				myApp.onShakeEvent();				
			}
		}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Results go to the billing helper first and reach super only when it declines them; when
		// there is no helper, nothing is passed on.
		if(GoogleLauncherPayment.mHelper != null){
			// Pass on the activity result to the helper for handling
	        if (!GoogleLauncherPayment.mHelper.handleActivityResult(requestCode, resultCode, data)) {
	            // not handled by the billing helper
	            super.onActivityResult(requestCode, resultCode, data);
	        }
	        else {
	            Log.d("", "onActivityResult handled by IABUtil.");
	        }
		}
    }
	
	private static void initIPandPort(){
		String ip =  MyActivity.getResources().getString(R.string.gameserver_ip);
		boolean isHaveAlphabet = Pattern.compile("(?i)[a-z]").matcher(ip).find();
		if (isHaveAlphabet) { // 有字母, 说明是域名， 需要解析
		 	 InetAddress ipAddress = null;
			try {
				ipAddress = InetAddress.getByName(ip);
			} catch (UnknownHostException e) {
				// If the lookup fails, an error dialog is shown and the unresolved name is still
				// passed to the game.
				String err_des=MyActivity.getResources().getString(R.string.error_NO_Network);
				promptError(err_des);
				e.printStackTrace();
			}
			if (ipAddress != null) {
			    ip =ipAddress.getHostAddress();
			}
		}
		String port_s =  MyActivity.getResources().getString(R.string.gameserver_port);
		// A non-numeric port resource throws NumberFormatException here, which the catch in
		// game_start treats as a failed attempt.
		Integer port = new Integer(port_s);
		
		myApp.setLoginIpAndPort(ip, port);
	}
	
	private static void createShortCut(int channelid) {
		int iconId = R.drawable.ic_launcher;
		if (channelid != 168) {
			iconId = R.drawable.ic_launcher;
		}

		// Asks the home launcher, by broadcast, to add a shortcut named Xmon that opens this
		// activity.
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		// 需要现实的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Xmon");
		// 点击快捷图片，运行的程序主入口
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// getLocalClassName is relative to the package, so for FC_Launcher the component becomes
		// th.garvilio.petplus.FC_Launcher.
		ComponentName comp = new ComponentName(MyActivity.getPackageName(),
				MyActivity.getPackageName() + "."
						+ MyActivity.getLocalClassName());
		intent.setComponent(comp);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		shortcutintent.putExtra(
				android.content.Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(
						MyActivity, iconId));

		SharedPreferences mSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(MyActivity);
		SharedPreferences.Editor mEditor = mSharedPrefs.edit();
		mEditor.putBoolean("mxm_shortCut", true);
		// The flag is committed before the broadcast, so the shortcut is not requested again even
		// if no launcher handles it.
		mEditor.commit();

		// 发送广播
		MyActivity.sendBroadcast(shortcutintent);
	}

}
