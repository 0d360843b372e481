/*
 * Wraps MediaMuxer to write an MP4 file, either to the given path or to a file named by local time
 * in a subfolder of the public Movies directory. The calls go in this order: init, addTrack for
 * each track, start, writeSampleData, close. mbStarted allows tracks only before start and samples
 * only after it, and samples written outside that window are dropped without error.
 */
package com.alvotro.av.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MediaFileMuxer
{
	private static final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
	static private final String DIR_NAME = "YssjVideo";  
	static private final String ext = ".mp4";
	private MediaMuxer  mMediaMuxer = null; 
	private volatile boolean  mbStarted = false ; 
	private int mRotation = 0 ;
	private String mDstFilePath = null;  
	
	public MediaFileMuxer( int rotation, String dstFileString  )
	{
		mRotation = rotation ; 
		mDstFilePath = dstFileString ; 
	}
	
	
	public void init()
	{
		String outputPath = null ; 
		if(mDstFilePath == null){
			try{
				// getCaptureFile returns null when the folder is not writable, so toString throws
				// NullPointerException, and that is turned into a RuntimeException here.
				outputPath = getCaptureFile(Environment.DIRECTORY_MOVIES, ".mp4").toString();
			}catch(NullPointerException e){
				 throw new RuntimeException("This app has no permission of writing external storage"); 
			}
		}else{
			outputPath = mDstFilePath ; 
		}
		 
		try {
			 mMediaMuxer = new MediaMuxer(outputPath,  MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (IOException e) {
			throw new RuntimeException("MediaMuxer creation failed", e);
		}
		
		 // The orientation hint must be set before MediaMuxer.start.
		 mMediaMuxer.setOrientationHint(mRotation);
		 mbStarted = false ; 
	}
	
	/**
	 * The returned index is the one writeSampleData expects. It throws before init or after start.
	 */
	public synchronized  int addTrack( MediaFormat format ,byte[] buffer )
	{
		int trackIx = -1;
		if (mMediaMuxer == null || mbStarted ) {
			throw new IllegalStateException("muxer already started or not init, can not add track mux = " 
					+  mMediaMuxer + " b = " + mbStarted );
		}
		trackIx = mMediaMuxer.addTrack(format);  
		return trackIx;
	}
	
	public void start()
	{
		if( mMediaMuxer != null ){
			 mMediaMuxer.start(); 
			 mbStarted = true ; 
		}
	}
	
	/**
	 * Nulling the muxer makes a second close do nothing.
	 */
	public void close()
	{ 
		if( mMediaMuxer != null )
		{
			mbStarted = false ; 
			mMediaMuxer.stop();  
			mMediaMuxer.release();
			mMediaMuxer = null ; 
		}
	}
	
	public  void writeSampleData(int trackIndex,  ByteBuffer mBuffer,
			MediaCodec.BufferInfo bufferInfo) {
		
		// Samples arriving before start or after close are discarded.
		if (mbStarted) {
			 mMediaMuxer.writeSampleData( trackIndex, mBuffer ,  bufferInfo  );
		}
	} 

	/**
	 * Creates the folder if needed and names the file with the current time in yyyy-MM-dd-HH-mm-ss
	 * form plus the extension.
	 */
	private static final File getCaptureFile(final String type, final String ext) {	
		final File dir = new File(Environment.getExternalStoragePublicDirectory(type), DIR_NAME);
		dir.mkdirs();
		if (dir.canWrite()) {
			return new File(dir, getDateTimeString() + ext);
		}else{
			return null ;
		}	
	}

	private static final String getDateTimeString() {
		final GregorianCalendar now = new GregorianCalendar();
		return mDateTimeFormat.format(now.getTime());
	} 

}
