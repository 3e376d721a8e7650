/*
 * Hosts the SDK's one-screen checkout: it reads the pending PayOrder through PayManager, shows the
 * price and the pay channels the SDK config has enabled, and starts a payment for the chosen
 * channel. The pay, coin, help, paying and result panels all live in one layout and are swapped by
 * visibility with slide animations. Every screen change goes through mHandler messages, and
 * PayManager calls are given mHandler as well. Message 112 always ends the flow: it reports
 * payCode and the remaining coin count, then finishes the activity.
 */
package com.xxx.sdk.plugin.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.plugin.constants.PayPlatformType;
import com.xxx.sdk.plugin.data.OrderQueryResult;
import com.xxx.sdk.plugin.data.OrderResult;
import com.xxx.sdk.plugin.data.PayOrder;
import com.xxx.sdk.plugin.listener.XAnimationListener;
import com.xxx.sdk.plugin.pay.upmp.UnionPayPlugin;
import com.xxx.sdk.plugin.service.PayManager;
import com.xxx.sdk.plugin.widgets.PayListDialog;
import com.xxx.sdk.plugin.widgets.SimpleProgressDialog;
import com.xxx.sdk.receiver.PayDirectReceiver;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SimplePayActivity extends Activity {
	/**
	 * Rows of channel type, drawable resource name and string resource name, which ResourceUtils
	 * resolves at run time. Row order is the order shown in the chooser, and it also decides which
	 * channel is selected by default (see doGeneratePayTypeData).
	 */
	public static Object[][] payTypes = {
			{PayPlatformType.ALIPAY, "R.drawable.x_p_c_zfb", "R.string.x_p_pay_t_alipay"},
			{PayPlatformType.WEIXIN, "R.drawable.x_p_c_weixin", "R.string.x_p_pay_t_weixin"},
			{PayPlatformType.UNION, "R.drawable.x_p_c_payco", "R.string.x_p_pay_t_union"},
			{PayPlatformType.XCOIN, "R.drawable.x_p_c_xmpay", "R.string.x_p_pay_t_xcoin"},
	};
	
	/**
	 * One listener instance is shared by all four slide animations.
	 */
	private XAnimationListener animationListener;
	private LinearLayout payView;
	private LinearLayout payingView;
	private LinearLayout coinView;
	private LinearLayout coinEnoughView;
	private TextView coinEnoughNum;
	private LinearLayout coinNotEnoughView;
	private TextView coinNotEnoughNum;
	private LinearLayout helpView;
	private LinearLayout resultView;
	private LinearLayout resultSucView;
	private LinearLayout resultFailView;
	private LinearLayout currPayTypeView;
	private TextView txtCurrPayType;
	private Animation leftin;
	private Animation leftout;
	private Animation rightin;
	private Animation rightout;
	/**
	 * The coin panel's action button. updateCoinView changes its text and click listener each time
	 * the coin panel is shown.
	 */
	private Button btnPay;
	
	private List<PayListDialog.PayTypeData> payTypeList;
	/**
	 * Stays null when no channel is enabled. doPay then shows a tip instead of paying.
	 */
	private PayListDialog.PayTypeData currSelected;
	/**
	 * Sent as the "code" extra by message 112. Result messages overwrite it: 0 leads to the
	 * success panel. Backing out without a result sets it to 2.
	 */
	private int payCode = 3;
	private PayOrder order;
	/**
	 * Set once a pay result arrives. The next back press then reports that result instead of
	 * overwriting payCode.
	 */
	private boolean payed = false;
	private SimpleProgressDialog progressDialog;
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order must be parsed before initUI, because initGrid and initCoinView read its price
		// and coin balance. Any failure here closes the activity.
		try {
			Log.init(this);
			HttpClient.getInstance().init();
			order = PayManager.getInstance().parseExtraData(this);
			initUI();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.destory();
		HttpClient.getInstance().destroy();
		// Dismisses any open progress dialog so it does not outlive the activity.
		hideProgress();
	}
	
	private void initUI() {
		// 屏幕方向随传感器变化
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		int layoutId = ResourceUtils.getResourceID(this, "R.layout.x_p_simple_pay");
		setContentView(layoutId);
		// This local button is the pay button on the main panel, separate from the btnPay field
		// used by the coin panel.
		Button btnPay = (Button) ResourceUtils.getView(this, "R.id.x_p_paybtn2");
		btnPay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doPay();
			} 
		});
		
		// Animations are loaded first because the panel switches triggered below use
		// leftin/leftout.
		initAnimations();
		initGrid();
		initCoinView();
		initHelp();
		initResult();
		initPayingUI();
		
		// mHandler is created with the instance, so it already exists here. Message 104 slides the
		// main pay panel in.
		mHandler.sendEmptyMessage(104);
	}
	
	private void initPayingUI() {
		payingView = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_pay_paying");
		Button btnSuc = (Button) ResourceUtils.getView(this, "R.id.x_p_pay_paying_suc");
		// Shows progress while PayManager queries the current order state. Handler cases 114 and
		// 115 hide the progress again.
		btnSuc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showProgress();
				PayManager.getInstance().queryCurrOrderState();
			}
		});
		TextView btnFail = (TextView) ResourceUtils.getView(this, "R.id.x_p_pay_paying_retry");
		btnFail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goToView(payingView, payView);
			}
		});
	}

	private void initGrid() {
		payView = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_pay_main2");
		TextView moneyNum = (TextView) ResourceUtils.getView(this, "R.id.x_p_pay_price");
		DecimalFormat df = new DecimalFormat("0.00");
		// Price is kept in hundredths. For example, 1250 is shown as "¥12.50".
		moneyNum.setText("¥" + df.format(order.getPrice() / 100f));
		
		txtCurrPayType = (TextView) ResourceUtils.getView(this, "R.id.x_p_curr_pay_type_name");
		if (txtCurrPayType != null) {
			txtCurrPayType.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			txtCurrPayType.getPaint().setAntiAlias(true);
		}
		
		currPayTypeView = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_pay_type2");
		currPayTypeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doChoose();
			} 
		});
		
		LinearLayout btnBack = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_pay_back2");
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Backing out of the main panel reports code 2 and closes the activity.
				payCode = 2;
				mHandler.sendEmptyMessage(112);
			}
		});
		doGeneratePayTypeData();
	}
	
	private void initCoinView() {
		coinView = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_pay_coin_view");
		coinEnoughView = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_coin_pay_enough");
		coinEnoughNum = (TextView) ResourceUtils.getView(this, "R.id.x_p_req_coin1");
		coinNotEnoughView = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_coin_pay_notenough");
		coinNotEnoughNum = (TextView) ResourceUtils.getView(this, "R.id.x_p_req_coin2");
		TextView leftCoin = (TextView) ResourceUtils.getView(this, "R.id.x_p_payorder_leftcoin");
		leftCoin.setText(order.getLeftCoin() + "");
		
		LinearLayout btnBack = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_coin_pay_back");
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHandler.sendEmptyMessage(106);
			}
		});
		
		btnPay = (Button) ResourceUtils.getView(this, "R.id.x_p_coin_pay_btn");
	}
	
	/**
	 * Decides between the enough and not-enough layouts by comparing whole coins. For example, a
	 * price of 1250 needs 1250/100 = 12 coins, so a balance of 10 shows the not-enough layout, and
	 * that button only returns to the pay panel.
	 */
	private void updateCoinView(PayOrder payData) {
		int leftCoin = payData.getLeftCoin();
		int needCoin = payData.getPrice() / 100;
		if (leftCoin < needCoin) {
			coinEnoughView.setVisibility(View.GONE);
			coinNotEnoughView.setVisibility(View.VISIBLE);
			coinNotEnoughNum.setText("" + needCoin);
			btnPay.setText(ResourceUtils.getString(this, "R.string.x_p_pay_coin_other"));
			btnPay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mHandler.sendEmptyMessage(106);
				} 
			});
		} else {
			coinEnoughView.setVisibility(View.VISIBLE);
			coinNotEnoughView.setVisibility(View.GONE);
			coinEnoughNum.setText("" + needCoin);
			btnPay.setText(ResourceUtils.getString(this, "R.string.x_p_pay_coin_btn"));
			btnPay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// If no order is present, message 111 is sent with 1, which shows the failure
					// panel.
					if (order == null) {
						Log.e("XSDK", "pay data is null");
						Message msg = new Message();
						msg.what = 111;
						msg.obj = 1;
						mHandler.sendMessage(msg);
					} else {
						PayManager.getInstance().payWithCoin(SimplePayActivity.this, order, mHandler);
					}
				} 
			});
		}
	}

	private void initHelp() {
		helpView = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_help_view");
		ResourceUtils.getView(this, "R.id.x_p_pay_help2").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHandler.sendEmptyMessage(103);
			}
		});
		TextView contact = (TextView) ResourceUtils.getView(this, "R.id.x_p_help_contact");
		// The help text is the string resource followed by the contact value from the SDK config.
		contact.setText(ResourceUtils.getString(this, "R.string.x_p_help_left") + PayManager.getInstance().getSdkConfig().getContactQQ());
		LinearLayout btnBack = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_help_back");
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHandler.sendEmptyMessage(102);
			}
		});
		Button btnBack2 = (Button) ResourceUtils.getView(this, "R.id.x_p_help_back_btn");
		btnBack2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHandler.sendEmptyMessage(102);
			}
		});
	}
	
	private void initResult() {
		resultView = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_pay_result");
		resultSucView = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_result_suc");
		resultFailView = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_result_fail");
		LinearLayout btnBack = (LinearLayout) ResourceUtils.getView(this, "R.id.x_p_pay_result_back");
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHandler.sendEmptyMessage(112);
			}
		});
		Button btn = (Button) ResourceUtils.getView(this, "R.id.x_p_pay_result_btn");
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHandler.sendEmptyMessage(112);
			} 
		});
	}
	
	/**
	 * 初始化动画
	 */
	public void initAnimations() {
		animationListener = new XAnimationListener();
		leftin = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, "R.anim.x_p_pay_appear_to_left"));
		leftout = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, "R.anim.x_p_pay_disappear_to_left"));
		rightin = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, "R.anim.x_p_pay_appear_to_right"));
		rightout = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, "R.anim.x_p_pay_disappear_to_right"));
		leftin.setAnimationListener(animationListener);
		leftout.setAnimationListener(animationListener);
		rightin.setAnimationListener(animationListener);
		rightout.setAnimationListener(animationListener);
	}
	
	/**
	 * Used both for the default choice and for the chooser dialog's callback. txtCurrPayType must
	 * already be bound.
	 */
	public void updateCurrSelectedPayType(PayListDialog.PayTypeData payType) {
		currSelected = payType;
		txtCurrPayType.setText(currSelected.name);
	}
	
	private void doChoose() {
		PayListDialog dialog = new PayListDialog();
		dialog.setData(payTypeList);
		dialog.setOnSelectListener(new PayListDialog.IPayTypeSelectListener() {
			public void onSelect(PayListDialog.PayTypeData payType) {
				updateCurrSelectedPayType(payType);
			}			
		});
		dialog.show(getFragmentManager(), "PayListDialog");
	}
	
	/**
	 * 开始支付
	 */
	@SuppressWarnings("incomplete-switch")
	private void doPay() {
		// Alipay, Weixin and Union pass the order and mHandler to PayManager behind a progress
		// dialog. Coin payment stays local and opens the coin panel through message 105.
		if (currSelected == null) {
			ResourceUtils.showTip(this, "R.string.x_p_pay_select_tip");
		} else {
			final PayOrder data = order;
			if (data == null) {
				Log.e("XSDK", "pay data is null");
			} else {
				switch (currSelected.typeID) {
					case ALIPAY: 
						showProgress();
						PayManager.getInstance().payWithAlipay(this, data, 1, mHandler);
						break;
					case WEIXIN:
						showProgress();
						PayManager.getInstance().payWithWeixin(this, data, 1, mHandler);
						break;
					case UNION:
						showProgress();
						PayManager.getInstance().payWithUpmp(this, data, 1, mHandler);
						break;
					case XCOIN:
						Message msg = new Message();
						msg.what = 105;
						msg.obj = data;
						mHandler.sendMessage(msg);
						break;
				}
			}
		}
	}
	
	/**
	 * 屏幕适配
	 */
	private void doScreenAdaptation(GridView grid) {
		// Makes the grid exactly one row wide, with each item 67dp wide plus 4dp per item for
		// spacing. For example, 3 items at density 2.0 give a width of 3*71*2 = 426px and columns
		// of 134px.
		int size = payTypeList.size();
		//每个item的宽
		int length = 67;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;  
		//item宽，间隔*数量
		int gridviewWidth = (int)(size * (length + 4) * density);
		int itemWidth = (int)(length * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		grid.setLayoutParams(params);
		grid.setColumnWidth(itemWidth);
		grid.setHorizontalSpacing(3);
		grid.setStretchMode(GridView.NO_STRETCH);
		grid.setNumColumns(size);
	}
	
	/**
	 * Forward navigation slides to the left. backToView mirrors it with the right-hand animations.
	 */
	private void goToView(final View from, final View to) {
		from.setVisibility(View.GONE);
		from.startAnimation(leftout);
		to.setVisibility(View.VISIBLE);
		to.startAnimation(leftin);
	}
	
	private void backToView(final View from, final View to) {
		from.setVisibility(View.GONE);
		from.startAnimation(rightout);
		to.setVisibility(View.VISIBLE);
		to.startAnimation(rightin);
	}
	
	/**
	 * Rebuilds the channel list from payTypes, skipping channels the SDK config reports as closed.
	 * An exception on one row skips only that row.
	 */
	private void doGeneratePayTypeData() {
		if (payTypeList == null) {
			payTypeList = new ArrayList<PayListDialog.PayTypeData>();
		}
		payTypeList.clear();
		int defaultIndex = 0;
		for (int i = 0; i < payTypes.length; i++) {
			try {
				PayPlatformType type = (PayPlatformType) payTypes[i][0];
				boolean pass = false;
				switch (type) {
					case ALIPAY:
						if (!PayManager.getInstance().getSdkConfig().isAlipayPayOpenState()) {
							pass = true;
							Log.d("XSDK", "alipay now is closed.");
						}
						break;
					case WEIXIN:
						if (!PayManager.getInstance().getSdkConfig().isWeixinPayOpenState()) {
							pass = true;
							Log.d("XSDK", "weixin pay now is closed.");
						}
						// defaultIndex becomes the list position Weixin takes if it is added. If
						// Weixin is closed, it points at the next enabled channel instead. With
						// every channel open the list is [ALIPAY, WEIXIN, UNION, XCOIN] and index
						// 1 selects Weixin. With Weixin closed and Union open, index 1 selects
						// Union.
						defaultIndex = payTypeList.size();
						break;
					case UNION:
						if (!PayManager.getInstance().getSdkConfig().isUnionPayOpenState()) {
							pass = true;
							Log.d("XSDK", "union pay now is closed");
						}
						break;
					case XCOIN:
						if (!PayManager.getInstance().getSdkConfig().isXcoinOpenState()) {
							pass = true;
							Log.d("XSDK", "xcoin pay now is closed");
						}
						break;
				}
				if (!pass) {
					if (payTypes[i].length < 2) {
						Log.w("XSDK", "pay type not valid in payTypes array.");
					} else {
						PayListDialog.PayTypeData item = new PayListDialog.PayTypeData(
								(PayPlatformType)payTypes[i][0],
								ResourceUtils.getResourceID(this, payTypes[i][1].toString()),
								ResourceUtils.getString(this, payTypes[i][2].toString()));
						payTypeList.add(item);
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		if (payTypeList.size() > 0) {
			// When nothing follows Alipay, for example when only Alipay is open, defaultIndex is
			// past the end and the first entry is used.
			if (payTypeList.size() > defaultIndex) {
				updateCurrSelectedPayType(payTypeList.get(defaultIndex));
			} else {
				updateCurrSelectedPayType(payTypeList.get(0));
			}
		} else {
			// With no channel enabled, currSelected stays null and a "none" label is shown.
			txtCurrPayType.setText(ResourceUtils.getString(this, "R.string.x_p_pay_t_none"));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("XSDK", "onActivityResult:................");
		// The result data is forwarded to the Union plugin whatever the request code is.
		UnionPayPlugin unionPay = (UnionPayPlugin) PayManager.getInstance().getPayPlugin(PayPlatformType.UNION);
		unionPay.handlePayResult(data);
	}
	
	@Override
	public void onBackPressed() {
		// After a result, the stored payCode is reported. Otherwise the user is leaving without
		// paying, so code 2 is reported.
		if (payed) {
			payed = false;
			mHandler.sendEmptyMessage(112);
		} else {
			payCode = 2;
			mHandler.sendEmptyMessage(112);
		}
	}
	
	private void showProgress() {
		try {
			// Any dialog still open is dismissed first, so at most one is ever shown.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = new SimpleProgressDialog(this,
					ResourceUtils.getResourceID(this, "R.style.x_p_dialog_with_mask"));
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideProgress() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/*************************** Handler处理 ***************************/
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 显示支付界面
				case 104:
					payView.setVisibility(View.VISIBLE);
					payView.startAnimation(leftin);
					break;
				// 跳转到金币支付界面
				case 105:
					// msg.obj must be the PayOrder that doPay sends.
					goToView(payView, coinView);
					updateCoinView((PayOrder) msg.obj);
					break;
				// 从金币支付界面返回
				case 106:
					backToView(coinView, payView);
					break;
				// 跳转到帮助界面
				case 103:
					goToView(payView, helpView);
					break;
				// 从帮助界面返回
				case 102:
					backToView(helpView, payView);
					break;
				// 下单成功，调起支付插件
				case 110:
					OrderResult result = (OrderResult) msg.obj;
					// msg.obj must be an OrderResult. PayManager then starts the matching pay
					// plugin from this activity.
					PayManager.getInstance().callPayPlugin(SimplePayActivity.this, result);
					break;
				// 显示支付中界面
				case 113:
					hideProgress();
					payView.setVisibility(View.GONE);
					payingView.setVisibility(View.GONE);
					payingView.setVisibility(View.VISIBLE);
					break;
				// 支付成功结果界面
				case 108:
					resultFailView.setVisibility(View.GONE);
					resultSucView.setVisibility(View.VISIBLE);
					payView.setVisibility(View.GONE);
					resultView.setVisibility(View.VISIBLE);
					break;
				// 支付失败结果界面
				case 109:
					resultSucView.setVisibility(View.GONE);
					resultFailView.setVisibility(View.VISIBLE);
					payView.setVisibility(View.GONE);
					resultView.setVisibility(View.VISIBLE);
					break;
				// 通知支付结果并关闭界面
				case 112:
					// The order is read here, so order must be non-null whenever 112 is sent.
					Intent intent = new Intent();
					intent.putExtra("code", payCode);
					intent.putExtra("leftCoin", order.getLeftCoin());
					if (PayManager.getInstance().getSdkConfig().isWxH5()) {
						try {
							// In WxH5 mode the result goes straight to PayDirectReceiver and no
							// broadcast is sent. An exception there is logged and the activity
							// still closes.
							PayDirectReceiver.onPayResult(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						finish();
					} else {
						intent.setAction("android.intent.action.PAY_RESULT_NOTIFY");
						// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps receive the
						// result broadcast.
						intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						sendBroadcast(intent);
						finish();
					}
					break;
				// 支付结果返回
				case 111:
					hideProgress();
					// msg.obj must be an Integer.
					payCode = (Integer) msg.obj;
					payed = true;
					if (payCode == 0) {
						if (currSelected.typeID == PayPlatformType.XCOIN) {
							// For a successful coin payment, the cost is deducted locally so that
							// message 112 reports the new balance. For example, 20 coins minus
							// 1250/100 = 8.
							order.setLeftCoin(order.getLeftCoin() - order.getPrice() / 100);
						}
						mHandler.sendEmptyMessage(108);
					} else {
						mHandler.sendEmptyMessage(109);
					}
					break;
				// 订单状态查询结果
				case 114:
					hideProgress();
					OrderQueryResult orderResult = (OrderQueryResult) msg.obj;
					// State 1 counts as paid (code 0). Any other state is reported as code 1, and
					// the activity closes straight away without showing a result panel.
					if (orderResult.getState() == 1) {
						payCode = 0;
					} else {
						payCode = 1;
					}
					mHandler.sendEmptyMessage(112);
					break;	
				// 订单状态查询失败
				case 115:
					hideProgress();
					payingView.setVisibility(View.GONE);
					// A failed query hides the paying panel and reports failure through PayManager
					// with code 3. It does not send 112, so the activity stays open.
					PayManager.getInstance().payFailCallback(3);
					break;
			}
		}
	};
}
