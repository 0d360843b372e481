/*
 * Callback that receives an Android Message and returns a boolean.
 */
package com.lanteMex.lib.async;

import android.os.Message;

public interface HandlerCallback {

	boolean handleMessage(Message msg);
}
