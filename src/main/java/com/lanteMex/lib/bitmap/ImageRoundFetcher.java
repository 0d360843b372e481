/*
 * Turns images into square bitmaps with rounded corners for an ImageWorker. workStreamToFile
 * decodes a stream, crops and rounds it, and writes the result to a file as PNG. processBitmap
 * downloads by the string form of its data through the base class, then decodes and deletes the
 * file it gets. getBitmapFromRes rounds an app resource on first use and keeps it in the memory
 * cache under a prefixed key. getRoundedCornerBitmap does the shared cropping and rounding, and a
 * static stroke paint draws a grey outline on each result.
 */
package com.lanteMex.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lanteMex.lib.R;
import com.lanteMex.lib.util.MLog;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageRoundFetcher extends ImageWorker {
    public ImageRoundFetcher(Context context) {
        super(context);
        // Only warns when offline: a missing connection shows a long toast and logs an error, and
        // the worker is still built.
        init(context);
    }

    private static final String TAG = "ImageFetcher";

    private static final int interval = 0;
    /**
     * Corner radius in pixels used by both rounding paths, for example 4 px corners on a 200 px
     * square.
     */
    private static final float CORNER = 4f;
    /**
     * The border is zero, so the output square is exactly the cropped side; a larger value would
     * widen the canvas by twice this on each axis while the image stays at the top left.
     */
    private static final float PHOTO_BORDER_WIDTH = 0;
    private static final Paint sStrokePaint = new Paint(
            Paint.ANTI_ALIAS_FLAG);
    /**
     * Keeps rounded resource bitmaps apart from other keys in the shared memory cache, for example
     * resource 42 becomes ROUNDRES:42.
     */
    private static final String ROUND_RES_PREFIX = "ROUNDRES:";

    static {
        sStrokePaint.setStrokeWidth(PHOTO_BORDER_WIDTH);
        sStrokePaint.setStyle(Paint.Style.STROKE);
        sStrokePaint.setColor(Color.argb(255, 208, 208, 208));
    }

    private void init(Context context) {
        checkConnection(context);
    }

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

    @Override
    protected Bitmap processBitmap(Object data) {
        // Null data means there is nothing to load, so nothing is downloaded.
        if (data == null) {
            return null;
        }

        MLog.d(TAG, "processBitmap - " + data);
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

    @Override
    public Bitmap getBitmapFromRes(int resId) {
        Bitmap out = null;
        // R.id.invalidResId means no image, so null is returned without touching the cache.
        if (resId != R.id.invalidResId) {
            String cacheKey = ROUND_RES_PREFIX + resId;
            out = mImageCache.getBitmapFromMemCache(cacheKey);

            // Only a cache miss decodes; an exception from decoding or rounding leaves out null,
            // so null is returned and nothing is cached.
            if (out == null) {
                Bitmap bitmap = null;
                try {
                    bitmap = NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), resId);
                    out = getRoundedCornerBitmap(bitmap, CORNER);
                    mImageCache.addBitmapToCache(cacheKey, out);
                    // The source is freed only after the rounded copy exists, and the cache holds
                    // that copy, not this one.
                    bitmap.recycle();
                    bitmap = null;
                } catch (Exception e) {

                }
            }
        }

        return out;
    }

    @Override
    protected void workStreamToFile(InputStream stream, File outFile)
            throws Exception {
        Bitmap bitmap = null;
        Bitmap out = null;
        bitmap = NBSBitmapFactoryInstrumentation.decodeStream(stream);
        // An undecodable stream throws before outFile is opened, so no file is written.
        if (bitmap == null) {
            throw new Exception();
        }
        out = getRoundedCornerBitmap(bitmap, CORNER);
        // The source is released before compressing, so only the rounded copy stays in memory
        // while writing.
        recycle(bitmap);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFile);
            // PNG keeps the transparent corners; the quality value has no effect on this lossless
            // format.
            out.compress(Bitmap.CompressFormat.PNG, 100, fos);
            recycle(out);
            out = null;
        } catch (FileNotFoundException e) {
            MLog.d(TAG, e.getMessage(), e);
        } finally {
            try {
                fos.close();
            } catch (Exception ex) {
            }
            fos = null;
        }

        out = null;
        bitmap = null;
    }

    /**
     * Crops the centred square of the shorter side onto a transparent ARGB canvas with rounded
     * corners; for a 300x200 source the result is 200x200, imgGapW is (300-200)/2 = 50 and imgGapH
     * is 0, so source columns 50 to 250 are copied. The input bitmap is not recycled here.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float round) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmapWidth > bitmapHeight ? bitmapHeight : bitmapWidth;
        bitmapHeight = bitmapWidth;

        int width = (int) (bitmapWidth + PHOTO_BORDER_WIDTH
                + PHOTO_BORDER_WIDTH);
        int height = (int) (bitmapHeight + PHOTO_BORDER_WIDTH
                + PHOTO_BORDER_WIDTH);

        Bitmap output = null;
        Canvas canvas = null;
        Paint paint = new Paint();
        int gapLeft = 0;
        int gapTop = 0;
        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(output);
        final Rect rect = new Rect(0, 0, bitmapWidth, bitmapHeight);

        // Crop the centre square out of the source bitmap
        int imgGapW = 0;
        int imgGapH = 0;
        if (bitmapHeight < bitmap.getWidth()) {
            imgGapW = (bitmap.getWidth() - bitmapHeight) / 2;
        }

        if (bitmapHeight < bitmap.getHeight()) {
            imgGapH = (bitmap.getHeight() - bitmapHeight) / 2;
        }

        // With an odd difference the source rect is one pixel wider than the target, for example a
        // 301 wide source gives columns 50 to 251, so drawBitmap scales it slightly.
        final Rect rectSrc = new Rect(
                gapLeft + imgGapW, 
                gapTop + imgGapH, 
                bitmap.getWidth() - imgGapW,
                bitmap.getHeight() - imgGapH);

        final RectF rectF = new RectF(rect);
        final float roundPx = round;

        paint.setAntiAlias(true);
        // Clear to transparent first, then paint an opaque round rect that acts as the mask.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps bitmap pixels only where the mask was painted, which cuts away the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rectSrc, rect, paint);

        RectF rfBorder = new RectF(gapLeft, gapTop, (bitmapWidth + gapLeft),
                (bitmapHeight + gapTop));
        // The outline is drawn last, over the image, with the same radius.
        canvas.drawRoundRect(rfBorder, roundPx, roundPx, sStrokePaint);

        return output;
    }

    /**
     * Renders a drawable at its intrinsic size; non-opaque drawables get ARGB_8888 to keep alpha,
     * opaque ones the smaller RGB_565.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
