/*
 * Downloads one URL on a background thread, making a new AppFileDownLoader for each of up to
 * mTryCount tries and stopping at the first that succeeds. The task hands itself to the
 * downloader, and setProgress turns a percent into a main-thread update of the status text. The
 * result picks the next step: updateVersion on success, the no-network error otherwise.
 */
package Utility.AppUpdate;

import android.os.AsyncTask;
import android.widget.TextView;

import th.garvilio.petplus.FC_Launcher;
import th.garvilio.petplus.FC_UpdateApplications;
import th.garvilio.petplus.R;

/**
 * Downloads the patch to mSavePath, trying mTryCount times, and shows the percentage in the
 * status text (the launcher screen's when none is given).
 */
public class AppDownLoadAsyncTask extends AsyncTask<String, Integer, Boolean> {
	private String mSavePath;
	private Integer mPercent;
	private int mTryCount;
	private TextView mStatusText;

	public AppDownLoadAsyncTask(String savePath, Integer percent, int tryCount, TextView statusText) {
		mSavePath = savePath;
		mPercent = percent;
		mTryCount = tryCount;
		mStatusText = statusText != null ? statusText : (TextView) FC_Launcher.MyActivity.findViewById(R.id.oaprogresstitle);
	}

	@Override
	protected void onPreExecute() {
		onProgressUpdate(mPercent);
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		// A try count of zero or less makes no attempt and reports failure.
		for (int i = 0; i < mTryCount; i++) {
			if (new AppFileDownLoader(mSavePath).downloadFile(urls[0], this)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * publishProgress is protected, so this public wrapper lets another class report a percent.
	 */
	public void setProgress(int percent) {
		publishProgress(percent);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mStatusText.setText(values[0] + "%");
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			FC_UpdateApplications.getInstance().updateVersion();
		} else {
			FC_Launcher.promptError(FC_Launcher.MyActivity.getResources().getString(R.string.error_NO_Network));
		}
	}
}
