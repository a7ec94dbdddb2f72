/*
 * A Java entry point that delegates to JsonConverter.INSTANCE and adds no logic of its own.
 */
package com.baidu.newbridge;

/**
 * Reads JSON into a model; null when the text is empty or not valid for the class.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JsonConverter.INSTANCE.fromJson(json, clazz);
    }
}
