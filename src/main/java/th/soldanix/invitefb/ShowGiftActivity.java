/*
 * Shows a screen that lists gift rewards in six tiers. Each tier's items are added as rows under
 * that tier's own LinearLayout from the layout file. onCreate sets up the window and orientation,
 * binds the views through setObject, builds a request body with getJsonGetGiftReward from the
 * stored game id and country, and starts CallWebServerGetGiftReward once. That task shows a modal
 * loading dialog, posts the JSON on a worker thread into its response field, then on the UI thread
 * parses the reply and builds one text-and-image row per item. Back and either button set the
 * static Consts.bIntent flag and finish.
 */
package th.soldanix.invitefb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that is also the click listener for its two buttons. The nested task reads mContext,
 * imageLoader, customAlertDialog and the six row containers, so it must only start after setObject
 * has filled the views, as onCreate does.
 */
@SuppressLint("NewApi")
public class ShowGiftActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Log tag for the activity's own calls. Inside the nested task, its own TAG field hides this
	 * one.
	 */
	private final String TAG = "WebActivity";
	
	// Context
	Context mContext;
	
	// Control
	Button mBtClose,mBtCheckReward;
	TextView mTvGift5,mTvGift20,mTvGift50,mTvGift100,mTvGift150,mTvGift200,mTvCheckRewards;
	/**
	 * Containers that receive one generated row per gift item. Rows are only appended and never
	 * removed, so each container ends up with its layout-file children plus the rows from one
	 * load.
	 */
	LinearLayout mLlGift5,mLlGift20,mLlGift50,mLlGift100,mLlGift150,mLlGift200;
	
	// Method
	AppPreferences appPrefs;
	/**
	 * Built during field initialisation, with the activity as its argument, before onCreate runs.
	 * Every generated ImageView in the task gets its picture through this one instance.
	 */
	ImageLoader imageLoader = new ImageLoader(this);
	
	// Alert Dialog
	CustomAlertDialog customAlertDialog = new CustomAlertDialog();
	
	// Web Service
	CallWebServerGetGiftReward callWebServerGetGiftReward = null;
	
	private ArrayList<GiftRewardInfo> listDataGift5,listDataGift20,listDataGift50,listDataGift100,listDataGift150,listDataGift200;
	
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setObject, because every findViewById there searches this inflated
        // layout.
        setContentView(R.layout.show_gift_activity);

        // Keeps the soft keyboard hidden whenever this window gains focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Hides the status bar for this window.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
        // LANDSCAPE ORIENTATION
 	    if (Consts.strSetRotation.equals(Consts.ROTATE_LANDSCAPE)) {
		 // Landscape is locked only on an exact match with Consts.ROTATE_LANDSCAPE.
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
 	    // PORTRAIT ORIENTATION
 	    else {
		 // Any other value of Consts.strSetRotation, including an unexpected one, locks portrait.
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
	    }
	    
        
        // Initialize Value
        mContext = this;
        
        // Get Method
        setObject();
        // Must exist before the request below, which reads the game id and country from it.
        appPrefs = new AppPreferences(this);
        
        // Set StrictMode
     	if (Build.VERSION.SDK_INT > 9) 
     	{
     	     StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
     	     StrictMode.setThreadPolicy(policy);
     	}
     	
		// Load gift rewards
     	callWebServerGetGiftReward = new CallWebServerGetGiftReward(getJsonGetGiftReward(appPrefs.getGameId(), appPrefs.getCountry() ));
    	// Started once per onCreate. execute() runs onPreExecute here on the UI thread, so the
    	// loading dialog is up before the post begins.
    	callWebServerGetGiftReward.execute();
     	
    }
    
    /**
     * Picks a locale from Consts.strSetLanguage, makes it the JVM default and applies it to the
     * base context's resources. A value that matches none of TH, SC or TC ends in the English
     * branch.
     */
    private void setLanguage() {
    	Log.e(TAG,"SET LANGUAGE : " + Consts.strSetLanguage);
		// LANGUAGE THAI
		if(Consts.strSetLanguage.equals(Consts.TH)){
			Log.e(TAG,"LANGUAGE : THAI");
            Locale locale = new Locale("th"); 
            Locale.setDefault(locale);
            // A fresh Configuration with only locale set is what updateConfiguration applies
            // below.
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} 
		// LANGUAGE CHINESS SIM
		else if(Consts.strSetLanguage.equals(Consts.SC)) {
			Log.e(TAG,"LANGUAGE : CHINESS SIM");
            Locale locale = new Locale("it"); 
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		// LANGUAGE CHINESS TRADITIONAL
		else if(Consts.strSetLanguage.equals(Consts.TC)) {
			Log.e(TAG,"LANGUAGE : CHINESS TRADITIONAL");
            Locale locale = new Locale("zh_TW"); 
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		// LANGUAGE ENGLIST
		else {
			Log.e(TAG,"LANGUAGE : ENGLIST");
            Locale locale = new Locale("en"); 
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
    }
    
    /**
     * Looks up every view by id in show_gift_activity. A missing id returns null, and the
     * setOnClickListener calls below would then throw. Both buttons route their clicks to this
     * activity's onClick.
     */
    private void setObject() {
    	
    	mBtClose = (Button) findViewById(R.id.mBtClose);
    	mBtCheckReward = (Button) findViewById(R.id.mBtCheckReward);
		mBtClose.setOnClickListener(this);
		mBtCheckReward.setOnClickListener(this);
		
		mTvGift5 = (TextView) findViewById(R.id.mTvGift5);
		mTvGift20 = (TextView) findViewById(R.id.mTvGift20);
		mTvGift50 = (TextView) findViewById(R.id.mTvGift50);
		mTvGift100 = (TextView) findViewById(R.id.mTvGift100);
		mTvGift150 = (TextView) findViewById(R.id.mTvGift150);
		mTvGift200 = (TextView) findViewById(R.id.mTvGift200);
		mTvCheckRewards = (TextView) findViewById(R.id.mTvCheckRewards);
		
		mLlGift5 = (LinearLayout) findViewById(R.id.mLlGift5);
		mLlGift20 = (LinearLayout) findViewById(R.id.mLlGift20);
		mLlGift50 = (LinearLayout) findViewById(R.id.mLlGift50);
		mLlGift100 = (LinearLayout) findViewById(R.id.mLlGift100);
		mLlGift150 = (LinearLayout) findViewById(R.id.mLlGift150);
		mLlGift200 = (LinearLayout) findViewById(R.id.mLlGift200);
		
    }
    
	@Override
	public void onBackPressed(){
		// Sets the shared static flag before closing, so it is set on every back press. The flag
		// is set the same way as in onClick.
		Consts.bIntent = true;
	    finish();
	}
	
	/**
	 * Both buttons behave the same: set Consts.bIntent and finish. A click from any other view id
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mBtClose){
			Consts.bIntent = true;
			finish();
	    }
		else if (v.getId() == R.id.mBtCheckReward){
			Consts.bIntent = true;
			finish();
	    }
	}
	
	/**
	 * Builds the request body as an object with keys app_id and country. Under org.json's
	 * put(String, Object), a null value removes the key instead of storing null, so a null country
	 * sends only app_id. Errors are printed, and the possibly partial object is still returned,
	 * never null.
	 */
	public static JSONObject getJsonGetGiftReward(String strAppId, String strCountry) {
		
		JSONObject json = new JSONObject();
		try {
			
			json.put("app_id", strAppId);
			json.put("country", strCountry);
	
			// A static method cannot reach the instance TAG, so it logs under the literal tag
			// "TAG".
			Log.e("TAG","json: "+json.toString());	
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
	/**
	 * One-shot fetch of the gift list. The reply travels through the response field, not the
	 * return value: execute() gets no arguments and doInBackground returns null. onPreExecute
	 * shows the dialog, doInBackground fills response, and onPostExecute parses it and builds the
	 * rows.
	 */
	public class CallWebServerGetGiftReward  extends AsyncTask<String, Void, String>{
		
		/**
		 * Resolves to the simple class name, so this task's logs are told apart from the
		 * activity's.
		 */
		private final String  TAG = this.getClass().getSimpleName();
		/**
		 * Created in onPreExecute and dismissed in onPostExecute. Both run on the UI thread, so
		 * they share it without locking.
		 */
		Dialog builder;
		/**
		 * Loop guard. It is cleared after every attempt, successful or not, and by onCancelled, so
		 * doInBackground makes at most one request.
		 */
		boolean running  = true;
		/**
		 * Stays empty unless the post returns a body. onPostExecute treats empty as a connection
		 * failure.
		 */
		String response = "";
		/**
		 * Request body fixed at construction and serialised again on each pass of the loop.
		 */
		JSONObject json_data;
		
		public CallWebServerGetGiftReward(JSONObject json_data){
			super();
			this.json_data = json_data;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// process message
		
			LayoutInflater inflater = (LayoutInflater) mContext
			    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Inflated with no parent because it becomes the whole content view of the dialog
			// below.
			View layout = inflater.inflate(R.layout.custom_process_dialog, null);
			
			TextView mTxtView = (TextView)layout.findViewById(R.id.text);
			mTxtView.setText("Loading...");
			
			// Uses the activity as the context, since the dialog shows a window over it.
			builder = new Dialog(mContext,R.style.WinnerSDKCustomTheme);
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			builder.setContentView( layout );
			// Back presses and outside touches cannot dismiss the dialog. It closes through
			// dismiss in onPostExecute.
			builder.setCancelable(false);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
								
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) makes isCancelled() true, which the loop condition checks, and
					// interrupts the worker thread.
					CallWebServerGetGiftReward.this.cancel(true);
					dialog.cancel();	
				}
			});
			builder.show();
		}
		
		@Override  
		protected void onCancelled() {
			// With the task cancelled, AsyncTask calls this on the UI thread instead of
			// onPostExecute. Clearing running keeps the loop from starting another pass.
			running = false;
		}  
		
		@Override
		protected String doInBackground(String... params) {
	
			// Runs at most once in practice, because every path inside sets running to false. If
			// the task is cancelled before it starts, no request is made at all.
			while(running == true && ! isCancelled()){
		   
			   // A new client on each pass. Its connection manager is shut down at the end of the
			   // pass to release its connections.
			   DefaultHttpClient httpClient = new DefaultHttpClient();
			   // BasicResponseHandler returns the body as a String for 2xx statuses. For other
			   // statuses it throws HttpResponseException, a ClientProtocolException, which is
			   // caught below.
			   ResponseHandler <String> resonseHandler = new BasicResponseHandler();
		   
			   HttpPost postMethod = new HttpPost(Consts.URL_GET_GIFT_REWARD);
		   
			   // Reset before the attempt, so a failed post always leaves response empty.
			   response = "";
		
			   try {
		    	
					// The body is the JSON text encoded as UTF-8 bytes. The Content-Type header
					// tells the server to parse it as JSON.
					postMethod.setEntity(new ByteArrayEntity(json_data.toString().getBytes("UTF8")));
					postMethod.setHeader("Content-Type","application/json");
		      		    	
					response = httpClient.execute(postMethod, resonseHandler);
					// Success ends the loop. The body stays in response for onPostExecute.
					running = false;

				} catch (UnsupportedEncodingException e) {
					// Every failure path also clears running, so errors are not retried, and
					// response stays empty.
					running = false;
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					running = false;
					e.printStackTrace();
				} catch (IOException e) {
					running = false;
					e.printStackTrace();
				}	
				httpClient.getConnectionManager().shutdown();
			}
			
			// The return value is not used. onPostExecute reads the response field instead.
			return null;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
		
			// One try covers parsing and view building. Any JSONException, such as a missing key
			// or a tier that is not an array, lands in the catch and shows the generic failure
			// alert. Rows added before the failure stay on screen.
			try {
				
				// The dialog is closed before parsing, so the error alerts below appear without
				// it.
				builder.dismiss();
	
				if(!response.equals("")){
					
					Log.e(TAG, "RESULT: "+response);
					
					// Throws into the catch if the reply body is not a JSON object.
					JSONObject json = new JSONObject(response);
					
					// get returns the raw value, so this matches only when code is the string
					// "000". A numeric code such as 0 comes back as an Integer and falls to the
					// else branch.
					if (json.get("code").equals("000")){
						
						// item_detail must hold all six arrays, gift_5 through gift_200.
						// getJSONArray throws on a missing one, which stops every later tier.
						JSONObject jsonRow = json.getJSONObject("item_detail") ;
						
						Log.e(TAG, "REWARD: " + jsonRow);
						
						// 5
						JSONArray jsonGift5 = jsonRow.getJSONArray("gift_5") ;
						ArrayList<GiftRewardInfo> listDataGift5 = new ArrayList<GiftRewardInfo>();
						
						// Each item must carry item_id, item_name, item_qty and item_picture_path.
						// getString turns non-string values into text and throws if a key is
						// absent.
						for (int i = 0; i < jsonGift5.length(); i++) {
						
							JSONObject jsonRowData = jsonGift5.getJSONObject(i);
							listDataGift5.add(new GiftRewardInfo(jsonRowData.getString("item_id"),jsonRowData.getString("item_name"),jsonRowData.getString("item_qty"),jsonRowData.getString("item_picture_path")));
							
							Log.e(TAG, "GIFT 5-"+i+" ID " + jsonRowData.getString("item_id"));
							Log.e(TAG, "GIFT 5-"+i+" NAME " + jsonRowData.getString("item_name"));
							Log.e(TAG, "GIFT 5-"+i+" COUNT " + jsonRowData.getString("item_qty"));
							Log.e(TAG, "GIFT 5-"+i+" IMAGE URL " + jsonRowData.getString("item_picture_path"));
							
							// Create Root Views
							LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
							// Weight 1 with MATCH_PARENT gives each row an equal share of the
							// container along its orientation.
							paramsRoot.weight = 1.0f;
							// Margins are in pixels: 10 on the left and 5 on the other three
							// sides.
							paramsRoot.setMargins(10, 5, 5, 5);
							
							// A horizontal row holding the label and then the picture.
							LinearLayout root = new  LinearLayout(ShowGiftActivity.this);
							root.setOrientation(LinearLayout.HORIZONTAL);
							root.setLayoutParams(paramsRoot);
			                
							// Create Text View
							LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					        paramsText.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					        paramsText.setMargins(0, 0, 10, 0);
					   
					        TextView mTvGift = new TextView(ShowGiftActivity.this);
					        // The label is the 1-based position, the name and the quantity. For
					        // example, i=0, item_name "Sword" and item_qty "3" give "1.Sword 3".
					        mTvGift.setText((i+1)+"."+jsonRowData.getString("item_name")+" "+jsonRowData.getString("item_qty"));
					        mTvGift.setLayoutParams(paramsText);
					        mTvGift.setTextSize(16.0f);
					        // A null family with Typeface.BOLD makes the TextView use the default
					        // typeface in bold.
					        mTvGift.setTypeface(null, Typeface.BOLD);
					        
					        // Create Image Views
					        LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					        paramsImage.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					        paramsImage.setMargins(0, 0, 5, 0);
					        
					        ImageView mIvGift = new ImageView(ShowGiftActivity.this);
					        mIvGift.setLayoutParams(paramsImage);
					        
					        // Hands the picture URL and the target view to the shared imageLoader.
					        imageLoader.DisplayImage(jsonRowData.getString("item_picture_path"), mIvGift);
					        
					        // Add Views
					        root.addView(mTvGift);
					        // The label is added first, so the picture sits to its right in the
					        // horizontal row.
					        root.addView(mIvGift);
							
							// Rows are appended to the tier-5 container in the order of the JSON
							// array.
							mLlGift5.addView(root);
						
						}
						
						// 20
						JSONArray jsonGift20 = jsonRow.getJSONArray("gift_20") ;
						ArrayList<GiftRewardInfo> listDataGift20 = new ArrayList<GiftRewardInfo>();
						
						// Same row-building steps as the gift_5 block, reading gift_20 into
						// mLlGift20.
						for (int i = 0; i < jsonGift20.length(); i++) {
						
							JSONObject jsonRowData = jsonGift20.getJSONObject(i);
							
							listDataGift20.add(new GiftRewardInfo(jsonRowData.getString("item_id"),jsonRowData.getString("item_name"),jsonRowData.getString("item_qty"),jsonRowData.getString("item_picture_path")));
							
							Log.e(TAG, "GIFT 20-"+i+" ID " + jsonRowData.getString("item_id"));
							Log.e(TAG, "GIFT 20-"+i+" NAME " + jsonRowData.getString("item_name"));
							Log.e(TAG, "GIFT 20-"+i+" COUNT " + jsonRowData.getString("item_qty"));
							Log.e(TAG, "GIFT 20-"+i+" IMAGE URL " + jsonRowData.getString("item_picture_path"));
					
							// Create Root Views
							LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
							paramsRoot.weight = 1.0f;
							paramsRoot.setMargins(10, 5, 5, 5);
							
							LinearLayout root = new  LinearLayout(ShowGiftActivity.this);
							root.setOrientation(LinearLayout.HORIZONTAL);
							root.setLayoutParams(paramsRoot);
			                
							// Create Text View
							LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					        paramsText.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					        paramsText.setMargins(0, 0, 10, 0);
					     
					        TextView mTvGift = new TextView(ShowGiftActivity.this);
					        mTvGift.setText((i+1)+"."+jsonRowData.getString("item_name")+" "+jsonRowData.getString("item_qty"));
					        mTvGift.setLayoutParams(paramsText);
					        mTvGift.setTextSize(16.0f);
					        mTvGift.setTypeface(null, Typeface.BOLD);
					        
					        // Create Image Views
					        LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					        paramsImage.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					        paramsImage.setMargins(0, 0, 5, 0);
					        
					        ImageView mIvGift = new ImageView(ShowGiftActivity.this);
					        mIvGift.setLayoutParams(paramsImage);
					        
					        imageLoader.DisplayImage(jsonRowData.getString("item_picture_path"), mIvGift);
					        
					        // Add Views
					        root.addView(mTvGift);
					        root.addView(mIvGift);
				        
							// Rows for this tier go only to mLlGift20.
							mLlGift20.addView(root);
							
						}
						
						// 50
						JSONArray jsonGift50 = jsonRow.getJSONArray("gift_50") ;
						ArrayList<GiftRewardInfo> listDataGift50 = new ArrayList<GiftRewardInfo>();
						
						// Same steps again, for gift_50 into mLlGift50.
						for (int i = 0; i < jsonGift50.length(); i++) {
						
							JSONObject jsonRowData = jsonGift50.getJSONObject(i);
							listDataGift50.add(new GiftRewardInfo(jsonRowData.getString("item_id"),jsonRowData.getString("item_name"),jsonRowData.getString("item_qty"),jsonRowData.getString("item_picture_path")));
							
							Log.e(TAG, "GIFT 50-"+i+" ID " + jsonRowData.getString("item_id"));
							Log.e(TAG, "GIFT 50-"+i+" NAME " + jsonRowData.getString("item_name"));
							Log.e(TAG, "GIFT 50-"+i+" COUNT " + jsonRowData.getString("item_qty"));
							Log.e(TAG, "GIFT 50-"+i+" IMAGE URL " + jsonRowData.getString("item_picture_path"));
							
							// Create Root Views
							LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
							paramsRoot.weight = 1.0f;
							paramsRoot.setMargins(10, 5, 5, 5);
							
							LinearLayout root = new  LinearLayout(ShowGiftActivity.this);
							root.setOrientation(LinearLayout.HORIZONTAL);
							root.setLayoutParams(paramsRoot);
			                
							// Create Text View
							LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					        paramsText.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					        paramsText.setMargins(0, 0, 10, 0);
					     
					        TextView mTvGift = new TextView(ShowGiftActivity.this);
					        mTvGift.setText((i+1)+"."+jsonRowData.getString("item_name")+" "+jsonRowData.getString("item_qty"));
					        mTvGift.setLayoutParams(paramsText);
					        mTvGift.setTextSize(16.0f);
					        mTvGift.setTypeface(null, Typeface.BOLD);
					        
					        // Create Image Views
					        LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					        paramsImage.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					        paramsImage.setMargins(0, 0, 5, 0);
					        
					        ImageView mIvGift = new ImageView(ShowGiftActivity.this);
					        mIvGift.setLayoutParams(paramsImage);
					        
					        imageLoader.DisplayImage(jsonRowData.getString("item_picture_path"), mIvGift);
					        
					        // Add Views
					        root.addView(mTvGift);
					        root.addView(mIvGift);
				        
							mLlGift50.addView(root);
							
						}
						
						// 100
						JSONArray jsonGift100 = jsonRow.getJSONArray("gift_100") ;
						ArrayList<GiftRewardInfo> listDataGift100 = new ArrayList<GiftRewardInfo>();
						
						// Same steps again, for gift_100 into mLlGift100.
						for (int i = 0; i < jsonGift100.length(); i++) {
						
							JSONObject jsonRowData = jsonGift100.getJSONObject(i);
							listDataGift100.add(new GiftRewardInfo(jsonRowData.getString("item_id"),jsonRowData.getString("item_name"),jsonRowData.getString("item_qty"),jsonRowData.getString("item_picture_path")));
							
							Log.e(TAG, "GIFT 100-"+i+" ID " + jsonRowData.getString("item_id"));
							Log.e(TAG, "GIFT 100-"+i+" NAME " + jsonRowData.getString("item_name"));
							Log.e(TAG, "GIFT 100-"+i+" COUNT " + jsonRowData.getString("item_qty"));
							Log.e(TAG, "GIFT 100-"+i+" IMAGE URL " + jsonRowData.getString("item_picture_path"));
							
							// Create Root Views
							LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
							paramsRoot.weight = 1.0f;
							paramsRoot.setMargins(10, 5, 5, 5);
							
							LinearLayout root = new  LinearLayout(ShowGiftActivity.this);
							root.setOrientation(LinearLayout.HORIZONTAL);
							root.setLayoutParams(paramsRoot);
			                
							// Create Text View
							LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					        paramsText.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					        paramsText.setMargins(0, 0, 10, 0);
					     
					        TextView mTvGift = new TextView(ShowGiftActivity.this);
					        mTvGift.setText((i+1)+"."+jsonRowData.getString("item_name")+" "+jsonRowData.getString("item_qty"));
					        mTvGift.setLayoutParams(paramsText);
					        mTvGift.setTextSize(16.0f);
					        mTvGift.setTypeface(null, Typeface.BOLD);
					        
					        // Create Image Views
					        LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					        paramsImage.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					        paramsImage.setMargins(0, 0, 5, 0);
					        
					        ImageView mIvGift = new ImageView(ShowGiftActivity.this);
					        mIvGift.setLayoutParams(paramsImage);
					        
					        imageLoader.DisplayImage(jsonRowData.getString("item_picture_path"), mIvGift);
					        
					        // Add Views
					        root.addView(mTvGift);
					        root.addView(mIvGift);
				        
							mLlGift100.addView(root);
							
						}
						
					    // 150
						JSONArray jsonGift150 = jsonRow.getJSONArray("gift_150") ;
						ArrayList<GiftRewardInfo> listDataGift150 = new ArrayList<GiftRewardInfo>();
												
						// Same steps again, for gift_150 into mLlGift150.
						for (int i = 0; i < jsonGift150.length(); i++) {
											
							JSONObject jsonRowData = jsonGift150.getJSONObject(i);
							listDataGift150.add(new GiftRewardInfo(jsonRowData.getString("item_id"),jsonRowData.getString("item_name"),jsonRowData.getString("item_qty"),jsonRowData.getString("item_picture_path")));
													
							Log.e(TAG, "GIFT 150-"+i+" ID " + jsonRowData.getString("item_id"));
							Log.e(TAG, "GIFT 150-"+i+" NAME " + jsonRowData.getString("item_name"));
							Log.e(TAG, "GIFT 150-"+i+" COUNT " + jsonRowData.getString("item_qty"));
							Log.e(TAG, "GIFT 150-"+i+" IMAGE URL " + jsonRowData.getString("item_picture_path"));
							
							// Create Root Views
							LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
							paramsRoot.weight = 1.0f;
							paramsRoot.setMargins(10, 5, 5, 5);
							
							LinearLayout root = new  LinearLayout(ShowGiftActivity.this);
							root.setOrientation(LinearLayout.HORIZONTAL);
							root.setLayoutParams(paramsRoot);
				                
							// Create Text View
							LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					        paramsText.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					        paramsText.setMargins(0, 0, 10, 0);
					        
					        TextView mTvGift = new TextView(ShowGiftActivity.this);
					        mTvGift.setText((i+1)+"."+jsonRowData.getString("item_name")+" "+jsonRowData.getString("item_qty"));
					        mTvGift.setLayoutParams(paramsText);
					        mTvGift.setTextSize(16.0f);
					        mTvGift.setTypeface(null, Typeface.BOLD);
					        
					        // Create Image Views
					        LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					        paramsImage.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					        paramsImage.setMargins(0, 0, 5, 0);
					        
					        ImageView mIvGift = new ImageView(ShowGiftActivity.this);
					        mIvGift.setLayoutParams(paramsImage);
					        
					        imageLoader.DisplayImage(jsonRowData.getString("item_picture_path"), mIvGift);
					        
					        // Add Views
					        root.addView(mTvGift);
					        root.addView(mIvGift);
					       				        
					        mLlGift150.addView(root);
										    
					    }
						
						// 200
						JSONArray jsonGift200 = jsonRow.getJSONArray("gift_200") ;
						ArrayList<GiftRewardInfo> listDataGift200 = new ArrayList<GiftRewardInfo>();
						
						// Same steps again for the last tier, gift_200 into mLlGift200. It runs
						// only if all five earlier tiers parsed without throwing.
						for (int i = 0; i < jsonGift200.length(); i++) {
						
							JSONObject jsonRowData = jsonGift200.getJSONObject(i);
							listDataGift200.add(new GiftRewardInfo(jsonRowData.getString("item_id"),jsonRowData.getString("item_name"),jsonRowData.getString("item_qty"),jsonRowData.getString("item_picture_path")));
							
							Log.e(TAG, "GIFT 200-"+i+" ID " + jsonRowData.getString("item_id"));
							Log.e(TAG, "GIFT 200-"+i+" NAME " + jsonRowData.getString("item_name"));
							Log.e(TAG, "GIFT 200-"+i+" COUNT " + jsonRowData.getString("item_qty"));
							Log.e(TAG, "GIFT 200-"+i+" IMAGE URL " + jsonRowData.getString("item_picture_path"));
							
							// Create Root Views
							LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
							paramsRoot.weight = 1.0f;
							paramsRoot.setMargins(10, 5, 5, 5);
							
							LinearLayout root = new  LinearLayout(ShowGiftActivity.this);
							root.setOrientation(LinearLayout.HORIZONTAL);
							root.setLayoutParams(paramsRoot);
			                
							// Create Text View
							LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					        paramsText.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					        paramsText.setMargins(0, 0, 10, 0);
					        
					        TextView mTvGift = new TextView(ShowGiftActivity.this);
					        mTvGift.setText((i+1)+"."+jsonRowData.getString("item_name")+" "+jsonRowData.getString("item_qty"));
					        mTvGift.setLayoutParams(paramsText);
					        mTvGift.setTextSize(16.0f);
					        mTvGift.setTypeface(null, Typeface.BOLD);
					        
					        // Create Image Views
					        LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					        paramsImage.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					        paramsImage.setMargins(0, 0, 5, 0);
					        
					        ImageView mIvGift = new ImageView(ShowGiftActivity.this);
					        mIvGift.setLayoutParams(paramsImage);
					        
					        imageLoader.DisplayImage(jsonRowData.getString("item_picture_path"), mIvGift);
					        
					        // Add Views
					        root.addView(mTvGift);
					        root.addView(mIvGift);
				        
							mLlGift200.addView(root);
							
						}
					    
					}else{
						// The server answered with another code, so its message text is shown. A
						// missing message key throws into the catch below instead.
						customAlertDialog.customAlertDialog(ShowGiftActivity.this, json.get("message").toString(), "OK");
					}
				}else{
					// An empty reply covers both a failed post and an empty response body.
					customAlertDialog.customAlertDialog(ShowGiftActivity.this, "Connection  to server failed.", "OK");
				}
			}catch (Exception e) {
				// Dismissing again has no effect when the dialog already closed at the top of the
				// try.
				builder.dismiss();
				e.printStackTrace();
				
				// Parsing and view errors get the same message as a failed connection.
				customAlertDialog.customAlertDialog(ShowGiftActivity.this, "Connection  to server failed.", "OK");
			}		
		}
	}
	
}
