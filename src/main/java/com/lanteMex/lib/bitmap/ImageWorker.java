package com.lanteMex.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.lanteMex.lib.R;
import com.lanteMex.lib.async.MyHandler;
import com.lanteMex.lib.async.PriorityFutureTask;
import com.lanteMex.lib.async.ThreadManager;
import com.lanteMex.lib.util.DensityUtil;
import com.lanteMex.lib.util.MLog;
import com.lanteMex.lib.util.StringUtil;
import com.lanteMex.lib.util.text.ZHLink;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.apache.http.HttpResponse;

/**
 * This class wraps up completing some arbitrary long running work when loading a
 * bitmap to an ImageView. It handles things like using a memory and disk cache,
 * running the work in a background thread and setting a placeholder image.
 */
public abstract class ImageWorker {

    private static final String RES_PREFIX = "Resource:";
    private static final int FADE_IN_TIME = 200;

    protected ImageCache mImageCache;
    protected Context mContext;
    private boolean mExitTasksEarly = false;
    public static int SWITCH = 1;

    protected ImageWorker(Context context) {
        mContext = context;
    }


    public void setImageResource(final ImageView iv, final int resId) {
        final Bitmap bm = getBitmapFromRes(resId);
        iv.setImageBitmap(bm);
    }

    /**
     * Load an image specified by the data parameter into an ImageView (override
     * {@link com.lanteMex.lib.bitmap.ImageWorker#processBitmap(Object)} to define
     * the processing logic). A memory and disk cache
     * will be used if an {@link com.lanteMex.lib.bitmap.ImageCache} has been added
     * using {@link com.lanteMex.lib.bitmap.ImageWorker#setImageCache(ImageCache)}. If
     * the image is found in the memory cache, it is set immediately,
     * otherwise an {@link AsyncBitmap} will be created to asynchronously load the
     * bitmap.
     *
     * @param imageUrl  The URL of the image to download.
     * @param imageView The ImageView to bind the downloaded image to.
     */
    public void loadImage(String imageUrl, ImageView imageView) {
        loadImage(imageUrl, imageView, 0, null, true, false);
    }

    public void loadImage(String imageUrl, ImageView imageView, int placeHolderId) {
        loadImage(imageUrl, imageView, placeHolderId, null, true, false);
    }

    public void loadImage(String imageUrl, ImageView imageView, int placeHolderId, boolean fillBackground) {
        loadImage(imageUrl, imageView, placeHolderId, null, true, fillBackground);
    }

    public void loadImage(String imageUrl, ImageView imageView, boolean fadeIn) {
        // R.id.invalidResId is passed as the placeholder id. getBitmapFromRes handles it like any
        // other id, returning null if decoding fails.
        loadImage(imageUrl, imageView, R.id.invalidResId, null, fadeIn, false);
    }

    public void loadImage(String imageUrl, ImageView imageView, int placeHolderId, ImageLoadListener listener,
                          boolean fadeIn) {

        loadImage(imageUrl, imageView, placeHolderId, listener, fadeIn, false);

    }

    public void loadImage(String imageUrl, ImageView imageView, Bitmap placeHolderBitmap) {
        loadImage(imageUrl, imageView, placeHolderBitmap, null, false, false);
    }

    public void loadImage(String imageUrl, ImageView imageView, int placeHolderId, ImageLoadListener listener, boolean fadeIn, boolean fillBackground) {
        // A placeholder id that cannot be decoded gives a null placeholder bitmap, and loading
        // continues with it.
        Bitmap placeHolderBitmap = getBitmapFromRes(placeHolderId);
        loadImage(imageUrl, imageView, placeHolderBitmap, listener, fadeIn, fillBackground);
    }

    public Bitmap getBitmapFromRes(final int placeHolderId) {
        // Resource bitmaps share the memory cache with URL bitmaps. The "Resource:" prefix keeps
        // their keys distinct from URL keys. Without mImageCache the resource is decoded on each
        // call.
        String key = RES_PREFIX + placeHolderId;
        Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(key) : null;
        if (bitmap == null) {
            // If decoding fails, the exception is swallowed and null is returned. Nothing is
            // cached, so the next call tries the decode again.
            try {
                bitmap = NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), placeHolderId);
                if (mImageCache != null) {
                    mImageCache.addBitmapToCache(key, bitmap);
                }
            } catch (Exception e) {
            }
        }
        return bitmap;
    }


    /**
     * Load an image specified by the data parameter into an ImageView (override
     * {@link com.lanteMex.lib.bitmap.ImageWorker#processBitmap(Object)} to define
     * the processing logic). A memory and disk cache
     * will be used if an {@link com.lanteMex.lib.bitmap.ImageCache} has been added
     * using {@link com.lanteMex.lib.bitmap.ImageWorker#setImageCache(ImageCache)}. If
     * the image is found in the memory cache, it is set immediately,
     * otherwise an {@link AsyncBitmap} will be created to asynchronously load the
     * bitmap.
     *
     * @param imageUrl  The URL of the image to download.
     * @param imageView The ImageView to bind the downloaded image to.
     */
    public void loadImage(String imageUrl, ImageView imageView, Bitmap placeHolderBitmap, ImageLoadListener listener, boolean fadeIn, boolean fillBackground) {

        // The URL is normalised before any lookup, so memory-cache keys, disk-cache keys and task
        // URLs all use the same form. getBitmap applies the same step.
        imageUrl = StringUtil.validUrl(imageUrl);

        Bitmap bitmap = null;
        if (mImageCache != null) {
            bitmap = mImageCache.getBitmapFromMemCache(imageUrl);
        }


        // On a memory hit the image is set synchronously. Any older task on this view is not
        // cancelled here, but its result is dropped if the view's drawable no longer points at it.
        if (bitmap != null) {
            MLog.d(TAG, "cache hit: " + imageView.hashCode());
            // Bitmap found in memory cache
            if (fillBackground) {
                imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            } else {
                imageView.setImageBitmap(bitmap);
            }

            if (listener != null) {
                listener.onLoadFinished(imageUrl, 1);
            }
        } else if (cancelPotentialWork(imageUrl, imageView)) {

            MLog.d(TAG, "will: " + imageUrl);
            MLog.d(TAG, "will load: " + imageView.hashCode());

            // The bitmap isn't in the memory cache, so load it in the background
            final AsyncBitmap task = new AsyncBitmap(imageUrl, imageView, listener, fadeIn, fillBackground);
            // The placeholder drawable carries the task. This is how getBitmapWorkerTask later
            // finds the task from the view, so it must be set on the view before the task is
            // queued.
            final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), placeHolderBitmap, task);
            if (fillBackground) {
                imageView.setBackgroundDrawable(asyncDrawable);
            } else {
                imageView.setImageDrawable(asyncDrawable);
            }

            // Queued with priority 3 on the shared thread pool.
            ThreadManager.instance().execute(buildFutureTask(task), null);
        } else {
            // The same URL is already loading into this view, so nothing is changed.
            MLog.d(TAG, "has run: " + imageView.hashCode());
        }

    }

    /**
     * Every image task gets the same priority value, 3.
     */
    private PriorityFutureTask<Object> buildFutureTask(Runnable runnable) {
        return new PriorityFutureTask<Object>(runnable, null, 3);
    }

    public Bitmap getBitmap(String imageUrl) {
        imageUrl = StringUtil.validUrl(imageUrl);
        Bitmap bitmap = null;
        if (mImageCache != null) {
            bitmap = mImageCache.getBitmapFromMemCache(imageUrl);
        }
        return bitmap;
    }

    /**
     * Set the {@link com.lanteMex.lib.bitmap.ImageCache} object to use with this
     * ImageWorker.
     *
     * @param cacheCallback
     */
    public void setImageCache(ImageCache cacheCallback) {
        mImageCache = cacheCallback;
    }

    public ImageCache getImageCache() {
        return mImageCache;
    }

    /**
     * If set to true, pending tasks skip loading and don't set their result
     * on the ImageView.
     *
     * @param exitTasksEarly
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    /**
     * Subclasses should override this to define any processing work that must
     * happen to produce the final bitmap. This will be executed in a background
     * thread and be long running. For example, you could resize a large bitmap
     * here.
     *
     * @param data The data to identify which image to process, as provided by
     *             {@link com.lanteMex.lib.bitmap.ImageWorker#loadImage(String, android.widget.ImageView)}
     *             by default, but also allows subclasses to specify their own
     *             arguments.
     * @return The processed bitmap.
     */
    protected abstract Bitmap processBitmap(Object data);

    /*
     *******************************************************************************
	 * Cancellation related
	 *******************************************************************************
	 */

    /**
     * Cancels any pending work attached to the provided ImageView.
     *
     * @param imageView
     */
    public static void cancelWork(ImageView imageView) {

        // Only the task's own cancelled flag is set; a download already in progress keeps running
        // to completion.
        final AsyncBitmap bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            bitmapWorkerTask.cancel();
            final String bitmapData = bitmapWorkerTask.fileUrl;
            MLog.d(TAG, "cancelWork - cancelled work for " + bitmapData);
        }
    }

    /**
     * Returns true if the current download has been canceled or if there was no
     * download in progress on this image view. Returns false if the work in
     * progress deals with the same data. The work is not stopped in that case.
     */

    public static boolean cancelPotentialWork(Object data, ImageView imageView) {
        // The running task is found through the view's current drawable. A task for the same URL
        // is left running and no duplicate is started. A task for a different URL, or one with no
        // URL, is flagged cancelled so its result is dropped in onPostExecute.
        final AsyncBitmap bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.fileUrl;
            if (bitmapData == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(false);
                MLog.d(TAG, "cancelPotentialWork - cancelled work for " + data);
            } else {
                // The same work is already in progress.
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active work task (if any) associated with
     * this imageView. null if there is no such task.
     */
    private static AsyncBitmap getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            // The foreground drawable is examined first, then the background.
            Drawable drawable = imageView.getDrawable();
            if (!(drawable instanceof AsyncDrawable)) {
                drawable = imageView.getBackground();
            }
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap, boolean fadeIn, boolean fillBackground) {
        if (fadeIn) {
            // The fade runs from a transparent layer to the bitmap over FADE_IN_TIME, 200 ms,
            // starting once the drawable is set on the view.
            final TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(android.R.color.transparent),
                    new BitmapDrawable(mContext.getResources(), bitmap)});
            // Fade from transparent into the loaded bitmap
            if (fillBackground) {
                imageView.setBackgroundDrawable(td);
            } else {
                imageView.setImageDrawable(td);
            }
            td.startTransition(FADE_IN_TIME);
        } else {
            // Without a fade the bitmap always goes to the foreground, whatever fillBackground
            // says.
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * The task that asynchronously loads the image.
     */
    public class AsyncBitmap implements Runnable, MyHandler.HandlerListener {
        private final String fileUrl;
        private final WeakReference<ImageView> imageViewReference;

        private final boolean fadeIn;
        private final boolean fillBackground;
        private boolean isCancelled = false;
        private final WeakReference<ImageLoadListener> listenerReference;
        private Handler handler;

        private static final int SUCCESS_MESSAGE = 0;
        private static final int START_MESSAGE = 1;
        private final long postStartTime;
        public int priority = -1;


        public AsyncBitmap(String fileUrl, ImageView imageView, ImageLoadListener listener, boolean fadeIn, boolean fillBackGround) {
            this.fileUrl = fileUrl;
            // The view and listener are held weakly, so a queued task does not keep a destroyed
            // screen in memory.
            this.imageViewReference = new WeakReference<ImageView>(imageView);
            this.listenerReference = new WeakReference<ImageLoadListener>(listener);
            this.fadeIn = fadeIn;
            this.fillBackground = fillBackGround;
            postStartTime = System.currentTimeMillis();

            // The handler binds to the Looper of the constructing thread. START and SUCCESS
            // messages are therefore handled on that thread, normally the UI thread, while run()
            // executes on a pool thread.
            if (Looper.myLooper() != null) {
                handler = new MyHandler(this);
            }
            // Each task is registered against the view's Context when it is created, before it is
            // queued.
            AsyncBitmapManager.addAsyncBitmap(this, imageView.getContext());
        }

        public AsyncBitmap(String fileUrl, ImageView imageView, ImageLoadListener listener, boolean fadeIn) {
            this(fileUrl, imageView, listener, fadeIn, false);
        }

        @Override
        public void run() {

            long startTime = System.currentTimeMillis();
            // Runs on a background thread; results are posted back through the handler.
            try {
                // START is posted before any work starts, so onPreExecute runs on the handler
                // thread ahead of onPostExecute for the same task.
                Message msg = handler.obtainMessage(START_MESSAGE);
                msg.sendToTarget();
                Bitmap result = doInBackGround();
                Message msg2 = handler.obtainMessage(SUCCESS_MESSAGE, result);
                msg2.sendToTarget();
                MLog.d(TAG, "3---" + (System.currentTimeMillis() - startTime) + "  " + (startTime - postStartTime) + "  " + fileUrl);
            } catch (Exception e) {
                MLog.d(TAG, fileUrl + "   " + e.getMessage());
            }

        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS_MESSAGE:
                    onPostExecute((Bitmap) msg.obj);
                    break;
                case START_MESSAGE:
                    onPreExecute();
                    break;
                default:
                    return false;
            }
            return true;
        }

        protected void onPreExecute() {
        }


        protected Bitmap doInBackGround() {
            final String dataString = String.valueOf(fileUrl);
            Bitmap bitmap = null;

            ImageView imageView = getAttachedImageView();
            // The disk cache is skipped when the view has moved to another task or work is exiting
            // early, so the bitmap stays null.
            if (mImageCache != null && imageView != null && !mExitTasksEarly) {
                bitmap = mImageCache.getBitmapFromDiskCache(dataString);

            }

            if (bitmap == null)
                MLog.d(TAG, "cache not hit");

            // Not in the disk cache: decode local files directly, otherwise
            // let the subclass fetch and process the remote image
            if (bitmap == null && imageView != null && !mExitTasksEarly) {
                MLog.d(TAG, "start download " + fileUrl);
                // Anything that is not a valid remote URL is treated as a local file path. Such
                // files are decoded at a third of the screen width; a screen 1080 px wide gives a
                // target of 360 px.
                boolean isRemotePath = ZHLink.isValidUrl(String.valueOf(fileUrl));
                if (!isRemotePath) {
                    bitmap = ImageResizer.decodeSampledBitmapFromFile(fileUrl, DensityUtil.getWidth() / 3);
                } else {

                    bitmap = processBitmap(fileUrl);

                }

            }

            if (bitmap == null)
                MLog.e(TAG, "download failture");

            // If the bitmap was processed and the image cache is available,
            // then add the
            // processed bitmap to the cache for future use. Note we don't check
            // if the task
            // was cancelled here, if it was, and the thread is still running,
            // we may as well
            // add the processed bitmap to our cache as it might be used again in
            // the future

            if (bitmap != null) {

                if (mImageCache != null) {
                    mImageCache.addBitmapToCache(dataString, bitmap);
                }
            }
            return bitmap;
        }

        protected Bitmap onProcessResponse(HttpResponse response) {
            return null;
        }

        /**
         * Once the image is processed, associates it to the imageView
         */
        protected void onPostExecute(Bitmap bitmap) {
            // Both listener outcomes use the code passed to onLoadFinished: 1 when the bitmap was
            // set, 0 when the bitmap is null or the view is no longer attached. No callback
            // happens when the task is cancelled or exiting.
            if (!isCancelled && !mExitTasksEarly) {

                ImageView imageView = getAttachedImageView();
                if (bitmap != null && imageView != null) {
                    final ImageLoadListener listener = getAttachedListener();

                    setImageBitmap(imageView, bitmap, fadeIn, fillBackground);

                    if (listener != null) {
                        MLog.d(TAG, "listener is invoked " + fileUrl);
                        listener.onLoadFinished(fileUrl, 1);
                    } else {
                        MLog.d(TAG, "listener is null " + fileUrl);
                    }
                } else {
                    final ImageLoadListener listener = getAttachedListener();
                    if (listener != null) {
                        MLog.d(TAG, "listener is invoked with null" + fileUrl);
                        listener.onLoadFinished(fileUrl, 0);
                    } else {
                        MLog.d(TAG, "listener is null and bitmap is null" + fileUrl);
                    }
                }


            } else {
                MLog.d(TAG, "cancel or exist " + fileUrl);
            }

        }

        public void cancel() {
            cancel(false);
        }

        /**
         * This writes the worker-wide mExitTasksEarly flag, not a per-task field, so the value
         * passed here affects every task of this ImageWorker.
         */
        public void cancel(boolean existEarly) {
            isCancelled = true;
            mExitTasksEarly = existEarly;
        }


        /**
         * Returns the ImageView associated with this task as long as the
         * ImageView's task still points to this task as well. Returns null
         * otherwise.
         */
        private ImageView getAttachedImageView() {
            // The view is held weakly and may be reused for another URL, so a result is delivered
            // only while the view's current AsyncDrawable still points at this task. Otherwise a
            // stale download would overwrite a newer image.
            final ImageView imageView = imageViewReference.get();
            final AsyncBitmap bitmapWorkerTask = getBitmapWorkerTask(imageView);

            if (this == bitmapWorkerTask) {
                return imageView;
            }

            return null;
        }

        /**
         * The listener is returned under the same rule as the view. It is held weakly, so a caller
         * that keeps no other reference to it may never be called back.
         */
        private ImageLoadListener getAttachedListener() {
            final ImageView imageView = imageViewReference.get();
            final ImageLoadListener listener = listenerReference.get();

            final AsyncBitmap bitmapWorkerTask = getBitmapWorkerTask(imageView);

            if (this == bitmapWorkerTask) {
                return listener;
            }
            return null;
        }

    }

    /*
     *******************************************************************************
	 * Download related
	 *******************************************************************************
	 */

    protected File downloadBitmap(Context context, String urlString) {

        // Setting SWITCH to 0 or below turns off all downloads through this method, which then
        // returns null.
        if (SWITCH < 1)
            return null;

        final File cacheDir = context.getFilesDir();
        // A random UUID prefix gives each download its own file, so concurrent downloads of the
        // same URL do not write to one path.
        final File file = new File(DiskLruCache.createFilePath(cacheDir, UUID.randomUUID().toString() + urlString));

        MLog.d(TAG, "downloadBitmap - downloading - " + urlString);

        // Connection reuse is adjusted before opening, since it is a process-wide setting.
        Utils.disableConnectionReuseIfNecessary();
        HttpURLConnection urlConnection = null;

        try {
            final String desUrlString = StringUtil.validUrl(urlString);
            final URL url = new URL(desUrlString);
            urlConnection = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
            MLog.d(TAG, "start write stream to file " + urlString);
            workStreamToFile(urlConnection.getInputStream(), file);
            MLog.d(TAG, "end write stream to file " + urlString);
            return file;
        } catch (final IOException e) {
            MLog.e(TAG, "Error in downloadBitmap - " + e);
        } catch (Exception e2) {
            MLog.e(TAG, "Error in downloadBitmap - " + e2);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        file.delete();
        return null;
    }

    protected void workStreamToFile(final InputStream inputStream, final File file) throws Exception {

        InputStream in = null;
        BufferedOutputStream out = null;

        // Both streams are buffered at 8192 bytes, so the byte-at-a-time loop does not hit the
        // network or disk for each byte.
        try {
            in = new BufferedInputStream(inputStream, 8192);
            out = new BufferedOutputStream(new FileOutputStream(file), 8192);
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }

        } catch (Exception e) {
            MLog.e(TAG, "Error in write file - " + e);
            throw e;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                MLog.e(TAG, "Error in close input stream - " + e);
            }
            try {
                out.close();
            } catch (Exception e) {
                MLog.e(TAG, "Error in close out stream - " + e);
            }


        }
    }

    /**
     * Recycles the bitmap if it isn't null and not already recycled.
     */
    protected static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private static final String TAG = "freeimg";

}
