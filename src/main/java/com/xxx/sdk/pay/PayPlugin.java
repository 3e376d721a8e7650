/*
 * Runs a payment request from the permission check through to the pay screen. pay asks for
 * external storage permission and always continues into doPay, which may first send app-originated
 * payments through real-name verification. payInternal then either opens the pay activity inside
 * this app (WeChat H5 mode) or makes sure a separate pay plugin APK is copied from assets,
 * installed and current before launching it in that package. The singleton keeps the last
 * request's activity, order, source, type and APK path because several steps resume later from
 * outside callbacks: onActivityResult, payPluginInstalledCallback and the real-name results. Every
 * failure path reports through SdkManager.payFailCallback(1).
 */
package com.xxx.sdk.pay;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.xxx.sdk.activities.RealNameActivity;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.plugin.constants.PayPlatformType;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.ApkHelper;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.utils.StoreUtils;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.IConfirmListener;
import com.xxx.sdk.listener.IPayPluginInstalledListener;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalRequestFactory;
import com.xxx.sdk.widgets.ConfirmDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPlugin {
	private IPayPluginInstalledListener payInstallListener;
	
	/**
	 * Preference keys for whether the APK has been copied to internal storage, and for the plugin
	 * version last confirmed as installed.
	 */
	private static final String SKEY_PAY_PLUGIN_CP = "x_pp_copied";
	private static final String SKEY_PAY_PLUGIN_VC = "x_pp_version";
	
	private String apkFile ;
	private Activity context;
	private PayOrder payOrder;
	private int paySource;
	private PayPlatformType payType;
	private boolean alreadyShowRealName = false;
	
	/**
	 * Created lazily on the first getInstance and shared by every caller, so a new payment
	 * overwrites the stored state of an unfinished one.
	 */
	private static PayPlugin instance ;
	
	private PayPlugin(){}
	
	public static PayPlugin getInstance() {
		if(instance == null){
			instance = new  PayPlugin();
		}
		
		return instance;
	}
	
	/**
	 * Returns true at once; the real result arrives later through the permission callback. A
	 * denial only shows a toast, and the payment goes ahead anyway.
	 */
	public boolean pay(final Activity context, final PayOrder data, final int paySource, final PayPlatformType payType) {
		//先请求相关必要的权限
		GlobalRequestFactory.getInstance().requestPermission(context, 100004, 
			new GlobalRequestFactory.IRequestResultListener(){

				@Override
				public void onSuccess(int requestCode) {
					Log.d(Constants.TAG, "read phone permission request success");
					doPay(context, data, paySource, payType);
				}

				@Override
				public void onFailed() {
					Log.d(Constants.TAG, "read phone request failed");
					
					Toast.makeText(context, ResourceUtils.getString(context, "R.string.x_pm_store_tip"), Toast.LENGTH_SHORT).show();
					
                    doPay(context, data, paySource, payType);
				}
			}, Manifest.permission.WRITE_EXTERNAL_STORAGE
		); 
        return true;
    }

	/**
	 * The request is stored first so that onRealNameSuccess or onRealNameFailed can replay it.
	 * Only PAY_SOURCE_APP payments from an unverified user are diverted, and only once per
	 * instance: the first one opens RealNameActivity and returns true without paying, and later
	 * ones go straight to payInternal.
	 */
	public boolean doPay(final Activity context, final PayOrder data, final int paySource, final PayPlatformType payType) {
		this.context = context;
		this.payOrder = data;
		this.paySource = paySource;
		this.payType = payType;
		
		boolean success = true;
		if(SdkManager.getInstance().isRealnameAuth()){
			success = payInternal(context, data, paySource, payType);
		}else {
			if(paySource == Constants.PAY_SOURCE_APP){
				if(alreadyShowRealName)
					success = payInternal(context, data, paySource, payType);
				else {
					alreadyShowRealName = true;
					Intent it = new Intent(context, RealNameActivity.class);
					it.putExtra("fromPay", true);
					context.startActivity(it);				
				}
			}else {
				success = payInternal(context, data, paySource, payType);			
			}
		}
		
		return success;
	}
	
	public boolean payInternal(final Activity context, final PayOrder data, final int paySource, final PayPlatformType payType) {
		this.context = context;
		this.payOrder = data;
		this.paySource = paySource;
		this.payType = payType;

		// WeChat H5 mode skips the plugin entirely and opens the pay activity from this app's own
		// classes.
		return SdkManager.getInstance().getSdkConfig().isWxH5() ? 
				payInternalWithoutPlugin(context, data, paySource, payType) : payInternalWithPlugin(context, data, paySource, payType);
	}
	
	public boolean payInternalWithoutPlugin(final Activity context, final PayOrder data,  final int paySource, final PayPlatformType payType){
		startPayActivityDirectly(context, data, paySource, payType);
		return true;
	}
	
	public boolean payInternalWithPlugin(final Activity context, final PayOrder data,  final int paySource, final PayPlatformType payType){
		try{
            // context must already be set above, because both paths are built from its internal
            // files directory.
            apkFile = getPluginTempApk();
            String apkPath = getPluginTempPath();
            
            // vCode is the plugin version bundled with this build (read from properties), and
            // lCode is the version recorded after the last confirmed install. For example, 3
            // against 2 forces a recopy and a reinstall prompt.
            int vCode = SdkManager.getInstance().getSdkConfig().getPayPluginVersion();
            int lCode = StoreUtils.getInt(context, SKEY_PAY_PLUGIN_VC, 0);
            
            boolean existed = isPluginAlreadyCopied(context, apkFile);
            // The copy is refreshed when the flag is unset, when the file was deleted, or when the
            // bundled version is newer. A failed copy ends the payment with a fail callback.
            if(!existed || vCode > lCode){
	            boolean suc = ApkHelper.copyApkFromAssets(context, Constants.PAY_PLUGIN_APKNAME, apkPath);
	            if(!suc){
	            	android.util.Log.e(Constants.TAG, "copy pay plugin apk failed.");

	            	SdkManager.getInstance().payFailCallback(1);
	                return false;
	            }
	            
	            StoreUtils.putBoolean(context, SKEY_PAY_PLUGIN_CP, true);
            }
            
            android.util.Log.d(Constants.TAG,"curr pay plugin version code:"+vCode);
            android.util.Log.d(Constants.TAG,"last pay plugin version code:"+lCode);
            // Prompts whenever the bundled version is newer or the package is absent. With equal
            // versions, e.g. both 2, and the plugin installed, it launches straight away.
            if(vCode > lCode || !ApkHelper.isApkInstalled(context, Constants.PAY_PLUGIN_PNAME)){
            	ConfirmDialog cf = new ConfirmDialog(context, ResourceUtils.getString(context, "R.string.x_plugin_install"));
            	cf.setListener(new IConfirmListener(){

					@Override
					public void onConfirm() {
						try{
							// Armed only after the user confirms. payPluginInstalledCallback fires
							// it once; it records vCode so later payments no longer prompt, then
							// opens the pay screen.
							payInstallListener = new IPayPluginInstalledListener(){
								@Override
								public void onInstalled() {
									StoreUtils.putInt(context, SKEY_PAY_PLUGIN_VC, vCode);
									startPayActivity(context, data, paySource, payType);
								}
		            		};

		                   	android.util.Log.d(Constants.TAG,"begin cehck install pay plugin");
		            		// From Android O the app needs the install-unknown-apps permission.
		            		// Without it the settings screen is opened and installation resumes in
		            		// onActivityResult. Exceptions in this block are only printed.
		            		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
		            			android.util.Log.d(Constants.TAG,"begin cehck install pay plugin sdk int > 26");
		            			boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
		            	        if (canInstall) {
		            	        	installPlugin(context, apkFile);
		            	        } else {
		                        	android.util.Log.d(Constants.TAG,"begin cehck install pay plugin sdk int > 26, to request install permission");

		                    		Toast.makeText(context, ResourceUtils.getString(context, "R.string.x_pm_install_tip"), Toast.LENGTH_SHORT).show();
		                    		Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
		                    		context.startActivityForResult(intent, 100003);
		                 
		            	        }
		            		}else{
		            			installPlugin(context, apkFile);
		            		}
		            	}catch(Exception e){
		            		e.printStackTrace();
		            	}
					}
            		
            		@Override
            		public void onCancel(){
            			android.util.Log.d(Constants.TAG, "pay plugin install canceled.");
            			
                        // Declining the install ends the payment as failed.
                        SdkManager.getInstance().payFailCallback(1);
            		}
            	});
            	
            	cf.show();
            }else{
            	startPayActivity(context, data, paySource, payType);
            }
		}catch(Exception e){
				SdkManager.getInstance().payFailCallback(1);
				e.printStackTrace();
            return false;
        }
		
		return true;
	}
	
	/**
	 * Only the 100003 request with RESULT_OK continues, using the context and apkFile stored by
	 * payInternalWithPlugin. It runs only if the host activity forwards its results here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == 100003 && resultCode == Activity.RESULT_OK) {
			installPlugin(context, apkFile);
        }
	}
	
	/**
	 * Throws if no user is logged in or if JSON building fails; the callers catch this and report
	 * payFailCallback(1). payType is sent as its ordinal, so reordering PayPlatformType changes
	 * what the pay screen receives.
	 */
	private Intent getPayIntent(PayOrder data, PayPlatformType payType) throws JSONException{
		SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
		Intent intent = new Intent();
		
		Bundle bundle = new Bundle();
        JSONObject json = data.toJSON();
        json.put("uid", user.getId());
        json.put("token", user.getToken());
        json.put("leftCoin",DataManager.getInstance().getCoinNum());
        json.put("payType",payType.ordinal());
        json.put("subChannelID", SdkManager.getInstance().getSubChannelID(context));
        
        bundle.putString("payData", json.toString());
        
        //传递支付必要数据
        JSONObject cjson = SdkManager.getInstance().getSdkConfig().toPayJSON();
        cjson.put("orderUrl", Constants.getURL(Constants.FUC_GET_ORDER));
        cjson.put("baseUrl",  SdkManager.getInstance().getSdkConfig().getBaseUrl());
        cjson.put("singleGame",  true);
        
        bundle.putString("sdkConfig", cjson.toString());
        
        intent.putExtras(bundle);
        
        return intent;
	}
	
	private void startPayActivity(Activity context, PayOrder data, int paySource, PayPlatformType payType){
		try{
            String payActivity = Constants.PAY_PLUGIN_ACTIVITY;
            // Web-originated payments use a separate activity. The explicit ComponentName targets
            // the installed plugin package, and a missing activity is reported as a pay failure.
            if(paySource == Constants.PAY_SOURCE_WEB){
            	payActivity = Constants.PAY_PLUGIN_WEBACTIVITY;
            }
            
            ComponentName cn = new ComponentName(Constants.PAY_PLUGIN_PNAME, payActivity);
            Intent intent = getPayIntent(data, payType); 
    		intent.setComponent(cn);
    		context.startActivity(intent);
        }catch(Exception e){
        	SdkManager.getInstance().payFailCallback(1);
            e.printStackTrace();
        }
	}
	
	private void startPayActivityDirectly(Activity context, PayOrder data, int paySource, PayPlatformType payType){
		try{
            String payActivity = Constants.PAY_PLUGIN_ACTIVITY;
            if(paySource == Constants.PAY_SOURCE_WEB){
            	payActivity = Constants.PAY_PLUGIN_WEBACTIVITY;
            }
            
            Intent intent = getPayIntent(data, payType);
    		// Loads the same activity names by class from this app, so in H5 mode those classes
    		// must be on this app's classpath. A ClassNotFoundException ends in a fail callback.
    		intent.setClass(context, Class.forName(payActivity));
    		context.startActivity(intent);
        }catch(Exception e){
        	SdkManager.getInstance().payFailCallback(1);
            e.printStackTrace();
        }
	}
	
    /**
     * The stored flag alone is not trusted: if the file has vanished, the flag is cleared and
     * false is returned, which causes a recopy.
     */
    private boolean isPluginAlreadyCopied(Context context, String tempApk){
        boolean copied = StoreUtils.getBoolean(context, SKEY_PAY_PLUGIN_CP, false);
        if(copied){
            File tempFile = new File(tempApk);
            if(!tempFile.exists()){
                StoreUtils.putBoolean(context, SKEY_PAY_PLUGIN_CP, false);
                
                return false;
            }
            return true;
        }

        return false;
    }

    private void installPlugin(Context context, String apkFile){
        try{
            android.util.Log.d(Constants.TAG, "begin to install pay plugin." + apkFile);
            //根据参数调用相应安装程序
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             
            File apk = new File(apkFile);
            // From N, file URIs cannot be handed to the installer. A content URI is made instead
            // from the authority packageName + ".xsdk.fileprovider", which must match a provider
            // declared in the manifest with a path that covers the files directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                android.util.Log.w(Constants.TAG, "版本大于 N ，开始使用 fileProvider 进行安装");
                String providerName = context.getPackageName() + ".xsdk.fileprovider";  
                android.util.Log.d(Constants.TAG, "curr provider name:" + providerName);
                // setFlags replaces the NEW_TASK flag added above, leaving only the read grant the
                // installer needs for the content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(context, providerName, apk);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                // Older installers read the file directly, so it is made world-readable inside the
                // private files directory.
                apk.setReadable(true, false);
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    private String getPluginTempApk(){
    	return getPluginTempPath() + "/" + Constants.PAY_PLUGIN_APKNAME;
    }
    
    private String getPluginTempPath(){
        return context.getFilesDir().getAbsolutePath();
    }
    
    /**
     * One-shot: the listener is cleared after running, so a repeated callback, or one without a
     * confirmed install, does nothing.
     */
    public void payPluginInstalledCallback(){
    	if(payInstallListener != null)
    		payInstallListener.onInstalled();
    	
    	payInstallListener = null;
    }

	/**
	 * Both real-name outcomes resume the stored request, so the payment proceeds whether or not
	 * verification succeeded.
	 */
	public void onRealNameSuccess() {
		payInternal(context, payOrder, paySource, payType);
	}

	public void onRealNameFailed() {
		payInternal(context, payOrder, paySource, payType);
	}
}
