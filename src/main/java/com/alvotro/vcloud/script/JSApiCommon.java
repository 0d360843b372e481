/*
 * Bridge object exposed to page JavaScript: each @JavascriptInterface method parses its JSON
 * argument with Gson where needed and forwards to the hosting WebContentActivity, its web
 * fragment, IMClient, UploadService or JsApiManagement. Android runs these methods on a WebView
 * background thread, so the calls that touch the player or launch the QR scanner are posted to the
 * WebView's thread, while the rest call straight through. Many methods take a callback name and
 * index, which the receiving code uses to answer the right JavaScript callback. destroy() clears
 * the WebView reference when the page goes away.
 */
package com.alvotro.vcloud.script;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lanteMex.lib.util.StringUtil;
import com.alvotro.av.upload.UploadService;
import com.alvotro.entity.LiveInfoData;
import com.alvotro.ui.bean.BigImgData;
import com.alvotro.vcloud.ui.activity.WebContentActivity;
import com.alvotro.vcloud.ui.commond.JsApiManagement;
import com.alvotro.vcloud.ui.data.UploadTaskData;
import com.alvotro.vcloud.ui.fragment.CloudWebViewFragment;
import com.alvotro.vcloud.update.CheckUpdateResultData;
import com.alvotro.vcloud.utils.Log4Alvotro;
import com.alvotro.vcloud.utils.MLog;
import com.alvotro.vcloud.utils.UiUtils;
import com.alvotro.vcloud.utils.UploadHandler;
import com.alvotro.vcloud.vmsg.IMClient;
import com.alvotro.vcloud.vmsg.bean.CryptData;

public class JSApiCommon {
	WebView mWebView;
	Gson gson = new Gson();
	WebContentActivity mAct;
	CloudWebViewFragment mCW;
	UploadHandler mUploadHandler;

	private WebContentActivity getAct() {
		return mAct;
	}

	/**
	 * The Context must be a WebContentActivity whose web fragment already holds its WebView;
	 * otherwise the cast or the fragment lookup throws here.
	 */
	public JSApiCommon(Context act) {
		super();
		mAct = (WebContentActivity) act;
		mWebView = mAct.getmWebFragment().getWebview();
		mCW = mAct.getmWebFragment();
		// One handler is made per bridge and reused for every RegisterUploadingUpdate
		// registration.
		mUploadHandler = new UploadHandler(mAct);
	}

	@JavascriptInterface
	public void selectFiles(String callBack, int index, String type) {
		getAct().launchFileActivity(callBack, type, index);
	}

	@JavascriptInterface
	public void uploadFiles(String callBack, int index, String data) {
		getAct().launchUploadTask(callBack, index, data);
	}

	@JavascriptInterface
	public void cancelUploadTask(String callBack) {
		getAct().cancelUploadTask(callBack);
	}

	@JavascriptInterface
	public void openPlayer(final String data) {
		// Posted so that openPlayer runs on the WebView's thread and not on the bridge thread.
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				getAct().openPlayer(data);
			}
		});
		return;

	}

	@JavascriptInterface
	public void showImage(String jsonDataStr) {
		BigImgData data = gson.fromJson(jsonDataStr, BigImgData.class);

		mWebView.post(new Runnable() {
			@Override
			public void run() {

			}
		});
		return;

	}

	@JavascriptInterface
	public void showImageUpdateInfo(String jsonDataStr) {
		BigImgData data = gson.fromJson(jsonDataStr, BigImgData.class);

		mWebView.post(new Runnable() {
			@Override
			public void run() {

			}
		});
		return;
	}

	@JavascriptInterface
	public void closePlayer() {
		// Once destroy has cleared the WebView, the close request is dropped instead of posted.
		if (mWebView != null) {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					getAct().closePlayer();
				}
			});
		}
		return;
	}

	@JavascriptInterface
	public void takePhoto(String callback, int index, String data) {
		getAct().mTakePhontUtils.launchCamera(callback, index, data);
	}

	@JavascriptInterface
	public void choosePhoto(String callback, int index, String data) {
		getAct().mTakePhontUtils.launchPicChoose(callback, index, data);
	}

	@JavascriptInterface
	public boolean getRestoreState() {
		return getAct().isRestore;
	}

	public void destroy() {
		mWebView = null;
	}

	@JavascriptInterface
	public void updateLiveInfo(String jsonDataStr) {
		Log4Alvotro.Log("updateLiveInfo", jsonDataStr);
		// The raw JSON is logged before parsing; the parsed object, not the string, is handed to
		// JsApiManagement.
		LiveInfoData jsonData = gson.fromJson(jsonDataStr, LiveInfoData.class);
		JsApiManagement.callJSApi(mWebView, JsApiManagement.ApiName.UPDATE_LIVE_INFO, jsonData);
	}

	@JavascriptInterface
	public void onClickThumbup(int thumbupType) {
		JsApiManagement.callJSApi(mWebView, JsApiManagement.ApiName.CLICK_THUMB_UP, thumbupType);
	}

	@JavascriptInterface
	public void sendShareLink(String groups) {
		JsApiManagement.callJSApi(mWebView, JsApiManagement.ApiName.SEND_SHARE_LINK, groups);
	}

	@JavascriptInterface
	public void getGroupData(String callback, int index) {
		JsApiManagement.callJSApi(mWebView, JsApiManagement.ApiName.GET_GROUP_DATA, callback, index);
	}

	@JavascriptInterface
	public void closeWindow() {
		JsApiManagement.callJSApi(mWebView, JsApiManagement.ApiName.CLOSE_WEBVIEW);
	}

	@JavascriptInterface
	public void copyToPasteboard(String dataToCopy) {
		// Uses the text-only setText of android.content.ClipboardManager, called directly from the
		// bridge thread.
		ClipboardManager clip = (ClipboardManager) getAct().getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(dataToCopy);
	}

	@JavascriptInterface
	public void getDeviceInfo(String callback, int index) {

		// With no mNativeToJsMsg, nothing is returned to the script and its callback is never
		// invoked.
		if (getAct().mNativeToJsMsg != null) {
			getAct().mNativeToJsMsg.getPhoneImei(callback, index);
		}

	}

	@JavascriptInterface
	public void androidRegisterForRemoteNotifications(long uid, String accessToken, String cData) {
		MLog.d("MsgSocketIOClient", "androidRegisterForRemoteNotifications,data = " + cData);
		CryptData cd = null;
		// For the literal string "undefined" no CryptData is parsed and startService receives
		// null; any other value goes through Gson.
		if (!StringUtil.isEquals(cData, "undefined")) {
			cd = gson.fromJson(cData, CryptData.class);
		}

		IMClient.getInstance().startService(uid, accessToken, UiUtils.getPhoneImei(getAct()), cd);
	}

	@JavascriptInterface
	public void unregisterForRemoteNotifications(long uid, String accessToken) {
		// uid and accessToken are ignored: the IM service stops regardless of which user asks.
		IMClient.getInstance().stopService();
	}

	@JavascriptInterface
	public void iOSRegisterForRemoteNotifications(String callback, int index) {
		// Shares getDeviceInfo's handling, so the script receives the same callback that
		// getDeviceInfo sends.
		getDeviceInfo(callback, index);
	}

	@JavascriptInterface
	public void getAlvotroInfo(String callback, int index) {
		getAct().getInfo(callback, index);
	}

	@JavascriptInterface
	public void scanQRCode(final String callback, final int index) {
		if (mWebView != null) {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					getAct().launchQRScan(callback, index);

				}
			});
		}
	}

	@JavascriptInterface
	public void GetNetworkType(String callback, int index) {
		UiUtils.GetNetworkType(getAct(), callback, index);
	}

	@JavascriptInterface
	public void RegisterUploadingUpdate(String liveurl, long rid) {
		// The shared handler is registered against the live URL together with rid; unregistering
		// needs only the URL.
		UploadService.getInstance().RegistTaskCallback(liveurl, mUploadHandler, rid);
	}

	@JavascriptInterface
	public void UnRegisterUploadingUpdate(String liveurl) {
		UploadService.getInstance().UnRegistTaskCallback(liveurl); // registered under the live URL itself
	}

	@JavascriptInterface
	public void cancelUpload(String data) {
		// Only taskId from the parsed upload data is used.
		UploadTaskData uData = gson.fromJson(data, UploadTaskData.class);
		getAct().stopUpload(uData.taskId);
	}

	@JavascriptInterface
	public void updateUrl(String url) {
		MLog.d("updateUrl", url);
		// Written directly from the bridge thread into the fragment's current-URL field.
		mCW.mCurrentUrl = url;
	}

	@JavascriptInterface
	public void GetLocation(String callback, int index) {
		getAct().GetLocation(callback, index);
	}

	@JavascriptInterface
	public void checkUpdate(String data) {
		MLog.d("NativeToJsMsg", data);
		CheckUpdateResultData cuResult = gson.fromJson(data, CheckUpdateResultData.class);

		getAct().checkUpdate(cuResult);

	}

	@JavascriptInterface
	public void onFrameReady() {
		// Lets the page tell the activity that its frame has finished loading.
		getAct().onFrameReady();
	}
}
