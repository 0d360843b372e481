package com.lanteMex.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lanteMex.lib.util.MLog;

import java.io.File;

/**
 * A simple subclass of {@link ImageResizer} that fetches and resizes images
 * fetched from a URL.
 */
public class ImageResizeFetcher extends ImageResizer {

    /**
     * Downloads images and samples them to the width and height given to the constructor.
     */
    private static final String TAG = "ImageFetcher";

    /**
     * Initialize providing a single target image size (used for both width and
     * height);
     *
     * @param context
     * @param imageSize
     */
    public ImageResizeFetcher(Context context, int imageSize) {
        super(context, imageSize);
        init(context);
    }

    /**
     * Initialize providing a target image width and height for the processing
     * images.
     *
     * @param context
     * @param imageWidth
     * @param imageHeight
     */
    public ImageResizeFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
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
        // Treats both no active network and a network neither connected nor connecting as offline,
        // and warns with a toast.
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
     * @param data The data to load the bitmap, in this case, a regular http URL
     * @return The downloaded and resized bitmap
     */
    @Override
    protected Bitmap processBitmap(Object data) {
        Bitmap bitmap = null;
        if(data == null){
            return bitmap;
        }
        MLog.d(TAG, "processBitmap - " + data);

        // Download a bitmap, write it to a file
        final File f = downloadBitmap(mContext, String.valueOf(data));
        // Return a sampled down version
        if (f != null) {
            // Decodes to the configured width and height from the parent ImageResizer. An
            // OutOfMemoryError is not caught here, unlike the other fetchers.
            bitmap = decodeSampledBitmapFromFile(f.toString(), mImageWidth, mImageHeight);
            // The downloaded file is always deleted after decoding, even when the result is null.
            f.delete();
        }
        return bitmap;
    }
}
