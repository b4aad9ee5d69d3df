/*
 * Unpacks the tar at mTarPath into DATA_PATH on a background thread, then on the main thread calls
 * onFinishUpdate or shows the version-check error. Before any entry is written it creates
 * updating.mxm, which this task never removes, so the file is still there after a good unpack.
 */
package Utility.AppUpdate;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;

import th.garvilio.petplus.FC_Launcher;
import th.garvilio.petplus.FC_UpdateApplications;
import th.garvilio.petplus.R;

/**
 * Unpacks a data or patch tar into DATA_PATH while the updating.mxm flag file stands.
 */
public class DataUpdateUnTarTask extends AsyncTask<String, Integer, Boolean> {
	private String mTarPath;

	public DataUpdateUnTarTask(String tarPath) {
		mTarPath = tarPath;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String dataPath = FC_UpdateApplications.DATA_PATH;
		try {
			new File(dataPath + "updating.mxm").createNewFile();
			TarArchiveInputStream tar = new TarArchiveInputStream(new FileInputStream(mTarPath));
			TarArchiveEntry entry;
			while ((entry = tar.getNextEntry()) != null) {
				File file = new File(dataPath, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Needed because an entry may name a file whose directory entry comes later or not
				// at all.
				file.getParentFile().mkdirs();
				FileOutputStream fout = new FileOutputStream(file);
				IOUtils.copy(tar, fout);
				fout.close();
			}
			tar.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			FC_UpdateApplications.getInstance().onFinishUpdate();
		} else {
			FC_Launcher.promptError(FC_Launcher.MyActivity.getResources().getString(R.string.error_checkingVer));
		}
	}
}
