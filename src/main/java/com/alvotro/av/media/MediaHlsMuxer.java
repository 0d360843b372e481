/*
 * Feeds encoder output into a native HLS muxer reached through an integer handle. init creates and
 * initializes the handle under a storage folder named by the uuid and registers callbacks that
 * pass playlist and segment notices to the caller. addTrack sends video or audio parameters and
 * returns fixed track ids, and start opens the muxer. Each writeSampleData rebases pts to the
 * first sample, derives a frame duration, and prefixes video key frames with the stored codec
 * config. The order is init, addTrack per track, start, writes, close.
 */
package com.alvotro.av.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Environment;

import com.alvotro.avmuxer.HLSMuxer;
import com.alvotro.avmuxer.HLSMuxerCBInterface;

import java.io.File;

public class MediaHlsMuxer { 
  
	private int       mHLSMuxerHandle ;
	/**
	 * Fixed ids returned by addTrack; writeSampleData treats any index other than the video id as
	 * audio.
	 */
	private int       mVideoTrackId = 0 ; 
	private int       mAudioTrackId = 1 ;  
	private int       mVbitrate = 0 ; 
	private int       mFps = 0 ; 
	private long      mFirstPts = 0;
	private boolean   mHasFirstPts = false;
	/**
	 * Codec config given with the video track, copied ahead of every video key frame.
	 */
	private byte[]    mCodecConfigBuf = null ; 
	private	IMediaHlsMuxerCallback  mMuxCallback = null ; 
	/**
	 * Scratch buffer for key frames; it grows when too small and is never shrunk.
	 */
	private MediaFrame mKeyFrameBuffer = null; 
	private String     mUuid = null;  
	/**
	 * Previous rebased pts for each track, where 0 means none yet.
	 */
	private long       mVPrevPts = 0;
	private long       mAPrevPts = 0; 
	private boolean    mBextend = false; 
	
	public MediaHlsMuxer( IMediaHlsMuxerCallback callback, int video_bitrate , int fps , String uuid , boolean bextend ) {
		mMuxCallback = callback ; 
		mVbitrate = video_bitrate ; 
		mFps = fps ; 
		mUuid = uuid ; 
		mBextend = bextend ; 
		mKeyFrameBuffer = new MediaFrame(); 
	}
	
	/**
	 * Passes each native notice on to the caller's callback unchanged.
	 */
	private HLSMuxerCBInterface  mHlsCallback =  new HLSMuxerCBInterface( ){ 

		@Override
		public void OnM3U8FileCallback(String filepath) {
			mMuxCallback.OnFileReady( filepath ); 
		}

		@Override
		public void OnTSFileCallback(String filepath , int ftype, int offset, int size, int duration) {
			mMuxCallback.OnDataReady( filepath ,ftype, offset, size, duration );
		} 
		
	};
	
	static private final File getTempFileDir(final String type) {	
		final File dir = new File(Environment.getExternalStoragePublicDirectory(type), "hlsmuxer");
		dir.mkdirs(); 
			
		return dir;
		 
		
	}
	
	public void init()
	{ 
		String outputPath = Environment.getExternalStorageDirectory().toString() + "/alvotro/hslmuxer/" ; 
		
		File dir = new File( outputPath ) ; 
		dir.mkdirs(); 
		 
		// The uuid is appended directly to the folder path to form the output path.
		outputPath += mUuid  ;
		
		mHLSMuxerHandle = HLSMuxer.Create( ); 

		boolean result = HLSMuxer.Initialize( mHLSMuxerHandle , outputPath ,mBextend  ); 
		if( result == false )
		{
			throw new RuntimeException("hls muxer init failed");  
		}  
		HLSMuxer.SetCallback( mHLSMuxerHandle, mHlsCallback ); 
		HLSMuxer.SetMuxerParameter( mHLSMuxerHandle, 8 , 3 ); 
		
	}
	
	public synchronized  int addTrack( MediaFormat format ,byte[] buffer)
	{
		int trackId = 0 ; 
		String mime = format.getString(MediaFormat.KEY_MIME );  
		// Compares the first five characters of the MIME type without regard to case, so
		// "video/avc" matches "video". substring throws for a MIME shorter than five characters.
		if( mime.substring(0,5).equalsIgnoreCase("video") )	{
			HLSMuxer.SetVideoInfo( mHLSMuxerHandle ,format.getInteger(MediaFormat.KEY_WIDTH) ,  
					format.getInteger(MediaFormat.KEY_HEIGHT), mVbitrate,mFps,
					buffer
					);
			trackId = mVideoTrackId ; 
			mCodecConfigBuf = buffer ; 
		}else if ( mime.substring(0,5).equalsIgnoreCase("audio") ){
			HLSMuxer.SetAudioInfo( mHLSMuxerHandle ,
					format.getInteger(MediaFormat.KEY_SAMPLE_RATE ),format.getInteger(MediaFormat.KEY_CHANNEL_COUNT),
					buffer
					);
			trackId = mAudioTrackId ; 
		}else{
			throw new UnsupportedOperationException(" can not support mime type : " + mime   );
		} 
		
		return trackId ; 
	}
	
	public void start(  ){ 
		boolean result =  HLSMuxer.Open( mHLSMuxerHandle ) ; 
		if( result == false )
		{
			throw new RuntimeException("hls muxer start failed");  
		}
	}
	
	public void close(){  
		HLSMuxer.Close(mHLSMuxerHandle); 
		HLSMuxer.UnInitialize(mHLSMuxerHandle); 
		HLSMuxer.FreeObj( mHLSMuxerHandle ); 
	}
	
	public void writeSampleData(int trackIndex, byte[] buffer , MediaCodec.BufferInfo bufferInfo)
	{ 
		int frametype ;
		if( trackIndex == mVideoTrackId ){
			frametype = HLSMuxer.FT_VIDEO ; 
		}else{ 
			frametype = HLSMuxer.FT_AUDIO ; 
		}  
		
		// The first pts seen from either track becomes zero.
		if( !mHasFirstPts ) {
			mFirstPts = bufferInfo.presentationTimeUs ; 
			mHasFirstPts = true ; 
		}
		
		long pts = bufferInfo.presentationTimeUs - mFirstPts ;  
		
		// Default duration in microseconds, e.g. 30 fps gives 33333. It is used for each track's
		// first frame, and mFps must not be zero.
		int duration = 1000000 / mFps ; 
		
		if( trackIndex == mVideoTrackId )
		{
			// Duration is the gap to the previous frame of the same track, e.g. 66666 - 33333 =
			// 33333. A frame rebased to exactly 0 leaves the previous pts at its "none" value, so
			// the next frame also takes the default.
			if( mVPrevPts != 0 ) {
				duration = (int)( pts - mVPrevPts ); 
			} 
			mVPrevPts = pts ; 
		}else{
			if( mAPrevPts != 0 ) {
				duration = (int)( pts - mAPrevPts ); 
			} 
			
			mAPrevPts = pts ; 
		}
		
		boolean iskey = false ; 
		
		if( ( bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ){
			iskey = true ; 
		}
		
		boolean result ;
		if (  frametype == HLSMuxer.FT_VIDEO && iskey  ) {
			// key frames are sent with the codec config prepended
			if ( mKeyFrameBuffer.mBuffer == null || mKeyFrameBuffer.mBufferSize < (bufferInfo.size+mCodecConfigBuf.length))  {
				mKeyFrameBuffer.mBuffer = new byte[(bufferInfo.size+mCodecConfigBuf.length)] ;
				mKeyFrameBuffer.mBufferSize = bufferInfo.size+mCodecConfigBuf.length ; 
			}
			System.arraycopy( mCodecConfigBuf , 0 , mKeyFrameBuffer.mBuffer , 0 , mCodecConfigBuf.length);
			System.arraycopy( buffer , 0 , mKeyFrameBuffer.mBuffer , mCodecConfigBuf.length , bufferInfo.size);
			result = HLSMuxer.WriteMediaFrame( mHLSMuxerHandle, 
					frametype  , pts,  duration ,  iskey ,
					mKeyFrameBuffer.mBuffer,
					0 ,  mCodecConfigBuf.length+bufferInfo.size  ) ;  
		}else {
			// Audio and non-key video go to the muxer directly from the caller's buffer.
			result = HLSMuxer.WriteMediaFrame( mHLSMuxerHandle, 
					frametype  , pts,  duration ,  iskey ,
					buffer,
					0 ,  bufferInfo.size  ) ;
		} 
		
		if( result == false ) {
			throw new RuntimeException("hls muxer WriteMediaFrame failed");  
		}
 
	} 
	
	/**
	 * Implemented by the caller to receive the playlist path and each segment's data notice.
	 */
	public interface IMediaHlsMuxerCallback 
	{
		public abstract void OnFileReady(String filepath) ;
		public abstract void OnDataReady(String filepath ,int ftype , int offset, int size, int duration);
	}
 
}
