/*
 * Configures a native AudioProcMgr handle whose noise suppression, gain and echo-cancellation
 * modes it sets, and processes captured 16-bit samples with it. For viewers, echo cancellation
 * gets a delay from the caller or one estimated from the device's output latency. A thread mixes
 * audio from registered PlayerBufferX handles and feeds it to the same handle as far-end samples.
 * If initialization fails the handle is 0, process() returns input unchanged and the thread exits
 * at once.
 */
package com.alvotro.av.media;

import android.content.Context;
import android.media.AudioManager;

import com.alvotro.audioproc.AudioProcMgr;
import com.alvotro.ffmediainfo.PlayerBufferX;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AudioProcHelper {
    private int mSampleRate = 32000;
    private final int mMaxDataSize = 640;

    private int mAudioProcHandle = 0;

    private boolean mbNSOpen = true;
    private Context mCtx = null;
    private AudioManager mAudioManager = null;
    @SuppressWarnings("rawtypes")
    private Map mHandleMap = Collections.synchronizedMap(new HashMap());

    private AudioPlayThread mAudioPlayThread = null;
    private Boolean mbNeedStop = false;

    public AudioProcHelper(int sampleRate, Context ctx, boolean isLiveHost, int suggestDelay) {
        mSampleRate = sampleRate;
        mCtx = ctx;
        Integer latency = 0;
        if (mAudioManager == null) {
            mAudioManager = (AudioManager)mCtx.getSystemService(Context.AUDIO_SERVICE);

            // Any reflection failure leaves latency at 0, which estimateDelay() maps to 250.
            try {
                Method m = mAudioManager.getClass().getMethod("getOutputLatency", new Class[]{int.class});
                latency = (Integer)m.invoke(mAudioManager, new Object[]{Integer.valueOf(AudioManager.STREAM_MUSIC)});
            } catch (Exception e) {

            }
        }

        mAudioProcHandle = AudioProcMgr.Create();
        int rtn = AudioProcMgr.Initialize(mAudioProcHandle, 1, mSampleRate, 16);

        // A 0 handle makes process() pass data through and stops the play thread's loop.
        if (rtn < 0) {
            AudioProcMgr.Release(mAudioProcHandle);
            mAudioProcHandle = 0;
        }
        else {
            AudioProcMgr.SetNSMode(mAudioProcHandle, 2);
            AudioProcMgr.SetAGCMode(mAudioProcHandle, 0);

            if (isLiveHost) {
                AudioProcMgr.SetAECMode(mAudioProcHandle, 0);
            } else {  // viewer
                AudioProcMgr.SetAECMode(mAudioProcHandle, 3);

                if (suggestDelay != -1) {
                    AudioProcMgr.SetLatency(mAudioProcHandle, suggestDelay);
                } else {
                    int aecDelay = estimateDelay(latency);
                    AudioProcMgr.SetLatency(mAudioProcHandle, aecDelay);
                }
            }
        }

        mbNeedStop = false;
        mAudioPlayThread = new AudioPlayThread();
        mAudioPlayThread.start();
    }

    public void release() {
        mbNeedStop = true;
        try {
           mAudioPlayThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        AudioProcMgr.Release(mAudioProcHandle);
        mAudioProcHandle = 0;
        mAudioPlayThread = null;
    }

    /**
     * Toggles between mode 0 and the mode 2 set at construction; the flag starts true to match
     * that.
     */
    public void switchNS() {
        if (mbNSOpen) {
            AudioProcMgr.SetNSMode(mAudioProcHandle, 0);
            mbNSOpen = false;
        } else {
            AudioProcMgr.SetNSMode(mAudioProcHandle, 2);
            mbNSOpen = true;
        }
    }

    public void addPlayerBufferX(int handle) {
        // Re-adding a handle resets its rate to unknown.
        mHandleMap.put(handle, 0);  //弄个0 init下
    }

    public void delPlayerBufferX(int handle) {
        mHandleMap.remove(handle);
    }

    /**
     * length is in bytes; halving gives the 16-bit sample count, e.g. 640 bytes → 320 samples.
     */
    public byte[] process(byte[] data, int length) {
        if (mAudioProcHandle != 0) {
            return AudioProcMgr.ProcessSamples(mAudioProcHandle, data, (length / 2));
        } else {
            return data;
        }
    }

    /**
     * len is in bytes; sums are clamped, so 30000 + 5000 = 35000 becomes 32767.
     */
    private static void addShort(byte[] dst, byte[] src, int len) {
        for (int idx = 0; idx < len; idx += 2) {
            int sum = getShort(dst, idx) + getShort(src, idx);
            if (sum > 32767) {
                sum = 32767;
            } else if (sum < -32768) {
                sum = -32768;
            }
            putShort(dst, (short)sum, idx);
        }
    }

    private static void putShort(byte[] b, short s, int index) {
        b[index + 1] = (byte)(s >> 8);
        b[index] = (byte)(s);
    }

    /**
     * Little-endian: the low byte is masked to stop sign extension and the high byte keeps the
     * sign, so bytes 0x34, 0x12 give 0x1234.
     */
    private static short getShort(byte[] b, int index) {
        return (short)(((b[index + 1] << 8) | b[index] & 0xff));
    }

    /**
     * Exactly 20 → 300, below 50 → 250, 50–89 → 300, 90–99 → 350, 100 and above → 400; e.g. 95
     * gives 350.
     */
    private int estimateDelay(int latency) {
        int aecDelay = 300;

        if (latency == 20 ) {
            aecDelay = 300;
        }  else if (latency < 50) {
            aecDelay = 250;
        } else if (latency < 90) {
            aecDelay = 300;
        } else if (latency < 100) {
            aecDelay = 350;
        } else {
            aecDelay = 400;
        }

        return aecDelay;
    }

    private class AudioPlayThread extends Thread {
        private byte[] mixedBuffer = new byte[mMaxDataSize];

        public AudioPlayThread() {}

        public void run() {
            while ((false == mbNeedStop) && (mAudioProcHandle != 0)) {
                if (mSampleRate == 32000 && mHandleMap.size() > 0) {
                    byte[] playerBuffer = null;
                    int handle = 0;
                    int nFetched = 0;
                    int playingSampleRate = 0;

                    Object key, value;
                    // Iterating a synchronized map needs its lock held by hand; the put below only
                    // replaces a value for an existing key, so the iterator stays valid.
                    synchronized (mHandleMap) {
                    java.util.Iterator iter = mHandleMap.keySet().iterator();
                    while (iter.hasNext()) {
                        key = iter.next();  //获取key值
                        value = mHandleMap.get(key);  //获取value值

                        handle = (Integer)key;
                        playingSampleRate = (Integer)value;
                        // A player whose known rate differs from mSampleRate is skipped and never
                        // read again.
                        if ((playingSampleRate == 0) || (playingSampleRate == mSampleRate)) {

                            playerBuffer = PlayerBufferX.GetAudioBuffer(handle, mMaxDataSize);
                            if (playerBuffer != null && playerBuffer.length > 0) {
                                // 第一次获取采样率
                                if (playingSampleRate == 0) {
                                    playingSampleRate = PlayerBufferX.GetAudioSampleRate(handle);
                                    mHandleMap.put(key, playingSampleRate);
                                }

                                if (playingSampleRate == mSampleRate) {
                                    if (nFetched == 0) {
                                        // The first matching buffer is copied and later ones
                                        // summed in; this copies a full 640 bytes, so each buffer
                                        // is expected to hold at least that many.
                                        System.arraycopy(playerBuffer, 0, mixedBuffer, 0, mMaxDataSize);
                                    } else {
                                        addShort(mixedBuffer, playerBuffer, mMaxDataSize);
                                    }
                                    nFetched++;
                                }
                            }
                        }
                    }
                    }

                    if (nFetched > 0) {
                        // The 640-byte mix goes in as 320 samples; with nothing fetched the thread
                        // sleeps 10 ms instead.
                        AudioProcMgr.AddFarendSamples(mAudioProcHandle, mixedBuffer, mMaxDataSize / 2);
                    } else {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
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
