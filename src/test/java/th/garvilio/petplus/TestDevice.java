package th.garvilio.petplus;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** What the tests share: the device's part, the stub server, waiting, and the app's singletons. */
public class TestDevice {
	public static final int PORT = 18080;

	/** The device's part: storage mounted, one signing certificate for the package. */
	public static void prepare() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("th.garvilio.petplus").signatures = new Signature[] { new Signature("0102") };
	}

	public static StubServer startServer() throws Exception {
		return new StubServer(PORT, new File("stubs/update-server"), new File("stubs/invite-server"));
	}

	/** Runs the main looper, as time goes by, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle(50);
		}
	}

	/** Lets the main looper's clock run for ms (animations, delayed posts). */
	public static void idle(long ms) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Thread.sleep(10);
	}

	/** The app keeps its state in static fields; each test starts them anew. */
	public static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
