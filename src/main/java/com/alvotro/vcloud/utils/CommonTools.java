/*
 * Fills the shared WebBaseActivity.mAppConfig with settings and keeps the VCM server URL in the
 * app's default shared preferences. readJsonFile first sets defaults and then, unless the build is
 * online, either writes those defaults to a JSON file on external storage or reads that file and
 * overrides them from it. After a successful read it stores the final VCM URL through saveVcmUrl,
 * which getVcmUrl reads back.
 */
package com.alvotro.vcloud.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.alvotro.config.ApiEnvironment;
import com.alvotro.config.ConfigAlvotro;
import com.lanteMex.lib.StaticWrapper;
import com.alvotro.vcloud.ui.activity.base.WebBaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonTools {
    
    /**
     * Needs WebBaseActivity.mAppConfig to be non-null before the call. Any exception is caught, so
     * the fields keep whatever values were set before the failure.
     */
    public static void readJsonFile(String filePath){
        	//此处赋初值，防止配置文件不可读时，解析出来的值为null
        	WebBaseActivity.mAppConfig.setServerUrl("http://web.vcloud-app.example");
        	WebBaseActivity.mAppConfig.setIsDebug(true);
        	WebBaseActivity.mAppConfig.setVcmServerUrl("http://vcm.vcloud-app.example:20001");
        	
        	WebBaseActivity.mAppConfig.isLoadLocal = true;
        	WebBaseActivity.mAppConfig.isWebviewDebug = false;
        	String jsonString = "";
    		try {
    			// As in util/CommonTools: an online build takes no settings from shared storage.
    			if (ConfigAlvotro.API_NOW_CONFIG == ApiEnvironment.ONLINE) {
    				// Returning here keeps the defaults above and saves nothing to preferences.
    				return;
    			}
    			File yourFile = new File(Environment.getExternalStorageDirectory(), filePath);
    			if (!yourFile.exists()) {
    				// A missing file gets the current defaults written out. The preferences are
    				// not updated on this path.
    				JsonWriter.saveJsonDataToFile(WebBaseActivity.mAppConfig, Environment.getExternalStorageDirectory() + filePath);
    			}else{
    			    FileInputStream stream = new FileInputStream(yourFile);
    			    try {
    			        FileChannel fc = stream.getChannel();
    			        MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
    			        // The whole file is mapped read-only and decoded with the platform default
    			        // charset.
    			        jsonString = Charset.defaultCharset().decode(bb).toString();   
    			    }
    			    finally {
    			        stream.close();
    			    }
    				// Expects {"data":[{...}]}. If the JSON or the "data" key is missing, the
    				// exception is caught and every default stays in place.
    				JSONArray data = new JSONObject(jsonString).getJSONArray("data");
    				// Each key is optional and later entries win, so
    				// [{"isDebug":false},{"isDebug":true}] ends with isDebug true.
    				for (int i=0; i < data.length(); i++) {
    					JSONObject c = data.getJSONObject(i);
    					// 取出每个节点数据
    					if (c.has("serverUrl")) {
    						String serverUrl = c.getString("serverUrl");
    						WebBaseActivity.mAppConfig.setServerUrl(serverUrl);
    					}
    					if (c.has("isDebug")) {
    						boolean isDebug = c.getBoolean("isDebug");
    						WebBaseActivity.mAppConfig.setIsDebug(isDebug);
    					}
    					if (c.has("vcmServerUrl")) {
    						String vcmServerUrl = c.getString("vcmServerUrl");
    						WebBaseActivity.mAppConfig.setVcmServerUrl(vcmServerUrl);
    					}
    					if (c.has("isLoadLocal")) {
    						WebBaseActivity.mAppConfig.isLoadLocal = c.getBoolean("isLoadLocal");
    					}
    					if (c.has("isWebviewDebug")) {
    						WebBaseActivity.mAppConfig.isWebviewDebug = c.getBoolean("isWebviewDebug");
    					}
    				}
    				
    				//http server url
					String vcmUrl = WebBaseActivity.mAppConfig.getVcmServerUrl();
					// Runs after the loop, so the saved URL is either the file's value or the
					// default.
					saveVcmUrl(vcmUrl, StaticWrapper.APP_CONTEXT);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    }

	public static void saveVcmUrl(String url, Context ctx){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vcmUrl", url);
		// commit writes synchronously, and its boolean result is ignored.
		edit.commit();
	}

	public static String getVcmUrl(Context ctx){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Returns null if nothing has been saved yet, for example in an online build or the first
		// time the file is missing.
		String url = prefs.getString("vcmUrl", null);
		return url;
	}

}
