/*
 * Converts between JSON strings, org.json objects and Java objects with a new Gson per call. Each
 * converting method catches errors, logs them and returns null, so null stands for empty input and
 * for failure alike. The generic result is an unchecked cast to whatever type the caller assigns
 * it to.
 */
package com.alvotro.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class GsonUtils {

	public static <T> T getFromStr(Class<?> classType, String str) {
		if(StringUtils.isEmpty(str) || classType == null) {
			return null;
		}

		try {
			Gson gs = new Gson();
			Object obj = NBSGsonInstrumentation.fromJson(gs, str, classType);
			if (obj != null) {
				return (T) obj;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Converts an object to another class by serializing it to JSON and parsing that JSON as
	 * classType, so only fields whose names match carry over.
	 */
	public static <T> T getFromObj(Class<?> classType, Object object) {
		if(object == null || object == null) {
			return null;
		}

		try {
			Gson gs = new Gson();
			String jsonStr = NBSGsonInstrumentation.toJson(gs, object);

			Object obj = NBSGsonInstrumentation.fromJson(gs, jsonStr, classType);
			if (obj != null) {
				return (T) obj;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Goes through the org.json string form, then parses it as classType.
	 */
	public static <T> T getFromJsonObj(Class<?> classType, JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		}

		try {
			String jsonStr = NBSJSONObjectInstrumentation.toString(jsonObject);

			Gson gs = new Gson();
			Object obj = NBSGsonInstrumentation.fromJson(gs, jsonStr, classType);
			if (obj != null) {
				return (T) obj;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public static String objToStr(Object object) {
		String strJson = null;
		if(object == null) {
			return strJson;
		}

		try {
			Gson gson = new Gson();
			strJson = NBSGsonInstrumentation.toJson(gson, object);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return strJson;
	}

	/**
	 * Convert HashMap to json string
	 */
	public static <T, K> String convertHashMapToString(HashMap<T, K> hashmap) {
		// T and K are erased at runtime, so this token fixes only HashMap itself, and entries are
		// written according to their runtime types.
		Type type = new TypeToken<HashMap<T, K>>(){}.getType();
		Gson gson = new Gson();
		// Unlike the other methods, errors here are not caught.
		String strGson = NBSGsonInstrumentation.toJson(gson, hashmap, type);
		return strGson;
	}
}
