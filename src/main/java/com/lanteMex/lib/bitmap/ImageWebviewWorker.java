/*
 * Downloads images for web view use and decodes them as they are, with no cropping or rounding.
 * Construction checks connectivity, and processBitmap downloads by the string form of its data
 * through the base class, decodes the file and deletes it.
 */
package com.lanteMex.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lanteMex.lib.util.MLog;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.io.File;

public class ImageWebviewWorker extends ImageWorker {

	public ImageWebviewWorker(Context context) {
		super(context);
		// An offline device only gets a long toast and an error log; the worker is still created.
		init(context);
	}

	private static final String TAG = "ImageFetcher";


	private void init(Context context) {
		checkConnection(context);
	}

	/**
	 * 检查网络连接
	 * 
	 * @param context
	 */
	private void checkConnection(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
			Toast.makeText(context, "网络连接出错，请检查你的网络连接", Toast.LENGTH_LONG)
					.show();
			MLog.e(TAG, "checkConnection - no connection found");
		}
	}

	/**
	 * Downloads the image to a file and decodes it.
	 * 
	 * @param data
	 *            The data to load the bitmap, in this case, a regular http URL
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
		// Null data skips the download entirely.
		if (data == null) {
			return null;
		}

		MLog.d(TAG, "processBitmap - " + data );
		final File f = downloadBitmap(mContext, String.valueOf(data));
		if (f != null) {
			try {
				Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(f
						.getAbsolutePath());
				// The file is removed once decoded; on OutOfMemoryError the failure is logged
				// instead and null is returned.
				f.delete();
				return bitmap;
			} catch (OutOfMemoryError e) {
				MLog.e(TAG, "Decode Bitmap:" + f.getAbsolutePath(), e);
			}
		}

		return null;
	}

}
