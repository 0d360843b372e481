/*
 * Reads the installed web content version by parsing readme.txt in the extracted web directory as
 * JSON into WebUpData, caching it in webVer. Returns null when that file does not exist.
 */
package com.alvotro.vcloud.update;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.io.File;

public class DataSaver {
	String webVer;
	public static final String WEBVER = "web_ver";
	public String getWebVer() {
		File f = new File(Decompress.ROOT_LOCATION_EX + "/readme.txt");
		if (f.exists()) {
			String json = AppUpdater.openJSONFile(Decompress.ROOT_LOCATION_EX + "/readme.txt");
			Gson gson = new Gson();
			WebUpData wd = NBSGsonInstrumentation.fromJson(gson, json, WebUpData.class);
			webVer = wd.version;
			return webVer;
		}
		return null;
	}
}
