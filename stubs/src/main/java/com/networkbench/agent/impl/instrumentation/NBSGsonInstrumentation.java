/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation (networkbench /
 * Tingyun APM, not served): each call is the Gson call it wraps.
 */
package com.networkbench.agent.impl.instrumentation;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class NBSGsonInstrumentation {
    public static <T> T fromJson(Gson gson, String json, Class<T> classOfT) throws JsonSyntaxException {
        return gson.fromJson(json, classOfT);
    }

    public static String toJson(Gson gson, Object src) {
        return gson.toJson(src);
    }

    public static String toJson(Gson gson, Object src, Type typeOfSrc) {
        return gson.toJson(src, typeOfSrc);
    }
}
