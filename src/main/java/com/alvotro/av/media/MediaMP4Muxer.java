/*
 * Writes encoded video and audio samples into an MP4 file through the native MP4Muxer handle.
 * Calls go in this order: constructor, init (which creates the handle every later call passes),
 * addTrack for each track, start, writeSampleData per sample, then close, which frees the handle.
 * Timestamps are rebased on the first sample written on either track. Each video key frame is
 * written with the stored codec config bytes in front of it.
 */
package com.alvotro.av.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.alvotro.avmuxer.MP4Muxer;

public class MediaMP4Muxer {
    /**
     * Zero until init stores the handle returned by MP4Muxer.Create.
     */
    private int mMP4MuxerHandle = 0;
    /**
     * Fixed ids returned by addTrack: 0 for video and 1 for audio. writeSampleData treats any id
     * other than 0 as audio.
     */
    private int mVideoTrackId = 0;
    private int mAudioTrackId = 1;
    private int mVbitrate = 0;
    private int mFps = 0;
    private long mFirstPts = 0;
    private boolean mFirstPtsSet = false;
    /**
     * Config bytes given with the video track. addTrack must set them before a video key frame is
     * written, since they are copied in front of every key frame.
     */
    private byte[] mCodecConfigBuf = null;
    /**
     * Scratch buffer reused across key frames; it is reallocated only when config plus frame no
     * longer fits.
     */
    private MediaFrame mKeyFrameBuffer = null;
    /**
     * Last rebased pts per track, in microseconds, used to work out each sample's duration.
     */
    private long mVPrevPts = 0;
    private long mAPrevPts = 0;
    private String mOutPutPath = null;
    private int mRotation = 0;

    public MediaMP4Muxer(int rotation, int video_bitrate, int fps, String output_path) {
        mRotation = rotation;
        mVbitrate = video_bitrate;
        mFps = fps;
        mOutPutPath = output_path;
        mKeyFrameBuffer = new MediaFrame();
    }

    public void init() {
        mMP4MuxerHandle = MP4Muxer.Create();
        boolean result = MP4Muxer.Initialize(mMP4MuxerHandle, mOutPutPath);
        if (!result) {
            throw new RuntimeException("hls muxer init failed");
        }
    }

    /**
     * Picks the track from the first five characters of the MIME string, compared
     * case-insensitively, and hands sizes, rates and csd to the native muxer. Any other prefix
     * throws.
     */
    public synchronized int addTrack(MediaFormat format, byte[] csd)   {
        int track = 0;
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime.substring(0, 5).equalsIgnoreCase("video")) {
            MP4Muxer.SetVideoInfo(mMP4MuxerHandle, format.getInteger(MediaFormat.KEY_WIDTH),
                    format.getInteger(MediaFormat.KEY_HEIGHT), mVbitrate, mFps, mRotation, csd);
            track = mVideoTrackId;
            mCodecConfigBuf = csd;
        } else if (mime.substring(0, 5).equalsIgnoreCase("audio")) {
            MP4Muxer.SetAudioInfo(mMP4MuxerHandle, format.getInteger(MediaFormat.KEY_SAMPLE_RATE), format.getInteger(MediaFormat.KEY_CHANNEL_COUNT), csd);
            track = mAudioTrackId;
        } else {
            throw new UnsupportedOperationException(" can not support mime type : " + mime);
        }
        return track;
    }

    public void start() {
        boolean result = MP4Muxer.Open(mMP4MuxerHandle);
        if (!result) {
            throw new RuntimeException("hls muxer start failed");
        }
    }

    /**
     * Closes the file, then uninitializes and frees the native handle, in that order. The handle
     * field is not reset afterwards.
     */
    public void close() {
        MP4Muxer.Close(mMP4MuxerHandle);
        MP4Muxer.UnInitialize(mMP4MuxerHandle);
        MP4Muxer.FreeObj(mMP4MuxerHandle);
    }

    public void writeSampleData(int track, byte[] buffer, MediaCodec.BufferInfo bufferInfo) {
        int frametype = 0;
        if (track == mVideoTrackId) {
            frametype = MP4Muxer.FT_VIDEO;
        } else {
            frametype = MP4Muxer.FT_AUDIO;
        }
        // The first timestamp is remembered once, even when it is exactly zero.
        if (!mFirstPtsSet) {
            mFirstPts = bufferInfo.presentationTimeUs;
            mFirstPtsSet = true;
        }
        long pts = bufferInfo.presentationTimeUs - mFirstPts;
        // Default duration is one frame period, e.g. 1000000 / 25 = 40000 µs at 25 fps. It is kept
        // whenever the track's previous rebased pts is 0, which covers its first sample. Otherwise
        // the gap to the previous pts is used, e.g. 1033333 - 1000000 = 33333.
        int duration = 1000000 / mFps;
        if (track == mVideoTrackId) {
            if (mVPrevPts != 0) {
                duration = (int) (pts - mVPrevPts);
            }
            mVPrevPts = pts;
        } else {
            if (mAPrevPts != 0) {
                duration = (int) (pts - mAPrevPts);
            }
            mAPrevPts = pts;
        }
        boolean iskey = false;
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
            iskey = true;
        }
        boolean result = false;
        // Key frames are laid out as csd followed by the frame: with 30 csd bytes and a 5000-byte
        // frame, 5030 bytes are written from offset 0.
        if (frametype == MP4Muxer.FT_VIDEO && iskey) {
            if (mKeyFrameBuffer.mBuffer == null ||
                    mKeyFrameBuffer.mBufferSize < (bufferInfo.size + mCodecConfigBuf.length)) {
                mKeyFrameBuffer.mBuffer = new byte[bufferInfo.size + mCodecConfigBuf.length];
                mKeyFrameBuffer.mBufferSize = bufferInfo.size + mCodecConfigBuf.length;
            }
            System.arraycopy(mCodecConfigBuf, 0, mKeyFrameBuffer.mBuffer, 0, mCodecConfigBuf.length);
            System.arraycopy(buffer, 0, mKeyFrameBuffer.mBuffer, mCodecConfigBuf.length, bufferInfo.size);

            result = MP4Muxer.WriteMediaFrame(mMP4MuxerHandle, frametype,
                    pts, duration, iskey, mKeyFrameBuffer.mBuffer, 0, mCodecConfigBuf.length + bufferInfo.size);
        } else {
            result = MP4Muxer.WriteMediaFrame(mMP4MuxerHandle, frametype,
                    pts, duration, iskey, buffer, 0, bufferInfo.size);
        }
        if (!result) {
            throw new RuntimeException("hls muxer WriteMediaFrame failed");
        }
    }
}
