/*
 * Shows a real-name form (name and identity number) inside the x_user_login layout, sends it to
 * LoginManager.auth and reports the outcome. When started with the boolean extra "fromPay", a
 * success or failure is passed on to PayPlugin and the activity closes. Otherwise it only shows a
 * tip and stays open. onCreate must set the content view before initView looks up the widgets, and
 * read fromPay before startRealName. While any panel animation runs, touches are blocked through
 * SdkManager's can_touch flag, and on destroy the operating flag and progress indicator are
 * cleared.
 */
package com.xxx.sdk.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.ServerStateCode;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.pay.PayPlugin;
import com.xxx.sdk.service.LoginManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.widgets.ExtendEditText;

public class RealNameActivity extends Activity {
	/**
	 * Resource names are kept as strings and turned into IDs at run time by
	 * ResourceUtils.getResourceID, so layouts and animations are found by name instead of through
	 * R constants.
	 */
	class LAYOUT_KEY {
		public static final String x_realname_auth = "R.id.x_realname_auth";
		public static final String anim_appear_to_left = "R.anim.x_appear_to_left";
		public static final String anim_disappear_to_left = "R.anim.x_disappear_to_left";
		public static final String anim_appear_to_right = "R.anim.x_appear_to_right";
		public static final String anim_disappear_to_right = "R.anim.x_disappear_to_right";
	}

	/**
	 * Holds the name of the panel currently shown. startRealName sets it during onCreate, and the
	 * close and result paths look it up again to animate that panel out.
	 */
	private String view_resource;

	private ExtendEditText x_realname_name;
	private ExtendEditText x_realname_identify;

	private Animation left_in;
	private Animation left_out;
	private Animation right_in;
	private Animation right_out;

	/**
	 * Shared by all four animations: touch is switched off through SdkManager when one starts and
	 * switched back on when it ends.
	 */
	private AnimationListener animationListener = new AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			SdkManager.getInstance().setCan_touch(true);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			SdkManager.getInstance().setCan_touch(false);
		}
	};
	/**
	 * Set from the intent in onCreate. Each result handler clears it before acting, so auth
	 * callbacks report at most one result to PayPlugin.
	 */
	private boolean fromPay = false;

	/**
	 * Overrides the default without calling super, so the back key does not close this screen. The
	 * user leaves through the close button or an auth result.
	 */
	@Override
	public void onBackPressed() {
		if (view_resource.equals(LAYOUT_KEY.x_realname_auth)) {

		}
	}

	/**
	 * Makes the auth panel visible and sets the slide-left enter and exit transition.
	 */
	public void startRealName() {
		view_resource = LAYOUT_KEY.x_realname_auth;
		findViewById(ResourceUtils.getResourceID(this, view_resource)).setVisibility(View.VISIBLE);
		overridePendingTransition(ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_appear_to_left),
				ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_disappear_to_left));
	}

	/**
	 * Sends the typed name and identity number with registration type REGISTER_DEVICE and an empty
	 * fourth argument. The progress indicator shown here is hidden again in both callbacks.
	 */
	private void doRealName() {
		SdkManager.getInstance().showProgress(this, true);
		LoginManager.getInstance().auth(x_realname_name.getText().toString(),
				x_realname_identify.getText().toString(), ServerStateCode.REGISTER_DEVICE, "", new ISDKListener() {
					@Override
					public void onFailed(int failcode) {
						Log.d(Constants.TAG, "real name auth failed");
						// runOnUiThread keeps the view and tip work on the main thread, whichever
						// thread the listener is called on.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								SdkManager.getInstance().hideProgress();
								ResourceUtils.showTip(RealNameActivity.this, "R.string.x_realname_auth_fail");
								// Without fromPay, a failure only shows the tip and leaves the
								// form open for another try.
								if (fromPay) {
									fromPay = false;
									PayPlugin.getInstance().onRealNameFailed();
									LinearLayout oldview = (LinearLayout) findViewById(
											ResourceUtils.getResourceID(RealNameActivity.this, view_resource));
									oldview.startAnimation(left_out);
									finish();
								}
							}
						});

					}

					@Override
					public void onSuccess() {
						Log.d(Constants.TAG, "real name auth suc");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The real-name flag is set in SdkManager on every success, even
								// when this screen was not opened from payment.
								SdkManager.getInstance().setRealnameAuth(true);
								SdkManager.getInstance().hideProgress();
								ResourceUtils.showTip(RealNameActivity.this, "R.string.x_realname_auth_suc");
								if (fromPay) {
									fromPay = false;
									LinearLayout oldview = (LinearLayout) findViewById(
											ResourceUtils.getResourceID(RealNameActivity.this, view_resource));
									oldview.startAnimation(left_out);
									// On success PayPlugin is told after finish(), while the
									// failure path reports before finishing.
									finish();
									PayPlugin.getInstance().onRealNameSuccess();
								}
							}
						});
					}
				});
	}

	/**
	 * Loads the four slide animations by resource name and attaches the touch-blocking listener to
	 * each. left_out must exist before any close or result handler runs.
	 */
	private void initAni() {
		left_in = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_appear_to_left));
		left_out = AnimationUtils.loadAnimation(this,
				ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_disappear_to_left));
		right_in = AnimationUtils.loadAnimation(this,
				ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_appear_to_right));
		right_out = AnimationUtils.loadAnimation(this,
				ResourceUtils.getResourceID(this, LAYOUT_KEY.anim_disappear_to_right));
		left_in.setAnimationListener(animationListener);
		left_out.setAnimationListener(animationListener);
		right_in.setAnimationListener(animationListener);
		right_out.setAnimationListener(animationListener);
	}

	private void initRealName() {
		// Both fields come from the x_user_login layout, and setnextedit links the name field to
		// the identity field.
		x_realname_name = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this, "R.id.x_realname_name"));
		x_realname_identify = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this, "R.id.x_realname_identify"));
		x_realname_name.setnextedit(x_realname_identify);
		Button x_realname_go = (Button) findViewById(ResourceUtils.getResourceID(this, "R.id.x_realname_go"));
		x_realname_go.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doRealName();
			}
		});
		LinearLayout x_realname_close = (LinearLayout) findViewById(
				ResourceUtils.getResourceID(this, "R.id.x_realname_close"));
		// The close button always reports failure to PayPlugin, whether or not the screen came
		// from payment. It then slides the panel out and finishes.
		x_realname_close.setEnabled(true);
		x_realname_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PayPlugin.getInstance().onRealNameFailed();
				LinearLayout oldview = (LinearLayout) findViewById(
						ResourceUtils.getResourceID(RealNameActivity.this, view_resource));
				oldview.startAnimation(left_out);
				finish();
			}
		});
	}

	private void initView() {
		initAni();
		initRealName();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handed straight to SdkManager.
		SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the screen on while the form is shown.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Orientation follows SdkManager's landscape setting. The sensor variants let the device
		// turn to either side of that orientation.
		if (SdkManager.getInstance().isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // 横向
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); // 竖向
		}
		setContentView(ResourceUtils.getResourceID(this, "R.layout.x_user_login"));
		initView();
		// Read after initView and before startRealName, so the flag is in place before the user
		// can submit.
		fromPay = getIntent().getBooleanExtra("fromPay", false);
		startRealName();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every exit path, so SdkManager's operating flag and progress indicator never
		// outlive this screen.
		SdkManager.getInstance().setOperating(false);
		SdkManager.getInstance().hideProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
