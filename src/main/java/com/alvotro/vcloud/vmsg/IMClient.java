/*
 * Lazily created singleton that starts and binds IMService through the application context. Once
 * the binding connects, it passes the registration data and credentials to the service and
 * schedules the repeating alarm. stopService undoes this in order: cancel the alarm, unbind, then
 * ask the service to stop.
 */
package com.alvotro.vcloud.vmsg;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanteMex.lib.StaticWrapper;
import com.alvotro.vcloud.utils.MLog;
import com.alvotro.vcloud.vmsg.bean.CryptData;

public class IMClient {
    static IMClient mInstance = null;
    static String TAG = IMClient.class.getSimpleName();
    IMService mService;
    /**
     * The application context keeps the binding independent of any single activity.
     */
    final Context mCtx = StaticWrapper.APP_CONTEXT;
    ServiceConnection mConnection;

    public static IMClient getInstance() {
        // Double-checked locking: the second null test inside the lock stops two racing callers
        // from both creating an instance.
        if (mInstance == null) {
            synchronized (IMClient.class) {
                if (mInstance == null) {
                    mInstance = new IMClient();
                }
            }
        }
        return mInstance;
    }

    public IMService getService() {
        return mService;
    }

    public void startService(final long uid, final String accessToken, final
    String iid, final CryptData cd) {
        Intent startIntent = new Intent(mCtx, IMService.class);
        // Starting before binding means the service keeps running after unbind until stopServer is
        // called.
        mCtx.startService(startIntent);

        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder binder) {
                MLog.d(TAG, "onServiceConnected() executed");
                mService = ((IMService.IMBinder)binder).getService();
                // Registration data arrives only after binding completes, so IMService.onCreate
                // has already run with whatever it stored earlier.
                mService.setRegData(uid, accessToken, iid, cd);
                AlarmUtil.scheduleAlarms(mCtx);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                MLog.d(TAG, "onServiceDisconnected() executed");
                mService = null;
            }
        };
        mCtx.bindService(startIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void stopService() {
        // mService stays null until onServiceConnected, so a stop requested before the binding
        // connects does nothing.
        if (mService != null) {
            AlarmUtil.cancelAlarms(mCtx);
            mCtx.unbindService(mConnection);
            mService.stopServer();
            mService = null;
        }
    }
}
