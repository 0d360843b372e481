package com.rentedor.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.lanteMex.lib.util.MLog;

import java.util.ArrayList;

public class VideoThumbThread {
	final String TAG = "VideoThumbThread";
	public interface ImgLisener{
        void onComplete(Bitmap bitmap,String path);
    }
	volatile boolean mIsStop = false;
	Thread mThread = new Thread(new Runnable() {

		@Override
		public void run() {
			// Locks the Runnable; the task list itself is guarded by the VideoThumbThread, as in addTask.
			synchronized (this) {
				// Loops without sleeping, polling the list continuously even when it is empty.
				while(!mIsStop){
					ImgTask it = null;
					synchronized (VideoThumbThread.this) {
						if (mImgTask.size() > 0)
						{
							// Takes the head off the list before decoding, so tasks added
							// meanwhile stay queued.
							it = mImgTask.remove(0);
						}
					}
					if (it != null)
					{
						Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(it.path, 1);
						// Runs on the worker thread, not the UI thread.
						it.lisener.onComplete(bitmap,it.path);
					}
				}
			}
		}
	});
	 ArrayList<ImgTask> mImgTask;
	/**
	 * The thread starts here; calling start() again would throw, since a Thread can be started
	 * only once.
	 */
	public VideoThumbThread ()
	{
		mIsStop = false;
		mImgTask = new ArrayList<ImgTask>();
		start();
	}
	
	public void start(){
		mThread.start();
	}
	
	public void stop(){
		mIsStop = true;
	}
	
	public void addTask(ImgTask it){
		MLog.d(TAG, "addTask");
		synchronized (this) {
			// Inserts at the front, so the newest task is handled first.
			mImgTask.add(0,it);
			MLog.d(TAG, "mImgTask size="+mImgTask.size());
		}
	}
}
