/*
 * Decodes local image files at a power-of-two sample size that keeps the result at or above a
 * requested size. A bounds-only pass reads the dimensions, a loop doubles the sample while the
 * next halving still meets the limit, and a second pass decodes.
 */
package com.lanteMex.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按目标尺寸采样解码本地图片文件
 */
public class ImageResizer extends ImageWorker {

	protected int mImageWidth;
	protected int mImageHeight;

	public ImageResizer(Context context, int imageWidth, int imageHeight) {
		super(context);
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	public ImageResizer(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		if (data == null) {
			return null;
		}
		// data is used as a file path through String.valueOf; null gives null.
		return decodeSampledBitmapFromFile(String.valueOf(data), mImageWidth, mImageHeight);
	}

	/** 解码后宽不小于reqWidth、高不小于reqHeight */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = readBounds(filename);
		if (options == null) {
			return null;
		}
		int sample = 1;
		// Example: 4000x3000 with request 1000x1000 halves once to 2000x1500, then stops because
		// 3000/4 = 750 is below 1000, so sample is 2.
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		return decode(filename, options, sample);
	}

	/** 解码后长边不小于size */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int size) {
		BitmapFactory.Options options = readBounds(filename);
		if (options == null) {
			return null;
		}
		int longSide = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Only the long side counts: 4000x3000 with size 900 allows 4000/4 = 1000 but not 4000/8 =
		// 500, so sample is 4.
		while (longSide / (sample * 2) >= size) {
			sample *= 2;
		}
		return decode(filename, options, sample);
	}

	/** 解码后短边不小于minSize */
	public static Bitmap decodeMinSampledBitmapFromFile(String filename, int minSize) {
		BitmapFactory.Options options = readBounds(filename);
		if (options == null) {
			return null;
		}
		int shortSide = Math.min(options.outWidth, options.outHeight);
		int sample = 1;
		while (shortSide / (sample * 2) >= minSize) {
			sample *= 2;
		}
		return decode(filename, options, sample);
	}

	private static BitmapFactory.Options readBounds(String filename) {
		if (filename == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		// Dimensions of zero or below mean the file could not be read as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		return options;
	}

	private static Bitmap decode(String filename, BitmapFactory.Options options, int sample) {
		// The same options object is reused, so the bounds-only flag must be turned off before the
		// real decode.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(filename, options);
	}
}
