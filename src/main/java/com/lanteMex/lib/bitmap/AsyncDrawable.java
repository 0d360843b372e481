/*
 * A BitmapDrawable that also keeps a weak reference to the AsyncBitmap task it was created with,
 * so code holding only the drawable can find that task.
 */
package com.lanteMex.lib.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public class AsyncDrawable extends BitmapDrawable {
	  private final WeakReference<ImageWorker.AsyncBitmap> bitmapWorkerTaskReference;

	    public AsyncDrawable(Resources res, Bitmap bitmap,
	            ImageWorker.AsyncBitmap bitmapWorkerTask) {
	        super(res, bitmap);
	        bitmapWorkerTaskReference =
	            new WeakReference<ImageWorker.AsyncBitmap>(bitmapWorkerTask);
	    }

	    /**
	     * Returns null once the task has been garbage collected, so callers must check for null.
	     */
	    public ImageWorker.AsyncBitmap getBitmapWorkerTask() {
	        return bitmapWorkerTaskReference.get();
	    }
}
