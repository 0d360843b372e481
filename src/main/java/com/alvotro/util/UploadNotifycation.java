/*
 * Posts one status-bar notice about uploads, titled with the app name, that opens AppStartActivity
 * when tapped. Every post uses tag NOTIFICATION_TAG with id 0, so each new one replaces the last
 * and cancel removes it. The static counter num throttles posting: a final (isEnd) call always
 * posts, while other calls post only while num is 0. reLoad resets the counter.
 */
package com.alvotro.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.alvotro.ui.activity.AppStartActivity;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.AlvotroApplication;

public class UploadNotifycation {

    public static final String NOTIFICATION_TAG = "NewMessage";
    public static int num = 0;
    public static void reLoad(){
        num = 0;
    }
    /**
     * Trace from num 0: a non-end call passes the check, and the two increments take num to 2. A
     * later non-end call then returns early. An isEnd call sets num to 0, posts, and leaves num at
     * 1, so non-end calls stay blocked until reLoad.
     */
    public static void notify(String message, boolean isEnd ) {
        int iconId = 0;
        String title = "";
        if( isEnd ){
            num = 0;
        }else{
            if( num >= 1 ){
                return;
            }
            num++;
        }
        Context mContext = AlvotroApplication.getInstance().getApplicationContext();
        @SuppressWarnings("deprecation")
        Bitmap pic = NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(),R.drawable.logo); // Bitmap flag
        iconId = R.drawable.icon_notify; // statusBar flag
        // This second increment means num is at least 1 after any post.
        num++;
        title = mContext.getResources().getString(com.alvotro.av.R.string.app_name);
        Intent mIntent;
        mIntent = new Intent(mContext, AppStartActivity.class);
        Intent intent = mIntent;
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each post.
        PendingIntent mPendInt = PendingIntent.getActivity(mContext, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        // DEFAULT_ALL turns on sound, vibration and lights; auto-cancel clears the notice on tap.
        final NotificationCompat.Builder notification = new NotificationCompat.Builder(mContext)
                .setDefaults(Notification.DEFAULT_ALL)// leds/sound/vibrate
                .setSmallIcon(iconId)
                        // status bar icon
                .setContentTitle(title)// bar title
                .setContentText(message)// bar content
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setWhen(System.currentTimeMillis())
                        // time
                .setLargeIcon(pic)
                .setTicker("您收到了来自视介的消息")
                .setContentIntent(mPendInt)
                .setAutoCancel(true);
        notify(mContext, notification.build());
    }
    /**
     * On API level ECLAIR and above, the notice is posted by tag plus id; below that, the tag's
     * hashCode is used as the id. cancel follows the same split, so it matches what was posted.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(Context context, Notification notification) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, 0, notification);
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.cancel(NOTIFICATION_TAG, 0);
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }
}
