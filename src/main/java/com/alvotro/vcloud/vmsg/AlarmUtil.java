/*
 * Schedules and cancels a repeating wake-up alarm that starts IMService.
 */
package com.alvotro.vcloud.vmsg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.alvotro.vcloud.utils.MLog;

public class AlarmUtil {
    /**
     * Ten minutes in milliseconds: 1000 * 60 * 10 = 600000.
     */
    public static final int MIN_PERIOD = (1000 * 60 * 10);
    public static void scheduleAlarms(Context ctxt) {
        AlarmManager mgr=
                (AlarmManager)ctxt.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctxt, IMService.class);
        // Request code 0 and the same IMService intent are used in both methods, so cancelAlarms
        // matches this PendingIntent.
        PendingIntent pendingIntent= PendingIntent.getService(ctxt, 0,
                intent , 0);
        // The first start comes one second from now on the elapsed-time clock, then one every
        // MIN_PERIOD, waking the device if asleep.
        mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock
                .elapsedRealtime()+1000, MIN_PERIOD, pendingIntent);
        MLog.d("MsgSocketIOClient","scheduleAlarms");
    }
    public static void cancelAlarms(Context ctxt) {
        AlarmManager mgr=
                (AlarmManager)ctxt.getSystemService(Context.ALARM_SERVICE);
        Intent i=new Intent(ctxt, IMService.class);
        PendingIntent pi=PendingIntent.getService(ctxt, 0, i, 0);
        mgr.cancel(pi);
        MLog.d("MsgSocketIOClient","cancelAlarms");
    }
}
