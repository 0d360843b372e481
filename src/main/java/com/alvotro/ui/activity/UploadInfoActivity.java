/*
 * Loads the live_info web page with the number of files passed as a query parameter. It returns
 * whatever resource info the page reports to the activity that started it. The page reports
 * through a subclass of the shared bridge that overrides setResourceInfo.
 */
package com.alvotro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.util.FragmentLoadWebTools;
import com.alvotro.vcloud.R;

public class UploadInfoActivity extends WebPageActivity {
	private String UPLOAD_INFO_URL = "/mobile/html/live_info.html" ;
	
	private WebView webview ;
	private FragmentLoadWebTools mTools;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setColor(R.color.white) ;
    	setContentView(R.layout.activity_web_page) ;
    	Intent intent = getIntent();
    	webview = findViewById(R.id.web_view);
    	mTools = new FragmentLoadWebTools(webview,this,savedInstanceState);
    	mTools.setWebView() ;
    	webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    	// Registered under "Android", so page calls to setResourceInfo reach the override below
    	// instead of the base bridge.
    	webview.addJavascriptInterface(new AndroidUpload(this, webview), "Android") ;
    	// For example, a fileNumber extra of 3 gives
    	// "/mobile/html/live_info.html?filenumber=3&fromAct=chat". A missing extra gives
    	// filenumber=0.
    	mTools.loadWebUrl(UPLOAD_INFO_URL+"?filenumber="+intent.getIntExtra("fileNumber", 0)+"&fromAct=chat");
	}
	
	@Override
	protected WebView getWebView() {
		return webview;
	}
	
	class AndroidUpload extends JavascriptInterfaceObject{

		public AndroidUpload(Activity activity, WebView webView) {
			super(activity, webView);
		}
		/**
		 * 获得资源信息
		 * @param info
		 */
		@Override
		@JavascriptInterface
		public void setResourceInfo(String info){
			// Logs the full info string at error level before returning it.
			Log.e("setResourceInfo", info);
			Intent i = new Intent();
			// The string is returned unparsed under "info" with RESULT_OK. Finishing right after
			// delivers it to the caller's onActivityResult.
			i.putExtra("info", info);
			UploadInfoActivity.this.setResult(RESULT_OK, i);
			UploadInfoActivity.this.finish();
		}
	}
}
