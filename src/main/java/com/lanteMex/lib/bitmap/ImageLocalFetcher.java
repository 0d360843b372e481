package com.lanteMex.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanteMex.lib.util.DensityUtil;
import com.lanteMex.lib.util.MLog;

import java.io.File;

/**
 * Decodes images from local file paths; it does no network check or download.
 */
public class ImageLocalFetcher extends ImageWorker {

	private static final String TAG = "ImageFetcher";

	/**
	 * Creates a fetcher that loads images from local files.
	 * 
	 * @param context
	 */
	public ImageLocalFetcher(Context context) {
		super(context);
	}

	/**
	 * The main process method, which will be called by the ImageWorker in the
	 * AsyncTask background thread.
	 * 
	 * @param data
	 *            The data to load the bitmap, in this case, a local file path
	 * @return The decoded and sampled bitmap
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
		Bitmap bitmap = null;
		if(data == null){
			return bitmap;
		}
		MLog.d(TAG, "processBitmap - " + data);
		File file = new File(data.toString());
		// A missing file gives null instead of an exception.
		if (file.exists()) {
			try {
				// Samples against the screen height so a full-screen image is not decoded at its
				// raw size.
				int height = DensityUtil.getHeight();
				bitmap = ImageResizer.decodeSampledBitmapFromFile(
						file.getAbsolutePath(), height);
	        } catch (OutOfMemoryError e) {
	        	// Running out of memory is reported as a null bitmap and the error is swallowed.
	        	bitmap = null;
	        }
		}
		return bitmap;
	}
}
