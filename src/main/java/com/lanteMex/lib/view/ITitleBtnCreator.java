/*
 * Declares how title-bar buttons are built and configured: round buttons made from text, an image
 * resource or both, arrow buttons for drop-down lists, and setup of existing TextViews.
 */
package com.lanteMex.lib.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public interface ITitleBtnCreator {

	void configArrowButton(TextView t);
	
	void configRoundButtonParams(TextView t, int width);

	/**
	 * 正常title按钮
	 * @return
	 */
	View createRoundButton(Context ctx, String text);
	
	View createRoundButton(Context ctx, int imageResId);
	
	View createRoundButton(Context ctx, String text, int imageResId);
	
	/***
	 * 列表下拉框按钮
	 * @param ctx
	 * @param text
	 * @return
	 */
	View createArrowButton(Context ctx, String text);
}
