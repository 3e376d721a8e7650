/*
 * Drives the pay screen (SimplePayActivity) one channel at a time. startPay captures the intent
 * that XPlatform.pay sends in wxH5 mode, open launches it again with JSON changes to its sdkConfig
 * or payData extras, and payWith picks a type in PayListDialog and presses pay. Each channel's
 * outside answer is then set up: PayTask.status, a WXPayEntryActivity response, a UnionPay
 * activity result, or order and coin state on the server. The test then reads which result view is
 * shown and what the game's pay listener put in events. A result view alone adds no event;
 * pressing the result button reports it, so a test can fail and retry a channel and still record
 * one pay event.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unionpay.UPPayAssistEx;
import com.xxx.sdk.plugin.activities.SimplePayActivity;
import com.xxx.sdk.plugin.activities.WXPayEntryActivity;
import com.xxx.sdk.plugin.pay.weixin.WXH5Activity;
import com.xxx.sdk.plugin.widgets.PayListDialog;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.SdkManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The pay screen started as PayPlugin starts it (wxH5 mode), each channel against the stand-in. */
public class PayScreenTest extends SdkTestBase {
	/**
	 * The intent XPlatform.pay started for the pay screen, kept unchanged so every open starts
	 * from the same extras.
	 */
	private Intent payIntent;
	/**
	 * The activity built by the latest open. view, shown, payList and text all read from it, so
	 * each open replaces what they see.
	 */
	private SimplePayActivity screen;

	@Before
	public void startPay() {
		// Runs after SdkTestBase.setUpGame, which sets this property to false. With it on, pay
		// opens the in-SDK screen instead of the plugin path, and the screen's sdkConfig carries
		// wxH5 true.
		server.settings().setProperty("config.weixinH5", "true");
		initSdk(APP_ID);
		// Marked as authenticated so that pay goes straight to the pay screen; without it,
		// RealNameActivity is started first, as SdkTest shows.
		SdkManager.getInstance().setRealnameAuth(true);
		XPlatform.getInstance().pay(game, order("gem60"), payListener());
		// The pay screen's intent is the next activity the game started; the tests launch it
		// themselves through open.
		payIntent = shadowOf(game).getNextStartedActivity();
		shadowOf(game).getNextStartedActivityForResult();
		// Every Alipay attempt is answered with this status until a test changes it.
		// alipayNeedsTheAppAndPaysOnlyOn9000 shows that it gives the failure view and that "9000"
		// gives success.
		PayTask.status = "6001";
	}

	/** Opens the pay screen; changes are pairs of "sdkConfig.key" or "payData.key" and a value. */
	private SimplePayActivity open(Object... changes) throws Exception {
		// Copied, so changes made here never reach payIntent or a later open.
		Intent intent = new Intent(payIntent);
		for (int i = 0; i < changes.length; i += 2) {
			// "sdkConfig.wxH5" splits into the extra name sdkConfig and the JSON key wxH5. A key
			// needs exactly one dot, and changes must come in pairs, or changes[i + 1] runs past
			// the array.
			String[] key = ((String) changes[i]).split("\\.");
			JSONObject json = new JSONObject(intent.getStringExtra(key[0]));
			// The extra holds a JSON string, so it is parsed, the key is set and the string is
			// written back. open("payData.leftCoin", 3) puts "leftCoin":3 into payData and leaves
			// its other fields as they were.
			intent.putExtra(key[0], json.put(key[1], changes[i + 1]).toString());
		}
		// setup takes the activity through create, start and resume, so its views exist before the
		// test touches them.
		screen = Robolectric.buildActivity(SimplePayActivity.class, intent).setup().get();
		return screen;
	}

	private View view(int id) {
		return screen.findViewById(id);
	}

	private boolean shown(int id) {
		return view(id).isShown();
	}

	private ListView payList() {
		// Pressing the current pay type opens PayListDialog as a fragment tagged "PayListDialog".
		// Its list is looked up in the dialog's own view, not in the activity's.
		click(view(R.id.x_p_pay_type2));
		DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("PayListDialog");
		return (ListView) dialog.getDialog().findViewById(R.id.x_p_paylist);
	}

	private List<String> payTypes() {
		ListView list = payList();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((PayListDialog.PayTypeData) list.getItemAtPosition(i)).name);
		}
		// Choosing the first row closes the dialog but also makes that type current, so a test
		// that then checks the default type has to open the screen again.
		list.performItemClick(null, 0, 0);
		return names;
	}

	private void payWith(String name) {
		ListView list = payList();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are matched by their shown name. A name that is absent clicks nothing, and the
			// assertion below then fails.
			if (((PayListDialog.PayTypeData) list.getItemAtPosition(i)).name.equals(name)) {
				list.performItemClick(null, i, i);
			}
		}
		// The click's effect is posted to the main thread, so it is run before the label is read.
		idle();
		assertEquals(name, ((TextView) view(R.id.x_p_curr_pay_type_name)).getText().toString());
		// Pay is pressed only after the chosen type is confirmed as current.
		click(view(R.id.x_p_paybtn2));
	}

	private String text(int id) {
		// Reads the app's string resource, so expectations follow the resources rather than fixed
		// text.
		return screen.getString(id);
	}

	/**
	 * The order's price of 100 appears as ¥1.00, so the screen shows prices in hundredths. With
	 * singleGame and WeChat both off, the list is Alipay, UnionPay and X币, in that order. With
	 * Alipay closed, WeChat is still the default type.
	 */
	@Test
	public void payScreenShowsPriceOpenTypesAndWeixinByDefault() throws Exception {
		open();
		assertEquals("¥1.00", ((TextView) view(R.id.x_p_pay_price)).getText().toString());
		assertEquals(text(R.string.x_p_pay_t_weixin), ((TextView) view(R.id.x_p_curr_pay_type_name)).getText());
		assertEquals("[支付宝, 微信, 银联]", payTypes().toString()); // X-coin is closed for a single game

		open("sdkConfig.alipayPayOpenState", false);
		assertEquals("[微信, 银联]", payTypes().toString());
		// Opened again because payTypes above left its first row selected; a fresh screen shows
		// the default.
		open("sdkConfig.alipayPayOpenState", false);
		assertEquals(text(R.string.x_p_pay_t_weixin), ((TextView) view(R.id.x_p_curr_pay_type_name)).getText());

		open("sdkConfig.singleGame", false, "sdkConfig.weixinPayOpenState", false);
		assertEquals("[支付宝, 银联, X币]", payTypes().toString());
	}

	/**
	 * Backing out finishes the screen and reports failure code 2 to the game.
	 */
	@Test
	public void backClosesWithCodeTwo() throws Exception {
		open();
		screen.onBackPressed();
		idle();
		assertTrue(screen.isFinishing());
		assertEquals("[init ok, pay failed 2]", events.toString());
	}

	/**
	 * The first try, with no Alipay package, gives a not-installed toast and the fail view. After
	 * installation, PayTask gets order info whose out_trade_no is the server's newest order, and
	 * status 6001 still fails. Status 9000 then shows success, and the result button reports a
	 * single pay ok despite the two failures.
	 */
	@Test
	public void alipayNeedsTheAppAndPaysOnlyOn9000() throws Exception {
		open();
		payWith("支付宝");
		await(() -> shown(R.id.x_p_pay_result));
		assertEquals(text(R.string.x_p_pay_alipay_not_installed), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(R.id.x_p_result_fail));

		install("com.eg.android.AlipayGphone");
		click(view(R.id.x_p_paybtn2));
		// The order comes from the server before PayTask is called, so the test polls until
		// PayTask has received the order string.
		await(() -> PayTask.lastOrderInfo != null);
		await(() -> shown(R.id.x_p_result_fail));
		assertTrue(PayTask.lastOrderInfo.contains("out_trade_no=" + server.lastOrderId()));

		PayTask.status = "9000";
		click(view(R.id.x_p_paybtn2));
		await(() -> shown(R.id.x_p_result_suc));
		click(view(R.id.x_p_pay_result_btn));
		assertEquals("[init ok, pay ok]", events.toString());
	}

	/**
	 * Hands the response to a newly built WXPayEntryActivity, as WeChat would deliver it. It then
	 * runs the main-thread work this posts, so the pay screen's views update.
	 */
	private void weixinResp(int errCode) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
		idle();
	}

	/**
	 * Uses the app route (wxH5 off) with the WeChat package present. The log line marks that the
	 * request was signed, so a response given before it would answer nothing. errCode 0 maps to
	 * success, and -2 maps to failure, reported as code 2.
	 */
	@Test
	public void weixinSignsTheOrderAndMapsTheAnswer() throws Exception {
		install("com.tencent.mm");
		open("sdkConfig.wxH5", false);
		payWith("微信");
		await(() -> ShadowLog.getLogsForTag("XSDK").stream().anyMatch(l -> l.msg.startsWith("weixin pay sign :")));
		weixinResp(0);
		assertTrue(shown(R.id.x_p_result_suc));

		click(view(R.id.x_p_paybtn2));
		// Waits for two sign lines, so the response below answers the second request rather than
		// the first.
		await(() -> ShadowLog.getLogsForTag("XSDK").stream().filter(l -> l.msg.startsWith("weixin pay sign :")).count() == 2);
		weixinResp(-2);
		assertTrue(shown(R.id.x_p_result_fail));
		click(view(R.id.x_p_pay_result_btn));
		assertEquals("[init ok, pay failed 2]", events.toString());
	}

	/** WeChat H5 up to the paying view. */
	private void payWithWeixinH5() throws Exception {
		// The WeChat package is installed first. In wxH5 mode the pay screen then starts
		// WXH5Activity, which is built here from the intent it sent.
		install("com.tencent.mm");
		open();
		payWith("微信");
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		WXH5Activity h5 = Robolectric.buildActivity(WXH5Activity.class, shadowOf(screen).getNextStartedActivity())
				.setup().get();
		WebView web = (WebView) h5.findViewById(R.id.x_p_u_web_client);
		// redirect_url is the server's callback page, URL-encoded because it sits inside the query
		// of the /wxh5 address.
		String back = URLEncoder.encode(server.baseUrl() + "/m_wxcallback.html", "UTF-8");
		assertEquals(server.baseUrl() + "/wxh5?orderId=" + server.lastOrderId() + "&redirect_url=" + back,
				shadowOf(web).getLastLoadedUrl());
		assertEquals("http://127.0.0.1", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
		// The latest dialog is the progress dialog shown while the page loads; onPageFinished must
		// dismiss it.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertFalse(progress.isShowing());
		// the page hands over to the WeChat app, which this device lacks
		shadowOf(app).checkActivities(true);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1");
		assertEquals(text(R.string.x_p_pay_wx_not_installed), ShadowToast.getTextOfLatestToast());
		((WXH5Activity.JsCallInterface) shadowOf(web).getJavascriptInterface("platform")).wxPayResult();
		// The page's JavaScript bridge, registered as "platform", reports that payment has ended.
		// This finishes WXH5Activity and leaves the pay screen on its paying view, where pressing
		// the done button has the order checked.
		idle();
		assertTrue(h5.isFinishing());
		assertTrue(shown(R.id.x_p_pay_paying));
	}

	/**
	 * Marking the order paid on the server before the paying-done button is pressed makes the
	 * order check report pay ok.
	 */
	@Test
	public void weixinH5PaidOrderIsCheckedAsSuccess() throws Exception {
		payWithWeixinH5();
		server.markPaid(server.lastOrderId());
		click(view(R.id.x_p_pay_paying_suc));
		// The check is a server request, so the test waits for the second event to arrive.
		await(() -> events.size() == 2);
		assertEquals("[init ok, pay ok]", events.toString());
	}

	/**
	 * Without markPaid, the same check reports failure code 1.
	 */
	@Test
	public void unpaidOrderIsCheckedAsFailure() throws Exception {
		payWithWeixinH5();
		click(view(R.id.x_p_pay_paying_suc));
		await(() -> events.size() == 2);
		assertEquals("[init ok, pay failed 1]", events.toString());
	}

	/**
	 * A stale token makes the UnionPay request fail with the token-invalid toast and no order. The
	 * paying-done button adds no event, and the listener gets code 3 once the result button is
	 * pressed.
	 */
	@Test
	public void invalidTokenAndNoOrderShowFailure() throws Exception {
		open("payData.token", "stale");
		payWith("银联");
		await(() -> shown(R.id.x_p_pay_result));
		assertEquals(text(R.string.x_p_pay_token_invalid), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(R.id.x_p_result_fail));
		click(view(R.id.x_p_pay_paying_suc)); // no order to check
		click(view(R.id.x_p_pay_result_btn));
		assertEquals("[init ok, pay failed 3]", events.toString());
	}

	/**
	 * UnionPay is started for a result with its pay action, a tn of 21 characters and mode "01".
	 * The "pay_result" extra of the answer decides the view: "cancel" gives failure and "success"
	 * gives success. The same request intent receives both answers in turn.
	 */
	@Test
	public void unionPayStartsWithTheTnAndMapsTheResult() throws Exception {
		open();
		payWith("银联");
		await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		Intent pay = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(UPPayAssistEx.ACTION_PAY, pay.getAction());
		assertEquals(21, pay.getStringExtra("tn").length());
		assertEquals("01", pay.getStringExtra("mode"));
		shadowOf(screen).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
		idle();
		assertTrue(shown(R.id.x_p_result_fail));
		shadowOf(screen).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		idle();
		assertTrue(shown(R.id.x_p_result_suc));
	}

	/**
	 * With singleGame off, X币 is offered. Unchanged payData shows the not-enough view, whose
	 * button goes back to the main pay view. With leftCoin 3 and a price of 100, the screen asks
	 * for 1 coin. The server's balance decides the outcome: it fails at 0 and succeeds after 3 are
	 * credited, leaving 3 − 1 = 2 both locally and on the server.
	 */
	@Test
	public void xcoinShowsEnoughOrNotAndTakesTheCoins() throws Exception {
		open("sdkConfig.singleGame", false);
		payWith("X币");
		assertTrue(shown(R.id.x_p_pay_coin_view));
		assertTrue(shown(R.id.x_p_coin_pay_notenough));
		assertEquals(text(R.string.x_p_pay_coin_other), ((Button) view(R.id.x_p_coin_pay_btn)).getText());
		click(view(R.id.x_p_coin_pay_btn));
		assertTrue(shown(R.id.x_p_pay_main2));

		open("sdkConfig.singleGame", false, "payData.leftCoin", 3);
		payWith("X币");
		assertTrue(shown(R.id.x_p_coin_pay_enough));
		assertEquals("1", ((TextView) view(R.id.x_p_req_coin1)).getText());
		click(view(R.id.x_p_coin_pay_btn)); // the server's balance is still 0
		await(() -> shown(R.id.x_p_result_fail));

		// The coins are credited on the server to the user who is logged in.
		String uid = DataManager.getInstance().getCurrLoginedUser().getId();
		server.credit(uid, 3);
		click(view(R.id.x_p_coin_pay_btn));
		await(() -> shown(R.id.x_p_result_suc));
		click(view(R.id.x_p_pay_result_btn));
		assertEquals("[init ok, pay ok]", events.toString());
		assertEquals(2, DataManager.getInstance().getCoinNum());
		assertEquals(2, server.coins(uid));
	}

	@Test
	public void helpShowsTheContactQQAndGoesBack() throws Exception {
		open();
		click(view(R.id.x_p_pay_help2));
		assertTrue(shown(R.id.x_p_help_view));
		assertEquals(text(R.string.x_p_help_left) + "800012345",
				((TextView) view(R.id.x_p_help_contact)).getText().toString());
		click(view(R.id.x_p_help_back_btn));
		assertTrue(shown(R.id.x_p_pay_main2));
	}

	/**
	 * With wxH5 off, the screen is in plugin mode and sends its result as a PAY_RESULT_NOTIFY
	 * broadcast with the code in the "code" extra. Backing out gives 2, as in
	 * backClosesWithCodeTwo.
	 */
	@Test
	public void pluginModeReportsTheResultByBroadcast() throws Exception {
		open("sdkConfig.wxH5", false);
		screen.onBackPressed();
		idle();
		Intent result = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.PAY_RESULT_NOTIFY", result.getAction());
		assertEquals(2, result.getIntExtra("code", -1));
	}
}
