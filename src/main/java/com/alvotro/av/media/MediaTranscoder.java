/*
 * Transcodes a source media file into a destination file through a chain of threads. The demuxer
 * thread reads packets and feeds them to the video and audio decoders. The decode threads fill
 * encoder input buffers with decoded frames. The encoder threads collect encoded frames, output
 * formats and codec config buffers; once both tracks are ready they add tracks to a muxer and
 * start a frame queue manager, whose callback writes each frame to the muxer. On API 18+ a non-LC
 * AAC source makes audio packets go straight into the queue without re-encoding. Shared flags
 * carry end-of-stream and cancellation between the threads.
 */
package com.alvotro.av.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.alvotro.av.utils.Config;
import com.alvotro.ffmediainfo.FFMediaInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MediaTranscoder {
	private MediaFileDemuxer mMediaFileDemuxer = null;
	private int mAudioTrackId = -1;
	private int mVideoTrackId = -1;
	private MediaFormat mAudioFormat = null;  //for opening decoder
	private MediaFormat mVideoFormat = null;  //for opening decoder

	private int mWidth = 0;
	private int mHeight = 0;

	private DemuxerThread mDemuxerThread = null;
	private VideoDecodeThread mVideoDecodeThread = null;
	private AudioDecodeThread mAudioDecodeThread = null;
	private MediaDecoder mVideoDecoder = null;
	private MediaDecoder mAudioDecoder = null;
	private MediaVideoEncoder mMediaVideoEncoder = null;
	private MediaAudioEncoder mMediaAudioEncoder = null;

	private MediaFrameQueueManager mMediaFrameQueueManager = null;

	/**
	 * Queue track ids are separate from the muxer track ids; the queue callback maps one to the
	 * other.
	 */
	private int mQueVideoTrackId = 0;   //for mediaFrame queue
	private int mQueAudioTrackId = 1;	//for mediaFrame queue
	/**
	 * Volatile because the queue callback and both encoder threads read it, and one encoder thread
	 * or stopMuxer writes it.
	 */
	private volatile boolean mbMuxerStarted = false;

	private EncoderVideoThread mEncoderVideoThread = null;
	private EncoderAudioThread mEncoderAudioThread = null;
	private int mMuxVideoTrackId = -1;	//Media Muxer
	private int mMuxAudioTrackId = -1;  //Media Muxer
	private MediaFileMuxer mFileMuxer = null;  //for android.os >= 4.3
    private MediaMP4Muxer mMP4Muxer = null;  //for android.os < 4.3

	/**
	 * These three stop flags are set only by cancle, each for one stage, and are read by that
	 * stage's thread loop.
	 */
	private boolean mbDemuxerNeedEnd = false;
	private boolean mbDecoderNeedEnd = false;
	private boolean mbEncoderNeedEnd = false;

	private int mRotation = 0;
	private long mDuration = 0;
	private int mChannelCount = 0;
	private int mSampleRate = 0;
	private int mDstPixFmt = 0;
	private volatile boolean  mbWorking = false;

	/**
	 * -1 means no video frame has been written yet; progress is measured from the first written
	 * video timestamp.
	 */
	private long mFirstPts = -1;

	private int mSDKVersion = 0;

	private String mSrcFile = null;
	private String mDstFile = null;
	private int mVBitrate = 0;
	private int mABitrate = 0;
	/**
	 * Nulled by cancle so that later progress and completion reports are suppressed; mCallback
	 * keeps the original so start can restore it.
	 */
	private ITranscoderCallback mITranscoderCallback = null;
	private ITranscoderCallback mCallback = null;
	private Context mContext = null;

	private int mDstWidth = 0;
	private int mDstHeight	= 0;

	/**
	 * True when source audio packets bypass the audio decoder and encoder and are queued for the
	 * muxer unchanged.
	 */
	private boolean mbAudioDirectCopy = false;
	/**
	 * True on API 18-19 when the audio format has no AAC profile key; audio then goes through
	 * AudioDecodeThread_ChangeBuffer.
	 */
	private boolean mbAudioDecodeChangeBuffer = false;

	public interface ITranscoderCallback {
		void onProgressUpdated(long transcodedMs, long totalMs);
		void onConversionCompleted();
		void onConversionFailed(String reason);
	}

	/**
	 * Only stores the settings; width is recomputed in start from the source aspect ratio, and
	 * height is used only as an upper bound.
	 */
	public MediaTranscoder(String srcFile, String dstFile, int vbitrate, int abitrate, int width, int height, ITranscoderCallback callback, Context act){
		mSrcFile = srcFile;
		mDstFile = dstFile;
		mVBitrate = vbitrate;
		mABitrate = abitrate;
		mDstWidth = width;
		mDstHeight = height;
		mITranscoderCallback = callback;
		mCallback = callback;
		mContext = act;

        mSDKVersion = Config.getAndroidSDKVersion();
	}

	public void start(){
		if(!mbWorking) {
			// Resets all per-run state so the same instance can be started again after it finishes
			// or is cancelled.
			mbDemuxerNeedEnd = mbDecoderNeedEnd = mbEncoderNeedEnd = false;
			bHaveVideoData = bHaveAudioData = bVideoEnd = bAudioEnd = false;
			vFormat = aFormat = null;
			videoConfigBuf = audioConfigBuf = null;
			mbAudioDirectCopy = mbAudioDecodeChangeBuffer = false;
			mFirstPts = -1;
			mITranscoderCallback = mCallback;
			mMediaFileDemuxer = new MediaFileDemuxer(mSrcFile, mContext);
			mMediaFileDemuxer.init();

			mAudioTrackId = mMediaFileDemuxer.getAudioTrackIndex();
			mVideoTrackId = mMediaFileDemuxer.getVideoTrackIndex();

			mVideoFormat = mMediaFileDemuxer.getVideoFormat();
			mAudioFormat = mMediaFileDemuxer.getAudioFormat();
			Config.Log(this, "mVideoFormat = " + mVideoFormat + " mAudioFormat = " + mAudioFormat);

			// Relies on the source having both an audio and a video track, since both formats are
			// read here without a null check.
			mChannelCount = mAudioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            mSampleRate = mAudioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);

			mWidth = mVideoFormat.getInteger(MediaFormat.KEY_WIDTH);
			mHeight = mVideoFormat.getInteger(MediaFormat.KEY_HEIGHT);

			// Caps the output height at the source height and derives the width from the source
			// aspect ratio, e.g. a 1920x1080 source with requested height 720 gives 1280x720, and
			// a requested height of 1440 keeps 1080.
			mDstHeight = mHeight > mDstHeight ? mDstHeight : mHeight;
			mDstWidth = mWidth * mDstHeight / mHeight;

			if (Build.MODEL.equalsIgnoreCase("Hol-T00") || Build.MODEL.equalsIgnoreCase("ALE-UL00")) {     //对于这款单独函数处理
				// Rounds up to a multiple of 32, e.g. 720 becomes ((720+31)>>5)<<5 = 736.
				mDstHeight = ((mDstHeight+31)>>5)<<5;  //must be align 32
				mDstWidth = ((mDstWidth+31)>>5)<<5;    //must be align 32
			} else {
				// Rounds up to a multiple of 16, e.g. width 854 has remainder 6 and becomes 864,
				// and height 1080 becomes 1088.
				if (mDstWidth % 16 != 0) {
					int tmp = mDstWidth % 16;
					mDstWidth += 16 - tmp;
				}

				if (mDstHeight % 16 != 0) {
					int tmp = mDstHeight % 16;
					mDstHeight += 16 - tmp;
				}
			}

			mRotation = mMediaFileDemuxer.getRotation();
			// Scaled by 1000 and later passed as the total to onProgressUpdated, next to
			// differences of presentation timestamps.
			mDuration = mMediaFileDemuxer.getDuration() * 1000L;
            //muxer选择
            if (mSDKVersion < 18) { //4.3以下用MediaMP4Muxer
                mMP4Muxer = new MediaMP4Muxer(mRotation, 512000, 25, mDstFile);
                mMP4Muxer.init();
            }
            else {            // 4.3以上用MediaFileMuxer
                mFileMuxer = new MediaFileMuxer(mRotation, mDstFile);
                mFileMuxer.init();
            }

			// On API 18+ a non-LC AAC profile turns on direct copy. With no profile key on API
			// 18-19, channel count and sample rate are read again through FFMediaInfo, and the
			// buffer-splitting decode path is chosen.
			if (mSDKVersion >= 18) {
				if (mAudioFormat.containsKey(MediaFormat.KEY_AAC_PROFILE)) {
					if (mAudioFormat.getInteger(MediaFormat.KEY_AAC_PROFILE) != MediaCodecInfo.CodecProfileLevel.AACObjectLC)
						mbAudioDirectCopy = true;
				} else if (mSDKVersion >= 18 && mSDKVersion <= 19) {
                    int mMediaInfoHandle = FFMediaInfo.Create();
                    FFMediaInfo.SetFile(mMediaInfoHandle, mSrcFile);

					mChannelCount = FFMediaInfo.GetInfo(mMediaInfoHandle, 1);
                    mSampleRate = FFMediaInfo.GetInfo(mMediaInfoHandle, 2);

                    FFMediaInfo.Release(mMediaInfoHandle);
                    Config.Log(this, "MediaTranscoder start, ffmpeg mediainfo channels = " + mChannelCount +", SampleRate = " + mSampleRate);
                    mbAudioDecodeChangeBuffer = true;
                }
            }

			// Encoders are built before decoders because the video decoder needs the encoder's
			// color format.
			mMediaFrameQueueManager = new MediaFrameQueueManager(mMediaFrameQueueManagerCallback);
			mMediaVideoEncoder = new MediaVideoEncoder(mDstWidth, mDstHeight, 30, mVBitrate);
			mMediaVideoEncoder.init();
			mMediaVideoEncoder.start();
			if(!mbAudioDirectCopy) {
				mMediaAudioEncoder = new MediaAudioEncoder(mABitrate, mChannelCount, mSampleRate);
				mMediaAudioEncoder.init();
				mMediaAudioEncoder.start();
			}

			mDstPixFmt = mMediaVideoEncoder.getColorFormat();
			mVideoDecoder = new MediaDecoder(0, mVideoFormat, mWidth, mHeight, mDstWidth, mDstHeight, mDstPixFmt);
			mVideoDecoder.init();
			mVideoDecoder.start();
			mVideoDecoder.SetTempPath(mDstFile.substring(0, mDstFile.lastIndexOf("/")));
			if(!mbAudioDirectCopy){
				mAudioDecoder = new MediaDecoder(1, mAudioFormat, 0, 0, 0, 0, 0);
				mAudioDecoder.init();
				mAudioDecoder.start();
			}

			// Threads start consumers first: encoder readers, then decode threads, then the
			// demuxer that produces packets for them.
			mEncoderVideoThread = new EncoderVideoThread();
			mEncoderVideoThread.start();
			if(!mbAudioDirectCopy) {
				mEncoderAudioThread = new EncoderAudioThread();
				mEncoderAudioThread.start();
			}
			mVideoDecodeThread = new VideoDecodeThread();
			mVideoDecodeThread.start();
			if(!mbAudioDirectCopy) {
                if(mbAudioDecodeChangeBuffer) {
                    mAudioDecodeThread = new AudioDecodeThread_ChangeBuffer();
                }
                else {
                    mAudioDecodeThread = new AudioDecodeThread();
                }
				mAudioDecodeThread.start();
			}
 			mDemuxerThread = new DemuxerThread();
			mDemuxerThread.start();

			// Set only after every thread is running, so a second start call during setup is not
			// blocked.
			mbWorking = true;
		}
	}


	/**
	 * Stops the stages in pipeline order and joins each one before flagging the next, so upstream
	 * threads stop feeding before downstream ones stop. Setting mbEncoderNeedEnd before the
	 * encoder threads exit also keeps stopMuxer from reporting completion.
	 */
	public void cancle(){
		if(mbWorking) {
			mbDemuxerNeedEnd = true;
			try {
				mDemuxerThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			mbDecoderNeedEnd = true;
			try {
				mVideoDecodeThread.join();
				if(!mbAudioDirectCopy) {
					mAudioDecodeThread.join();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			mbEncoderNeedEnd = true;
			try {
				mEncoderVideoThread.join();
				if(!mbAudioDirectCopy) {
					mEncoderAudioThread.join();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if(mITranscoderCallback != null) {
				// The failure report is sent before the callback is nulled, so cancelling gives
				// one failure callback and no completion callback.
				mITranscoderCallback.onConversionFailed("cancled by user");
			}
			mITranscoderCallback = null;

			mbWorking = false;
		}
	}

	/**
	 * State shared between the encoder threads and the demuxer thread; the muxer starts only once
	 * formats, config buffers and first frames are all present.
	 */
	private Boolean bHaveVideoData = false, bHaveAudioData = false;
    private MediaFormat vFormat = null, aFormat = null;
	private byte[] videoConfigBuf = null, audioConfigBuf = null;
	private Boolean bVideoEnd = false, bAudioEnd = false;

    /**
     * Reads encoded video frames and reuses the same queue buffer until a frame is queued. -2 ends
     * the track and removes it from the queue, -3 records the output format, -4 records the codec
     * config bytes, and 0 queues a frame.
     */
    private class EncoderVideoThread extends Thread {
    	public EncoderVideoThread() {
		}

    	@Override
		public void run() {
			MediaFrame mvf = null;

			mMediaFrameQueueManager.AddTrack(mQueVideoTrackId);
			while(!mbEncoderNeedEnd) {
				if (mvf == null) {
					mvf = mMediaFrameQueueManager.getBuffer(mQueVideoTrackId);
				}

				int flag = -1;
				// After end of stream the encoder is no longer read, so flag stays -1 and the loop
				// only waits for audio to end.
				if(!bVideoEnd) {
					flag = mMediaVideoEncoder.readFrame(mvf);
				}
				if(-2 == flag){
					mMediaFrameQueueManager.RemoveTrack(mQueVideoTrackId);
					bVideoEnd = true;
				}
				else if(-3 == flag){
					vFormat = mMediaVideoEncoder.getMediaFormat();
				}
				else if(-4 == flag){
					videoConfigBuf = mMediaVideoEncoder.getCodecConfigBuf();
				}
				else if(flag == 0){
					bHaveVideoData = true;
					mMediaFrameQueueManager.QueueFrame(mQueVideoTrackId, mvf);
					mvf = null;

					if(vFormat == null){
						vFormat = mMediaVideoEncoder.getMediaFormat();
					}
				}

				// In direct-copy mode no audio encoder thread exists, so this thread starts the
				// muxer. It needs no audio config buffer, and aFormat is set by the demuxer thread
				// to the source audio format.
				if(mbAudioDirectCopy && !mbMuxerStarted && vFormat != null && aFormat != null && videoConfigBuf != null && bHaveVideoData) {
					if (mSDKVersion < 18) {
						mMuxVideoTrackId = mMP4Muxer.addTrack(vFormat, videoConfigBuf);
						mMuxAudioTrackId = mMP4Muxer.addTrack(aFormat, audioConfigBuf);
						mMP4Muxer.start();
					} else {
						mMuxVideoTrackId = mFileMuxer.addTrack(vFormat, videoConfigBuf);
						mMuxAudioTrackId = mFileMuxer.addTrack(aFormat, audioConfigBuf);
						mFileMuxer.start();
					}

					mbMuxerStarted = true;

					mMediaFrameQueueManager.Start();
					Config.Log(this, "MediaFrameQueueManager start");
				}

				if(bVideoEnd && bAudioEnd){
					break;
				}
			}

			// Only in direct-copy mode does this thread tear down the video encoder and the muxer;
			// otherwise the audio encoder thread does it.
			if(mbAudioDirectCopy) {
				mMediaVideoEncoder.stop();
				mMediaVideoEncoder.release();

				stopMuxer();
			}

			Config.Log(this, "EncoderVideoThread run end");
		}
	}

    /**
     * Same read loop as the video thread, for the audio encoder. In normal mode only this thread
     * checks the start condition, so the muxer is started by exactly one thread in each mode.
     */
    private class EncoderAudioThread extends Thread {
    	public EncoderAudioThread() {
		}

    	@Override
		public void run() {
			MediaFrame maf = null;

			mMediaFrameQueueManager.AddTrack(mQueAudioTrackId);
			while(!mbEncoderNeedEnd) {
				if (maf == null) {
					maf = mMediaFrameQueueManager.getBuffer(mQueAudioTrackId);
				}

				int flag = -1;
				if(!bAudioEnd) {
					flag = mMediaAudioEncoder.readFrame(maf);
				}
				if(-2 == flag){
					mMediaFrameQueueManager.RemoveTrack(mQueAudioTrackId);
					bAudioEnd = true;
				}
				else if(-3 == flag){
					aFormat = mMediaAudioEncoder.getMediaFormat();
				}
				else if(-4 == flag){
					audioConfigBuf = mMediaAudioEncoder.getCodecConfigBuf();
				}
				else if(flag == 0){
					bHaveAudioData = true;
					mMediaFrameQueueManager.QueueFrame(mQueAudioTrackId, maf);
					maf = null;

					if(aFormat == null){
						aFormat = mMediaAudioEncoder.getMediaFormat();
					}
				}

				// Requires both formats, both config buffers and at least one frame on each track
				// before tracks are added, because the muxer is started right after they are
				// added.
				if(!mbMuxerStarted && vFormat != null && aFormat != null && videoConfigBuf != null && audioConfigBuf != null && bHaveVideoData && bHaveAudioData) {
                    if (mSDKVersion < 18) {
                        mMuxVideoTrackId = mMP4Muxer.addTrack(vFormat, videoConfigBuf);
                        mMuxAudioTrackId = mMP4Muxer.addTrack(aFormat, audioConfigBuf);
                        mMP4Muxer.start();
                    }
                    else {
                        mMuxVideoTrackId = mFileMuxer.addTrack(vFormat, videoConfigBuf);
                        mMuxAudioTrackId = mFileMuxer.addTrack(aFormat, audioConfigBuf);
                        mFileMuxer.start();
                    }
					mbMuxerStarted = true;

					mMediaFrameQueueManager.Start();
					Config.Log(this, "MediaFrameQueueManager start");
				}

				if(bVideoEnd && bAudioEnd){
					break;
				}
			}

			// This thread owns teardown in normal mode: it releases both encoders and then stops
			// the muxer after both tracks have ended.
			mMediaAudioEncoder.stop();
			mMediaAudioEncoder.release();

			mMediaVideoEncoder.stop();
			mMediaVideoEncoder.release();

			stopMuxer();

			Config.Log(this, "EncoderAudioThread run end");
		}
	}

    /**
     * Used when decoded audio may not fit an encoder input buffer. A positive flag from readFrame
     * is taken as the size needed; a direct buffer of that size is allocated, and every later read
     * goes into it instead of the encoder buffer.
     */
    private class AudioDecodeThread_ChangeBuffer extends AudioDecodeThread {
        @Override
        public void run() {
            boolean bDecodeAudioEnd = false;
            MediaFrame mediaFrame = new MediaFrame();
            mediaFrame.mInfo = new MediaCodec.BufferInfo();
            ByteBuffer inputBuffer = null;
            int flag;
            boolean bNewBuffer = false;
            ByteBuffer newBuffer = null;
            long uts = 0;

            while (!mbDecoderNeedEnd) {
                if (inputBuffer == null)
                    inputBuffer = mMediaAudioEncoder.getInputBuffer();

                if (inputBuffer != null) {
                    mediaFrame.mInfo.set(0, 0, 0, 0);
                    if (bNewBuffer)
                        flag = mAudioDecoder.readFrame(newBuffer, mediaFrame);
                    else
                        flag = mAudioDecoder.readFrame(inputBuffer, mediaFrame);

                    if (flag > 0) {
                        bNewBuffer = true;
                        newBuffer = ByteBuffer.allocateDirect(flag);
                    }

                    if (-2 == flag)
                        bDecodeAudioEnd = true;

                    // After a successful read into the larger buffer, its bytes are split into
                    // encoder-sized chunks, each queued with a timestamp computed from byte count.
                    if (flag == 0) {
                        if (bNewBuffer) {
                            int offset = 0;
                            ((Buffer) newBuffer).position(0);
                            while (offset < newBuffer.remaining()) {
                                if (inputBuffer == null)
                                    inputBuffer = mMediaAudioEncoder.getInputBuffer();

                                if (inputBuffer != null) {
                                    int number = Math.min(newBuffer.remaining()-offset, inputBuffer.capacity());
                                    inputBuffer.put(newBuffer.array(), offset, number);

                                    // Assumes 2 bytes per sample, e.g. 4096 bytes at 44100 Hz
                                    // stereo add 4096*1000000/176400 ≈ 23219.95; the compound
                                    // assignment casts back to long, so 23219 is added.
                                    uts += number*1000000.0/(mSampleRate*mChannelCount*2);
                                    mMediaAudioEncoder.queueInputBuffer(number, uts);

                                    offset += number;
                                    inputBuffer = null;
                                }
                            }
                            ((Buffer) newBuffer).position(0);
                        } else {
                            mMediaAudioEncoder.queueInputBuffer(mediaFrame.mInfo.size, mediaFrame.mInfo.presentationTimeUs);
                        }
                        // Clearing the buffer makes the next loop fetch a fresh encoder input
                        // buffer, since the current one has been queued.
                        inputBuffer = null;
                    }
                }

                if (bDecodeAudioEnd) {
                    mMediaAudioEncoder.endEncoding();
                    break;
                }
            }

            mAudioDecoder.stop();
            Config.Log(this, "AudioDecodeThread_ChangeBuffer run end");
        }
    }

    /**
     * The decoder writes PCM straight into the encoder's input buffer; the same buffer is offered
     * again until readFrame returns 0. End of stream is passed on with endEncoding.
     */
    private class AudioDecodeThread extends Thread {
    	@Override
		public void run() {
			boolean bDecodeAudioEnd = false;
    		MediaFrame mediaFrame = new MediaFrame();
    		mediaFrame.mInfo = new MediaCodec.BufferInfo();

    		ByteBuffer inputBuffer = null;
			while(!mbDecoderNeedEnd) {
				if(inputBuffer == null)
					inputBuffer = mMediaAudioEncoder.getInputBuffer();
				if(inputBuffer != null) {
					mediaFrame.mInfo.set(0, 0, 0, 0);
					int flag = mAudioDecoder.readFrame(inputBuffer, mediaFrame);
					if(-2 == flag){
						bDecodeAudioEnd = true;
					}
					if(flag == 0){
						mMediaAudioEncoder.queueInputBuffer(mediaFrame.mInfo.size, mediaFrame.mInfo.presentationTimeUs);
						inputBuffer = null;
					}
				}

				if(bDecodeAudioEnd){
					mMediaAudioEncoder.endEncoding();
					break;
				}
			}

			mAudioDecoder.stop();
			Config.Log(this, "AudioDecodeThread run end");
    	}
    }

    /**
     * Decoded frames are written, already scaled, into the video encoder's input buffer, which is
     * kept until a frame is written.
     */
    private class VideoDecodeThread extends Thread{
    	@Override
		public void run() {
			boolean bDecodeVideoEnd = false;
    		MediaFrame mediaFrame = new MediaFrame();
    		mediaFrame.mInfo = new MediaCodec.BufferInfo();

    		ByteBuffer inputBuffer = null;
			while(!mbDecoderNeedEnd) {
				if(inputBuffer == null)
					inputBuffer = mMediaVideoEncoder.getInputBuffer();
				if(inputBuffer != null) {
					mediaFrame.mInfo.set(0, 0, 0, 0);
					int flag = mVideoDecoder.readFrame(inputBuffer, mediaFrame);
					if(-2 == flag){
						bDecodeVideoEnd = true;
					}
					if(flag == 0){
						// The queued size is that of a 12-bit-per-pixel frame at the destination
						// size, e.g. 1280x720 gives 1382400 bytes, regardless of the size the
						// decoder reports.
						mMediaVideoEncoder.queueInputBuffer(mDstWidth * mDstHeight * 3 /2, mediaFrame.mInfo.presentationTimeUs);
						inputBuffer = null;
					}
				}

				if(bDecodeVideoEnd){
					mMediaVideoEncoder.endEncoding();
					break;
				}
			}

			mVideoDecoder.stop();
			Config.Log(this, "VideoDecodeThread run end");
    	}
    }

    /**
     * The packet buffer is sized at three bytes per source pixel. A new packet is read only when
     * mDataSize is 0, so a packet a decoder has not yet accepted is offered again on the next
     * loop.
     */
    private class DemuxerThread extends Thread{
		@Override
		public void run() {
			MediaPacket mediaPacket = new MediaPacket();
			mediaPacket.mBufferSize = mWidth*mHeight*3;
 			mediaPacket.mBuffer = ByteBuffer.allocate(mediaPacket.mBufferSize);
			mediaPacket.init();

			// In direct-copy mode this thread registers the audio queue track itself and provides
			// the source format as aFormat, because no audio encoder thread does either.
			if(mbAudioDirectCopy) {
				mMediaFrameQueueManager.AddTrack(mQueAudioTrackId);
				aFormat = mAudioFormat;
			}

			while (!mbDemuxerNeedEnd) {
				if(mediaPacket.mDataSize == 0) {
					mMediaFileDemuxer.readPacket(mediaPacket);
				}

				if (mediaPacket.mTrackIndex == mVideoTrackId) {
					if(mVideoDecoder.decodeFrame(mediaPacket)) mediaPacket.init();
				}
				else if (mediaPacket.mTrackIndex == mAudioTrackId) {
					if(!mbAudioDirectCopy) {
						if(mAudioDecoder.decodeFrame(mediaPacket)) mediaPacket.init();
					}
					else {
						// Copies the packet into a queue frame, growing the frame's byte array
						// when it is too small; setting mDataSize to 0 makes the next loop read a
						// new packet.
						MediaFrame mf = mMediaFrameQueueManager.getBuffer(mQueAudioTrackId);
						mf.mInfo = new MediaCodec.BufferInfo();
						mf.mInfo.set(0, 0, 0, 0);
						mf.mInfo.presentationTimeUs = mediaPacket.mPts;
						mf.mInfo.size = mediaPacket.mDataSize;
						if (mf.mBuffer == null || mf.mBufferSize < mf.mInfo.size) {
							mf.mBuffer = new byte[mf.mInfo.size];
							mf.mBufferSize = mf.mInfo.size;
						}
						mediaPacket.mBuffer.get(mf.mBuffer, mf.mInfo.offset, mf.mInfo.size);
						mMediaFrameQueueManager.QueueFrame(mQueAudioTrackId, mf);
						mediaPacket.mDataSize = 0;
					}
				}

				// End of file is passed to the decoders. In direct-copy mode it marks the audio
				// track ended directly, since no encoder reports it.
				if (mediaPacket.mbEnd) {
					mVideoDecoder.endDecoding();
					if(!mbAudioDirectCopy) {
						mAudioDecoder.endDecoding();
					}
					else
						bAudioEnd = true;
					break;
				}
			}

			mMediaFileDemuxer.close();
			Config.Log(this, "DemuxerThread run end");
		}
	}



	/**
	 * Called by whichever encoder thread owns teardown. It stops the frame queue, closes the muxer
	 * only if it was started, and reports completion and clears mbWorking only when the run was
	 * not cancelled.
	 */
	private void stopMuxer(){
		mMediaFrameQueueManager.Stop();
		mMediaFrameQueueManager = null;

		if(mbMuxerStarted){
			mbMuxerStarted = false;
            if (mSDKVersion < 18) {
                mMP4Muxer.close();
                mMP4Muxer = null;
            } else {
                mFileMuxer.close();
                mFileMuxer = null;
            }
		}

		if(mITranscoderCallback != null && !mbEncoderNeedEnd) {
			mITranscoderCallback.onConversionCompleted();
		}
		if(!mbEncoderNeedEnd) {
			mbWorking = false;
		}
	}

	/**
	 * Writes each dequeued frame to the muxer track mapped from its queue track. Below API 18 it
	 * passes the raw bytes; otherwise it wraps them in a ByteBuffer. Progress is reported only for
	 * video frames, e.g. a first pts of 33000 and a frame at 2033000 report 2000000.
	 */
	private MediaFrameQueueManager.IMediaFrameQueueManagerCallback mMediaFrameQueueManagerCallback = new MediaFrameQueueManager.IMediaFrameQueueManagerCallback() {

		@Override
		public void OnMuxFrameRead(int tkid, MediaFrame mf) {
            if (mbMuxerStarted) {
                if (mSDKVersion < 18)
                    mMP4Muxer.writeSampleData((tkid == mQueVideoTrackId) ? mMuxVideoTrackId : mMuxAudioTrackId, mf.mBuffer, mf.mInfo);
                else {
                    ByteBuffer buf = ByteBuffer.wrap(mf.mBuffer);
                    mFileMuxer.writeSampleData((tkid == mQueVideoTrackId) ? mMuxVideoTrackId : mMuxAudioTrackId, buf, mf.mInfo);
                }
				if(tkid == mQueVideoTrackId){
					if(mFirstPts == -1){
						mFirstPts = mf.mInfo.presentationTimeUs;
					}
					if(mITranscoderCallback != null) {
						mITranscoderCallback.onProgressUpdated(mf.mInfo.presentationTimeUs - mFirstPts, mDuration);
					}
				}
			}
		}
	};
}
