package com.alvotro.vcloud.vmsg;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.ui.activity.WebContentActivity;
import com.alvotro.vcloud.ui.activity.base.WebBaseActivity;

/**
 * Posts and clears a single message notification. The tag and id are fixed, so each new message
 * replaces the one already shown rather than stacking.
 */
public class NewMessageNotification {

    private static final String NOTIFICATION_TAG = "NewMessage";

    /**
     * The number argument is not used; msgStr becomes the content text as given.
     */
    public static void notify(final Context context,
                              String msgStr,
                              final int number) {
        final Resources res = context.getResources();
        // This image is used as the notification's large icon (thumbnail).
        final Bitmap picture = NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.logo);

        final String text = msgStr;

        // SINGLE_TOP reuses a WebContentActivity already on top of the task instead of stacking
        // another copy.
        Intent startApp = new Intent(context, WebContentActivity.class);
        startApp.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startApp.putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, WebBaseActivity.mAppConfig.getServerUrl() + "/mobile/html/frame.html");

        // Request code 0 and FLAG_UPDATE_CURRENT make every notification share one PendingIntent,
        // whose extras are replaced on each call.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                // Set appropriate defaults for the notification light, sound,
                // and vibration.
                .setDefaults(Notification.DEFAULT_ALL)

                // Set required fields, including the small icon, the
                // notification title, and text.
                .setSmallIcon(R.drawable.icon_notify)
                .setContentTitle("视介")
                .setContentText(text)
                // Use a default priority (recognized on devices running Android
                // 4.1 or later)
                .setPriority(Notification.PRIORITY_DEFAULT)

                .setWhen(System.currentTimeMillis())
                // Provide a large icon, shown with the notification in the
                // notification drawer on devices running Android 3.0 or later.
                .setLargeIcon(picture)
                // Set ticker text (preview) information for this notification.
                .setTicker("您收到了来自视介的消息")

                .setContentIntent(PendingIntent.getActivity(context, 0, startApp, PendingIntent.FLAG_UPDATE_CURRENT))
                // Automatically dismiss the notification when it is touched.
                .setAutoCancel(true);
        // Always posts under the same tag and id, so an earlier message notification is
        // overwritten.
        notify(context, builder.build());
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(final Context context, final Notification notification) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag-based overload exists only from ECLAIR on; older releases fall back to the tag's
        // hash as the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, 0, notification);
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Must use the same tag and id pair as notify, or the posted notification is not found and
        // stays visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.cancel(NOTIFICATION_TAG, 0);
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }

}
