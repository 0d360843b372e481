/*
 * Produces circular bitmaps from downloaded images and from app resources on top of ImageWorker.
 * workStreamToFile lets the base class write the stream to a file, then decodes a small sampled
 * copy, crops it to a circle and overwrites that file as PNG. processBitmap decodes the file that
 * downloadBitmap returns and then deletes it. getBitmapFromRes crops a resource image the same way
 * and keeps it in the memory cache under a prefixed key. Construction only warns, by toast and
 * log, when no network is active.
 */
package com.lanteMex.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lanteMex.lib.R;
import com.lanteMex.lib.util.DensityUtil;
import com.lanteMex.lib.util.MLog;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageCircleFetcher extends ImageWorker { // 圆形图片加载

    /**
     * Keeps resource circles apart from other cache entries: resource id 42 is stored under
     * CIRCLERES:42.
     */
    private static final String CIRCLE_RES_PREFIX = "CIRCLERES:";
    /**
     * Padding added on each side of the diameter; at 0 the canvas is exactly the shorter side.
     */
    private static final int interval = 0;
    private static final String TAG = "ImageFetcher";

    /**
     * Creates a fetcher that loads images cropped to a circle.
     *
     * @param context
     */
    public ImageCircleFetcher(Context context) {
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
        if (data == null) {
            return null;
        }
        MLog.d(TAG, "processBitmap - " + data);
        Bitmap bitmap = null;
        // Download a bitmap, write it to a file
        final File f = downloadBitmap(mContext, String.valueOf(data));
        if (f != null) {
            try {
                bitmap = NBSBitmapFactoryInstrumentation.decodeFile(f.getAbsolutePath());
                // Reached only when decoding did not throw, so after an OutOfMemoryError the file
                // stays in place and null is returned.
                f.delete();
            } catch (OutOfMemoryError e) {
                MLog.e(TAG, "Decode Bitmap:" + f.getAbsolutePath(), e);
            }
        }
        return bitmap;
    }

    @Override
    protected void workStreamToFile(InputStream input, File f) throws Exception {
        super.workStreamToFile(input, f);
        // The raw download is now in f; re-decode a copy sampled against 80dp in pixels before
        // cropping.
        Bitmap bmp = ImageResizer.decodeMinSampledBitmapFromFile(f.getAbsolutePath(),DensityUtil.dip2px(80.0f));
        if(bmp != null) {
            Bitmap bitmap = getCircleBitmap(bmp);
            recycle(bmp);
            FileOutputStream out = null;
            try {
                // Opening f truncates the raw download, so the file ends up holding only the
                // circular PNG, which keeps the transparent corners.
                out = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                recycle(bitmap);
            } catch (FileNotFoundException e) {
                MLog.d(TAG, e.getMessage(), e);
            } finally {
                try {
                    out.close();
                } catch (Exception e) {

                }
            }
        } else {
            // An undecodable download is reported to the caller as an exception.
            throw new Exception();
        }
    }

    @Override
    public Bitmap getBitmapFromRes(int res) {
        Bitmap bitmap = null;
        // The invalid-id sentinel yields null without touching the cache.
        if (res != R.id.invalidResId) {
            String key = CIRCLE_RES_PREFIX+res;
            bitmap = mImageCache.getBitmapFromMemCache(key);
            if (bitmap == null) {
                // Exceptions here, such as a null decode reaching getCircleBitmap, are swallowed
                // and leave null as the result.
                try {
                    Bitmap bmpOrigin = NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), res);
                    bitmap = getCircleBitmap(bmpOrigin);
                    mImageCache.addBitmapToCache(key, bitmap);
                    // The circle is a separate bitmap, so the decoded original can be freed.
                    bmpOrigin.recycle();
                } catch (Exception e) {

                }
            }
        }
        return bitmap;
    }

    /**
     * 根据原图添加圆角, 内含图片宽高不一样的处理
     *
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        // Example 200x120: length 120, canvas 120x120, radius 60, and the crop below starts at x =
        // (200-120)/2 = 40.
        int length = oldHeight > oldWidth ? oldWidth : oldHeight;   //取较小的边为图片直径
        int canvasDiameter = length + interval + interval;//实际计算中的圆形canvas较小的边
        // 经过pad之后final的矩形
        //创建目标图
        Bitmap output = Bitmap.createBitmap(canvasDiameter,
                canvasDiameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE );
        int radius = canvasDiameter / 2;
        // An opaque white disc serves as the mask for the SRC_IN draw below.
        canvas.drawCircle(radius, radius, length/2, paint);

        Bitmap temp; //获取bitmap中较大的一边的中间方形区域的图片
        if(oldWidth > oldHeight){
            temp = Bitmap.createBitmap(bitmap, (oldWidth - length)/2, 0, length, length);
        } else {
            temp = Bitmap.createBitmap(bitmap, 0, (oldHeight - length)/2, length, length);
        }
        BitmapShader shader = new BitmapShader(temp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // SRC_IN keeps the cropped image only where the disc is opaque, so everything outside
        // stays transparent; this circle's radius is (length+2)/2, 61 for length 120 against the
        // mask's 60, so the mask's edge sets the outline.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawCircle(radius , radius, (length + 2)/2 , paint);

        // createBitmap may hand back the source itself when the crop covers it whole, and the
        // caller's bitmap is then not recycled.
        if (temp != bitmap) {
            temp.recycle();
        }
        return output;
    }
}
