/*
 * Orders encoded frames from several tracks by presentation time and hands them to a callback on
 * its own worker thread. Each TrackQueue holds pending frames plus a pool of spent MediaFrame
 * objects for reuse. Producers take a frame with getBuffer, fill it and pass it to QueueFrame. The
 * worker pulls the earliest frame with DequeueFrame, gives it to OnMuxFrameRead and returns it to
 * its pool with QueueBuffer. Queue operations lock the manager, and Start must be called after
 * construction while Stop ends the worker.
 */
package com.alvotro.av.media;

import com.alvotro.av.utils.Config;

import java.util.ArrayList;
import java.util.LinkedList;

public class MediaFrameQueueManager { 
	 
	/**
	 * A track holding this many pending frames logs and drops further frames.
	 */
	private  static final int        CACHE_MAX_SIZE = 200  ;
	/**
	 * Dequeuing waits until every track not marked removed has at least this many frames.
	 */
	private  static final int        CACHE_MIN_SIZE = 1 ;
	public class TrackQueue
	{
		private LinkedList<MediaFrame>   mFrameQueue;
		private LinkedList<MediaFrame>   mBufferQueue ; 
		/**
		 * Set once no more frames will come; the queue remains until its pending frames drain.
		 */
		private boolean          mRemoved;
		private int              mTrackId;  
		
		public TrackQueue(int tkid) {
			mFrameQueue  = new LinkedList<MediaFrame>();
			mBufferQueue = new LinkedList<MediaFrame>();
			mTrackId = tkid ; 
			mRemoved = false ; 
		}
		public int getTrackId () {
			return mTrackId  ; 
		}
		public void setRemoved () {
			mRemoved = true ;
		}
		public boolean getRemoved () {
			return mRemoved ; 
		}
	
		public int getFrameQueueSize() {
			return mFrameQueue.size() ; 
		}
		
		/**
		 * Requires a non-empty frame queue, since get(0) throws on an empty list.
		 */
		public long getFirstFramePts() {
			return mFrameQueue.get(0).mInfo.presentationTimeUs ; 
		}
		
		/**
		 * Reuses a pooled frame or creates an empty one whose mBuffer and mInfo the caller must
		 * allocate.
		 */
		public MediaFrame dequeueBuffer() {
			MediaFrame item = null ;
			if( mBufferQueue.size() > 0 )
			{
				item = mBufferQueue.get(0);
				mBufferQueue.remove(0);   
			}else{
				item = new MediaFrame();
			}
			return item ; 
		}
		
		public void queueBuffer(MediaFrame item){
			mBufferQueue.add(item);
		}
		
		public MediaFrame dequeueFrame() {
			MediaFrame item = null ;
			
			if( mFrameQueue.size() > 0 )
			{
				item = mFrameQueue.get(0);
				mFrameQueue.remove(0);   
			}
			return item ; 
		}
		
		public void queueFrame( MediaFrame item ) 
		{
			
			int queueSize = mFrameQueue.size() ;
			
			
			if ( queueSize < CACHE_MAX_SIZE )
			{
				// Keeps timestamps non-decreasing by changing the caller's BufferInfo. If the last
				// queued pts is 40000 and this one is 39000, it becomes 41000.
				if ( queueSize > 0  &&  item.mInfo.presentationTimeUs < mFrameQueue.getLast().mInfo.presentationTimeUs ) {
					item.mInfo.presentationTimeUs = mFrameQueue.getLast().mInfo.presentationTimeUs + 1000L ; 
				}
				mFrameQueue.add(item);	
			}else{
				Config.Log( this , "QueueFrame size = " + mFrameQueue.size() + " miss data trackId = " +  mTrackId) ; 
			}
		}
	}
	
	public ArrayList<TrackQueue>  mQueues = null ; 
	private IMediaFrameQueueManagerCallback mICallback = null ;    
	
	private volatile boolean    mbNeedStop = false ; 
	
	public MediaFrameQueueManager( IMediaFrameQueueManagerCallback callback )
	{ 
		mQueues = new ArrayList<TrackQueue>(); ;
		mICallback = callback ; 
		mMediaFrameQueueManagerThread = new MediaFrameQueueManagerThread(); 
	} 
	
	/**
	 * Throws for a track id that was never added or has already been removed.
	 */
	public synchronized MediaFrame getBuffer( int tkid )
	{
		int queueIndex = -1 ;
		for( int i = 0 ; i < mQueues.size() ;  i++ )
		{
			if( tkid == mQueues.get(i).getTrackId() ) {
				queueIndex = i ;
				break ; 
			}
		}
		if( -1 == queueIndex ){
			throw new UnsupportedOperationException( "wrong track id = " + tkid);
		}
		return mQueues.get(queueIndex).dequeueBuffer(); 
	} 
	
	public interface IMediaFrameQueueManagerCallback 
	{
		/**
		 * Runs on the worker thread without the manager lock. The frame goes back to the pool
		 * right after, so the callback must not keep it.
		 */
		public abstract void OnMuxFrameRead( int mNoid , MediaFrame item  ) ; 
	}
	 
	public void Start(){
		mMediaFrameQueueManagerThread.start(); 
	}
	
	/**
	 * The worker exits the first time a dequeue yields nothing after this flag is set, and join
	 * waits for that.
	 */
	public void Stop(){
		mbNeedStop = true ; 
		try {
			mMediaFrameQueueManagerThread.join() ;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void AddTrack( int trackId ) 
	{
		TrackQueue tq = new TrackQueue( trackId ) ; 
		mQueues.add(tq);
	}
	
	/**
	 * An empty queue is dropped at once, and a non-empty one is dropped by DequeueFrame once
	 * drained.
	 */
	public synchronized void RemoveTrack( int trackId ) {
		
		int queueIndex = -1 ;
		for( int i = 0 ; i < mQueues.size() ;  i++ )
		{
			if( trackId == mQueues.get(i).getTrackId() ) {
				queueIndex = i ;
				break ; 
			}
		}
		if( -1 !=  queueIndex  ) {
			mQueues.get(queueIndex).setRemoved() ; 
			if( mQueues.get(queueIndex).getFrameQueueSize() == 0 )
				mQueues.remove(queueIndex);
		}
	}
	 
	public synchronized void QueueFrame(  int trackId , MediaFrame mf  )
	{   
		int queueIndex = -1 ;
		for( int i = 0 ; i < mQueues.size() ;  i++ )
		{
			if( trackId == mQueues.get(i).getTrackId() ) {
				queueIndex = i ;
				break ; 
			}
		}
		// Frames for unknown tracks or without data or info are ignored and not pooled.
		if( -1 == queueIndex || mf == null ||  mf.mBuffer == null || mf.mInfo == null ) {
			return  ;
		}
		TrackQueue tqueue = mQueues.get(queueIndex);
		 
		// The track id lets QueueBuffer find the right pool later.
		mf.mTrackId = tqueue.mTrackId ;   
		tqueue.queueFrame( mf ) ; 
	}
	
	public synchronized MediaFrame DequeueFrame()  
	{
		MediaFrame item = null ;  
		
		int i ; 
				
		// Returns null while any live track is empty, so no track jumps ahead of one still waiting
		// for input.
		for( i = 0 ; i < mQueues.size() ; i++ )
		{
			TrackQueue tqueue = mQueues.get(i);
			if( false == tqueue.getRemoved() && tqueue.getFrameQueueSize() < CACHE_MIN_SIZE  )
			{
				return item ; 
			}
		}
		
		int             dequeueIndex = -1;
		long            pts = -1 ; 
		
		// Picks the smallest head pts. With video at 33000 and audio at 21000, audio goes first,
		// and on a tie the earlier queue wins because the test is strict.
		for( i = 0 ; i < mQueues.size() ; i++ )
		{
			TrackQueue tqueue = mQueues.get(i);
			if( -1 == pts || tqueue.getFirstFramePts() < pts )
			{
				pts = tqueue.getFirstFramePts() ;
				dequeueIndex = i ; 
			}
		}
		 
		// Reached only when no queues exist.
		if( -1 == dequeueIndex ){
			return null ; 
		}
		
		TrackQueue tqueue = mQueues.get(dequeueIndex);
		
		item =  tqueue.dequeueFrame()  ;   
		      
		if( true == tqueue.mRemoved  &&  tqueue.getFrameQueueSize() == 0 ){
			mQueues.remove( dequeueIndex ) ;
		}
		
		return item ; 
	}
	
	public synchronized void QueueBuffer(MediaFrame item)
	{
		int queueIndex = -1 ;
		for( int i = 0 ; i< mQueues.size() ;  i++ ){
			if( item.mTrackId == mQueues.get(i).getTrackId() ) {
				queueIndex = i ;
				break ; 
			}
		} 
		// A frame whose track has since been dropped is not pooled.
		if( -1 !=  queueIndex  ) {
			TrackQueue tqueue = mQueues.get(queueIndex);
			tqueue.queueBuffer(item);
		}
	}
  
	private class MediaFrameQueueManagerThread extends Thread 
	{ 
		@Override
		public void run() {
			
			while( true )
			{
				MediaFrame item = DequeueFrame();
				
				// Loops at once without sleeping while frames are ready.
				if (item != null ) {
					mICallback.OnMuxFrameRead(item.mTrackId, item) ; 
					QueueBuffer(item);						
					continue ;
				}
				 
				if ( item == null &&   true == mbNeedStop ) {
					break  ; 
				}
				  
				try {
					// Polls every 10 ms when nothing can be dequeued.
					sleep(10L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 	
			}
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so this null does not overwrite the
	 * thread the constructor creates.
	 */
	private MediaFrameQueueManagerThread  mMediaFrameQueueManagerThread  = null  ;
 
}
