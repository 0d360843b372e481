/*
 * Supplies the default group and user avatar drawables, loaded from resources through the
 * application context so no Activity is needed.
 */
package com.alvotro.util;

import android.graphics.drawable.Drawable;

import com.alvotro.vcloud.R;
import com.alvotro.vcloud.AlvotroApplication;

/**
 * 获取默认头像的入口
 */
public class DrawableModel {

	public static Drawable getDefaultGroupAvatar(){
		return AlvotroApplication.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.group_image_default);
	}

	public static Drawable getDefaultUserAvatar(){
		return AlvotroApplication.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.header_picture_loadfailed);
	}

}
