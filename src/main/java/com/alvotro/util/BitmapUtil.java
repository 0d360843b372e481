/*
 * Static bitmap helpers, none of which keep state. They round corners by masking, decode a file at
 * reduced size and centre-crop it, classify orientation from the header alone, draw positioned
 * tiles onto one white canvas, and write a bitmap to disk as JPEG.
 */
package com.alvotro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 图片处理：圆角、缩略图、拼图、保存
 */
public class BitmapUtil {

    /** 拼图中图片之间的间隔(px) */
    public static final int IMAGE_GAP_LENGTH = 6;

    /** 拼图中的一张图片；第一张的canvasWidth/canvasHeight为整张拼图的大小 */
    public static class MyBitmapEntity {
        public Bitmap bitmap;
        /**
         * The tile's top-left corner on the collage canvas, in pixels.
         */
        public int x;
        public int y;
        /**
         * getCombineBitmap reads these only from the first entity and ignores them on the others.
         */
        public int canvasWidth;
        public int canvasHeight;
    }

    public static Bitmap getRoundedCornerBitmap(Context context, int drawableRes, int radius) {
        // decodeResource may return null, in which case the overload below also returns null.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        return getRoundedCornerBitmap(bitmap, radius);
    }

    /** 圆角图片；bitmap为null时返回null */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Clears the new bitmap to fully transparent, so everything outside the rounded rectangle
        // stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps source pixels only where the white rounded rectangle was drawn, which cuts
        // off the corners with anti-aliased edges.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /** 居中裁剪成width*height的缩略图 */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode reads the dimensions without allocating pixels. If the file cannot
        // be read the bounds stay 0, the loop never runs, and the sample stays 1.
        BitmapFactory.decodeFile(imagePath, options);
        int sample = 1;
        // Doubles the sample while the next halving still covers the target. Tracing a 4000x3000
        // image for 200x200: the sample goes 2, 4, 8, and stops at 8 (500x375), because 16 would
        // give a height of 187.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        // Scales and centre-crops to exactly width x height; OPTIONS_RECYCLE_INPUT recycles the
        // intermediate decoded bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** 1：横图，2：竖图，3：方图，0：无法读取 */
    public static int getImageSizeType(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // A missing or undecodable file leaves the bounds at 0 or less and is reported as 0.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return 0;
        }
        if (options.outWidth > options.outHeight) {
            return 1;
        } else if (options.outWidth < options.outHeight) {
            return 2;
        }
        return 3;
    }

    /** 按各图片的位置画到一张白底图上 */
    public static Bitmap getCombineBitmap(List<MyBitmapEntity> entityList) {
        // entityList must be non-empty. The first element fixes the output size, and tiles
        // reaching past it are clipped.
        MyBitmapEntity first = entityList.get(0);
        Bitmap result = Bitmap.createBitmap(first.canvasWidth, first.canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        for (MyBitmapEntity entity : entityList) {
            if (entity.bitmap != null) {
                // Tiles are drawn in list order, so later ones cover earlier ones where they
                // overlap; a null bitmap leaves white space.
                canvas.drawBitmap(entity.bitmap, entity.x, entity.y, null);
            }
        }
        return result;
    }

    /** 保存为jpg：dir + name */
    public static void saveMyBitmap(String dir, String name, Bitmap bitmap) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            // If the folder still does not exist, opening the stream below throws
            // FileNotFoundException to the caller.
            folder.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(new File(folder, name));
        try {
            // Quality is 90 of 100, and an existing file with the same name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            // The stream is closed even if compress or flush throws.
            out.close();
        }
    }
}
