/*
 * Holds one eagerly created instance whose AppStyle carries the root directory name on external
 * storage, fixed at "alvotro" and never changed after creation.
 */
package com.lanteMex.lib;

/**
 * 库的全局配置，目前只提供应用在外部存储上的根目录名
 */
public class ZHApplication {

	public static ZHApplication INSTANCE = new ZHApplication();

	private final AppStyle appStyle = new AppStyle("alvotro");

	public AppStyle getAppStyle() {
		return appStyle;
	}

	public static class AppStyle {
		private final String rootDir;

		public AppStyle(String rootDir) {
			this.rootDir = rootDir;
		}

		/** 外部存储下的根目录名 */
		public String getRootDir() {
			return rootDir;
		}
	}
}
