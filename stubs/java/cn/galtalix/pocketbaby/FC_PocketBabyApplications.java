// Stand-in for the game itself (cn.galtalix.pocketbaby, downloaded as mxm.jar; a game, not rebuilt):
// it keeps what the launcher hands it, counts shakes and starts, and logs each call.
package cn.galtalix.pocketbaby;

import android.app.Activity;
import android.util.Log;

import com.Galtalix.payment.IGameLog;
import com.Galtalix.payment.IGamePayment;
import com.Galtalix.payment.ILauncherPayment;

import java.util.ArrayList;
import java.util.List;

import Utility.GameLog;

public class FC_PocketBabyApplications implements Fc_Applications {
	private static FC_PocketBabyApplications instance = null;

	public String appPath;
	public String loginIp;
	public Integer loginPort;
	public ILauncherPayment launcherPayment;
	public String channelId;
	public int sdkType;
	public Activity activity;
	public int starts = 0;
	public int shakes = 0;
	public final List<String> calls = new ArrayList<String>();
	public final GamePayment payment = new GamePayment();

	public static class GamePayment implements IGamePayment {
		public String paymentType;
		public final List<String> boughtItems = new ArrayList<String>();

		public void onPaymentInit(String paymentType) {
			this.paymentType = paymentType;
		}

		public void onBuyItemSuccess(String result) {
			boughtItems.add(result);
		}
	}

	public static FC_PocketBabyApplications getInstance() {
		if (instance == null) {
			instance = new FC_PocketBabyApplications();
		}
		return instance;
	}

	private void log(String call) {
		calls.add(call);
		Log.i("FC_PocketBabyApplications", call);
	}

	public void SetAppPath(String path) {
		log("SetAppPath " + path);
		appPath = path;
	}

	public IGamePayment getGamePayment() {
		return payment;
	}

	public void setLauncherPayment(ILauncherPayment payment) {
		log("setLauncherPayment " + payment);
		launcherPayment = payment;
	}

	public void setLoginIpAndPort(String ip, Integer port) {
		log("setLoginIpAndPort " + ip + ":" + port);
		loginIp = ip;
		loginPort = port;
	}

	public void StartApplications(Activity activity, boolean start) {
		log("StartApplications " + start);
		this.activity = activity;
		starts++;
	}

	public void setSDKInfo(String channelId, int sdkType) {
		log("setSDKInfo " + channelId + " " + sdkType);
		this.channelId = channelId;
		this.sdkType = sdkType;
	}

	public void onShakeEvent() {
		log("onShakeEvent");
		shakes++;
	}

	public void onResume() {
		log("onResume");
	}

	public void onPause() {
		log("onPause");
	}

	public void onDestroy() {
		log("onDestroy");
	}

	public IGameLog getGameLog() {
		return GameLog.getInstance();
	}
}
