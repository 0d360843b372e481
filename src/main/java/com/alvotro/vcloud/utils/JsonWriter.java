/*
 * Writes one config object as the single element of a "data" array to a file as UTF-8 JSON,
 * replacing any earlier content.
 */
package com.alvotro.vcloud.utils;

import com.alvotro.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把配置写成CommonTools.readJsonFile读取的格式：{"data":[{...}]}
 */
public class JsonWriter {

    public static void saveJsonDataToFile(AppConfig config, String path) {
        FileOutputStream out = null;
        try {
            JSONObject item = new JSONObject();
            item.put("serverUrl", config.getServerUrl());
            item.put("isDebug", config.isDebug());
            item.put("vcmServerUrl", config.getVcmServerUrl());
            item.put("isLoadLocal", config.isLoadLocal);
            item.put("isWebviewDebug", config.isWebviewDebug);
            JSONObject root = new JSONObject();
            root.put("data", new JSONArray().put(item));
            File file = new File(path);
            // Missing parent directories are created first. A bare file name has no parent and is
            // opened relative to the working directory.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(root.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            MLog.e("JsonWriter", "saveJsonDataToFile " + path, e);
        } finally {
            // close is attempted even after a failure, and an error from close is ignored.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
