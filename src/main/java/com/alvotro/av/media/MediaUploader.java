/*
 * Puts an upload worker thread and a speed meter behind one object. open creates and starts both,
 * so it must run before addFile, addData or close, which use them. Bytes the worker reports as
 * sent flow into the meter, and the meter's speed in bytes per second is passed on to the caller's
 * callback.
 */
package com.alvotro.av.media;

public class MediaUploader {
    public interface IUploaderCallback {
        void tellSpeed(int speed);
    }

    private MediaUploaderThread mMediaUploaderThread = null;
    private MediaUploaderSpeed mMediaUploaderSpeed = null;
    private IUploaderCallback	mIUploaderCallback = null;
    private String mUpUrl = null;

    public MediaUploader(String url, IUploaderCallback callback) {
        mUpUrl = url;
        mIUploaderCallback = callback;
    }

    /**
     * 打开连接
     */
    public void open() {
        mMediaUploaderThread = new MediaUploaderThread(mUpUrl, mIUploaderThreadCallback);
        mMediaUploaderThread.start();

        mMediaUploaderSpeed = new MediaUploaderSpeed(mIUploaderSpeedCallback);
        mMediaUploaderSpeed.start();
    }


    /**
     * 关闭发送链接
     */
    public void close() {
        // Both are told to stop. The meter's stop waits for its thread; the worker's stopWork does
        // not.
        mMediaUploaderThread.stopWork();
        mMediaUploaderSpeed.stop();
    }

    /**
     * 发送文件
     * @param filepath 文件路径，全路径
     */
    public void addFile(String filepath) {
        mMediaUploaderThread.addFile(filepath);
    }

    public void addData(String filepath, int offset, int size) {
        mMediaUploaderThread.addData(filepath, offset, size);
    }

    /**
     * Called from the worker's sendData after each written chunk, while the worker is still
     * working.
     */
    private MediaUploaderThread.IUploaderThreadCallback mIUploaderThreadCallback =
            new MediaUploaderThread.IUploaderThreadCallback() {

                @Override
                public void tellSendSize(int size) {
                    mMediaUploaderSpeed.addDataSize(size);
                }
            };
    private MediaUploaderSpeed.IUploaderSpeedCallback mIUploaderSpeedCallback =
            new MediaUploaderSpeed.IUploaderSpeedCallback() {

                @Override
                public void tellSpeed(int Bps) {
                    mIUploaderCallback.tellSpeed(Bps);
                }
            };

}
