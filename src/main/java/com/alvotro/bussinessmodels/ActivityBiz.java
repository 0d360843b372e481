/*
 * Starts PerformerLiveActivity from the given Context, passing the group id as the long extra
 * "gid"; no intent flags are set.
 */
package com.alvotro.bussinessmodels;

import android.content.Context;
import android.content.Intent;

import com.alvotro.ui.activity.PerformerLiveActivity;

public class ActivityBiz {

    public static void goToPerformActivity(Context mContext, long gid){
        Intent intent = new Intent(mContext, PerformerLiveActivity.class);
        intent.putExtra("gid",gid);
        mContext.startActivity(intent);
    }
}
