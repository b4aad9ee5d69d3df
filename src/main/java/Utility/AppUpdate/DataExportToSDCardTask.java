/*
 * Copies the data.tar asset into DATA_PATH on a background thread, then calls onExportFinish on
 * the main thread whether or not the copy worked. S_unTarFilePath is set only after both streams
 * close without error, so after a failure it keeps its earlier value, which is null until a copy
 * succeeds.
 */
package Utility.AppUpdate;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.utils.IOUtils;

import th.garvilio.petplus.FC_Launcher;
import th.garvilio.petplus.FC_UpdateApplications;

/**
 * Copies the bundled game data (assets/data.tar) to DATA_PATH for unpacking.
 */
public class DataExportToSDCardTask extends AsyncTask<String, Integer, Integer> {
	public static String S_unTarFilePath = null;

	@Override
	protected Integer doInBackground(String... params) {
		String dstPath = FC_UpdateApplications.DATA_PATH + "data.tar";
		try {
			new File(FC_UpdateApplications.DATA_PATH).mkdirs();
			InputStream fin = FC_Launcher.MyActivity.getAssets().open("data.tar");
			FileOutputStream fout = new FileOutputStream(dstPath);
			IOUtils.copy(fin, fout);
			fin.close();
			fout.close();
			S_unTarFilePath = dstPath;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		FC_UpdateApplications.getInstance().onExportFinish();
	}
}
