package com.lanteMex.lib;

import android.content.Context;

/**
 * 全局静态对象：应用启动时设置APP_CONTEXT，供图片加载等组件使用
 */
public class StaticWrapper {

	/** 由Application.onCreate赋值 */
	public static Context APP_CONTEXT;
}
