/*
 * Opens a media URI, reads its rotation and duration through MediaMetadataRetriever, then uses a
 * MediaExtractor to find the first video track and the first audio track. It keeps both track
 * formats and selects both tracks, so readPacket returns samples of either track in file order.
 * init must run before the getters or readPacket, and close releases the extractor once reading is
 * finished.
 */
package com.alvotro.av.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;

public class MediaFileDemuxer {

	private String    mSrcFile = null; 
	private Context   mContext = null; 
	private int       mRotation = 0; 
	private long      mDuration = 0; 
	private MediaExtractor   mExtractor = null;     
	/**
	 * Stays -1 until init finds a matching track.
	 */
	private int  mAudioTrackId;   
	private int  mVideoTrackId;   
	private MediaFormat mAudioFormat = null; 
	private MediaFormat mVideoFormat = null;
	public MediaFileDemuxer( String srcFile , Context context )
	{
		mAudioTrackId = -1;   
		mVideoTrackId = -1;   
		mSrcFile = srcFile ; 
		mContext = context ; 
	}
	
	@SuppressLint("NewApi") 
	public void init()
    {  
    	MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    	mmr.setDataSource( mContext  , Uri.parse( mSrcFile ) );
    	// Integer.parseInt throws NumberFormatException when the key is absent and extractMetadata
    	// yields null, so init stops before the extractor is created.
    	mRotation = Integer.parseInt( mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
    	mDuration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    	try { mmr.release(); } catch (IOException e) { e.printStackTrace(); } // release() declares IOException since API 29
     	mExtractor = new MediaExtractor(); 
     	try {
     		mExtractor.setDataSource( mContext , Uri.parse( mSrcFile ) , null); 
        } catch (IOException e) {
             e.printStackTrace();
        } 
     	
        int numTracks = mExtractor.getTrackCount();
         
		// Only the first track of each kind is kept. For tracks [video, audio, audio] the ids
		// become video 0 and audio 1.
		for (int i = 0; i < numTracks; ++i) {
			MediaFormat f = mExtractor.getTrackFormat(i); 
			if (f.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
				if (mVideoTrackId == -1) {
					mVideoTrackId = i;
				}
			} else if (f.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
				if (mAudioTrackId == -1) {
					mAudioTrackId = i;
				}
			}
		}

		// Both kinds are required. The extractor is released before throwing, so this instance
		// cannot read afterwards.
		if (mAudioTrackId == -1 || mVideoTrackId == -1) {
			mExtractor.release();
			throw new IllegalStateException("audio track id = " + mAudioTrackId + ", video track id = "
					+ mVideoTrackId);
		}
		
        mAudioFormat = mExtractor.getTrackFormat(mAudioTrackId) ; 
		mVideoFormat = mExtractor.getTrackFormat(mVideoTrackId);

        // With both tracks selected, readSampleData interleaves their samples in container order.
        mExtractor.selectTrack(mAudioTrackId);
        mExtractor.selectTrack(mVideoTrackId);
    }
	
	public int  getVideoTrackIndex()
	{
		return mVideoTrackId ; 
	}
	public int  getAudioTrackIndex()
	{
		return mAudioTrackId ; 
	}
	
	public int  getRotation()
	{
		return mRotation ; 
	}
	
	public long getDuration()
	{
		return mDuration;
	}
	
	public MediaFormat getVideoFormat()
	{
		return mVideoFormat ;
	}
	
	public MediaFormat getAudioFormat()
	{
		return mAudioFormat ;
	}
	
	public void close()
	{
		mExtractor.release(); 
	}
	
	/**
	 * Copies the current sample into packet.mBuffer from offset 0, so the buffer must hold the
	 * largest sample. It then advances, and mbEnd becomes true when advance reports that no sample
	 * follows. Past the end, MediaExtractor gives a size, track index and time of -1.
	 */
	public void readPacket( MediaPacket packet )
	{
		packet.mDataSize = mExtractor.readSampleData( packet.mBuffer , 0); 
		packet.mTrackIndex = mExtractor.getSampleTrackIndex();
		packet.mPts = mExtractor.getSampleTime();  
		packet.mbEnd = ! mExtractor.advance();
	}
}
