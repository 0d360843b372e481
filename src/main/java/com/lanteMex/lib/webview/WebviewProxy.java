/*
 * Wraps a WebView: the constructor applies settings, installs clients that forward page events to
 * a WebviewListener, sets cookies and attaches the ImageBrowseUtil JavaScript interface. Loading
 * goes through browse, which builds a BrowseController. stop, destroy and getZHWebviewData act on
 * the latest controller, and before the first browse they skip it or return null. pause, resume
 * and destroy mirror the host's lifecycle, and onActivityResult must be forwarded so the image
 * helper gets its results.
 */
package com.lanteMex.lib.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanteMex.lib.StaticWrapper;
import com.lanteMex.lib.dto.info.ZHWebviewData;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * webview处理的代理类，该类负责按步骤去除zhwebviewdata，并负责加载url和其中有图片需要的缓存和显示,
 *
 */
public class WebviewProxy
{
	protected Context        context;
	protected WebviewListener webviewListener;
	protected WebviewDataListener dataListener;
	protected WebView          webView;
	private final ImageBrowseUtil ibu;
	protected Handler           handler;
	/**
	 * Set by back when leaving the error page. onReceivedError reads it to step back once more and
	 * then clears it.
	 */
	private boolean             isBacking  = false;
	private String innerHtml = null;
	private String title = null;

	private BrowseController browseController;

	protected static final String TAG = "webviewproxy";

	public WebviewProxy(Context context, WebView webView, WebviewListener wvListener, WebviewDataListener wbdListener)
	{
		this.context = context;
		this.webView = webView;
		this.webviewListener = wvListener;
		this.dataListener = wbdListener;
		// Checked before initViews, because initViews registers webviewListener as the download
		// listener and every client callback forwards to it.
		if (wvListener == null || wbdListener == null)
			throw new IllegalArgumentException("webview listener and data listener cannot be null");
		initViews();
		// The no-argument Handler binds to the constructing thread's looper, and it must exist
		// before ImageBrowseUtil, which receives it.
		this.handler = new Handler();
		ibu = new ImageBrowseUtil(context, webView, handler);
		ibu.setupJsIntrface();
	}
	
	/**
	 * 在activity的onActivityResult中调用
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ibu.onActivityResult(requestCode, resultCode, data);
	}

	/** 载入某个url在webview中 */
	public void browse(String title, long classId, long id, String infourl, LoadListener loadListener)
	{
		// Each call builds a new controller, so stop, destroy and getZHWebviewData follow the most
		// recent browse.
		browseController = new BrowseController(webView, classId, id, infourl, dataListener);
		browseController.browse(title, loadListener);
	}

	protected String errorUrl()
	{
		return "file:///android_asset/error.html";
	}

	private void initViews()
	{
		WebSettings setting = webView.getSettings();
		setting.setSupportZoom(true);
		// 设置显示缩放按钮
		setting.setBuiltInZoomControls(false);
		// 当页面宽度大于WebView宽度时,缩小使页面宽度等于WebView宽度
		setting.setUseWideViewPort(false);
		setting.setJavaScriptEnabled(true);
		setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		setting.setTextSize(WebSettings.TextSize.NORMAL);
		webView.setDownloadListener(webviewListener);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		CookieManager.allowFileSchemeCookies();
		CookieManager.getInstance().setAcceptCookie(true);
		ArrayList<Pair<String, String>> cookies = StaticWrapper.GetCookieString();
		// Each pair is written as a name=value cookie for the same fixed domain; an empty list
		// sets none.
		for (Pair<String, String> p : cookies)
		{
			CookieManager.getInstance().setCookie(".webapp.example/", String.format("%s=%s", p.first, p.second));
		}
	}

	/** 保证webview pause */
	public void pause()
	{
		// pauseTimers affects every WebView in the process, not only this one; onPause is reached
		// by reflection.
		webView.pauseTimers();
		callHiddenWebViewMethod("onPause");
	}

	/** 保证webview resume */
	public void resume()
	{
		webView.resumeTimers();
		callHiddenWebViewMethod("onResume");

	}

	/** 停止加载 */
	public void stop()
	{
		// Blanking the page halts the current load before the controller stops its own work.
		webView.loadUrl("about:blank");
		if (browseController != null)
			browseController.stop();
	}

	/** 保证webview destroy */
	public void destroy()
	{
		// The view is hidden and the controller released before webView.destroy, after which the
		// WebView must not be used.
		webView.setVisibility(View.GONE);
		if (browseController != null)
			browseController.destroy();
		webView.destroy();
	}

	public ZHWebviewData getZHWebviewData()
	{
		return browseController != null?browseController.getZHWebviewData():null;
	}

	public void back()
	{
		String curUrl = webView.getUrl();
		String errorUrl = webviewListener.errorUrl();
		// Both branches go back; only leaving the error page sets isBacking. Example: with history
		// A, B, error page, back returns to B, and if loading B reports an error, onReceivedError
		// steps back again toward A.
		if (curUrl != null && curUrl.equals(errorUrl))
		{
			isBacking = true;
			webView.goBack();
		}
		else
			webView.goBack();
	}

	private final class MyWebChromeClient extends WebChromeClient
	{
		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
			WebviewProxy.this.title = title;
			webviewListener.onReceivedTitle(title);
		}
	}

	/**
	 * Webviewclient子类
	 */
	private final class MyWebViewClient extends NBSWebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return webviewListener.shouldOverrideUrlLoading(view, url);
		}
		
		/**
		 * The empty body means resource loads are not passed to the superclass.
		 */
		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			webviewListener.onReceivedError(view, errorCode, description, failingUrl);

			if (isBacking)
			{
				view.goBack();
				isBacking = false;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			webviewListener.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// The image script is run by loading it into the same WebView, and this happens before
			// the listener is told the page finished.
			String jsString = ImageBrowseUtil.getJSString();
			webView.loadUrl(jsString);
			webviewListener.onPageFinished(view, url);
		}
	}

	/** 调用隐藏的webview方法 */
	private void callHiddenWebViewMethod(String name)
	{
		if (webView != null)
		{
			Method method;
			try
			{
				// getMethod finds only public methods; any lookup or invocation failure is caught
				// and ignored, so pause and resume still return normally.
				method = WebView.class.getMethod(name);
				method.invoke(webView);
			}
			catch (NoSuchMethodException e)
			{
			}
			catch (IllegalAccessException e)
			{
			}
			catch (InvocationTargetException e)
			{
			}
		}
	}
	
	/**
	 * 获取最终的innerHtml
	 */
	public String getInnerHtml(){
		return innerHtml;
	}
	
	/**
	 * 获取最终的title
	 */
	public String getTitle(){
		// Holds the last title from onReceivedTitle, or null if no page has reported one.
		return title;
	}
	
	public void setImageBrowseStyle(StyleParam param){
		ibu.setStyle(param);
	}
}
