package com.xxx.sdk.plugin.pay.weixin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.web.IJsAlertListener;
import com.xxx.sdk.core.web.SimpleWCClient;
import com.xxx.sdk.core.web.SimpleWVDownloadListener;
import com.xxx.sdk.plugin.service.PayManager;
import com.xxx.sdk.plugin.widgets.SimpleProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WXH5Activity extends Activity
{
	private WebView webview;
	private SimpleProgressDialog progressDialog;
	
	private String url;
	private String referer;
	private String title;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {        
        super.onCreate(savedInstanceState);
        
        setContentView(ResourceUtils.getResourceID(this, "R.layout.x_p_h5_webview"));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        referer = intent.getStringExtra("referer");
        
        // Both extras are required. Otherwise failure code 1 is reported and the activity finishes
        // before any view setup, so webview stays null on this path.
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(referer))
        {
        	Log.e("XSDK", "url and referer can not be null");
        	
        	//调用失败回调。
        	PayManager.getInstance().payFailCallback(1);
        	finish();
        }
        else
        {
        	referer = referer.trim();
        	if(!referer.startsWith("http"))
        	{
        		referer = "http://" + referer;
        	}
        	
        	//修改redirect_url
        	String redirectUrl = PayManager.getInstance().getSdkConfig().getBaseUrl() + "/m_wxcallback.html";
        	try 
        	{
        		// The join uses '&', so url must already carry a query string. UTF-8 is a charset
        		// every Java runtime must support, so the catch below is not expected to run.
        		url = url + "&redirect_url=" + URLEncoder.encode(redirectUrl, "UTF-8");
			} 
        	catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
        	
	        Log.d("XSDK", "weixin h5 pay title:" + title  + ";url:" + url + ";referer:" + referer);
	        
	        initWebView();
	        
	        // loadUrl returns at once, so the dialog goes up before the first onPageFinished
	        // arrives to hide it.
	        showProgress();
        }
    }
    
    private void initWebView()
    {
    	webview = (WebView)ResourceUtils.getView(this, "R.id.x_p_u_web_client");
    	webview.setBackgroundColor(Color.TRANSPARENT);
    	webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    	
		WebSettings webSettings = webview.getSettings();
    	webSettings.setJavaScriptEnabled(true);
    	webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
    	// Page script reaches this object as window.platform; only methods marked
    	// @JavascriptInterface, here wxPayResult, can be called.
    	webview.addJavascriptInterface(new JsCallInterface(), "platform");
    	
    	webview.setWebViewClient(
    			new WebViewClient()
    			{
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						Log.d("XSDK", "weixin h5 pay url:" + url);
						
						//微信H5支付
					    if(url.startsWith("weixin://wap/pay?"))
					    {
					    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					    	try
					    	{
					    		startActivity(intent);
					    	}
					    	catch (ActivityNotFoundException e)
					    	{
					    		ResourceUtils.showTip(WXH5Activity.this, "R.string.x_p_pay_wx_not_installed");
					    	}
					    }
					    else
					    {
					    	Log.d("XSDK", "load url with referer............." + url);
					    	// The page is reloaded by hand rather than returning false, so that
					    	// the Referer header goes with every navigation and not only the first
					    	// load.
					    	Map<String, String> headers = new HashMap<>();
					    	headers.put("Referer", referer);
					    	view.loadUrl(url, headers);
					    }
					    
					    // Always true: the WebView never follows a link by itself. Each URL is
					    // either launched outside or reloaded above with the header.
					    return true;
					}
					
					@Override
					public void onPageFinished(WebView view, String url)
					{
						hideProgress();
					}
					
					@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	                @Override
	                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) 
	                {
	                    // On API 21+ this request-based overload forwards to the String overload,
	                    // so both callback forms share the same handling.
	                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
	                }
    			}
    			);
    	
    	webview.setWebChromeClient(
    			new SimpleWCClient(
    					new IJsAlertListener()
    					{
							@Override
							public void onJsAlert(String message, JsResult result)
							{
							}
    					}));
    	
    	webview.setDownloadListener(new SimpleWVDownloadListener(this));
    	
    	Log.d("XSDK", "weixin h5 pay refer url:" + referer);
    	Map<String, String> headers = new HashMap<>();
    	headers.put("Referer", referer);
    	webview.loadUrl(url, headers);
    }
    
    public class JsCallInterface
    {
    	@JavascriptInterface
    	public void wxPayResult()
    	{
    		//接收m_wxcallback.html发出的微信支付回调通知。
			Log.d("XSDK", "weixin pay result callback called");
    		
			// Bridge methods run on a WebView background thread. The page passes no result, so the
			// outcome is left to PayManager.checkPaying.
			PayManager.getInstance().checkPaying();
			
    		WXH5Activity.this.finish();
    	}
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	
    	// hideProgress nulls the field, so calling it again after onPageFinished has already
    	// dismissed the dialog does nothing.
    	hideProgress();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	Log.d("XSDK", "onResume called. enter or back");
    }
    
    @Override
    public void onPause()
    {
    	Log.d("XSDK", "onPause called. weixin pay back");
    	
    	super.onPause();
    }
    
    /**
     * The back button steps back through WebView history and closes only when no history is left;
     * backGame closes at once.
     */
    private void initTitle()
    {
    	RelativeLayout titlebar = (RelativeLayout)ResourceUtils.getView(this, "R.id.x_p_u_titlebar");
    	titlebar.setVisibility(View.VISIBLE);
    	
    	TextView title_tv = (TextView)ResourceUtils.getView(this, "R.id.x_p_u_title");
    	title_tv.setText(title);
    	
    	LinearLayout back = (LinearLayout)ResourceUtils.getView(this, "R.id.x_p_u_back");
    	LinearLayout backGame = (LinearLayout)ResourceUtils.getView(this, "R.id.x_p_u_backgame");
    	
    	back.setOnClickListener(
        		new View.OnClickListener() 
        		{
                    @Override
                    public void onClick(View v) 
                    {
                    	if(webview.canGoBack())
            	    	{
            	    		webview.goBack();
            	    	}
            	    	else
            	    	{
            	    		finishPage();
            	    	}
                    }
                });
    	
    	backGame.setOnClickListener(
        		new View.OnClickListener() 
        		{
                    @Override
                    public void onClick(View v) 
                    {
                    	finishPage();
                    }
                });
    }
    
    private void finishPage()
    {
    	WXH5Activity.this.finish();	
    }
    
    private void showProgress() 
    {
        try
        {
            // An existing dialog is dismissed first, so repeated calls never leave two dialogs on
            // screen. Any failure here is only printed and does not stop the page.
            if (progressDialog != null) 
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = new SimpleProgressDialog(this,ResourceUtils.getResourceID(this, "R.style.x_p_dialog_with_mask"));
			progressDialog.show();
		} 
        catch (Exception e) 
        {
			e.printStackTrace();
		}
    }

    private void hideProgress() 
    {
        if (progressDialog!=null) 
        {
            try 
            {
                progressDialog.dismiss();
                progressDialog = null;
            } 
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
