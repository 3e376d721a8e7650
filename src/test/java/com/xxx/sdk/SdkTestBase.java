/*
 * Prepares each test the same way: one PlatformServer per test class, the SDK singletons cleared
 * by reflection, two permissions granted, and a plain Activity acting as the game. After each test
 * it waits for the HttpClient to go idle, so no request runs into the next test. The listeners
 * from initListener and payListener append strings such as "init ok" or "pay failed 2" to events,
 * which the tests compare. await and idle are how tests let main-thread and network work finish.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKPayListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platformserver.PlatformServer;

/** Starts the platform server stand-in, a game activity, and records what the game's listeners receive. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	public static final String APP_ID = "10001";
	public static final String APP_KEY = "5d8925676647adfcc9ab893add63e5de";
	/**
	 * Static and shared by every test of a class. Its settings persist between tests, which is why
	 * setUpGame sets config.weixinH5 back to false each time.
	 */
	protected static PlatformServer server;
	protected Application app;
	protected Activity game;
	protected final List<String> events = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = PlatformServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUpGame() throws Exception {
		// Cleared before each test so that no state from an earlier test's SDK survives. Each
		// listed class must have a static field named instance, or reflection throws.
		reset("service.SdkManager", "service.DataManager", "service.LoginManager", "pay.PayPlugin",
				"plugin.service.PayManager", "utils.GlobalRequestFactory");
		// Pay defaults to the plugin path. PayScreenTest turns this on in its own @Before, which
		// JUnit runs after this one.
		server.settings().setProperty("config.weixinH5", "false");
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// onApplicationCreate comes before any game activity exists, as an Application would call
		// it.
		XPlatform.getInstance().onApplicationCreate(app);
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Drops the named singletons of com.xxx.sdk, as a new process would start without them. */
	protected static void reset(String... names) throws Exception {
		for (String name : names) {
			// The field is static, so set is given a null target.
			java.lang.reflect.Field f = Class.forName("com.xxx.sdk." + name).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@After
	public void drainRequests() {
		// A test may end with requests still in flight. Waiting here keeps their callbacks out of
		// the next test, whose singletons have been reset.
		await(() -> !HttpClient.getInstance().isWaiting());
	}

	/** Runs what is queued on the main thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void await(BooleanSupplier done) {
		// Polls for up to 10 seconds, running the main looper on each pass so posted callbacks can
		// change the condition. The 10 ms pauses give other threads time to work, and the last
		// check fails the test with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	protected ISDKListener initListener() {
		return new ISDKListener() {
			public void onSuccess() {
				events.add("init ok");
			}

			public void onFailed(int code) {
				events.add("init failed " + code);
			}
		};
	}

	protected static final ILogoutListener LOGOUT = () -> {
	};

	protected void initSdk(String appId) {
		XPlatform.getInstance().init(game, new XConfig(appId, APP_KEY, false), initListener(), LOGOUT);
		// Waits only for the first event, so a caller that inits again must clear events first.
		await(() -> !events.isEmpty());
	}

	protected ISDKPayListener payListener() {
		return new ISDKPayListener() {
			public void onSuccess(String msg) {
				events.add("pay ok");
			}

			public void onFailed(int code) {
				events.add("pay failed " + code);
			}
		};
	}

	protected static PayOrder order(String productID) {
		PayOrder order = new PayOrder();
		order.setProductID(productID);
		order.setProductName("60 gems");
		order.setProductDesc("a bag of gems");
		// The pay screen shows this price as ¥1.00.
		order.setPrice(100);
		order.setRoleID("r1");
		order.setServerID("s1");
		return order;
	}

	protected static void click(android.view.View view) {
		view.performClick();
		idle();
	}

	protected static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Registers the package with Robolectric's package manager, with one signature, so that
		// lookups by package name find it.
		info.signatures = new android.content.pm.Signature[] { new android.content.pm.Signature(new byte[] { 1 }) };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
