/*
 * Receiver for JS API calls, given an ApiName and any extra arguments.
 */
package com.alvotro.vcloud.ui.commond;

public interface JsApiHandler
{
	public void callJSApi(JsApiManagement.ApiName jsname, Object... datas);
}
