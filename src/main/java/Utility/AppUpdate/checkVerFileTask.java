/*
 * Fetches verinfo.txt from patch_addr on a background thread and passes on its first line, or null
 * after an I/O error. On the main thread, null shows the version-check error; otherwise the
 * trimmed line is stored as serverVer, and the patch download starts when isOlderVer finds curVer
 * older, else the game starts.
 */
package Utility.AppUpdate;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import th.garvilio.petplus.FC_Launcher;
import th.garvilio.petplus.FC_UpdateApplications;
import th.garvilio.petplus.R;

/**
 * Reads the server's version from the first line of verinfo.txt, then downloads the patch when the
 * server is newer, or goes on to the game.
 */
public class checkVerFileTask extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... params) {
		try {
			URL url = new URL(FC_Launcher.patch_addr + "verinfo.txt");
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			BufferedReader buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			// readLine gives null for an empty reply, which then counts as a failed check.
			String ver = buffer.readLine();
			buffer.close();
			return ver;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String ver) {
		FC_UpdateApplications update = FC_UpdateApplications.getInstance();
		if (ver == null) {
			FC_Launcher.promptError(FC_Launcher.MyActivity.getResources().getString(R.string.error_checkingVer));
			return;
		}
		update.serverVer = ver.trim();
		if (FC_UpdateApplications.isOlderVer(update.curVer, update.serverVer)) {
			update.startDownload(update.serverVer);
		} else {
			FC_Launcher.startGame();
		}
	}
}
