/*
 * Builds video thumbnails on a background thread and shows them in ImageViews. Callers add
 * ImageData holding a path and target view through addToQueue; the worker thread started by the
 * constructor takes the first entry under the instance lock, decodes it with ThumbnailUtils and
 * posts it to thumbHandler, whose handleMessage sets the bitmap on the view. Stop only sets a flag
 * that the worker checks at the top of each loop pass.
 */
package com.rentedor.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageDecoderAsync {
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the object must be
	 * built on a thread that has one, normally the main thread, for setImageBitmap to run there.
	 */
	private Handler thumbHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1){
				ImageData iData = (ImageData)msg.obj;
				iData.mIv.setImageBitmap(iData.mBmp);
			}
		}
	};
	Thread thumbCreaterThread = new Thread(new Runnable() {

		@Override
		public void run() {
			if (mImageQueue != null){
				Log.d("thumbCreaterThread", "thread id = " + thumbCreaterThread.getId() +"****************************************");
				// Locks the Runnable; the queue itself is guarded by the ImageDecoderAsync
				// instance, as in addToQueue.
				synchronized (this) {
					while(!isStopThread){
						// An empty list is polled once a second, so a newly added item can wait up
						// to that long before decoding starts.
						if (queueSize() <= 0){
							try {
								Thread.sleep(1000);
								Log.d("thumbCreaterThread", "thread sleep");
								continue;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						Log.d("thumbCreaterThread", "do imgTask,time start= "+System.currentTimeMillis());
						ImageData iData;
						synchronized (ImageDecoderAsync.this) {
							iData = mImageQueue.remove(0);
						}
						Log.d("thumbCreaterThread", "ImageData path = " + iData.mPath);
						Bitmap vbm = ThumbnailUtils.createVideoThumbnail(iData.mPath, 1);

						iData.mBmp = vbm;
						Message msg = thumbHandler.obtainMessage();
						msg.arg1 = 1;
						msg.obj = iData;
						thumbHandler.sendMessage(msg);

						try {
							Thread.sleep(20);
							Log.d("thumbCreaterThread", "thread sleep");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Log.d("thumbCreaterThread", "do imgTask,time = end"+ System.currentTimeMillis() +"****************************************");
					}
				}
			}
		}
	});
	ArrayList<ImageData> mImageQueue;
	volatile boolean isStopThread;

	public ImageDecoderAsync () {
		Log.d("thumbCreaterThread", "ImageDecoderAsync thread id = " + Thread.currentThread().getId() +"****************************************");
		mImageQueue = new ArrayList<ImageDecoderAsync.ImageData>();
		isStopThread = false;
		// Started only after mImageQueue is assigned; the run method skips all work if the list is
		// still null.
		thumbCreaterThread.start();
	}
	public void addToQueue(ImageData iData){
		synchronized (this) {
			Log.d("thumbCreaterThread", "addToQueue thread id = " + Thread.currentThread().getId() +"****************************************");
			mImageQueue.add(iData);
		}
	}

	private int queueSize(){
		synchronized (this) {
			return mImageQueue.size();
		}
	}

	public void Stop(){
		isStopThread = true;
	}

	public static class ImageData{
		public String mPath;
		public ImageView mIv;
		public Bitmap mBmp = null;
	}
}
