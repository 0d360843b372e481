/*
 * Keeps one shared DownLoadManager in a static field, inside a service that is started but never
 * bound. getDownLoadManager creates a manager on demand from the application context when none
 * exists. onCreate and onStart build one from the service itself. onDestroy and onTaskRemoved stop
 * all tasks, and onDestroy also clears the field so the next request builds a fresh manager.
 */
package com.alvotro.vcloud.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alvotro.vcloud.AlvotroApplication;

/**
 * 下载服务
 */
public class DownLoadService extends Service {

    /**
     * 上下文
     */
    private static Context context;
    /**
     * 下载管理器
     */
    private static DownLoadManager downLoadManager;

    /**
     * 获取下载服务
     *
     * @return
     */
    public static DownLoadManager getDownLoadManager() {

        if (downLoadManager == null) {

            if (context == null) {
                context = AlvotroApplication.getInstance().getApplicationContext();
            }

            downLoadManager = new DownLoadManager(context);
        }

        return downLoadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and runs only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // 初始化下载管理类
        downLoadManager = new DownLoadManager(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 暂停所有下载
        downLoadManager.stopAllTask();
        downLoadManager = null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (downLoadManager == null) {

            // 初始化下载管理类
            downLoadManager = new DownLoadManager(this);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("DownLoadService", "onTaskRemoved");
        downLoadManager.stopAllTask();
        stopSelf();
    }
}
