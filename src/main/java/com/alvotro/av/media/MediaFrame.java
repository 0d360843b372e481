/*
 * Mutable holder for one encoded sample: bytes, codec buffer info, allocated size and owning
 * track.
 */
package com.alvotro.av.media;

import android.media.MediaCodec;

public class MediaFrame {

	public 	byte[] 		mBuffer ;  
 	public  MediaCodec.BufferInfo  mInfo;
	public  int         mBufferSize;
	public  int         mTrackId ; 
	public MediaFrame()
	{
		mBuffer = null;
		mInfo = null;
		mBufferSize = 0 ; 
		mTrackId = 0 ;
	}
	
}
