/*
 * Calls by which the launcher drives the game it loads: setting its path, payment, login address
 * and SDK details, starting it on an activity, forwarding lifecycle and shake events, and getting
 * its payment and log objects back.
 */
package cn.galtalix.pocketbaby;

import android.app.Activity;

import com.Galtalix.payment.IGameLog;
import com.Galtalix.payment.IGamePayment;
import com.Galtalix.payment.ILauncherPayment;

/**
 * The game that FC_Launcher loads from mxm.jar (cn.galtalix.pocketbaby.FC_PocketBabyApplications).
 */
public interface Fc_Applications {
	public void SetAppPath(String path);

	public IGamePayment getGamePayment();

	public void setLauncherPayment(ILauncherPayment payment);

	public void setLoginIpAndPort(String ip, Integer port);

	public void StartApplications(Activity activity, boolean start);

	public void setSDKInfo(String channelId, int sdkType);

	public void onShakeEvent();

	public void onResume();

	public void onPause();

	public void onDestroy();

	public IGameLog getGameLog();
}
