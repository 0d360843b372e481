/*
 * Wraps a native media player from the avlibjni library behind Java methods that take no handle.
 * Each instance gets an integer handle from Create() while its fields are initialised, and every
 * public method passes that handle to the native method of the same name. The constructor then
 * gives the native side a cache path, a log path, a shaders path and a log mode, and registers a
 * frame listener, all before any playback call. The integer constants name the message, state and
 * log-mode codes used with the native layer.
 */
package com.alvotro.player;

import android.util.Log;
import android.view.Surface;

import java.io.File;

public class VPlayer {
	/**
	 * The library loads once, when the class is initialised, so every native method below is bound
	 * before any instance exists; if loading fails, class initialisation throws
	 * UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("avlibjni");
	}
    /**
     * Message codes from 0 to 17, one value per constant.
     */
    public static final int VP_MSG_UNKNOWN = 0;
    public static final int VP_MSG_LOADING_START = 1;
    public static final int VP_MSG_LOADING_PROGRESS =2;
    public static final int VP_MSG_LOADING_END = 3;
    public static final int VP_MSG_LOADING_FAILED = 4;
    public static final int VP_MSG_PLAY_STARTED = 5; 
    public static final int VP_MSG_PLAY_FAILED = 6;
    public static final int VP_MSG_PLAY_END = 7;
    public static final int VP_MSG_PLAY_PAUSE = 8;
    public static final int VP_MSG_PLAY_POSITION_UPDATE = 9;
    public static final int VP_MSG_CACHED_UPDATE = 10;
    public static final int VP_MSG_WAIT_DATA=11;
    public static final int VP_MSG_RESUME=12;
    public static final int VP_MSG_STATUS=13;
    public static final int VP_MSG_CURRENTTIME=14;
    public static final int VP_MSG_DURATION = 15;
    public static final int VP_MSG_CACHED_TIME = 16;
    public static final int VP_MSG_READ_SPEED = 17;
    
    /**
     * State codes from 0 to 5, in the same integer form that GetState() returns.
     */
    public static final int VP_STATE_IDLE = 0;
    public static final int VP_STATE_READY = 1;
    public static final int VP_STATE_PLAYING = 2;
    public static final int VP_STATE_PAUSED = 3;
    public static final int VP_STATE_STOPPED = 4;
    public static final int VP_STATE_ERROR = 5;

    /**
     * Log modes passed to SetLogMode by the constructor; 0 and -1 are the only ones named here.
     */
    public static final int VP_LOG_MODE_NOLIMITED = 0;
    public static final int VP_LOG_MODE_DISABLE = -1 ;
    
    /**
     * Every per-player native method takes as its first argument the handle that Create()
     * returned; the directory and log-mode setters take none.
     */
    private native int Create();
    private native void Free(int PlayerID);
    private native int SetVideoSurface(int PlayerID,Surface SurfaceID);
    private native int Prepare(int PlayerID,String url ,double resume_time,boolean enable_video,int orientation);
    private native int Play(int PlayerID);
    private native void Stop(int PlayerID);
    private native void SetTimeOut(int PlayerID,int millisecond);
    private native void SetListener(int PlayerID,VPlayerListener Listener);
    private native void Pause(int PlayerID);
    private native void SeekTo(int PlayerID,int Postion);
    private native double GetCurrentPosition(int PlayerID);
    private native int GetDuration(int PlayerID);
    private native void GetMediaInfo(int PlayerID,VPlayerInfo VPInfo);
    private native int GetState(int PlayerID);
    private native void UpdateVideoSurface(int PlayerID);
    private native void PauseVideoService(int PlayerID);
    private native void SetPlayerBuffer(int PlayerID,int bufferPercent);
    private native void SetCacheDir(String cacheDir);
    private native void SetLogPath(String logPath);
    private native void SetShadersDir(String shadersPath);
    private native void SetFrameAvailableListener(int PlayerID,XBMCOnFrameAvailableListener l);
    private native void SetLogMode(int mode);
    
    /**
     * A single listener object per player, handed to the native side at the end of the
     * constructor.
     */
    private XBMCOnFrameAvailableListener mFrameAvailableListener = new XBMCOnFrameAvailableListener();
    /**
     * Field initialisers run before the constructor body, so this handle is already set when the
     * constructor uses it.
     */
    private int mPVplayerID = Create();
    public VPlayer(String app_sd_dir,int mode)
    {
        // mkdirs also creates missing parent directories and does nothing when the directory
        // already exists; its result is not checked.
        String strPath = app_sd_dir+"/.playercache" ;
        File dpath = new File(strPath);
        dpath.mkdirs();
        SetCacheDir(strPath);        
        // The log directory is created, but the path passed on is a name inside it, for example
        // base "/sdcard/app" gives "/sdcard/app/log/player".
        String logPath = app_sd_dir + "/log";
        File logdir = new File(logPath);
        logdir.mkdirs();
        logPath += "/player";
        SetLogPath(logPath);
        
        // Only the shaders path is passed on; this constructor does not create that directory.
        String shadersPath = app_sd_dir + "/shaders";
        SetShadersDir(shadersPath);
        SetLogMode(mode);
        SetFrameAvailableListener(mPVplayerID,mFrameAvailableListener);
    }
    /**
     * The handle field is not cleared, so any call made after this still passes the same handle.
     */
    public void Free()
    {
    	Log.i("Free:", "Free");
    	Free(mPVplayerID);
    }
    public int SetVideoSurface(Surface surface)
    {
        return SetVideoSurface(mPVplayerID,surface);
    }
    /**
     * All four arguments are forwarded unchanged, and the native result is returned as is.
     */
    public int Prepare(String url,double resume_time,boolean enable_video,int orientation)
    {
        return Prepare(mPVplayerID,url,resume_time,enable_video,orientation);
    }
    public int Play()
    {   
        Log.i("Play:", "Play");
        return Play(mPVplayerID);
    }
    public void Stop()
    {
        Log.i("VPlayerInfo:", "Stop");
        Stop(mPVplayerID);
    }
    public void SetTimeOut(int milliSecond)
    {
        Log.i("VPlayerInfo:", "SetTimeOut");
        SetTimeOut(mPVplayerID,milliSecond);
    }
    public void SetListener( VPlayerListener Listener)
    {   
        Log.i("VPlayerInfo:", "SetListener");
        SetListener(mPVplayerID,Listener);
    }
    public void Pause()
    {
        Log.i("VPlayerInfo:", "Pause");
        Pause(mPVplayerID);
    }
    public void SeekTo(int Postion)
    {
        Log.i("VPlayerInfo:", "SeekTo");
        SeekTo(mPVplayerID,Postion);
    }
    public  double GetCurrentPosition()
    {
        Log.i("VPlayerInfo:", "GetCurrentPosition");
        return GetCurrentPosition(mPVplayerID);
    }
    public  int GetDuration()
    {
        Log.i("VPlayerInfo:", "GetDuration");
        return GetDuration(mPVplayerID);
    }
    public void GetMediaInfo(VPlayerInfo VPInfo)
    {
        Log.i("VPlayerInfo:", "GetMediaInfo");
        GetMediaInfo(mPVplayerID,VPInfo);
    }
 
    public int GetState()
    {
        Log.i("VPlayerInfo:", "GetState");
        return GetState(mPVplayerID);
    }

    public void UpdateVideoSurface()
    {
        Log.i("VPlayerInfo:", "GetState");
        UpdateVideoSurface(mPVplayerID);
    }
 
    public void PauseVideoService()
    {
        Log.i("VPlayerInfo:", "PauseVideoService");
        PauseVideoService(mPVplayerID);
    }
    /**
     * Unlike most wrappers here, this one writes no log line.
     */
    public void SetPlayerBuffer(int bufferPercent)
    {
        SetPlayerBuffer(mPVplayerID,bufferPercent);
    }
}
