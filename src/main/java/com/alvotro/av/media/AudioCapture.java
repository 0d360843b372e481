/*
 * Captures mono 16-bit PCM from the microphone on a background thread and passes each chunk,
 * optionally transformed by a pluggable processor, to a callback with a microsecond timestamp.
 * open() builds the recorder (trying 32000 Hz, then 44100 Hz), starts recording and launches the
 * reader thread. close() signals that thread to stop, waits for it and releases the recorder.
 * isOpenSuccessed() and the reader thread share a lock object and flag so a caller can wait for
 * the first read's outcome.
 */
package com.alvotro.av.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;

import java.nio.ByteBuffer;

public class AudioCapture {

    private AudioRecord mAudioRecord;
    /**
     * Backing array of mAudioBuffer, reused by every read; callbacks must finish with or copy the
     * data before returning, because the next read overwrites it.
     */
    private byte[] mAudioData;

    private final static int mAudioDataFormat = AudioFormat.ENCODING_PCM_16BIT;
    private final static int mChannelConfig = AudioFormat.CHANNEL_IN_MONO;

    private AudioCaptureThread mAudioCaptureThread;
    private IAudioCallback mAudioCallback;

    /**
     * 640 bytes is 320 16-bit mono samples, which is 10 ms at 32000 Hz (32000 × 0.01 = 320) and
     * about 7.3 ms at 44100 Hz.
     */
    private int mMaxDataSize;     // 640
    private int mSampleRate;
    /**
     * Set by close() and checked by the reader thread only between reads, so a read in progress
     * completes first.
     */
    private Boolean mbNeedStop;
    private int mChannelCount;

    private ByteBuffer mAudioBuffer;

    private boolean mbOpenSuccessed;
    private Object mSyncObj;
    /**
     * False asks the reader thread to report its next read and wake waiters; the thread sets it
     * true after notifying.
     */
    private boolean mbSyncObjNotify;
    /**
     * Read only in createRecord(), so it must be set before open(): MIC when true,
     * VOICE_COMMUNICATION plus the platform echo canceler when false.
     */
    private boolean mbLiveHost;

    private IAudioDataProcess mAudioDataProcess;
    private AudioDataInfo mAudioDataInfo;

    public interface IAudioDataProcess {
        byte[] processAudioData(byte[] pData, int nLen, AudioDataInfo dataInfo);
    }

    public interface IAudioCallback {
        void encodeAudioFrame(byte[] pData, int nLen, long ptsUs);
    }

    public class AudioDataInfo {
        public int mSampleRate = 0;
        public int mChannels = 1;

        public AudioDataInfo(int samplerate, int channels) {
            this.mSampleRate = samplerate;
            this.mChannels = channels;
        }
    }

    public AudioCapture(IAudioCallback audioCallback) {
        mAudioRecord = null;
        mAudioData = null;
        mAudioCaptureThread = null;
        mAudioCallback = null;
        mSampleRate = 32000;
        mMaxDataSize = 640;
        mbNeedStop = false;
        mChannelCount = 0;
        mbOpenSuccessed = false;
        mSyncObj = new Object();
        mbSyncObjNotify = false;
        mbLiveHost = true;
        mAudioDataProcess = null;
        mAudioDataInfo = null;

        mAudioCallback = audioCallback;
        mAudioBuffer = ByteBuffer.allocate(mMaxDataSize);
        mAudioData = mAudioBuffer.array();
    }

    public void setAudioDataProc(IAudioDataProcess proc) {
        mAudioDataProcess = proc;
    }

    public void setLiveHost(boolean blive) {
        mbLiveHost = blive;
    }

    /**
     * Returns true at the first rate whose recorder constructs without an exception and reports
     * STATE_INITIALIZED, leaving mSampleRate at that rate; otherwise it throws when the last
     * recorder is not initialized.
     */
    protected boolean createRecord() {
        boolean open_result = true;
        int buffSize = 0;

        int sampleRate[] = new int[] {32000, 44100};
        for(int i = 0; i < sampleRate.length; i++) {
            mSampleRate = sampleRate[i];
            open_result = true;

            // Sixteen times the platform minimum leaves room if the reader thread falls behind.
            buffSize = AudioRecord.getMinBufferSize(mSampleRate, mChannelConfig, mAudioDataFormat) * 16;

            try {
                /*
                 * AudioSource : 音频来源
                 *     MIC 手机麦克风
                 *     VOICE_COMMUNICATION 带回声消除和自动增益的麦克风
                 * SampleRateInHz : 采样率，注意：目前44100Hz是唯一可以保证兼容所有Android手机的采样率。
                 * ChannelConfig : 通道数的配置
                 * AudioFormat : 开发者自己设置的AudioFormat，如果不进行设置的话就用系统默认的AudioFormat.ENCODING_PCM_16BIT
                 * BufferSizeInBytes : 音频缓冲区的大小，小于该值会造成AudioRecord的初始化失败
                 * 最小缓冲区的大小，该方法接收相同的参数作为AudioRecord的构造函数。
                 */
                if (mbLiveHost) {
                    mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, mChannelConfig,
                            mAudioDataFormat, buffSize);
                }
                else {
                    mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, mSampleRate, mChannelConfig,
                            mAudioDataFormat, buffSize);

                    if (AcousticEchoCanceler.isAvailable()) {
                        AcousticEchoCanceler aec = AcousticEchoCanceler.create(mAudioRecord.getAudioSessionId());
                        aec.setEnabled(true);
                    }
                }
            } catch (Exception e) {
               open_result = false;
            }

            if (mAudioRecord != null && open_result && AudioRecord.STATE_INITIALIZED == mAudioRecord.getState()) {
                return true;
            }
        }

        if (AudioRecord.STATE_INITIALIZED != mAudioRecord.getState()) {
            throw new IllegalStateException("Audio Record init faild");
        }
        else {
            return false;
        }
    }

    /**
     * Returns true without doing anything when a recorder already exists, so repeated calls start
     * no second thread.
     */
    public boolean open() {
        boolean open_result = true;

        if (null == mAudioRecord) {
            open_result = createRecord();

            if (false == open_result) {
                return false;
            }

            // 获取AudioRecord的通道数: 1-单通道; 2-双通道
            mChannelCount = mAudioRecord.getChannelCount();
            mAudioDataInfo = new AudioDataInfo(mSampleRate, mChannelCount);

            mAudioRecord.startRecording();
            mbNeedStop = false;
            mAudioCaptureThread = new AudioCaptureThread();
            mAudioCaptureThread.start();
        }

        return open_result;
    }

    /**
     * Joins the reader thread before stopping and releasing the recorder, so no read runs on a
     * released recorder; nulling both lets open() build them again.
     */
    public void close() {
        if (null != mAudioRecord) {
            mbNeedStop = true;

            if (null != mAudioCaptureThread) {
                try {
                    mAudioCaptureThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mAudioRecord.stop();
                mAudioRecord.release();

                mAudioCaptureThread = null;
                mAudioRecord = null;
            }
        }
    }

    public int getChannelCount() {
        return mChannelCount;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    /**
     * Blocks up to 1000 ms waiting for the reader thread to report its next read; on timeout it
     * returns the last recorded result, false if no read has finished.
     */
    public boolean isOpenSuccessed() {
        synchronized (mSyncObj) {
            mbSyncObjNotify = false;
            try {
                mSyncObj.wait(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return mbOpenSuccessed;
    }

    private long getPTUs() {
        // Monotonic microseconds, not wall-clock time: a nanoTime of 5,000,000,000 gives
        // 5,000,000.
        long startTime = System.nanoTime() / 1000; // 微秒
        return startTime;
    }

    private class AudioCaptureThread extends Thread {
        private int mReadSize = 0;

        public AudioCaptureThread() {}

        public void run() {
            while (false == mbNeedStop && mAudioCallback != null && mAudioRecord != null) {

                // A zero or negative result (no data or an error code) leads to the 10 ms sleep
                // below.
                mReadSize = mAudioRecord.read(mAudioData, 0, mMaxDataSize);
                if (false == mbSyncObjNotify) {
                    if (mReadSize > 0)
                        mbOpenSuccessed = true;
                    else
                        mbOpenSuccessed = false;
                    synchronized (mSyncObj) {
                        mSyncObj.notifyAll();
                        mbSyncObjNotify = true;
                    }
                }

                if (mReadSize > 0) {
                    if (mAudioDataProcess != null) {
                        // A null result drops this chunk; a non-null array is sent with the
                        // original read length.
                        byte[] ProcessedData = mAudioDataProcess.processAudioData(mAudioData, mReadSize, mAudioDataInfo);

                        if (ProcessedData != null) {
                            mAudioCallback.encodeAudioFrame(ProcessedData, mReadSize, getPTUs());
                        }
                    }
                    else {
                        mAudioCallback.encodeAudioFrame(mAudioData, mReadSize, getPTUs());
                    }
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
