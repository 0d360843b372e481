/*
 * Loads a video's thumbnail and metadata once in the constructor, then serves them through
 * getters. The frame from the retriever is scaled to the requested width. Width, height, bitrate,
 * duration and date are read as strings only when a frame was obtained, and otherwise all of them
 * are "0". getTranscodeOutputSize turns the stored duration into a size estimate.
 */
package com.alvotro.av.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

public class MediaInfo {
	private String    mSrcFile = null ; 
	private Context   mContext = null ; 
	private Bitmap    mBitmap  = null ; 
	
	private String mWidth = null ; 
	private String mHeight = null ; 
	private String mBitrate = null ; 
	private String mDuration = null ; 
	private String mCreateDate = null ; 
	 
	public MediaInfo( String srcFile , Context context  , int outpic_width  )
	{
		mSrcFile = srcFile ; 
		mContext = context ; 
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		// A failed setDataSource is only printed, and construction goes on.
		try {
			mmr.setDataSource( mContext  , Uri.parse( mSrcFile ) );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mBitmap =  mmr.getFrameAtTime();
		mBitmap = Resize(mBitmap,outpic_width) ;
		
		// extractMetadata returns null for any key the file lacks, so a getter can return null.
		if( mBitmap != null )
		{
			mWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			mHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			mBitrate= mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
			mDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			mCreateDate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
		}else{
			mWidth = String.valueOf(0) ; 
			mHeight = String.valueOf(0) ; 
			mBitrate= String.valueOf(0) ; 
			mDuration = String.valueOf(0) ; 
			mCreateDate = String.valueOf(0) ; 
		}
		
		try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); } // release() declares IOException since API 29
	}
	
	public Bitmap  Resize( Bitmap bitmap , int out_width )
	{
		Bitmap b = null ; 
		if( bitmap == null )
		{
			return b ; 
		}
		
		Matrix matrix = new Matrix();
		// Scales uniformly from the width, so 1920x1080 at out_width 480 gives factor 0.25 and a
		// 480x270 bitmap, with filtering on.
		float scalW = (float) out_width / (float) bitmap.getWidth() ; 
		matrix.postScale(scalW, scalW );
		
		b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true  );
		return b ; 
	}
	 
	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
	}

	public String getDuration() {
		return mDuration;
	}
	
	public String getWidth() {
		return mWidth;
	}
	
	public String getHeight() {
		return mHeight;
	}

	public String getBitrate() {
		return mBitrate;
	}
	
	public String getCreateDate() {
		return mCreateDate;
	}
	
	public long  getTranscodeOutputSize( int vb , int ab  ) {
		
		Log.d( "ddddddddddddddddd" , "" + mDuration ) ; 
		 
		// Estimates the output size in bytes as (video + audio bitrate) * 1.04 / 8 per second,
		// times whole seconds of duration, for example (1000000 + 64000) * 1.04 / 8 = 138320 * 10
		// s = 1383200. Fails on a missing duration.
		return (long)( (vb+ab)*1.04/8 ) * ( Integer.parseInt(mDuration ) / 1000 ) ; 
	}

}
