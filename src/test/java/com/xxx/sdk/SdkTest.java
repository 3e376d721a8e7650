/*
 * Exercises XPlatform as a game calls it, against the PlatformServer that the base class starts.
 * It covers init with its temp-account login, permission and network failures, and pay. Pay checks
 * the order, may show RealNameActivity, and then either opens the in-SDK pay screen (weixinH5 on)
 * or offers to install and start the pay plugin (weixinH5 off). Each test reads the strings the
 * game's listeners add to events, Robolectric's record of started activities, toasts and dialogs,
 * and the SDK singletons. Exit and the aggregator adapter XUser, driven through ASCSDK, are
 * covered too.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;

import com.sollaza.sdk.ASCSDK;
import com.sollaza.sdk.SDKParams;
import com.sollaza.sdk.XUser;
import com.xxx.sdk.activities.RealNameActivity;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.StoreUtils;
import com.xxx.sdk.plugin.activities.SimplePayActivity;
import com.xxx.sdk.receiver.PayPluginReceiver;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.SdkManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The SDK as a game calls it, against the platform server stand-in. */
public class SdkTest extends SdkTestBase {

	/**
	 * After onApplicationTerminate, Log.d writes nothing, so logging is off; the log is reset
	 * first so that earlier lines don't count. A second initSdk then works again, which needs
	 * events cleared because initSdk waits for the list to become non-empty.
	 */
	@Test
	public void lifecycleStartsAndStopsLoggingAndTheHttpClient() {
		initSdk(APP_ID);
		assertTrue(ShadowLog.getLogsForTag("XSDK").size() > 0);
		XPlatform.getInstance().onApplicationTerminate();
		ShadowLog.reset();
		Log.d("XSDK", "after terminate");
		assertTrue(ShadowLog.getLogsForTag("XSDK").isEmpty());
		events.clear();
		initSdk(APP_ID);
		assertEquals("init ok", events.get(0));
		XPlatform.getInstance().destroy();
	}

	/**
	 * Init logs in with a temporary account and stores the user as JSON under SKEY_USER. The
	 * stored text is checked for the exact "id" field.
	 */
	@Test
	public void initLogsInWithATempAccountAndStoresTheUser() {
		initSdk(APP_ID);
		assertEquals("[init ok]", events.toString());
		String id = DataManager.getInstance().getCurrLoginedUser().getId();
		assertTrue(StoreUtils.getString(app, Constants.SKEY_USER, "").contains("\"id\":\"" + id + "\""));
		// the same install keeps its temp account
		events.clear();
		initSdk(APP_ID);
		assertEquals(id, DataManager.getInstance().getCurrLoginedUser().getId());
	}

	/**
	 * Each failure is reported as code 4, except a null listener, which can only show the
	 * parameter-error toast and adds no event. That is why events are not cleared before the
	 * second call.
	 */
	@Test
	public void initErrorPaths() {
		XPlatform.getInstance().init(game, new XConfig(APP_ID, APP_KEY, false), null, LOGOUT);
		assertEquals(app.getString(R.string.x_init_param_error), ShadowToast.getTextOfLatestToast());

		XPlatform.getInstance().init(game, null, initListener(), LOGOUT);
		assertEquals("[init failed 4]", events.toString());

		events.clear();
		// An app id the server does not know fails init and leaves no logged-in user.
		initSdk("99999"); // the server does not know this game
		assertEquals("[init failed 4]", events.toString());
		assertNull(DataManager.getInstance().getCurrLoginedUser());

		events.clear();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, init fails with code 4 and shows the no-network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		initSdk(APP_ID);
		assertEquals("[init failed 4]", events.toString());
		assertEquals(app.getString(R.string.x_no_network), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Denying READ_PHONE_STATE, which setUpGame granted, makes init request it with code 100002
	 * and hold until the answer comes. The game relays that answer through
	 * onRequestPermissionsResult. Even a refusal lets init finish, with the x_pm_store_tip toast.
	 */
	@Test
	public void permissionAnswerIsRelayedToTheWaitingRequest() {
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		XPlatform.getInstance().init(game, new XConfig(APP_ID, APP_KEY, false), initListener(), LOGOUT);
		assertEquals(100002, shadowOf(game).getLastRequestedPermission().requestCode);
		assertTrue(events.isEmpty());
		XPlatform.getInstance().onRequestPermissionsResult(game, 100002,
				new String[] { Manifest.permission.READ_PHONE_STATE }, new int[] { PackageManager.PERMISSION_DENIED });
		await(() -> !events.isEmpty());
		assertEquals("[init ok]", events.toString());
		assertEquals(app.getString(R.string.x_pm_store_tip), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * An empty productID fails at once with code 1. Resetting DataManager drops its state, so the
	 * next pay must get a user again; the payData token matching server.token for that uid shows
	 * that it did. Without real-name auth, RealNameActivity comes first. Closing it still goes on
	 * to the pay screen with the product, the token and wxH5 true, and adds no pay event.
	 */
	@Test
	public void payChecksTheOrderLogsInShowsRealNameOnceThenOpensThePayScreen() throws Exception {
		server.settings().setProperty("config.weixinH5", "true");
		initSdk(APP_ID);
		XPlatform.getInstance().pay(game, order(""), payListener());
		assertEquals("[init ok, pay failed 1]", events.toString());

		reset("service.DataManager");
		XPlatform.getInstance().pay(game, order("gem60"), payListener());
		await(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent realName = shadowOf(game).getNextStartedActivity();
		assertEquals(RealNameActivity.class.getName(), realName.getComponent().getClassName());

		RealNameActivity page = Robolectric.buildActivity(RealNameActivity.class, realName).setup().get();
		page.findViewById(R.id.x_realname_close).performClick();
		Intent pay = shadowOf(game).getNextStartedActivity();
		assertEquals(SimplePayActivity.class.getName(), pay.getComponent().getClassName());
		JSONObject payData = new JSONObject(pay.getStringExtra("payData"));
		assertEquals("gem60", payData.getString("productID"));
		assertEquals(server.token(payData.getString("uid")), payData.getString("token"));
		assertTrue(pay.getStringExtra("sdkConfig").contains("\"wxH5\":true"));
		assertEquals("[init ok, pay failed 1]", events.toString());
	}

	/**
	 * Fills in the name and ID number and submits. A new page is built from the same intent on
	 * each call.
	 */
	private static RealNameActivity realName(Intent intent, String idCardNo) {
		RealNameActivity page = Robolectric.buildActivity(RealNameActivity.class, intent).setup().get();
		((EditText) page.findViewById(R.id.x_realname_name)).setText("张三");
		((EditText) page.findViewById(R.id.x_realname_identify)).setText(idCardNo);
		page.findViewById(R.id.x_realname_go).performClick();
		return page;
	}

	/**
	 * The short ID number fails: it shows the fail toast, leaves isRealnameAuth false and still
	 * starts the next activity. That activity is taken off the queue so the second check sees only
	 * its own. The 18-digit number sets the flag, finishes the page and starts the pay screen.
	 */
	@Test
	public void realNameAuthGoesOnToPayOnSuccessAndOnFailure() {
		server.settings().setProperty("config.weixinH5", "true");
		initSdk(APP_ID);
		XPlatform.getInstance().pay(game, order("gem60"), payListener());
		await(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();

		RealNameActivity page = realName(intent, "12345");
		await(() -> shadowOf(game).peekNextStartedActivity() != null);
		assertEquals(app.getString(R.string.x_realname_auth_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(SdkManager.getInstance().isRealnameAuth());
		shadowOf(game).getNextStartedActivity();

		page = realName(intent, "110101199003070011");
		await(() -> shadowOf(game).peekNextStartedActivity() != null);
		assertEquals(app.getString(R.string.x_realname_auth_suc), ShadowToast.getTextOfLatestToast());
		assertTrue(SdkManager.getInstance().isRealnameAuth());
		assertTrue(page.isFinishing());
		assertEquals(SimplePayActivity.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * With weixinH5 off, as SdkTestBase leaves it, pay takes the plugin path and asks with an
	 * AlertDialog, which is returned for the test to answer.
	 */
	private AlertDialog payInPluginMode() {
		initSdk(APP_ID);
		SdkManager.getInstance().setRealnameAuth(true);
		XPlatform.getInstance().pay(game, order("gem60"), payListener());
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The plugin APK is already copied into the app's files when the question appears. Confirming
	 * first opens the unknown-sources settings for a result. When the game relays that result
	 * (code 100003), the SDK starts the package installer with the APK served through its file
	 * provider. Once the package exists, PACKAGE_ADDED delivered to PayPluginReceiver starts the
	 * plugin's pay activity with payData, and no pay result has been reported yet.
	 */
	@Test
	public void pluginIsCopiedInstalledAndStartedWhenItsPackageIsAdded() {
		AlertDialog confirm = payInPluginMode();
		File apk = new File(app.getFilesDir(), "XSDKPayPlugin.apk");
		assertTrue(apk.length() > 0);
		click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		Intent settings = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
		assertEquals(app.getString(R.string.x_pm_install_tip), ShadowToast.getTextOfLatestToast());

		XPlatform.getInstance().onActivityResult(game, 100003, Activity.RESULT_OK, null);
		Intent install = shadowOf(game).getNextStartedActivity();
		// A second activity started along with the installer is taken off the queue, so the plugin
		// start below is the next one.
		shadowOf(game).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("com.xxx.sdk.xsdk.fileprovider", install.getData().getAuthority());

		install(Constants.PAY_PLUGIN_PNAME);
		// as the system delivers it to the manifest's receiver
		new PayPluginReceiver().onReceive(app,
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + Constants.PAY_PLUGIN_PNAME)));
		Intent pay = shadowOf(game).getNextStartedActivity();
		assertEquals(Constants.PAY_PLUGIN_PNAME, pay.getComponent().getPackageName());
		assertEquals(Constants.PAY_PLUGIN_ACTIVITY, pay.getComponent().getClassName());
		assertNotNull(pay.getStringExtra("payData"));
		assertTrue(events.toString(), events.size() == 1);
	}

	/**
	 * Declining the offer fails the pay with code 1. Paying again starts nothing and shows a new
	 * dialog, so the offer is made on every pay.
	 */
	@Test
	public void cancelledPluginInstallFailsThePayAndIsOfferedAgain() {
		install(Constants.PAY_PLUGIN_PNAME); // an older plugin
		AlertDialog confirm = payInPluginMode();
		click(confirm.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals("[init ok, pay failed 1]", events.toString());

		XPlatform.getInstance().pay(game, order("gem60"), payListener());
		idle();
		assertNull(shadowOf(game).getNextStartedActivity());
		assertNotSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * The plugin reports by broadcast. Code 0 becomes pay ok for the game's listener, and leftCoin
	 * becomes DataManager's coin count.
	 */
	@Test
	public void pluginResultBroadcastReachesTheGame() {
		payInPluginMode();
		app.sendBroadcast(new Intent("android.intent.action.PAY_RESULT_NOTIFY").putExtra("code", 0).putExtra("leftCoin", 7));
		idle();
		assertEquals("[init ok, pay ok]", events.toString());
		assertEquals(7, DataManager.getInstance().getCoinNum());
	}

	@Test
	public void exitAsksAndTellsTheGameOnConfirm() {
		XPlatform.getInstance().exit(game, () -> events.add("exit"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("[exit]", events.toString());
	}

	/**
	 * XSDK is driven through the aggregator. ASCSDK.init stores the params and clears lastCode,
	 * and creating XUser starts XSDK init, whose result arrives through ASCSDK.onResult; that is
	 * why the test waits for a non-zero code. login passes the user's id and token to
	 * onLoginResult. exit asks first, and confirming finishes the game activity.
	 */
	@Test
	public void aggregatorAdapterInitsLogsInAndExits() {
		Map<String, String> params = new HashMap<>();
		params.put("XSDK_APPID", APP_ID);
		params.put("XSDK_APPKEY", APP_KEY);
		ASCSDK.getInstance().init(game, new SDKParams(params));
		XUser user = new XUser(game);
		await(() -> ASCSDK.getInstance().getLastCode() != 0);
		assertEquals(ASCSDK.CODE_INIT_SUCCESS, ASCSDK.getInstance().getLastCode());
		assertTrue(user.isSupportMethod("switchLogin"));
		assertFalse(user.isSupportMethod("pay"));
		user.login();
		assertEquals(DataManager.getInstance().getCurrLoginedUser().getId(), ASCSDK.getInstance().getLoginUid());
		assertEquals(DataManager.getInstance().getCurrLoginedUser().getToken(), ASCSDK.getInstance().getLoginToken());
		user.exit();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(game.isFinishing());
	}
}
