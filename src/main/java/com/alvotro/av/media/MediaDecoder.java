/*
 * Decodes audio or video packets, using Android MediaCodec or, for AVC streams on one device
 * model, an FFmpeg software decoder. Video output is converted by FFSwsScale to the destination
 * size and pixel format. Converted frames are queued in mFrameQueue and released in
 * presentation-time order. Callers run init, start, repeated decodeFrame/readFrame pairs, then
 * endDecoding, then readFrame until MD_END_STREAM, and finally stop. The fields mFrameQueue,
 * mEndDecoding and the stride, slice-height and pixel-format fields are shared between the decode
 * and read paths, and output-format changes update them.
 */
package com.alvotro.av.media;

import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.alvotro.av.utils.Config;
import com.alvotro.avmuxer.FFMpegHelper;
import com.alvotro.avmuxer.FFMpegVideoDecoder;
import com.alvotro.avmuxer.FFSwsScale;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MediaDecoder
{
	/* Class Constant*/
	public final static int MD_TYPE_VIDEO = 0;
	public final static int MD_TYPE_AUDIO = 1;
	public final static int MD_SUCCESS = 0;
	public final static int MD_IGNORE = -1;
	public final static int MD_END_STREAM = -2;
	public final static int MD_FORMAT_CHANGED = -3;
	public final static int MD_CODEC_CONFIG = -4;
    /**
     * Vendor color-format values compared against the "color-format" key of the decoder's output
     * format to pick special conversion paths in readFrame.
     */
    public static final int OMX_SEC_COLOR_FormatNV12TPhysicalAddress	= 0x7F000001;
    public static final int COLOR_QCOM_FormatYVU420SemiPlanar32m   = 0x7FA30C04;

	
	/**private members*/
	private	MediaFormat	mFormat = null; 
	private MediaCodec mDecoder = null;
	/**
	 * Scratch buffers created on first need and reused for every later frame.
	 */
	private ByteBuffer  mTmpBuffer = null;
	private ByteBuffer  mTmpBufferDst = null;
	private int mType = -1;	//media type
	/**
	 * Source frame size as given to the constructor; mDstWidht and mDstHeight give the size every
	 * video frame is scaled to.
	 */
	private int mWidht = 0;
	private int	mHeight = 0;
	private int mDstWidht = 0;
	private int	mDstHeight = 0;
	/**
	 * Stays -1 until init picks the software path or an output-format change reports the codec's
	 * color format.
	 */
	private int mSrcPixFmt = -1;
	private int mDstPixFmt = -1;
	/**
	 * Row count and row length of the decoder's output planes, which may exceed the visible size
	 * when the codec pads frames.
	 */
	private int	mSliceHeight = 0;
	private int	mStride = 0;
	private String mTempPath = "";
	private VideoHelper	mVideoHelper = null;
	/**
	 * When true, readFrame crops each decoded frame to mWidht x mHeight before scaling it.
	 */
	private	boolean	mFrameSizeChanged = false;
	/**
	 * Created only for video, so audio code paths must not touch it.
	 */
	private ArrayList<MediaFrame> mFrameQueue;
	private int mSDKVersion;
	/**
	 * Set once end of stream is reached while frames are still queued, so readFrame drains the
	 * queue before reporting the end.
	 */
	private boolean mEndDecoding;
	private boolean mEnableSoftDecode;
	
	public MediaDecoder(int Type, MediaFormat Format, int Widht, int Height, 
			int DstWidht, int DstHeight, int DstPixFmt) 
	{
		mType = Type;
		mFormat = Format;
		mWidht = Widht;
		mHeight = Height;
		mDstWidht = DstWidht;
		mDstHeight = DstHeight;
		mDstPixFmt = DstPixFmt;
		mVideoHelper = new VideoHelper();
		if(mType == MD_TYPE_VIDEO)
		    mFrameQueue = new ArrayList<MediaFrame>();
		mEndDecoding = false;
		mEnableSoftDecode = false;
	}
	
	/**
	 * Audio always gets a MediaCodec. Video gets the software decoder when mEnableSoftDecode is
	 * set, and MediaCodec otherwise; in both video cases mMaxRefFrames is set for the reordering
	 * done in readFrame.
	 */
	public void init()
	{
		if(mType == MD_TYPE_AUDIO)
		{
			try
			{
				mDecoder = MediaCodec.createDecoderByType(mFormat.getString(MediaFormat.KEY_MIME));
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		    mDecoder.configure(mFormat, null, null, 0);
		    mSDKVersion = Config.getAndroidSDKVersion();
		    mSoftVideoDecoder = 0;
		}else{
			int  extrasize = 0;
			ByteBuffer extradata = null;
			// This device model is forced onto the FFmpeg software decoder instead of MediaCodec for AVC streams.
			if(Build.MODEL.contains("HUAWEI MT2") && mFormat.getString(MediaFormat.KEY_MIME).contentEquals("video/avc"))
				mEnableSoftDecode = true;
			
			if( mEnableSoftDecode  )
			{
				mSoftVideoDecoder = FFMpegVideoDecoder.Create(); 
				if(mFormat.getString(MediaFormat.KEY_MIME).contentEquals("video/avc"))
				{
					// For AVC, the codec-specific buffers csd-0 and csd-1 are concatenated into
					// one direct buffer, and flip leaves limit equal to the bytes written.
					ByteBuffer sps = mFormat.getByteBuffer("csd-0");
					ByteBuffer pps = mFormat.getByteBuffer("csd-1");
					int nwidth = mFormat.getInteger(MediaFormat.KEY_WIDTH);
					int nheight = mFormat.getInteger(MediaFormat.KEY_HEIGHT);
					extrasize = sps.capacity() + pps.capacity();
					extradata = ByteBuffer.allocateDirect(extrasize);
					extradata.put(sps);
					extradata.put(pps);
					extradata.flip();
					// Used by readFrame as the depth of mFrameQueue before any frame is released.
					mMaxRefFrames = FFMpegHelper.GetRefMaxFrame(extradata, extradata.capacity());
					FFMpegVideoDecoder.Open(mSoftVideoDecoder, nwidth, nheight, extradata, extradata.limit());
					mSrcPixFmt = 19;
					// Three bytes per source pixel: a 1280x720 source gives 2,764,800 bytes for
					// each buffer.
					mPacketBuffer = ByteBuffer.allocateDirect(mWidht * mHeight * 3);
					mDecBuffer = ByteBuffer.allocateDirect(mWidht * mHeight * 3);
				}
			}else{
				try
				{
					mDecoder = MediaCodec.createDecoderByType(mFormat.getString(MediaFormat.KEY_MIME));
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			    mDecoder.configure(mFormat, null, null, 0);
			    String codectype = mFormat.getString(MediaFormat.KEY_MIME);
			    mSDKVersion = Config.getAndroidSDKVersion();
			    if(codectype.contentEquals("video/avc"))
			    {
					ByteBuffer sps = mFormat.getByteBuffer("csd-0");
					ByteBuffer pps = mFormat.getByteBuffer("csd-1");
					extrasize = sps.capacity() + pps.capacity();
					extradata = ByteBuffer.allocateDirect(extrasize);
					extradata.put(sps);
					extradata.put(pps);
					extradata.flip();
					mMaxRefFrames = FFMpegHelper.GetRefMaxFrame(extradata, extradata.capacity());
			    }else{
			    	// A depth of 1 means each converted frame is released as soon as it is
			    	// decoded, without sorting.
			    	mMaxRefFrames = 1;
			    }
			    // Zero marks that no software decoder exists; the other methods test this field
			    // and mDecoder to pick their path.
			    mSoftVideoDecoder = 0;
			}
		}
		
	}
	
	/**
	 * Only MediaCodec needs starting; the software decoder was already opened in init.
	 */
	public void start()
	{
		if(mDecoder != null)
			mDecoder.start();
	}
	
	/**
	 * Releases whichever decoder exists and clears the reference, so later decode and read calls
	 * return early.
	 */
	public void stop()
	{
		if(mDecoder != null)
		{
			mDecoder.stop();
			mDecoder.release();
			mDecoder = null;
		}else
		{
			if(mSoftVideoDecoder > 0)
			{
				FFMpegVideoDecoder.Close(mSoftVideoDecoder);
				FFMpegVideoDecoder.FreeObj(mSoftVideoDecoder);
				mSoftVideoDecoder = 0;
			}
		}
	}
	
	private int mSoftVideoDecoder = 0;
	private ByteBuffer mPacketBuffer = null;
	private ByteBuffer mDecBuffer = null;
	private int  mMaxRefFrames;
	/**
	 * Returns false when MediaCodec has no free input slot within TIMEOUT_USEC, in which case the
	 * caller must resubmit the same packet. The software path decodes synchronously and returns
	 * true even when no frame comes out.
	 */
	public boolean decodeFrame(MediaPacket packet) {
	    boolean result = false;
	    if(mDecoder == null && mSoftVideoDecoder == 0) {
	        return result;
	    }
		
	    if(mDecoder != null)
	    {
		    //get input buffer
		    ByteBuffer[] inputBuffers = mDecoder.getInputBuffers();
		    int inputBufferIndex = mDecoder.dequeueInputBuffer(TIMEOUT_USEC);
		    if(inputBufferIndex >= 0) {
		        result = true;
		        // Copies the first mDataSize bytes of the packet's backing array, so
		        // packet.mBuffer must be array-backed.
		        packet.mBuffer.position(0);
		        inputBuffers[inputBufferIndex].put(packet.mBuffer.array(), 0, packet.mDataSize);
		        // The packet's own flags reach the codec unchanged.
		        mDecoder.queueInputBuffer(inputBufferIndex, 0, packet.mDataSize, packet.mPts, packet.mFlags);
		    }
	    }
	    else if (mSoftVideoDecoder > 0)
	    {
	    	result = true;
	    	// The reused buffer is cleared, filled from position 0 of the packet buffer, then
	    	// flipped so it reads from 0.
	    	mPacketBuffer.clear();
	    	packet.mBuffer.position(0);
	    	mPacketBuffer.put(packet.mBuffer);
	    	mPacketBuffer.flip();
	    	if(FFMpegVideoDecoder.Decode(mSoftVideoDecoder, mPacketBuffer, packet.mDataSize, packet.mPts))
	    	{
	    		MediaCodec.BufferInfo pbufferinfo = new MediaCodec.BufferInfo();
	    		Integer nstride = null;
	    		mDecBuffer.clear();
	    		// Despite its name, this is the byte count of a 4:2:0 frame at destination size:
	    		// 640x480 gives 640*480*3/2 = 460,800.
	    		int dstheight =  mDstWidht * mDstHeight * 3 / 2;
    			ByteBuffer tmpBuffer = ByteBuffer.allocateDirect(dstheight);
    			tmpBuffer.clear();
	    		// The call cannot reassign the local nstride, which stays null, so mStride is set
	    		// to mWidht below.
	    		FFMpegVideoDecoder.GetData(mSoftVideoDecoder, mDecBuffer, pbufferinfo, nstride);
	    		mSliceHeight     = mHeight;
				if( nstride != null )
	                 mStride = nstride;
				else
					 mStride = mWidht;
				FFSwsScale.FfmpegSwsScale( mSrcPixFmt, mDstPixFmt, mDecBuffer,
						mWidht, mHeight, mSliceHeight, mStride, tmpBuffer, mDstWidht, mDstHeight, null);
				// Queued frames carry the software decoder's timestamp and are handed out in
				// arrival order by readFrame(ByteBuffer, MediaFrame).
				MediaFrame   tmpMediaFrame = new MediaFrame();
				tmpMediaFrame.mInfo = new BufferInfo();
				tmpMediaFrame.mInfo.presentationTimeUs = pbufferinfo.presentationTimeUs;
    			tmpMediaFrame.mInfo.size = tmpBuffer.limit();
    			tmpMediaFrame.mBuffer = tmpBuffer.array();
    			mFrameQueue.add(tmpMediaFrame);  
	    	}
	    }
	    return result;
	}
	
	/**
	 * MediaCodec gets an empty buffer flagged END_OF_STREAM. The software path only sets
	 * mEndDecoding, and readFrame reports the end once the queue is empty.
	 */
	public void endDecoding()
	{
		if(mDecoder == null && mSoftVideoDecoder == 0)
			return;
		
		if(mDecoder != null)
		{
			//get input buffer
			int inputBufferIndex = mDecoder.dequeueInputBuffer(TIMEOUT_USEC);
			int	count = 0;
			while(inputBufferIndex < 0)
			{
				// count runs from 0 to 1999 before the break, so there are at most 2001 dequeue
				// attempts, about 60 ms of 30 µs timeouts, before the exception.
				if(count++ >= 2000)
					break;
				inputBufferIndex = mDecoder.dequeueInputBuffer(TIMEOUT_USEC);
			}
			
			if(inputBufferIndex >= 0) {
			    mDecoder.queueInputBuffer(inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			    Config.Log(this, "endEncoding BUFFER_FLAG_END_OF_STREAM"); 
			}else{
				throw new UnsupportedOperationException("can not end decoding");
			}
		}else{
			if(mSoftVideoDecoder > 0)
				mEndDecoding = true;
		}
	}
	
	/**
	 * Copies raw codec output without scaling or queueing. It serves only the MediaCodec path and
	 * returns -1 when no buffer is ready within the timeout.
	 */
	public int readFrame(MediaFrame mf) {
	    int result = -1;
        if(mDecoder == null) {
            return result;
        }
		
	    if(mf.mInfo == null) {
	        mf.mInfo = new BufferInfo();
	    }
	    // Resetting the info keeps stale size and flags from an earlier call out of the result
	    // when nothing is dequeued.
	    mf.mInfo.set(0, 0, 0, 0);
		
	    ByteBuffer[] outputBuffers = mDecoder.getOutputBuffers();
	    int outputBufferIndex = mDecoder.dequeueOutputBuffer(mf.mInfo, TIMEOUT_USEC);
	    if(outputBufferIndex >= 0) {
	        if((mf.mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
	            result = MD_END_STREAM;
	        } else if((mf.mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
	            result = MD_CODEC_CONFIG;
	        } else {
				if(mf.mInfo.size == 0) {
	                 result = MD_IGNORE;
				} else {
				    // mf.mBuffer only grows and is reused while it is large enough.
				    if(mf.mBuffer == null || mf.mBufferSize < mf.mInfo.size) {
				        mf.mBuffer = new byte[mf.mInfo.size];
					mf.mBufferSize = mf.mInfo.size;
	    			}
					
	 				outputBuffers[outputBufferIndex].get(mf.mBuffer, mf.mInfo.offset, mf.mInfo.size);
	 				mf.mInfo.offset = 0;
	 				result = MD_SUCCESS;
				}
	           }
			
			// Every dequeued index is released, including end-of-stream and config buffers;
			// otherwise the codec would run out of output buffers.
			mDecoder.releaseOutputBuffer(outputBufferIndex, false);
	         } else if(outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = mDecoder.getOutputFormat();
                Config.Log(this, "mDecoder format = " + format.toString());
                result = MD_FORMAT_CHANGED;
	         }
	     return result;
	}
	
	/**
	 * Timeout in microseconds for every dequeue call, so calls return almost at once and callers
	 * poll.
	 */
	private static final int TIMEOUT_USEC = 30; 
	/**
	 * Main read path. Video frames are scaled to destination size, queued, and released in
	 * timestamp order once the queue reaches mMaxRefFrames. Audio is copied directly into buffer.
	 * For audio, a positive return is the byte count needed when buffer is too small.
	 */
	public int readFrame(ByteBuffer buffer, MediaFrame mf) {
	    int result = -1; 
	    if(mDecoder == null && mSoftVideoDecoder == 0){
			 return result;
		}
		 
		if(mf.mInfo == null) {
		    mf.mInfo = new BufferInfo();
		}
		mf.mInfo.set(0, 0, 0, 0);
		if( mDecoder != null )
		{
			if(mType == MD_TYPE_VIDEO)
			{
				// While draining after end of stream, one queued frame is handed out per call in
				// queue order; MD_END_STREAM comes only once the queue is empty.
				if(mEndDecoding == true)
				{
					if(mFrameQueue.size() > 0)
					{
						MediaFrame targetFrame = mFrameQueue.get(0);
						mf.mInfo.presentationTimeUs = targetFrame.mInfo.presentationTimeUs;
						mf.mInfo.size = targetFrame.mInfo.size;
						// Writes at buffer's current position, at most the frame's size, then
						// flips buffer so the caller reads from 0.
						if(targetFrame.mBuffer.length > mf.mInfo.size)
					         buffer.put(targetFrame.mBuffer, 0, mf.mInfo.size);
						else 
						     buffer.put(targetFrame.mBuffer, 0, targetFrame.mBuffer.length);
						buffer.flip();
						mFrameQueue.remove(0);
						result = MD_SUCCESS;
					}else{
						return MD_END_STREAM;
					}
				}
			}
		    ByteBuffer[] outputBuffers = mDecoder.getOutputBuffers();
		    int outputBufferIndex = mDecoder.dequeueOutputBuffer(mf.mInfo, TIMEOUT_USEC);
		    if(outputBufferIndex >= 0) 
		    {
		        if((mf.mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) 
		        {
		        	if(mType == MD_TYPE_VIDEO)
		        	{
		        		// Frames still waiting in the queue delay the end-of-stream result until
		        		// later calls drain them.
		        		if(mFrameQueue.size() == 0)
		        		    result =  MD_END_STREAM;
		        		else 
		        			mEndDecoding = true;
		        	}else{
		        		result =  MD_END_STREAM;
		        	}
		        } else if((mf.mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
		            result = MD_CODEC_CONFIG;
		        } else {
					if(mf.mInfo.size == 0) 
					{
		                 result = MD_IGNORE;
					} else {
				         if(mType == MD_TYPE_VIDEO) 
				         {
				        	 // A fresh direct buffer per frame holds the scaled 4:2:0 output,
				        	 // since the queue keeps a reference to it.
				        	 ByteBuffer tmpBuffer = ByteBuffer.allocateDirect(mDstWidht * mDstHeight * 3 / 2);
				        	 tmpBuffer.clear();
				        	 if( mSrcPixFmt == COLOR_QCOM_FormatYVU420SemiPlanar32m && mTmpBuffer == null)
				        		 mTmpBuffer = ByteBuffer.allocateDirect( mStride * mSliceHeight * 3 );
				        	 if( mTmpBuffer != null )
				        		    mTmpBuffer.clear();
				        	 // The tiled NV12 output is copied to mTmpBuffer, detiled into
				        	 // mTmpBufferDst, then scaled. The buffers are four frames large:
				        	 // stride 1280 and slice height 736 give 1,413,120 * 4 = 5,652,480
				        	 // bytes.
				        	 if( mSrcPixFmt ==  OMX_SEC_COLOR_FormatNV12TPhysicalAddress)
				        	 {
				        		 int widthAlign = mStride;
								 int heightAlign = mSliceHeight;
								 if(mTmpBuffer == null) {
									 mTmpBuffer = ByteBuffer.allocateDirect((widthAlign * heightAlign * 3 / 2) * 4);
								 }
								 if(mTmpBufferDst == null) {
									 mTmpBufferDst = ByteBuffer.allocateDirect((widthAlign * heightAlign * 3 / 2) * 4);
								 }
								 
								 mTmpBuffer.clear();
								 mTmpBufferDst.clear();
								 mTmpBuffer.put(outputBuffers[outputBufferIndex]);
								 FormatNV12TPhysical2NV12(mTmpBuffer.array(), mTmpBufferDst.array(), mWidht, mHeight, mStride, mSliceHeight);
				        		 mTmpBuffer.clear();
				        		 FFSwsScale.FfmpegSwsScale(21, mDstPixFmt, mTmpBufferDst, 
				        				 mWidht, mHeight, heightAlign, widthAlign, tmpBuffer, mDstWidht, mDstHeight, mTmpBuffer);
				         	}else if(mFrameSizeChanged == true){	     		
				         		ByteBuffer cropbuffer = 
				         				mVideoHelper.CropFrame(mStride, mSliceHeight, outputBuffers[outputBufferIndex], mWidht, mHeight, mSrcPixFmt);
				         		FFSwsScale.FfmpegSwsScale(mSrcPixFmt, mDstPixFmt, cropbuffer, 
				         				mWidht, mHeight, mHeight, mWidht, tmpBuffer, mDstWidht, mDstHeight, mTmpBuffer);	
				         	}else{
				         		FFSwsScale.FfmpegSwsScale(mSrcPixFmt, mDstPixFmt, outputBuffers[outputBufferIndex], 
				         				mWidht, mHeight, mSliceHeight, mStride, tmpBuffer, mDstWidht, mDstHeight, mTmpBuffer);
				         	}

				         	//copy to frame buffer
				         	mf.mInfo.size = mDstWidht * mDstHeight * 3 / 2;
				         	MediaFrame   tmpMediaFrame = new MediaFrame();
				         	tmpMediaFrame.mInfo = new BufferInfo();
				         	tmpMediaFrame.mInfo.presentationTimeUs = mf.mInfo.presentationTimeUs;
				         	tmpMediaFrame.mInfo.size = mf.mInfo.size;
				         	// An array starting at offset 0 is kept as is; otherwise the whole
				         	// capacity is copied into a new array.
				         	if(tmpBuffer.arrayOffset() == 0)
				                tmpMediaFrame.mBuffer = tmpBuffer.array();
				         	else
				         	{
				         		tmpMediaFrame.mBuffer = new byte[tmpBuffer.capacity()];
				         		tmpBuffer.clear();
				         		tmpBuffer.get(tmpMediaFrame.mBuffer);
				         	}
				         		
				         	mFrameQueue.add(tmpMediaFrame);  
				         	// No frame is released until the queue reaches mMaxRefFrames, and
				         	// result stays -1 until then. With depth 3 and frames decoded at pts
				         	// 0, 66 and 33, the third call sorts them to 0, 33, 66 and returns 0.
				         	if(mFrameQueue.size() >= mMaxRefFrames )
				         	{
				         		if( mMaxRefFrames > 1 )
				         		   Collections.sort(mFrameQueue,new FramePtsComparator());
				         		MediaFrame outFrame = mFrameQueue.get(0);
				         		mf.mInfo.presentationTimeUs = outFrame.mInfo.presentationTimeUs;
				         		mf.mInfo.size = outFrame.mInfo.size;
				         		if(outFrame.mBuffer.length > mf.mInfo.size)
					                  buffer.put(outFrame.mBuffer, 0, mf.mInfo.size);
								else 
								      buffer.put(outFrame.mBuffer, 0, outFrame.mBuffer.length);
								buffer.flip();
								mFrameQueue.remove(0);
								result = MD_SUCCESS;
				         	}
				         } else{
					         // Returns the needed byte count, which is positive and so cannot be
					         // mistaken for a result code, letting the caller grow buffer and
					         // retry.
					         if(mf.mInfo.size > buffer.capacity())
					         {
					        	 Config.Log(this, "MediaDecoder readFrame, size:" + mf.mInfo.size + ", capacity:" + buffer.capacity());
					        	 return mf.mInfo.size;
					         }
					         outputBuffers[outputBufferIndex].position(mf.mInfo.offset);
					         outputBuffers[outputBufferIndex].limit(mf.mInfo.size);
	 				         buffer.put(outputBuffers[outputBufferIndex]);
					         result = MD_SUCCESS;
				        }
					}
		        }
				mDecoder.releaseOutputBuffer(outputBufferIndex, false);
		    } else if(outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
		        	// Video picks up the new color format, slice height and stride, and decides
		        	// whether later frames need cropping.
		        	if(mType == MD_TYPE_VIDEO)
		        	{
		        		MediaFormat format = mDecoder.getOutputFormat();
		        		mSrcPixFmt = format.getInteger("color-format");
						String strFormat = format.toString();
						mSliceHeight = GetSubStringValue(strFormat, "slice-height");
						mStride = GetSubStringValue(strFormat, "stride");
						String codecname = "";
						// MediaCodec.getCodecInfo exists only from API 18, so codecname stays
						// empty on older devices.
						if( mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2 )
						{
							codecname = mDecoder.getCodecInfo().getName();
						}
						// When the reported stride or slice height differs from the source size,
						// frames are cropped. For one codec-name prefix, and for one model prefix
						// when the name is unknown, the width and height keys are used instead.
						if(((mStride != mWidht) || (mSliceHeight != mHeight)))
						{
							Config.Log(this, "MediaDecoder::OUTPUT_FORMAT_CHANGED, new width = " + mStride + ", new height = " + mSliceHeight);
			        		if( codecname.contains("OMX.k3") )
			        		{
				        		mStride = GetSubStringValue(strFormat, "width");
								mSliceHeight = GetSubStringValue(strFormat, "height");
			        		}else if(codecname.isEmpty() && android.os.Build.MODEL.contains("GT-I9"))
			        		{
			        			mStride = GetSubStringValue(strFormat, "width");
								mSliceHeight = GetSubStringValue(strFormat, "height");
			        		}
			        		
							mFrameSizeChanged = true;
						}else if(codecname.contains("OMX.qcom")) {
				    		 if(mWidht % 16 != 0){
				    			 int tmp = mWidht % 16;
				    			 mStride += (16 - tmp);
				    			 mFrameSizeChanged = true;
				    		 }else if(mHeight % 16 != 0){
				    			 float ftmp = (float)mWidht / mHeight;
				    			 if(ftmp != 16.0f / 9 && ftmp != 4.0f / 3){
				    				int tmp = mHeight % 16;
				    				mSliceHeight += (16 - tmp);
				    				mFrameSizeChanged = true;
				    			 }
				    		 }
			    	    }
		        	}
		            // Audio also returns MD_FORMAT_CHANGED but reads nothing from the new format.
		            result = MD_FORMAT_CHANGED;
		    }
		}else{
			// The software path only drains frames queued by decodeFrame, one per call and
			// unsorted, and returns -1 while the queue is empty and decoding has not ended.
			if( mSoftVideoDecoder > 0 )
			{
				if(mFrameQueue.size() > 0)
				{
					MediaFrame outFrame = mFrameQueue.get(0);
					mf.mInfo.presentationTimeUs = outFrame.mInfo.presentationTimeUs;
	         		mf.mInfo.size = outFrame.mInfo.size;
	         		if(outFrame.mBuffer.length > mf.mInfo.size)
		                  buffer.put(outFrame.mBuffer, 0, mf.mInfo.size);
					else 
					      buffer.put(outFrame.mBuffer, 0, outFrame.mBuffer.length);
					buffer.flip();
					mFrameQueue.remove(0);
					result = MD_SUCCESS;
				}else if(mEndDecoding)
				{
					result = MD_END_STREAM;
				}
			}
		}
		return result;
	}
	    
	/**
	 * Stores the path and logs it.
	 */
	public void SetTempPath(String stempath)
	{
		mTempPath = stempath;
		String  slog = String.format("SetTempPath = %s", stempath);
		Config.Log(this, slog);
	}
	
	/**
	 * Luma arrives as 16x32 tiles, read sequentially and placed row by row across widthAlign.
	 * Chroma follows as 8x16 tiles of UV byte pairs, written after a luma plane of
	 * widthAlign*heightAlign bytes. A 1280x736 aligned frame has 80 tiles across and 23 down.
	 */
	private void FormatNV12TPhysical2NV12(byte[] src, byte[] dst, int width, int height, int widthAlign, int heightAlign) {
		 int dst_Y_offset = 0;
		 int dst_UV_offset = widthAlign * heightAlign;
		 int linear_addr = 0;
		 int src_addr = 0;	// tiled source is read sequentially
		 int tile_h = 32;
		 int tile_w = 16;
		 int tile_size = tile_w * tile_h;
		 int tile_uv_w = tile_w >> 1;
		 int tile_uv_h = tile_h >> 1;
		 int tile_uv_size = tile_uv_w * tile_uv_h;
		 int tile_nx = widthAlign / tile_w;
		 int tile_ny = heightAlign / tile_h;
		 
		 for(int yy = 0; yy < tile_ny; yy++) {
		  for (int xx = 0; xx < tile_nx; xx++) {
		   int line_i = yy * tile_h;
		   int col_i = xx * tile_w;
		   for (int i = 0; i < tile_size; i++) {
		    // Every 16 bytes the write moves down one row and back to the tile's left column: at i
		    // = 16, line_i rises by 1 and col_i returns to xx*16.
		    if ((i > 0) && ((i) % tile_w == 0)) {
		     line_i += 1;
		     col_i -= tile_w;
		    }
		    linear_addr = line_i * widthAlign + col_i;
		    dst[dst_Y_offset + linear_addr] = src[src_addr++];
		    col_i += 1;
		   }
		  }
		 }
		 
		 for (int yy = 0; yy < tile_ny; yy++) {
		  for (int xx = 0; xx < tile_nx; xx++) {
		   int line_i = yy * 16;
		   int col_i = xx * 8;
		   // Each step copies one UV pair, so an 8-pair chroma row spans 16 bytes, matching the
		   // luma tile width, and tile row yy starts at chroma row yy*16.
		   for (int i = 0; i < tile_uv_size; i++) {
		    if ((i > 0) && ((i) % tile_uv_w == 0)) {
		     line_i += 1;
		     col_i -= 8;
		    }
		    dst[dst_UV_offset + (2 * col_i) + line_i * widthAlign + 0] = src[src_addr++];
		    dst[dst_UV_offset + (2 * col_i) + line_i * widthAlign + 1] = src[src_addr++];
		    col_i += 1;
		   }
		  }
		 }
		}
	
	/**
	 * Returns the integer between "=" and the next comma, or the closing brace if no comma
	 * follows, after the first occurrence of the key. For "{stride=1280, slice-height=736}" and
	 * key "stride" it gives 1280. A missing key makes substring throw.
	 */
	private int GetSubStringValue(String strSrc, String strSub)
	{
		String str = strSrc.substring(strSrc.indexOf(strSub),strSrc.length());
 		int douIndex = str.indexOf(",");
 		if( douIndex > 0 )
 		    str = str.substring(str.indexOf("=")+1, douIndex);
 		else	
 			str = str.substring(str.indexOf("=")+1, str.indexOf("}"));
         
 		return Integer.valueOf(str);
	}
	
    /**
     * Orders frames by presentation time, earliest first; equal times compare as 0.
     */
    public class FramePtsComparator implements Comparator<MediaFrame>{
    	public int compare(MediaFrame o1, MediaFrame o2) {  		
    		 return  o2.mInfo.presentationTimeUs > o1.mInfo.presentationTimeUs ? -1 :
    			(o2.mInfo.presentationTimeUs == o1.mInfo.presentationTimeUs ? 0 : 1) ;	
    	}  
	 } 
    
}
