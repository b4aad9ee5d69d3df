/*
 * Robolectric tests that drive FC_Launcher through its start paths against a local stub server: a
 * first start with no data on external storage, a start at the current version, restart intents,
 * error dialogs, the back-key quit dialog, sensor and lifecycle forwarding, payment callbacks, and
 * helpers for logging, class loading, downloading, version comparison and file copying. setUp
 * resets the app's static singletons and fixes the data directory under external storage.
 * launcher() then writes the on-storage version before the activity is built, and startedGame()
 * also starts the stub server and waits until FC_Launcher.myApp is set. tearDown stops whatever
 * server a test stored in the server field.
 */
package th.garvilio.petplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.garvilio.petplus.TestDevice.setStatic;
import static th.garvilio.petplus.TestDevice.waitFor;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galtalix.pocketbaby.FC_PocketBabyApplications;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import Utility.GameLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import stubserver.StubServer;
import th.garvilio.petplus.payment.util.IabHelper;
import th.garvilio.petplus.payment.util.Purchase;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	/**
	 * Stays null in tests that never start the stub server, such as the back-key test and the
	 * first part of the failure test, where the missing server is what produces the version-check
	 * error.
	 */
	private StubServer server;
	/**
	 * Root of the app's data on external storage; every file assertion resolves against it, and
	 * launcher() writes verinfo.txt here so a launch finds data already present.
	 */
	private File data;

	@Before
	public void setUp() throws Exception {
		// Mounts external storage and gives the package one signing certificate; the no-SD-card
		// case in the failure test shows that the launch reads this storage state, so it must be
		// set before any activity is built.
		TestDevice.prepare();
		// Resetting these statics before each test means the waits on FC_Launcher.myApp and the
		// starts counts checked later only see what this test's own launch produced.
		setStatic(FC_GameUITipsviewController.class, "g_instance", new FC_GameUITipsviewController());
		setStatic(FC_PocketBabyApplications.class, "instance", null);
		FC_Launcher.myApp = null;
		data = new File(Environment.getExternalStorageDirectory(), "galtalix/mxm_garvilio/assets");
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/** FC_Launcher, made on this test's storage: the data on it is at the version given (none: first start). */
	private ActivityController<FC_Launcher> launcher(String sdVer) throws Exception {
		// controller.get() creates the activity without running onCreate, so MyActivity is already
		// set when setup() drives the lifecycle.
		ActivityController<FC_Launcher> controller = Robolectric.buildActivity(FC_Launcher.class);
		FC_Launcher.MyActivity = controller.get();
		// Clearing mInstance makes FC_UpdateApplications get built again for this launch, and
		// DATA_PATH points it at this test's data directory.
		setStatic(FC_UpdateApplications.class, "mInstance", null);
		FC_UpdateApplications.DATA_PATH = data.getPath() + "/";
		// With sdVer null nothing is written and the launch is a first start; otherwise a
		// verinfo.txt holding, for example, "1" makes the launcher find version 1 installed, which
		// the tests expect to be offered an update to the server's version 2.
		if (sdVer != null) {
			new File(data, "data").mkdirs();
			Files.write(new File(data, "verinfo.txt").toPath(), sdVer.getBytes());
		}
		return controller;
	}

	/**
	 * Only usable with a version that needs no update prompt, such as "2": nothing here presses
	 * the tip's OK button, so with an older version waitFor would time out after 20 seconds.
	 */
	private ActivityController<FC_Launcher> startedGame(String sdVer) throws Exception {
		server = TestDevice.startServer();
		ActivityController<FC_Launcher> controller = launcher(sdVer).setup();
		waitFor(() -> FC_Launcher.myApp != null);
		return controller;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	/**
	 * Counts the shortcut-install broadcasts sent so far; the tests expect 1 after the first start
	 * and still 1 after a restart.
	 */
	private static long shortcutBroadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
	}

	@Test
	public void firstStartExportsDataThenUpdatesChecksFilesAndStartsGame() throws Exception {
		server = TestDevice.startServer();
		FC_Launcher activity = launcher(null).setup().get();
		// The progress title exists right after setup(), before any background work has been
		// idled.
		assertEquals(R.id.oaprogresstitle, activity.findViewById(R.id.oaprogresstitle).getId());
		// By the time the update prompt shows, the bundled data has already been exported, so the
		// next two asserts see version 1 and its items file.
		waitFor(() -> activity.findViewById(R.id.tip_okBtn) != null);
		assertEquals("1", read(new File(data, "verinfo.txt")));
		assertEquals("Bundled game data, version 1.\n", read(new File(data, "data/items.txt")));
		assertEquals("An update of 0 MB is ready. Download it?",
				((TextView) activity.findViewById(R.id.tip_errorDesc)).getText().toString());

		// Pressing OK runs the download and patch; the game starts only afterwards, so waiting on
		// myApp covers the whole update and the dynamic-file fetch.
		activity.findViewById(R.id.tip_okBtn).performClick();
		waitFor(() -> FC_Launcher.myApp != null);
		assertEquals("2", read(new File(data, "verinfo.txt")));
		assertEquals("Game data, patched to version 2.\n", read(new File(data, "data/items.txt")));
		assertFalse(new File(data, "updating.mxm").exists());
		assertEquals("Event news, fetched as a dynamic file.\n", read(new File(data, "news.txt")));
		// Values the launcher hands to the game instance: app path, login server, payment type and
		// handler, and channel id; starts equal to 1 shows that the game was started exactly once.
		FC_PocketBabyApplications game = FC_PocketBabyApplications.getInstance();
		assertEquals("mxm_garvilio", game.appPath);
		assertEquals("127.0.0.1", game.loginIp);
		assertEquals(Integer.valueOf(9000), game.loginPort);
		assertEquals("google", game.payment.paymentType);
		assertTrue(game.launcherPayment instanceof th.garvilio.petplus.payment.google.GoogleLauncherPayment);
		assertEquals("10066", game.channelId);
		assertEquals(1, game.starts);
		assertEquals(1, shortcutBroadcasts());
	}

	@Test
	public void sameVersionGoesStraightToTheGame() throws Exception {
		// With verinfo already at the server's version, no update prompt is created, yet the
		// dynamic file is still fetched before the game starts.
		startedGame("2");
		assertEquals(1, FC_PocketBabyApplications.getInstance().starts);
		assertNull(FC_Launcher.MyActivity.findViewById(R.id.tip_okBtn));
		assertTrue(new File(data, "news.txt").exists());
	}

	@Test
	public void restartGameIntentStartsTheGameAgainWithoutAnotherShortcut() throws Exception {
		ActivityController<FC_Launcher> controller = startedGame("2");
		FC_PocketBabyApplications game = FC_PocketBabyApplications.getInstance();
		// controller.newIntent delivers the intent through onNewIntent; restartGame is expected to
		// destroy the running game and start it a second time without sending another shortcut
		// broadcast.
		controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), FC_Launcher.class).putExtra("type", "restartGame"));
		waitFor(() -> game.starts == 2);
		assertTrue(game.calls.contains("onDestroy"));
		assertEquals(1, shortcutBroadcasts());
	}

	@Test
	public void failuresEndInTheErrorDialogWhoseButtonClosesTheApp() throws Exception {
		// the update server is down
		FC_Launcher activity = launcher("1").setup().get();
		waitFor(() -> activity.findViewById(R.id.alert_exitBtn) != null);
		assertEquals(activity.getString(R.string.error_checkingVer),
				((TextView) activity.findViewById(R.id.alert_errorDesc)).getText().toString());
		// Finishing does not remove the activity's views, so this same activity still receives the
		// untar task's error dialog below, being the one launcher() last published as MyActivity.
		activity.findViewById(R.id.alert_exitBtn).performClick();
		assertTrue(activity.isFinishing());

		// an unreadable tar
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The test waits for two new children of the content view and reads the error text from
		// the later one.
		int views = content.getChildCount();
		new Utility.AppUpdate.DataUpdateUnTarTask(data + "/missing.tar").execute();
		waitFor(() -> content.getChildCount() == views + 2);
		assertEquals(activity.getString(R.string.error_checkingVer),
				((TextView) content.getChildAt(views + 1).findViewById(R.id.alert_errorDesc)).getText().toString());

		// the patch for this version is not on the server: every try fails
		server = TestDevice.startServer();
		FC_Launcher noPatch = launcher("1.5").setup().get();
		waitFor(() -> noPatch.findViewById(R.id.tip_okBtn) != null);
		noPatch.findViewById(R.id.tip_okBtn).performClick();
		waitFor(() -> noPatch.findViewById(R.id.alert_exitBtn) != null);
		assertEquals(noPatch.getString(R.string.error_NO_Network),
				((TextView) noPatch.findViewById(R.id.alert_errorDesc)).getText().toString());

		// a dynamic file that cannot be written: the game does not start
		new File(data, "news.txt").mkdirs();
		FC_Launcher badFile = launcher("2").setup().get();
		waitFor(() -> badFile.findViewById(R.id.alert_exitBtn) != null);
		assertEquals(badFile.getString(R.string.error_checkingVer),
				((TextView) badFile.findViewById(R.id.alert_errorDesc)).getText().toString());
		assertNull(FC_Launcher.myApp);

		// no network
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		FC_Launcher offline = launcher("1").setup().get();
		assertEquals(offline.getString(R.string.error_NO_Network),
				((TextView) offline.findViewById(R.id.alert_errorDesc)).getText().toString());

		// no SD card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		FC_Launcher noCard = launcher("1").setup().get();
		assertEquals(noCard.getString(R.string.error_NO_SDCard),
				((TextView) noCard.findViewById(R.id.alert_errorDesc)).getText().toString());
	}

	@Test
	public void backKeyOpensTheQuitDialogWhoseNoDismissesAndYesCloses() throws Exception {
		FC_Launcher activity = launcher("1").setup().get();
		// The back key shows the quit tip; its exit button only hides the dialog (GONE) and leaves
		// the activity running.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(activity.getString(R.string.quit_tip),
				((TextView) activity.findViewById(R.id.tip_errorDesc)).getText().toString());
		View dialog = (View) activity.findViewById(R.id.tip_errorDesc).getParent();
		activity.findViewById(R.id.tip_exitBtn).performClick();
		assertEquals(View.GONE, dialog.getVisibility());
		assertFalse(activity.isFinishing());

		// After the second press, the test reads the tip from the content view's last child, which
		// must be visible; its OK button finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ViewGroup content = activity.findViewById(android.R.id.content);
		View again = content.getChildAt(content.getChildCount() - 1);
		assertEquals(View.VISIBLE, again.getVisibility());
		again.findViewById(R.id.tip_okBtn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shakeAndLifeCycleReachTheGame() throws Exception {
		// The accelerometer is added before the game starts, so it exists for any listener that
		// the launch registers.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<FC_Launcher> controller = startedGame("2");
		FC_PocketBabyApplications game = FC_PocketBabyApplications.getInstance();

		// Two readings are sent and the game is expected to count one shake, so only one of them
		// passes the launcher's shake test.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 15, 0 }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 13, 13, 13 }).build());
		assertEquals(1, game.shakes);

		// Calls from the start are cleared so that only the lifecycle calls below are compared;
		// stop() forwards nothing, since the expected list has no onStop.
		game.calls.clear();
		controller.pause().resume().pause().stop().destroy();
		assertEquals(java.util.Arrays.asList("onPause", "onResume", "onPause", "onDestroy"), game.calls);
	}

	@Test
	public void googlePaymentAnswersUnpaidAndReportsConsumedItemsToTheGame() throws Exception {
		startedGame("2");
		FC_PocketBabyApplications game = FC_PocketBabyApplications.getInstance();
		// The store answers this purchase as not paid (response 4); the error appears in an alert
		// dialog and nothing reaches the game's boughtItems.
		game.launcherPayment.buyItemReq("petplus.en.64.thb@@order-1");
		assertEquals("Error: Error purchasing: IabResult: Not paid: petplus.en.64.thb (response: 4)",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(game.payment.boughtItems.isEmpty());

		String json = "{\"productId\":\"petplus.en.160.thb\",\"developerPayload\":\"order-2\"}";
		// A stored purchase is delivered on cancelBuyItem with a key of the form name@@value: the
		// game receives productId@@payload@@json followed by the signature, and the purchase is
		// consumed from the store.
		IabHelper.store.addPurchase(new Purchase("inapp", json, "SIG"));
		game.launcherPayment.cancelBuyItem("RestoreTransaction@@x");
		assertEquals(Arrays.asList("petplus.en.160.thb@@order-2@@" + json + "SIG"), game.payment.boughtItems);
		assertNull(IabHelper.store.getPurchase("petplus.en.160.thb"));

		IabHelper.store.addPurchase(new Purchase("inapp", json, "SIG"));
		// A key without @@ cannot be split, so nothing is reported and GameLog records the key
		// error; the same purchase with a split key makes the second report.
		game.launcherPayment.cancelBuyItem("ConfirmNotification");
		assertEquals(1, game.payment.boughtItems.size());
		assertTrue(read(new File("/mnt/sdcard/GameLog.log")).endsWith("]GoogleLauncherPayment::cancelBuyItem: _key error...\n"));
		game.launcherPayment.cancelBuyItem("ConfirmNotification@@x");
		assertEquals(2, game.payment.boughtItems.size());
	}

	@Test
	public void gameLogAppendsATaggedLineToItsFile() throws Exception {
		// The nanoTime suffix makes the line unique, so the regex can only match this call's
		// output at the end of the log; the expected prefix is a four-digit year, five two-digit
		// fields, then [warning:tag].
		String msg = "line " + System.nanoTime();
		GameLog.getInstance().w("LauncherTest", msg);
		assertTrue(read(new File("/mnt/sdcard/GameLog.log")).matches("(?s).*\\d{4}(_\\d\\d){5}: \\[warning:LauncherTest\\]" + msg + "\n"));
	}

	@Test
	public void androidClassLoaderLoadsAClassByDexPath() throws Exception {
		// The parent loader passed is the test's own, so the lookup returns the very
		// FC_PocketBabyApplications class that the tests use.
		Class<?> game = new AndroidClassLoader().loadClassByPath(data + "/mxm.jar", data.getPath(), null,
				getClass().getClassLoader(), "cn.galtalix.pocketbaby.FC_PocketBabyApplications");
		assertEquals(FC_PocketBabyApplications.class, game);
	}

	@Test
	public void downloadReplacesALargerFileOfTheSameName() throws Exception {
		server = TestDevice.startServer();
		File patch = new File(data, "patch.jet");
		data.mkdirs();
		// A 100000-byte file of zeros already sits at the target; the download must replace it
		// completely, so the result equals the served tar byte for byte, with no leftover tail.
		Files.write(patch.toPath(), new byte[100000]);
		assertTrue(new Utility.AppUpdate.AppFileDownLoader(patch.getPath()).downloadFile("http://127.0.0.1:" + TestDevice.PORT + "/patch_1.tar", null));
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/update-server/patch_1.tar").toPath()), Files.readAllBytes(patch.toPath())));
	}

	@Test
	public void versionComparison() {
		// Versions compare by numeric parts: 1.2 is older than 1.10 because 2 < 10, and 1 is older
		// than 1.0, so a missing part counts as older than a present zero; equal versions are not
		// older.
		assertTrue(FC_UpdateApplications.isOlderVer("1", "1.0"));
		assertTrue(FC_UpdateApplications.isOlderVer("1.2", "1.10"));
		assertFalse(FC_UpdateApplications.isOlderVer("2.0", "1.9"));
		assertFalse(FC_UpdateApplications.isOlderVer("1.0", "1.0"));
	}

	@Test
	public void copyMxMJarAndTenDataCopyFiles() throws Exception {
		// launcher() clears the FC_UpdateApplications instance and sets DATA_PATH, so the
		// getInstance() calls below work on this test's data directory.
		launcher("1").setup();
		File appData = new File(Environment.getDataDirectory(), "data/th.garvilio.petplus");
		appData.mkdirs();
		Files.write(new File(data, "mxm.jar").toPath(), "game jar".getBytes());
		// copyMxMJar copies mxm.jar from the data directory into the app's data directory, and
		// returns false once the source is gone.
		assertTrue(FC_UpdateApplications.getInstance().copyMxMJar());
		assertEquals("game jar", read(new File(appData, "mxm.jar")));
		new File(data, "mxm.jar").delete();
		assertFalse(FC_UpdateApplications.getInstance().copyMxMJar());

		File ten = new File(Environment.getExternalStorageDirectory(), "tendata");
		ten.mkdirs();
		Files.write(new File(ten, "a.dat").toPath(), "ten".getBytes());
		// copyTenData copies the named external-storage directory into GaltaLix/<name> in app
		// data; it returns false when a target file name is taken by a directory, or when the
		// source directory does not exist.
		FC_UpdateApplications.getInstance().setTenPath("tendata");
		assertTrue(FC_UpdateApplications.getInstance().copyTenData());
		assertEquals("ten", read(new File(appData, "GaltaLix/tendata/a.dat")));
		Files.write(new File(ten, "b.dat").toPath(), "ten".getBytes());
		new File(appData, "GaltaLix/tendata/b.dat").mkdirs();
		assertFalse(FC_UpdateApplications.getInstance().copyTenData());
		FC_UpdateApplications.getInstance().setTenPath("missing");
		assertFalse(FC_UpdateApplications.getInstance().copyTenData());
	}
}
