/*
 * Keeps a static list of JsApiHandler receivers and sends each ApiName call only to the newest one
 * registered. Older receivers get nothing until the newer ones unregister.
 */
package com.alvotro.vcloud.ui.commond;

import android.view.View;

import java.util.ArrayList;

public class JsApiManagement
{
	public enum ApiName
	{
		GET_GROUP_DATA, UPDATE_LIVE_INFO, CLICK_THUMB_UP, SEND_SHARE_LINK, CLOSE_WEBVIEW, BACK_PRESSED
	}

	private static ArrayList<JsApiHandler> mJsApiHandlerArray = new ArrayList<>();

	public static void registerCaller(JsApiHandler ja)
	{
		mJsApiHandlerArray.add(ja);
	}

	public static void unRegisterCaller(JsApiHandler ja)
	{
		mJsApiHandlerArray.remove(ja);
	}

	/**
	 * Posts the dispatch to the view's message queue, so it runs later on that view's thread, not
	 * inside the caller.
	 */
	public static void callJSApi(View v, final ApiName apiName, final Object... datas)
	{
		v.post(new Runnable()
		{
			@Override
			public void run()
			{
				callJSApi(apiName, datas);
			}
		});
	}

	public static void callJSApi(ApiName apiName, Object... datas)
	{
		// With no receiver registered, the call is dropped silently.
		if (mJsApiHandlerArray != null && mJsApiHandlerArray.size() > 0)
		{
			int lastCallerPos = mJsApiHandlerArray.size() - 1;
			mJsApiHandlerArray.get(lastCallerPos).callJSApi(apiName, datas);
		}
	}
}
