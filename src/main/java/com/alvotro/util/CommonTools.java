/*
 * Fills the shared top.mAppConfig from the build's IConfiguration, then, in any API environment
 * other than ONLINE, layers on overrides from a JSON file under external storage. If that file is
 * missing, the current config is written there as a template and nothing is overridden. Overrides
 * apply only when some entry of its "data" array holds a "forTestUser" key. After overrides, the
 * VCM URL is saved in default SharedPreferences, which getVcmUrl reads back.
 */
package com.alvotro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.lanteMex.lib.StaticWrapper;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.alvotro.config.ApiEnvironment;
import com.alvotro.config.ConfigAlvotro;
import com.alvotro.config.ConfigurationFactory;
import com.alvotro.config.IConfiguration;
import com.alvotro.njs.top;
import com.alvotro.vcloud.utils.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonTools {

	public static void readJsonFile(String filePath) {

		// Defaults are set first, so every field has a value even when the override file is
		// absent, unreadable or skipped.
		IConfiguration configuration = ConfigurationFactory.getConfiguration();
		top.mAppConfig.setServerUrl(configuration.getRootDomain());
		top.mAppConfig.setIsDebug(configuration.getIsDebug());
		top.mAppConfig.setVcmServerUrl(configuration.gerVcmDomain());
		top.mAppConfig.isLoadLocal = configuration.getIsLoadLocalDefault();
		top.mAppConfig.isWebviewDebug = configuration.getIsWebviewDebug();
		top.mAppConfig.setStmSrv(configuration.getStreamDomain());
		top.mAppConfig.setPhpSrv(configuration.getPhpDomain());
		top.mAppConfig.setNodeSrv(configuration.getNodeJsDomain());
		top.mAppConfig.setUploadSrv(configuration.getUploadDomain());
		try {
			// In ONLINE the file is never read or written.
			if (ConfigAlvotro.API_NOW_CONFIG != ApiEnvironment.ONLINE) {
				File sdcard = Environment.getExternalStorageDirectory();
				File yourFile = new File(sdcard, filePath);
				if (!yourFile.exists()) {
					// Built by plain concatenation, so filePath must begin with a separator, e.g.
					// "/cfg.json", to name the same file as yourFile above.
					String desPath = Environment.getExternalStorageDirectory() + filePath;
					JsonWriter.saveJsonDataToFile(top.mAppConfig, desPath);
					return;
				} else {
					FileInputStream stream = new FileInputStream(yourFile);
					String jsonStr;
					try {
						FileChannel fc = stream.getChannel();
						// The whole file is mapped and decoded with the platform default charset.
						MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
						jsonStr = Charset.defaultCharset().decode(bb).toString();
					} finally {
						stream.close();
					}
					JSONObject jo = NBSJSONObjectInstrumentation.init(jsonStr);
					JSONArray data = jo.getJSONArray("data");
					// With no "forTestUser" key in any entry, the file is ignored entirely and the
					// VCM URL is not saved.
					boolean mustReturn = true;
					for (int i = 0; i < data.length(); ++i) {
						JSONObject c = data.getJSONObject(i);
						if (c.has("forTestUser"))
							mustReturn = false;
					}
					if (mustReturn)
						return;
					// Entries are applied in array order, so when two set the same key the later
					// wins, e.g. serverUrl "a" then "b" leaves "b".
					for (int i = 0; i < data.length(); ++i) {
						JSONObject c = data.getJSONObject(i);
						if (c.has("serverUrl")) {
							String serverUrl = c.getString("serverUrl");
							top.mAppConfig.setServerUrl(serverUrl);
						}

						if (c.has("isDebug")) {
							boolean isDebug = c.getBoolean("isDebug");
							top.mAppConfig.setIsDebug(isDebug);
						}

						if (c.has("vcmServerUrl")) {
							String vcmServerUrl = c.getString("vcmServerUrl");
							top.mAppConfig.setVcmServerUrl(vcmServerUrl);
						}

						if (c.has("isLoadLocal")) {
							top.mAppConfig.isLoadLocal = c.getBoolean("isLoadLocal");
						}

						if (c.has("isWebviewDebug")) {
							top.mAppConfig.isWebviewDebug = c.getBoolean("isWebviewDebug");
						}

						if (c.has("stmSrv")) {
							top.mAppConfig.setStmSrv(c.getString("stmSrv"));
						}

						if (c.has("phpSrv")) {
							top.mAppConfig.setPhpSrv(c.getString("phpSrv"));
						}

						if (c.has("nodeSrv")) {
							top.mAppConfig.setNodeSrv(c.getString("nodeSrv"));
						}

						if (c.has("uploadSrv")) {
							top.mAppConfig.setUploadSrv(c.getString("uploadSrv"));
						}
					}
					// Persisted only on this override path.
					saveVcmUrl(top.mAppConfig.getVcmServerUrl(), StaticWrapper.APP_CONTEXT);
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing "data" array, a wrong value type or an IO error, is
			// logged and swallowed, keeping whatever fields were already set, including partial
			// overrides.
			e.printStackTrace();
		}
		return;
	}

	public static void saveVcmUrl(String vcmUrl, Context ctx) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("vcmUrl", vcmUrl);
		// commit writes synchronously, so getVcmUrl sees the value as soon as this returns.
		editor.commit();
		return;
	}

	public static String getVcmUrl(Context ctx) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Returns null until saveVcmUrl has run at least once.
		return sharedPreferences.getString("vcmUrl", null);
	}

}
