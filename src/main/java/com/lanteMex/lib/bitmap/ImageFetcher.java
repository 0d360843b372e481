package com.lanteMex.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lanteMex.lib.util.MLog;
import com.lanteMex.lib.util.StringUtil;
import com.lanteMex.lib.util.text.ZHLink;

import java.io.File;

/**
 * Downloads a remote image, decodes a sampled copy and discards the temporary file.
 */
public class ImageFetcher extends ImageWorker {

	private static final String TAG = "freeimg";

	/**
	 * Creates a fetcher that downloads images from a URL.
	 * 
	 * @param context
	 */
	public ImageFetcher(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		checkConnection(context);// 检查网络是否可用
	}

	/**
	 * Simple network connection check.
	 * 
	 * @param context
	 */
	private void checkConnection(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Only warns; the fetcher is still created when offline.
		if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
			Toast.makeText(
					context,
					"网络连接出错，请检查你的网络连接",
					Toast.LENGTH_LONG).show();
			MLog.e(TAG, "checkConnection - no connection found");
		}
	}

	/**
	 * The main process method, which will be called by the ImageWorker in the
	 * AsyncTask background thread.
	 * 
	 * @param data
	 *            The data to load the bitmap, in this case, a regular http URL
	 * @return The downloaded and resized bitmap
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
		MLog.d(TAG, "processBitmap - " + data);
		Bitmap bitmap = null;
		if(data == null){
			return bitmap;
		}else{
			// Download a bitmap, write it to a file
			final File f = downloadBitmap(mContext, String.valueOf(data));
			// Return a sampled down version
			if (f != null) {
				try {
					// Decodes at a minimum size of 800 pixels to bound memory for large downloads.
					bitmap = ImageResizer.decodeMinSampledBitmapFromFile(
							f.getAbsolutePath(),800);
					// The temporary file is removed after decoding whether or not the bitmap came
					// back null.
					f.delete();
					MLog.d(TAG, (bitmap!=null)+" Decode Bitmap:" + f.getAbsolutePath());
				} catch (OutOfMemoryError e) {
					MLog.e(TAG, "Decode Bitmap:" + f.getAbsolutePath(), e);
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Null or empty paths are never remote; otherwise the result depends only on
	 * ZHLink.isValidUrl.
	 */
	public static boolean isRemotePath(String imgPath){
		if(StringUtil.isNullOrEmpty(imgPath)){
			return false;
		}
		return ZHLink.isValidUrl(imgPath);
	}
}
