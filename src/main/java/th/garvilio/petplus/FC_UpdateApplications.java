/*
 * Prepares the game's data on external storage at startup and keeps it up to date. initData checks
 * for a mounted SD card and a network, reads the local version from verinfo.txt, then either
 * exports the bundled data or asks the update server for a newer version. onExportFinish,
 * startDownload, updateVersion and onFinishUpdate carry the chain on through unpacking,
 * downloading and starting the game. curVer, targetVer and serverVer pass version state between
 * these steps, so every step must go through the one instance returned by getInstance.
 */
package th.garvilio.petplus;

import Utility.AppUpdate.AppDownLoadAsyncTask;
import Utility.AppUpdate.DataExportToSDCardTask;
import Utility.AppUpdate.DataUpdateUnTarTask;
import Utility.AppUpdate.checkVerFileTask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;

import com.soldanix.winnerSDK.WinnerUI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * 数据导出与更新管理（单例）
 */
public class FC_UpdateApplications {
	/**
	 * Created on the first getInstance call, whose constructor needs FC_Launcher.MyActivity to be
	 * set already.
	 */
	private static FC_UpdateApplications mInstance = null;// 单例模式
	/**
	 * Folder path relative to the external storage root, read by copyTenData.
	 */
	public static String _ten_path = null;
	
	// 当前和服务器的版本
	public String curVer = "0";
	/**
	 * Version being installed; onFinishUpdate copies it into curVer and verinfo.txt.
	 */
	public String targetVer = null;
	/**
	 * Stays null in this class; while null, onFinishUpdate runs another update check instead of
	 * starting the game.
	 */
	public String serverVer = null;

	// 运行数据目录
	public static String DATA_PATH = null;

	public Activity MyActivity = null;

	private Vibrator vibrator = null;// 震动
	private SensorManager mSensorManager = null;// 重力传感

	Intent mNetServiceIntent = null;// 网络服务
	
	static
	{
		// Ends with a slash, so the file names below are appended directly.
		DATA_PATH = Environment.getExternalStorageDirectory() + "/galtalix/" + FC_Launcher.getDownloadDirName() + "/assets/";
	}

	public void setTenPath(String fname)
	{
		_ten_path = fname;
	}
	
	public Vibrator getVibrator() { return vibrator; }

	public SensorManager getSensorManager() { return mSensorManager; }

	public Activity getActitviy() { return MyActivity; }

	public static FC_UpdateApplications getInstance() {
		if (mInstance == null) {
			mInstance = new FC_UpdateApplications();
		}
		return mInstance;
	}

	public FC_UpdateApplications() {
		// Registers the launcher activity as accelerometer listener at game rate.
		vibrator = (Vibrator) FC_Launcher.MyActivity.getSystemService(Context.VIBRATOR_SERVICE);
		mSensorManager = (SensorManager) FC_Launcher.MyActivity.getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(FC_Launcher.MyActivity,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * Empty hook; startDownload overrides doWork so the download starts only when the prompt shown
	 * by showTips is confirmed.
	 */
	public class FCOnClickListerner {
		public void doWork() {

		}
	}

	// 系统启动后，初始化游戏数据
	public void initData() throws IOException {
		/**
		 * 判断SD卡存在？ 判断网络可用？
		 */
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) == false) {// SD不存在
			String info = FC_Launcher.MyActivity.getResources().getString(R.string.error_NO_SDCard);
			FC_Launcher.promptError(info);
		} else {
			ConnectivityManager cm = (ConnectivityManager) FC_Launcher.MyActivity.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isAvailable()) {
				boolean bNeedExport = false;
				// A missing verinfo.txt forces an export, and readSDVerInfo then leaves curVer at
				// "0".
				if (readSDVerInfo() == false) {
					bNeedExport = true;
				}
				String localVer = FC_Launcher.MyActivity.getResources().getString(
						R.string.dataVer);
				// Example: local "1.2" against bundled dataVer "1.3" gives older, so the bundled
				// data is exported again.
				if (isOlderVer(curVer, localVer)) {
					bNeedExport = true;
				}
				Log.i("启动测试",  "initData 检查完成，开始导出数据或检查更新");
				// MyActivity is only assigned on this path, after both checks pass.
				MyActivity = FC_Launcher.MyActivity;
				if (bNeedExport)
				{
					exportDatas();
				}
				else
				{
					checkUpdate();
				}
			} else {
				FC_Launcher.promptError(FC_Launcher.MyActivity.getResources().getString(R.string.error_NO_Network));
			}
		}
	}

	// 点分版本号比较：ver 比 than 旧时返回 true
	public static boolean isOlderVer(String ver, String than) {
		// Each dot-separated part must be an integer or parseInt throws NumberFormatException;
		// equal versions return false.
		String[] aVer = ver.split("\\.");
		String[] aThanVer = than.split("\\.");
		// Fewer parts counts as older before any value is compared, e.g. "1.2" against "1.2.0"
		// returns true.
		if (aVer.length < aThanVer.length)
			return true;
		for (int i = 0; i < aVer.length && i < aThanVer.length; i++) {
			Integer nVer = Integer.parseInt(aVer[i]);
			Integer nThanVer = Integer.parseInt(aThanVer[i]);
			if (nVer < nThanVer) {
				return true;
			}
			// ver 较新
			if (nVer > nThanVer) {
				// The first larger part decides: "1.10" against "1.9" stops here with false.
				break;
			}
		}
		return false;
	}

	public void checkUpdate() {
		// startDownload later uses this address as the prefix of the patch URL.
		FC_Launcher.patch_addr = FC_Launcher.MyActivity.getResources().getString(R.string.update_server);
		WinnerUI.getInstance().setPatchAdr(FC_Launcher.patch_addr);
		Log.i("启动测试",  "checkUpdate 创建checkVerFileTask线程");
		checkVerFileTask m_checkTask = new checkVerFileTask();//检查游戏版本任务
		// 启动检查游戏版本的线程任务checkVerFileTask
		m_checkTask.execute();
	}

	// 检测到需要更新后，开启更新线程
	public void startDownload(String sver) {
		targetVer = sver;
		// One patch per starting version: curVer "3" downloads patch_3.tar.
		final String patchFile = FC_Launcher.patch_addr + "patch_" + curVer + ".tar";
		// Any leftover patch.jet is removed before a new download writes it.
		File patchFileO = new File(DATA_PATH + "patch.jet");
		if (patchFileO.exists())
		{
			patchFileO.delete(); // 删除patch文件
			Log.i("autopatch","清除patch.jet");
		}

		// 获取文件Size
		long mfileSize = 0;
		try {
			URL url = new URL(patchFile);
			HttpURLConnection httpConnection;

				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setRequestProperty("User-Agent", "YYY");
				try {

					// A missing or non-numeric Content-Length leaves the size at 0.
					mfileSize = Long.parseLong(httpConnection.getHeaderField("Content-Length"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				httpConnection.disconnect();
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		String updating = FC_Launcher.MyActivity.getResources().getString(R.string.patchSize_tip);
		// Size is shown in whole megabytes, rounded down: 5,767,168 bytes shows 5.
		FC_Launcher.showTips(updating.replace("%s", mfileSize / (1024 * 1024) + ""), new FCOnClickListerner() {	
			@Override
			public void doWork() {
				AppDownLoadAsyncTask dlAsyncTask = new AppDownLoadAsyncTask(DATA_PATH + "patch.jet", new Integer(0), 3, null);
				// 启动更新线程
				dlAsyncTask.execute(patchFile);
				String info = FC_Launcher.MyActivity.getResources().getString(R.string.needUpdate);
				info += patchFile;
				Log.i("autopatch", info);
			}
		});
	}

	public void updateVersion() {
		Log.i("autopatch", "patch包下载完毕,开始解压");
		// Unpacks the patch.jet that startDownload saved.
		DataUpdateUnTarTask unTarTask = new DataUpdateUnTarTask(DATA_PATH + "patch.jet");//解压patch.jet并传递给unTarTask
		unTarTask.execute();
	}

	// ------------------------------------检测数据并导出------------------------------------
	public void exportDatas() {
		DataExportToSDCardTask m_expTask = new DataExportToSDCardTask();
		m_expTask.execute();
	}

	public void onExportFinish() {
		targetVer = FC_Launcher.MyActivity.getResources().getString(R.string.dataVer);
		// A bundled dataVer of "0" means nothing to unpack, so it goes straight to the update
		// check.
		if (targetVer.equals("0")) {
			checkUpdate();
		} else {
			DataUpdateUnTarTask unTarTask = new DataUpdateUnTarTask(DataExportToSDCardTask.S_unTarFilePath);
			unTarTask.execute();
		}
	}

	public void onFinishUpdate() {
		Log.i("autopatch", "解压完成");
		// The version is recorded before the updating.mxm flag file is removed.
		curVer = targetVer;
		updateSDVer(targetVer);
		File ufile = new File(DATA_PATH + "updating.mxm");
		if (ufile.exists()) {
			ufile.delete();
			Log.i("autopatch", "更新完成，清除正在更新标志文件");
		}
		if (serverVer == null) { // 未检测到服务器
			checkUpdate();
		}
		else {
			FC_Launcher.startGame();
		}
	}
	
	public boolean copyMxMJar( ) {
		//复制mxm.jar到/data/data/***/目录
		String srcPath = DATA_PATH + "mxm.jar";
		// Copies into the app's private directory /data/data/<package>/mxm.jar; returns false if
		// either file can't be opened or copying fails.
		String dstPath = Environment.getDataDirectory().getAbsolutePath() + "/data" + "/" + FC_Launcher.MyActivity.getPackageName() + "/mxm.jar";
		FileInputStream fin = null;
		FileOutputStream fout = null;
		
		try {
			fin = new FileInputStream(srcPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		
		try {
			File fo = new File(dstPath);
			fout = new FileOutputStream(fo);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		
		byte[] buf = new byte[1024*5];
		
		try {
			int c;
			while ((c = fin.read(buf)) != -1) {
				fout.write(buf, 0, c);
			}
			fin.close();
			fout.flush();
			fout.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}
	
	public boolean copyTenData() {
		// Returns false only if the source folder is missing or a file can't be opened.
		String srcPath = Environment.getExternalStorageDirectory() + "/" +  _ten_path;
		String dstPath = Environment.getDataDirectory().getAbsolutePath() + "/data" + "/" + FC_Launcher.MyActivity.getPackageName() + "/GaltaLix/tendata/";
		File fsrc = new File(srcPath);
		File fdst = new File(dstPath);
		
		if (fsrc.exists() == false) return false;
		
		if (!fdst.exists()) {
			// mkdirs also creates missing parent folders of tendata.
			fdst.mkdirs();
		}
		
		File[] files = fsrc.listFiles();
		FileInputStream fin = null;
		FileOutputStream fout = null;
		for (int i = 0; i < files.length; i++) {
			// Only plain files at the top level are copied; subfolders are skipped.
			if (files[i].isFile()) {
					try {
						fin = new FileInputStream(files[i]);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return false;
					}
					
					try {
						File fo = new File(dstPath + "/" + files[i].getName());
						fout = new FileOutputStream(fo);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return false;
					}
					
					byte[] buf = new byte[1024*5];
					
					try {
						int c;
						while ((c = fin.read(buf)) != -1) {
							fout.write(buf, 0, c);
						}
						fin.close();
						fout.flush();
						fout.close();
					} catch (IOException e) {
						// A failed copy of one file is logged and the loop moves on to the next.
						e.printStackTrace();
					}
				}
		}
		return true;
	}

	public Vector<String> readFile(String FileName) throws IOException {
		Vector<String> res = new Vector<String>();
		StringBuffer buffer = new StringBuffer();
		InputStream is = new FileInputStream(FileName);

		InputStreamReader isr = new InputStreamReader(is, "UTF-8");
		Reader in = new BufferedReader(isr);
		int ch;
		while ((ch = in.read()) > -1) {
			buffer.append((char) ch);
		}
		// Splits on CRLF only; a file with bare LF endings gives a single element.
		String[] strs = buffer.toString().split("\r\n");
		for (int nIdx = 0; nIdx < strs.length; nIdx++) {
			res.add(strs[nIdx]);
		}
		in.close();
		return res;
	}

	public boolean readSDVerInfo() {
		boolean result = false;
		File f = new File(DATA_PATH + "verinfo.txt");
		if (f.exists()) {
			Vector<String> vars = new Vector<String>();
			try {
				vars = readFile(DATA_PATH + "verinfo.txt");
				// The version is the first line; if reading fails curVer keeps its earlier value,
				// yet true is still returned.
				curVer = vars.get(0);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String info  = "读取本地版本号成功 : ";
			info += curVer;
			Log.i("autopatch", info);
			result = true;
		} else {
			curVer = "0";
		}
		return result;
	}
	
	public void updateSDVer(String sver) {
		curVer = sver;
		String sPathVerInfo = DATA_PATH + "verinfo.txt";
		try {
			File ver = new File(sPathVerInfo);
			if (!ver.exists()) {
				ver.createNewFile();
				Log.i("autopatch", sPathVerInfo + "已创建！");
			}
			// Overwrites the file with only the version string and no line ending, which
			// readSDVerInfo reads back as its first line.
			FileWriter writer = new FileWriter(sPathVerInfo);
			writer.write(curVer, 0, curVer.length());
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
