/*
 * Plays a game's side once under Robolectric. It creates the application and a GameActivity, inits
 * XPlatform and waits for either listener answer, places a pay order and prints which activity the
 * SDK opened, then exits through the confirm dialog and terminates. The listeners only print, so
 * the run shows which calls a game makes and in what order rather than checking results.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.xxx.sdk.XConfig;
import com.xxx.sdk.XPlatform;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKPayListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A game's part, run under Robolectric against the platform server stand-in (README): init, pay, exit.
 * It prints what the SDK's listeners receive and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	/** The game's activity hands the SDK what Android gives it. */
	public static class GameActivity extends Activity {
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// Forwarded so that a pending permission request of the SDK can go on; init holds
			// until this answer arrives.
			XPlatform.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Forwarded in the same way, for screens the SDK starts for a result, such as the
			// unknown-sources settings before a plugin install.
			XPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * Set from the init listener and read by the polling loop. It is volatile so the loop sees the
	 * write whichever thread makes it.
	 */
	private volatile boolean inited;

	@Test
	public void play() throws Exception {
		XPlatform.getInstance().onApplicationCreate(RuntimeEnvironment.getApplication());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE); // the player allows both
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

		XPlatform.getInstance().init(game, new XConfig("10001", "5d41402abc4b2a76b9719d911017c592", false),
				new ISDKListener() {
					public void onSuccess() {
						System.out.println("init: onSuccess");
						inited = true;
					}

					public void onFailed(int code) {
						System.out.println("init: onFailed(" + code + ")");
						// A failure also ends the wait, so the run goes on to pay either way.
						inited = true;
					}
				}, () -> System.out.println("logout"));
		// Up to 500 passes of 10 ms, about 5 seconds, running main-thread callbacks on each pass.
		for (int i = 0; i < 500 && !inited; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		PayOrder order = new PayOrder();
		order.setProductID("gem60");
		order.setProductName("60 gems");
		order.setProductDesc("a bag of 60 gems");
		// The pay screen shows this price as ¥6.00.
		order.setPrice(600);
		order.setRoleID("role1");
		order.setServerID("s1");
		XPlatform.getInstance().pay(game, order, new ISDKPayListener() {
			public void onSuccess(String msg) {
				System.out.println("pay: onSuccess(" + msg + ")");
			}

			public void onFailed(int code) {
				System.out.println("pay: onFailed(" + code + ")");
			}
		});
		// A single pass of the main looper. If the SDK has started nothing by then, next is null
		// and "nothing" is printed.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(game).getNextStartedActivity();
		System.out.println("pay: the SDK opened " + (next == null ? "nothing" : next.getComponent().getShortClassName()));

		XPlatform.getInstance().exit(game, () -> System.out.println("exit: onExit"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the player confirms
		shadowOf(Looper.getMainLooper()).idle();
		// Turns off the SDK's logging and HTTP client, as SdkTest checks after this call.
		XPlatform.getInstance().onApplicationTerminate();
	}
}
