/*
 * Stateless helpers shared by the pages. Each reads the system service, app configuration or
 * server setting it needs at the moment of the call.
 */
package com.alvotro.bussinessmodels;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.alvotro.config.ConfigurationFactory;
import com.alvotro.njs.top;
import com.alvotro.vcloud.utils.NetWorkUtils;

/**
 * 各页面共用的业务方法
 */
public class AlvotroBiz {

	/**
	 * Order decides the result: the first charset whose round trip reproduces the text wins. Any
	 * ASCII text such as "abc" therefore reports GB2312.
	 */
	private static final String[] ENCODINGS = {"GB2312", "ISO-8859-1", "UTF-8", "GBK"};

	public static boolean isConnected(Context context) {
		return NetWorkUtils.isNetWorkConnection(context);
	}

	/** 上传文件的php地址 */
	public static String getPhpServer() {
		return top.mAppConfig.getUploadSrv();
	}

	/** 头像拍照/选图的参数：上传地址和1:1的裁剪比例(TakePhotoData) */
	public static String getChooseInfo() {
		JSONObject info = new JSONObject();
		info.put("uploadServer", getPhpServer());
		info.put("width", 1);
		info.put("height", 1);
		return info.toJSONString();
	}

	public static void clearClipboard(Context context) {
		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Setting an empty plain-text clip clears the clipboard on every API level, whereas
		// clearPrimaryClip only exists from API 28.
		clip.setPrimaryClip(ClipData.newPlainText("", ""));
	}

	/** 剪贴板中的文字，没有时返回"" */
	public static String getClipboardText(Context context) {
		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData data = clip.getPrimaryClip();
		// getText is null for clips that hold only a URI or an intent.
		if (data == null || data.getItemCount() == 0 || data.getItemAt(0).getText() == null) {
			return "";
		}
		return data.getItemAt(0).getText().toString().trim();
	}

	/** 直播/视频的分享页地址 */
	public static String getShareUrl(String playUrl, long rid) {
		// Nothing is encoded or separated: the result is the configured base, then playUrl, then,
		// for rid 42, "&rid=42".
		return ConfigurationFactory.getConfiguration().getShareUrl() + playUrl + "&rid=" + rid;
	}

	public static void closeKeyboard(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** 判断字符串的编码 */
	public static String getEncoding(String str) {
		for (String encoding : ENCODINGS) {
			try {
				// A null str throws inside the try on every pass, so the method ends by returning
				// "".
				if (str.equals(new String(str.getBytes(encoding), encoding))) {
					return encoding;
				}
			} catch (Exception e) {
				// 不支持的编码，试下一个
			}
		}
		return "";
	}
}
