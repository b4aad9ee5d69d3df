/*
 * Downloads post.txt from the address WinnerUI.getPatchAdr gives, on the AsyncTask background
 * thread. The first line becomes the broadcast text and later lines are collected into a list. The
 * text is handed to WinnerUI.showGameBroadcast on the main looper. Any exception during the
 * download instead shows an empty broadcast. doInBackground returns 1 on success and 0 on failure,
 * and onPostExecute does nothing with the result.
 */
package com.soldanix.winnerSDK;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class WinnerBroadcast extends AsyncTask<String, Integer, Integer> {
	String curDoingInfo = null;
	String resultData = null;
	
	Handler handler = null;
	Runnable runnable = null;
	
	public WinnerBroadcast(Activity app){
		_app = app;
	}

	public void showProgressBar() {

	}

	public void closePregressbar() {

	}

	public void setProgress(int progress) {

	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}
	
	Activity _app = null;

	public void setProgress() {
		
	}

	@Override
	protected Integer doInBackground(String... params) {

		// downLoadFile either returns true or throws, so the result is 1 on any normal return and
		// stays 0 only on an exception.
		Integer ret = 0;

		try {
			if(downLoadFile())
				ret = 1;

		} catch (Exception e) {
			
			// A handler on the main looper makes showGameBroadcast run on the UI thread; posting
			// from a fresh thread still delivers it there.
			handler = new Handler(_app.getMainLooper());
			
			runnable = new Runnable() {
				public void run() {
					WinnerUI.getInstance().showGameBroadcast("");
				}
			};
			new Thread() {
				public void run() {
					handler.post(runnable);
				}
			}.start();
			
			e.printStackTrace();
		}

		return ret;
	}

	protected void onPostExecute(Integer result) {

	}

	public boolean downLoadFile() throws Exception {

		URL myURL = null;

		// post.txt is appended with no separator, so the patch address has to end where a file
		// name can follow directly.
		String http_file = WinnerUI.getInstance().getPatchAdr() + "post.txt";

		myURL = new URL(http_file);

		HttpURLConnection hc = (HttpURLConnection) myURL.openConnection();

		InputStreamReader inputReader = null;

		inputReader = new InputStreamReader(hc.getInputStream());

		BufferedReader bufReader = new BufferedReader(inputReader);

		String inputLine = "";
		int lines = 0;

		Vector<String> avUpdateFiles = new Vector<String>();

		// first line is the broadcast text, the rest are collected
		while ((inputLine = bufReader.readLine()) != null) {

			// For a file with lines "Hello" and "a.zip", resultData becomes "Hello" and the list
			// holds "a.zip"; an empty file leaves resultData null.
			if (lines++ == 0) {
				resultData = inputLine;
				this.setProgress();
			} else {
				avUpdateFiles.add(inputLine);
			}
		}

		inputReader.close();
		hc.disconnect();

		handler = new Handler(_app.getMainLooper());
		
		runnable = new Runnable() {
			public void run() {
				WinnerUI.getInstance().showGameBroadcast(resultData);
			}
		};
		new Thread() {
			public void run() {
				handler.post(runnable);
			}
		}.start();
		
		return true;
	}
}
