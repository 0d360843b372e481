/*
 * Estimates upload speed as the average of per-second byte totals kept in a five-slot ring.
 * addDataSize adds bytes to the current one-second window, and once more than 1000 ms have passed
 * it stores that total in the ring. A helper thread feeds zero every 200 ms so that windows close
 * even when nothing is sent. It then reports the average when it moves by more than 100 Bps.
 */
package com.alvotro.av.media;

public class MediaUploaderSpeed {
    public interface IUploaderSpeedCallback {
        void tellSpeed(int Bps);
    }

    private static final int TIMEE_LENGTH = 5;

    private int[] mSecondDataSizeQueue = null;
    private int mIndex = 0;
    private int mThisSecondDataSize = 0;
    /**
     * Counts addDataSize calls, capped at TIMEE_LENGTH, rather than closed windows. getSpeed
     * averages this many slots, so until five windows close, slots still at zero are included.
     */
    private int mCounts = 0;
    private long mStartTime = 0;
    private AddZeroThread mAddZeroThread = null;
    private boolean mbWorking = false;
    private IUploaderSpeedCallback mIUploaderSpeedCallback = null;
    private int mPrevSpeed = 0;
    private int mThisSpeed = 0;

    public MediaUploaderSpeed(IUploaderSpeedCallback callback) {
        mIUploaderSpeedCallback = callback;
    }

    /**
     * 开启统计
     */
    public void start() {
        mbWorking = true;
        mSecondDataSizeQueue = new int[TIMEE_LENGTH];
        mStartTime = getTimeMillis();

        //启个线程，每隔200毫秒添加数据量为零的假数据量
        mAddZeroThread = new AddZeroThread();
        mAddZeroThread.start();
    }
    
    /**
     * Returns only after the helper thread sees the cleared flag, which can take up to one 200 ms
     * sleep.
     */
    public void stop() {
        mbWorking = false;
        
        try {
            mAddZeroThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加数据量，需要实时调用添加
     * @param size 添加的数据量大小
     */
    public synchronized void addDataSize(int size) {
    	if(getTimeMillis() - mStartTime > 1000) {
    		// The index wraps at TIMEE_LENGTH, so every slot is refilled on each pass.
    		if(mIndex == TIMEE_LENGTH) {
    			mIndex = 0;
    		}
    		mSecondDataSizeQueue[mIndex++] = mThisSecondDataSize;
    		mThisSecondDataSize = 0;
    		mStartTime = getTimeMillis();
    	}
    	
    	mThisSecondDataSize += size;
    	if(mCounts < TIMEE_LENGTH) {
    		mCounts++;
    	}
    }

    /** 获得发送速度，单位是Bps*/
    public int getSpeed() {
    	int totleSize = 0;
    	int i;
    	
    	// When called from the helper thread, mCounts is at least 1 here, because addDataSize runs
    	// first.
    	for(i = 0; i < mCounts; i++) {
    		totleSize += mSecondDataSizeQueue[i];
    	}
    	
    	return totleSize / mCounts;
    }
    
    private class AddZeroThread extends Thread {
    	@Override
    	public void run() {
    		while(mbWorking) {
    			try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    			addDataSize(0);
    			mThisSpeed = getSpeed();
    			// The speed is only reported when it changes by more than 100 Bps from the last
    			// reported value.
    			if(Math.abs(mThisSpeed - mPrevSpeed) > 100) {
    				mIUploaderSpeedCallback.tellSpeed(mThisSpeed);
    				mPrevSpeed = mThisSpeed;
    			}
    		}
    	}
    }
    
    /**
     * 获取当前毫秒
     * @return 毫秒
     */
    private long getTimeMillis() {
        return System.nanoTime() / 1000000;
    }

}
