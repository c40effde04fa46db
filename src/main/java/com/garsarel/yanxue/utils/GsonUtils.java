package com.garsarel.yanxue.utils;

import com.google.gson.Gson;

/**
 * JSON 转换。Field names are the JSON keys (no naming policy).
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * Returns null for empty input; malformed JSON throws com.google.gson.JsonSyntaxException,
     * which the network callback turns into onError.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
