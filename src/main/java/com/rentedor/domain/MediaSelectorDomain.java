/*
 * Runs each MediaController query on a new background thread and returns the result through a
 * Handler created on the calling thread, so the listener is called on that thread. Every public
 * method follows the same steps: build a Handler bound to the caller's Looper, start a thread that
 * runs one query, then post the list as Message.obj for handleMessage to cast and pass on. All
 * calls share one MediaController, and when several loads run at once their results arrive in
 * whatever order the threads finish.
 */
package com.rentedor.domain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.rentedor.controller.MediaController;
import com.rentedor.model.AlbumModel;
import com.rentedor.model.MediaModel;
import com.rentedor.ui.PhotoSelectorActivity;

import java.util.List;

/**
 * Silences the lint warning about anonymous Handler subclasses for the whole class.
 */
@SuppressLint("HandlerLeak")
public class MediaSelectorDomain {

    private MediaController albumController;

    public MediaSelectorDomain(Context context) {
        albumController = new MediaController(context);
    }

    /**
     * 最近相册
     */
    public void getReccent(final PhotoSelectorActivity.OnLocalReccentListener listener) {
        // The no-argument Handler binds to the Looper of the thread calling this method, so the
        // method has to be called on a thread that has a Looper, normally the main thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                listener.onPhotoLoaded((List<MediaModel>) msg.obj);
            }
        };
        // The query runs on this new thread, and only the message comes back to the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MediaModel> photos = albumController.getAllMedia();
                Message msg = new Message();
                msg.obj = photos;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /*
     * 相册列表
     */
    public void updateAlbum(final PhotoSelectorActivity.OnLocalAlbumListener listener) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The cast to List<AlbumModel> matches what getAlbums returns in the worker below.
                listener.onAlbumLoaded((List<AlbumModel>) msg.obj);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AlbumModel> albums = albumController.getAlbums();
                Message msg = new Message();
                msg.obj = albums;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /*
     * 获取对应相册的所有照片
     */
    public void getAlbum(final String name,final PhotoSelectorActivity.OnLocalReccentListener listener) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                listener.onPhotoLoaded((List<MediaModel>) msg.obj);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The name is passed through unchanged, so a filter constant selects one of the
                // full lists and any other string is treated as a bucket name.
                List<MediaModel> photos = albumController.getAlbumItems(name);
                Message msg = new Message();
                msg.obj = photos;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /*
     * 获取所有音频
     */
    public void getAudio(final PhotoSelectorActivity.OnAudioListener listener) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Audio results go to onAudioLoaded on a separate listener type rather than to
                // onPhotoLoaded.
                listener.onAudioLoaded((List<MediaModel>) msg.obj);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MediaModel> audios = albumController.getAllAudio();
                Message msg = new Message();
                msg.obj = audios;
                handler.sendMessage(msg);
            }
        }).start();
    }

}
