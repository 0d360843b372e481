/*
 * Posts one system notification for an incoming chat message, and removes it. notify(ChatMessage)
 * builds the text from a running count and the group's name. It attaches an intent that reopens
 * AppStartActivity with the message's group id and type, then hands the notification to a private
 * notify. That method posts under a fixed tag and id, so each new message replaces the previous
 * notification. cancel removes it using the same tag and id.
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
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.Group;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.ui.activity.AppStartActivity;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.AlvotroApplication;

public class NewMessageNotification {


	public static final String NOTIFICATION_TAG = "NewMessage";
	/**
	 * Static and public: this class only increments it, once per notification across all groups,
	 * so the shown count covers every message since it was last reset.
	 */
	public static int num = 0 ;
	public static void notify(ChatMessage chatMessage) {
		final Context context = AlvotroApplication.getInstance().getApplicationContext();
		Bitmap picture = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(),
				R.drawable.logo);
		final String text ;
		num++;
		String tile = context.getResources().getString(com.alvotro.av.R.string.app_name);
		// When the group lookup returns null, the text has neither the count nor the group name.
		Group group = NJSWrapper.getSingleton().getController().getGroupInfo(chatMessage.getGid());
		if(group != null){
			 // With num 3 and a group named Team, the text is "[3条] Team  " followed by the
			 // message title.
			 text = "[" + num + "条] "+ group.getNameOrRemark() + "  " + ChatUtils.generateLastMessageTitle(chatMessage) ;
		}else{
			 text = ChatUtils.generateLastMessageTitle(chatMessage);
		}

		Intent intent = new Intent(context, AppStartActivity.class);
		intent.putExtra("notify", true);
		intent.putExtra("gid", chatMessage.getGid());
		intent.putExtra("type", chatMessage.getType());
		// Types 17 and 18 also carry the whole message as an extra, which requires ChatMessage to
		// be Parcelable or Serializable.
		if(chatMessage.getType()==17||chatMessage.getType()==18){
			intent.putExtra("chatMessage", chatMessage);
		}
		// SINGLE_TOP reuses an instance already at the top of the task, delivering the intent to
		// it instead of creating a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so only the latest message's extras survive.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context)
				.setDefaults(Notification.DEFAULT_ALL)
				.setSmallIcon(R.drawable.icon_notify)
				.setContentTitle(tile).setContentText(text).setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setWhen(System.currentTimeMillis()).setLargeIcon(picture)
				.setTicker("您收到了来自视介的消息")
				.setContentIntent(
						PendingIntent.getActivity(context, 0, intent,
								PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true);
		notify(context, builder.build());
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private static void notify(final Context context, final Notification notification) {
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// From API 5 the notification is keyed by the tag "NewMessage" plus id 0; older devices
		// use the tag's hashCode as the id. cancel must use the same key.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			nm.notify(NOTIFICATION_TAG, 0, notification);
		} else {
			nm.notify(NOTIFICATION_TAG.hashCode(), notification);
		}
	}

	/**
	 * Cancels any notifications of this type previously shown using
	 * {@link #notify(ChatMessage)}.
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static void cancel(final Context context) {
		final NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			nm.cancel(NOTIFICATION_TAG, 0);
		} else {
			nm.cancel(NOTIFICATION_TAG.hashCode());
		}
	}

}
