/*
 * Callback reporting whether loading a data string failed or succeeded.
 */
package com.lanteMex.lib.bitmap;

public interface ImageLoadListener {
	int STATUS_FAIL = 0, STATUS_SUCCESS = 1;

	void onLoadFinished(String data, int status);
}
