/*
 * Runs an Android MediaCodec encoder whose MIME type, format and per-frame data transform come
 * from subclasses. Callers use it in this order: init creates the codec and its format, and start
 * configures the codec and caches its buffer arrays. Frames then go in through encodeFrame, or
 * through the getInputBuffer and queueInputBuffer pair, while readFrame drains encoded output into
 * a MediaFrame. endEncoding queues end-of-stream, then stop and release shut the codec down. The
 * codec-config bytes and the current output format are captured during readFrame and read back
 * through getters.
 */
package com.alvotro.av.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.alvotro.av.utils.Config;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class MediaEncoder {
	protected int mBitrate;
	
	private MediaCodec 		mMediaCodec = null;
	private MediaFormat		mMediaFormat = null;
	private MediaFormat		mOutMediaFormat = null;
	/**
	 * Set by endEncoding and cleared by start, so frames passed to encodeFrame after end-of-stream
	 * are dropped until the next start.
	 */
	private volatile boolean	mbEnd = false;
	private byte[]			mCodecConfigBuf = null;
    
	/**
	 * Status codes returned by readFrame; only ME_SUCCESS means mf.mBuffer holds encoded data.
	 */
	public static final int ME_IGNORE = -1;
	public static final int ME_SUCCESS = 0;
	public static final int ME_END_STREAM = -2;
	public static final int ME_FORMAT_CHANGED = -3;
	public static final int ME_CODEC_CONFIG = -4;

    public void init() {
        String vt = GetMediaMimeType();
		try {
			mMediaCodec  = MediaCodec.createEncoderByType(vt);
		} catch (IOException e) {
			throw new IllegalStateException("can not create encoder for " + vt, e);
		}
		mMediaFormat = GetMediaFormat();

		// Until the codec reports INFO_OUTPUT_FORMAT_CHANGED, getMediaFormat returns the format
		// that was requested.
		mOutMediaFormat = mMediaFormat;
    }

	public void start() {
		if (mMediaCodec != null) {
			mbEnd = false;
			mMediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mMediaCodec.start();
			// These arrays are indexed by the values that the dequeue calls return; readFrame
			// refreshes the output array when the codec reports new buffers.
			m_inputBuffers = mMediaCodec.getInputBuffers();
			m_outputBuffers = mMediaCodec.getOutputBuffers();
		}
	}
	
	public void stop() {
		if (mMediaCodec != null) {
			m_outputBuffers = null;
			m_inputBuffers = null;
			mMediaCodec.stop();
		}
	}
	
	public void release() {
		if (mMediaCodec != null) {
			mMediaCodec.release();
		}
		mMediaCodec  = null;
	}
	
	public synchronized void endEncoding() {
		if (mMediaCodec != null) {		
			mbEnd = true;
			
			int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
			int count = 0;
			// One attempt plus up to 200 retries at 40 µs each, about 8 ms in total, before giving
			// up with an exception.
			while (inputBufferIndex < 0 && count++ < 200) {
				inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
			}
			
			if (inputBufferIndex < 0) {
				throw new UnsupportedOperationException("can not end encoding");
			}
			else {
				// An empty buffer carrying the end-of-stream flag, stamped with the current
				// monotonic time.
				mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, getPTUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				Config.Log(this, "endEncoding BUFFER_FLAG_END_OF_STREAM");				
			}
		}
	}
		
	public synchronized  void encodeFrame(byte[] data, int size, long presentationTimeUs) {
		if (mMediaCodec == null || mbEnd == true) {
			return;
		}
		
		ByteBuffer[] inputBuffers = m_inputBuffers;
		int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
		if (inputBufferIndex >= 0) {
			ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
			inputBuffer.clear();
			// After clear, remaining equals the buffer capacity. If a frame is too large, an empty
			// buffer is still queued so the dequeued index goes back to the codec before the error
			// is thrown.
			if (inputBuffer.remaining() >= size) {
				// Changes the caller's array in place before it is copied.
				TransformData(data);
				inputBuffer.put(data, 0, size);
			
				mMediaCodec.queueInputBuffer(inputBufferIndex, 0, size, presentationTimeUs, 0);
			}
			else {
				mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs, 0);
				throw new OutOfMemoryError();
			}
		}
		else {
			Config.Log(this, "encodeFrame inputBufferIndex = " + inputBufferIndex);	
		}
	}
	
	/**
	 * Shared by getInputBuffer and queueInputBuffer, so queueInputBuffer is valid only after
	 * getInputBuffer returned a non-null buffer.
	 */
	private int mInputBufferIndex = -1;
	
	/**
	 * Returns null when no input buffer frees up within the timeout.
	 */
	public synchronized ByteBuffer getInputBuffer() {
		ByteBuffer[] inputBuffers = m_inputBuffers;
		mInputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
		ByteBuffer inputBuffer = null;
		if (mInputBufferIndex >= 0) {
			inputBuffer = inputBuffers[mInputBufferIndex];
			inputBuffer.clear();
		}
		return inputBuffer;
	}
	
	public synchronized void queueInputBuffer(int size, long presentationTimeUs) {
		mMediaCodec.queueInputBuffer(mInputBufferIndex, 0, size, presentationTimeUs, 0);
	}
	
	public int readFrame(MediaFrame mf) {
		if (mMediaCodec == null) {
			return ME_IGNORE;
		}
		
		if (mf.mInfo == null) {
			mf.mInfo = new MediaCodec.BufferInfo();
		}
		// Reset so that stale size and flags from an earlier call are not read when no buffer is
		// dequeued.
		mf.mInfo.set(0, 0, 0,  0);
		
		ByteBuffer[] outputBuffers = m_outputBuffers;		
		int encoderStatus = mMediaCodec.dequeueOutputBuffer(mf.mInfo, TIMEOUT_USEC);
		if (encoderStatus >= 0) {
			if ((mf.mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				mMediaCodec.releaseOutputBuffer(encoderStatus, false);
                return ME_END_STREAM;
            }  
			if ((mf.mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) !=0) {	
				// Codec-config data is kept for getCodecConfigBuf and is not copied into mf.
				mCodecConfigBuf = new byte[mf.mInfo.size];
				outputBuffers[encoderStatus].position(mf.mInfo.offset);
				outputBuffers[encoderStatus].get(mCodecConfigBuf, 0, mf.mInfo.size);
				mf.mInfo.offset = 0;
				mMediaCodec.releaseOutputBuffer(encoderStatus, false);
				return ME_CODEC_CONFIG;
			}
			
			if (mf.mInfo.size == 0) {
				mMediaCodec.releaseOutputBuffer(encoderStatus, false);
				return ME_IGNORE;
			} else {
				// The buffer only grows: a 4096-byte buffer is reused for a 1000-byte frame, so
				// callers must read mInfo.size bytes, not mBufferSize.
				if (mf.mBuffer == null || mf.mBufferSize < mf.mInfo.size) {
					mf.mBuffer = new byte[mf.mInfo.size];
					mf.mBufferSize = mf.mInfo.size;
				}
				outputBuffers[encoderStatus].position(mf.mInfo.offset);
				outputBuffers[encoderStatus].get(mf.mBuffer, 0, mf.mInfo.size);
				// The data now starts at index 0 of mf.mBuffer.
				mf.mInfo.offset = 0;
				mMediaCodec.releaseOutputBuffer(encoderStatus, false);
				return ME_SUCCESS;
			}
	    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
	        mOutMediaFormat = mMediaCodec.getOutputFormat();
	        return ME_FORMAT_CHANGED;
	    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
	    	// No data is returned here; the call falls through to ME_IGNORE.
	    	m_outputBuffers = mMediaCodec.getOutputBuffers();
	    }                    
		
		return ME_IGNORE;		
	}
	
	public MediaFormat getMediaFormat() {
		return mOutMediaFormat;
	}
	
	public byte[] getCodecConfigBuf() {
		return mCodecConfigBuf;
	}
	
	private long getPTUs() {
		// Converts to microseconds, for example 5,000,000,000 ns becomes 5,000,000 µs.
		return System.nanoTime() / 1000L;
	}
	
	public abstract String GetMediaMimeType();
	public abstract MediaFormat GetMediaFormat();
	public abstract void TransformData(byte[] data);	
	
	private static final int TIMEOUT_USEC = 40; // microseconds
    private ByteBuffer[] m_inputBuffers = null;
    private ByteBuffer[] m_outputBuffers = null;
}
