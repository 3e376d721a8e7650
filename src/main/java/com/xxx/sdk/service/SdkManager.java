/*
 * Central singleton that holds the SDK state (config, activity, listeners, real-name flag,
 * pay-in-progress flag, progress dialog) and drives the public flows. Init loads bundled
 * properties into an SdkConfig, checks the network and asks for the phone-state permission.
 * Whatever the user answers, it then runs LoginManager.init and the device-account login, and
 * reports to the init listener on the UI thread. Pay validates the order, drops repeat taps, logs
 * in with the device account if nobody is logged in, and passes the order to PayPlugin. The result
 * comes back through paySucCallback or payFailCallback.
 */
package com.xxx.sdk.service;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.xxx.sdk.XConfig;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.ServerStateCode;
import com.xxx.sdk.plugin.constants.PayPlatformType;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.data.SdkConfig;
import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.pay.PayPlugin;
import com.xxx.sdk.utils.GlobalRequestFactory;
import com.xxx.sdk.utils.GlobalTimer;
import com.xxx.sdk.widgets.ExitDialog;
import com.xxx.sdk.plugin.widgets.SimpleProgressDialog;

import java.util.Properties;

/**
 * sdk管理者
 */
public class SdkManager {

	private static SdkManager instance;

	private Application application;

	/**
	 * This is the Activity passed to init. getContext and getActivity both return it, and the
	 * async callbacks use it to get back onto the UI thread.
	 */
	private Activity context;

	private ISDKListener initListener;

	private ISDKPayListener payListener;

	private ISDKLoginListener loginListener;

	private ILogoutListener logoutListener;

	private SdkConfig sdkConfig;

	private boolean can_touch = true;// 可触摸窗口

	private boolean autoLogin = true;

	/**
	 * A positive value overrides the manifest meta-data in getSubChannelID.
	 */
	private int subChannelID = 0; // 默认为0，表示未分配

	private boolean realnameAuth;

	// 是否处于登陆或支付状态
	private volatile boolean operating = false;

	/**
	 * Only one dialog is held; showProgress hides the previous one before creating the next.
	 */
	private SimpleProgressDialog progressDialog;

	// 最后操作的毫秒数，1秒内相同操作只能发送一次
	private long lastOperatingTime = 0L;

	public static SdkManager getInstance() {
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}

	/**
	 * Hides any progress dialog, then runs the same teardown as onApplicationTerminate.
	 */
	public void destroy() {
		hideProgress();
		onApplicationTerminate();
	}

	/**
	 * 退出确认框
	 */
	public void exit(Activity context, final ISDKExitListener listener) {
		ExitDialog exitDialog = new ExitDialog(context, ResourceUtils.getResourceID(context, "R.style.X_AlertDialog_Exit"));
		exitDialog.setExitListener(listener);
		exitDialog.show();
	}

	public Application getApplication() {
		return application;
	}

	public Context getContext() {
		return context;
	}

	public Activity getActivity() {
		return context;
	}

	/**
	 * 设置内部渠道ID
	 */
	public void setSubChannelID(int subChannel) {
		this.subChannelID = subChannel;
	}

	/**
	 * For example, subChannelID 5 returns 5 without reading the meta-data. With subChannelID 0,
	 * meta-data "12" gives 12, and a non-numeric value fails parsing, is logged and gives 0.
	 */
	public int getSubChannelID(Context ctx) {
		int chan_id = 0;
		if (this.subChannelID > 0) {
			chan_id = this.subChannelID;
		} else {
			String ret = GUtils.getMetaData(ctx, "XSDK_CHANNEL_ID");
			if (!TextUtils.isEmpty(ret)) {
				try {
					chan_id = Integer.valueOf(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return chan_id;
	}

	public SdkConfig getSdkConfig() {
		return sdkConfig;
	}

	/**
	 * 初始化
	 */
	public void init(final Activity context, XConfig cfg, ISDKListener listener, ILogoutListener logoutListener) {
		// With no listener there is nobody to report to, so the error only shows as a toast; the
		// other null checks report code 4 through the listener.
		if (listener == null) {
			Toast.makeText(context, ResourceUtils.getString(context, "R.string.x_init_param_error"), Toast.LENGTH_SHORT).show();
			Log.e(Constants.TAG, "init failed. listener can not be null");
			return;
		}
		if (context == null || cfg == null || logoutListener == null) {
			Log.e(Constants.TAG, "init failed. every param can not be null");
			listener.onFailed(4);
			return;
		}
		Properties props = null;
		try {
			props = ResourceUtils.getProperties(context, "R.raw.x_params");
			// The config combines the caller's XConfig with the bundled x_params properties. A
			// load failure reports 2 and returns before any listener or the activity is stored.
			this.sdkConfig = new SdkConfig(cfg, props);
		} catch (Exception e) {
			Log.e(Constants.TAG, "init:", e);
			listener.onFailed(2);
			return;
		}
		// These are stored before the async steps that read them in doInit.
		this.initListener = listener;
		this.logoutListener = logoutListener;
		this.context = context;
		try {
			// When there is no network the user gets a toast and the listener gets 4, and no
			// permission request is made.
			if (!GUtils.isNetworkAvailable(context)) {
				Toast.makeText(context, ResourceUtils.getString(context, "R.string.x_no_network"), Toast.LENGTH_SHORT).show();
				listener.onFailed(4);
				return;
			}
			// 需要的权限
			int request = 100002;
			String[] permissions = new String[] { Manifest.permission.READ_PHONE_STATE };
			// A denied permission does not stop init: both branches call doInit, and the denial
			// only adds a toast.
			GlobalRequestFactory.getInstance().requestPermission(context, request, new GlobalRequestFactory.IRequestResultListener() {

				@Override
				public void onSuccess(int request) {
					Log.d(Constants.TAG, "read phone permission request success");
					doInit();
				}

				@Override
				public void onFailed() {
					Log.d(Constants.TAG, "read phone request failed");
					Toast.makeText(context, ResourceUtils.getString(context, "R.string.x_pm_store_tip"), Toast.LENGTH_SHORT).show();
					doInit();
				}
			}, permissions);

		} catch (Exception e) {
			Log.e(Constants.TAG, "init", e);
			listener.onFailed(3);
			return;
		}
	}

	/**
	 * Chains LoginManager.init and then loginOrRegister. The init listener gets success only after
	 * the device account is set as current and added to the logged-in list. A login failure always
	 * reports 4, while an init failure passes its own code, and every outcome is delivered on the
	 * UI thread.
	 */
	private void doInit() {
		LoginManager.getInstance().init(context, new ISDKListener() {

			@Override
			public void onSuccess() {
				Log.d(Constants.TAG, "sdk init success. now to auto login with temp uid.");
				LoginManager.getInstance().loginOrRegister(context, new ISDKLoginListener() {

					@Override
					public void onSuccess(final String id, final String name, final String accessToken) {
						Log.d(Constants.TAG, "sdk login success with temp uid. id:" + id + ";name:" + name);
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									// The user is stored as a REGISTER_DEVICE account with an
									// empty password; an exception while saving reports 4.
									DataManager.getInstance().setCurrLoginedUser(id, ServerStateCode.REGISTER_DEVICE, name, "", accessToken);
									DataManager.getInstance().addLoginedUser(context, id, ServerStateCode.REGISTER_DEVICE, name, "", accessToken, true);
									if (initListener != null) {
										initListener.onSuccess();
									}
								} catch (Exception e) {
									if (initListener != null) {
										initListener.onFailed(4);
									}
									e.printStackTrace();
								}
							}
						});
					}

					@Override
					public void onFailed(int code, final String msg) {
						Log.d(Constants.TAG, "sdk login failed with temp uid. code:" + code + ";msg:" + msg);
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (initListener != null) {
									initListener.onFailed(4);
								}
							}
						});
					}
				});

			}

			@Override
			public void onFailed(final int code) {
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (initListener != null) {
							initListener.onFailed(code);
						}
					}
				});
			}
		});
	}

	public void setOperating(boolean operating) {
		this.operating = operating;
	}

	/**
	 * Touch is allowed only when the flag is set and HttpClient has no request waiting.
	 */
	public boolean isCan_touch() {
		return can_touch && !HttpClient.getInstance().isWaiting();
	}

	public boolean isLandscape() {
		// This reads sdkConfig, so init must have loaded it first.
		return sdkConfig.getGameCfg().isLandscape();
	}

	public boolean isRealnameAuth() {
		return realnameAuth;
	}

	/**
	 * 当前用户是否登陆
	 */
	public boolean isUserLogined() {
		return DataManager.getInstance().getCurrLoginedUser() != null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PayPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 在application oncreate函数中调用
	 */
	public void onApplicationCreate(Application application) {
		// Sets up logging and HttpClient; onApplicationTerminate tears them down again, together
		// with GlobalTimer.
		this.application = application;

		Log.init(application);// 日志初始化

		HttpClient.getInstance().init();
	}

	/**
	 * 在application的destroy中调用的释放函数，释放已创建的service和manager等
	 */
	public void onApplicationTerminate() {
		Log.destory();
		HttpClient.getInstance().destroy();
		GlobalTimer.getInstance().destroy();
	}

	/**
	 * 支付
	 */
	public void pay(final Activity context, final PayOrder data, final ISDKPayListener listener) {
		// With no listener the call just returns; a missing network only shows a toast and never
		// calls the listener.
		if (listener == null) {
			Log.e(Constants.TAG, "ISDKPayListener can not be null");
			return;
		}

		if (!GUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, ResourceUtils.getString(context, "R.string.x_no_network"), Toast.LENGTH_SHORT).show();
			return;
		}

		// Product id, name and description must all be non-empty; the first one found empty fails
		// with code 1.
		if (TextUtils.isEmpty(data.getProductID())) {
			Log.e(Constants.TAG, "productID can not be empty. please fix it");
			if (listener != null) {
				listener.onFailed(1);
			}
			return;
		}

		if (TextUtils.isEmpty(data.getProductName())) {
			Log.e(Constants.TAG, "productName can not be empty. please fix it");
			if (listener != null) {
				listener.onFailed(1);
			}
			return;
		}

		if (TextUtils.isEmpty(data.getProductDesc())) {
			Log.e(Constants.TAG, "productDesc can not be empty. please fix it");
			if (listener != null) {
				listener.onFailed(1);
			}
			return;
		}

		// Repeat guard: while a pay is operating, a new call within 1000 ms of the last one is
		// dropped with no callback. For example, calls at 0 ms and 800 ms drop the second, but a
		// call at 1200 ms goes ahead and replaces payListener. operating is volatile because the
		// pay callbacks and a failed auto-login clear it from callback threads.
		if (operating && System.currentTimeMillis() - lastOperatingTime <= 1000) {// 防止重复提交操作
			Log.w(Constants.TAG, "login is operating. please don't do it again.");
			return;
		}

		lastOperatingTime = System.currentTimeMillis();

		operating = true;
		// Only one pay listener is held, so a new pay replaces any pending one.
		payListener = listener;

		// With no current user, a device-account login runs first. Unlike doInit, it sets the user
		// as current but does not add it to the logged-in list. Payment always uses the app source
		// and ALIPAY.
		if (DataManager.getInstance().getCurrLoginedUser() == null) {
			Log.d(Constants.TAG, "sdk not login. now login auto with temp id.");
			LoginManager.getInstance().loginOrRegister(context, new ISDKLoginListener() {

				@Override
				public void onSuccess(final String id, final String name, final String accessToken) {
					Log.d(Constants.TAG, "sdk login success with temp uid. id:" + id + ";name:" + name);
					context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DataManager.getInstance().setCurrLoginedUser(id, ServerStateCode.REGISTER_DEVICE, name, "", accessToken);
							PayPlugin.getInstance().pay(context, data, Constants.PAY_SOURCE_APP, PayPlatformType.ALIPAY);
						}
					});
				}

				@Override
				public void onFailed(int code, final String msg) {
					// A failed login clears operating so the next pay is not blocked, and reports
					// code 1.
					operating = false;
					Log.d(Constants.TAG, "sdk login failed with temp uid. code:" + code + ";msg:" + msg);
					context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (listener != null) {
								listener.onFailed(1);
							}
						}
					});
				}
			});
		} else {
			PayPlugin.getInstance().pay(context, data, Constants.PAY_SOURCE_APP, PayPlatformType.ALIPAY);
		}
	}

	/**
	 * Both result callbacks clear operating, hide the progress dialog and drop payListener after
	 * one notification, so a second result for the same order reaches no listener.
	 */
	public void payFailCallback(int reason) {
		operating = false;
		SdkManager.getInstance().hideProgress();
		if (payListener != null) {
			payListener.onFailed(reason);
		}
		payListener = null;
	}

	public void paySucCallback(String msg) {
		operating = false;
		SdkManager.getInstance().hideProgress();
		if (payListener != null) {
			payListener.onSuccess(msg);
		}
		payListener = null;
	}

	public void setCan_touch(boolean can_touch) {
		this.can_touch = can_touch;
	}

	public void setPayListener(ISDKPayListener listener) {
		this.payListener = listener;
	}

	/**
	 * An existing dialog is hidden and replaced, and mask picks the masked dialog style; any
	 * failure is only logged.
	 */
	public void showProgress(Context context, boolean mask) {
		try {
			if (progressDialog != null) {
				hideProgress();
				progressDialog = null;
			}
			if (mask) {
				progressDialog = new SimpleProgressDialog(context, ResourceUtils.getResourceID(context, "R.style.x_dialog_with_mask"));
			} else {
				progressDialog = new SimpleProgressDialog(context);
			}
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when there is no dialog or it is not showing, and dismiss errors are only
	 * logged; the reference stays until showProgress replaces it.
	 */
	public void hideProgress() {
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set by LoginManager after auth and login, and read through isRealnameAuth.
	 */
	public void setRealnameAuth(boolean realnameAuth) {
		Log.d(Constants.TAG, "set real name :" + realnameAuth);
		this.realnameAuth = realnameAuth;
	}

}
