/*
 * Turns a JSON string into an instance of a given class, returning null instead of throwing for
 * input that cannot be used.
 */
package com.tellefen.airepairmanage.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON转实体类
 */
public class GsonTools {

    /**
     * null、空串或格式不对的JSON都返回null，不抛异常
     */
    public static <T> T changeJsonToBean(String json, Class<T> cls) {
        // A whitespace-only string counts as empty, so "   " gives null without being parsed.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            // A new Gson instance is created on each call.
            return new Gson().fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
