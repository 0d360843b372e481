/*
 * Only logs a debug line when a broadcast arrives; the intent's action and data are not read.
 */
package com.alvotro.vcloud.vmsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvotro.vcloud.utils.MLog;

public class OnBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MLog.d("MsgSocketIOClient", "on boot reveiver.");
    }
}
