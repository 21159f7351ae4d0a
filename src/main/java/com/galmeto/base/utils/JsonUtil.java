/*
 * Wraps a single Gson for reading and writing JSON; parse failures are caught and turned into
 * null.
 */
package com.galmeto.base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/** JSON through one shared Gson; a text that does not parse gives null. */
public class JsonUtil {
    private static final JsonUtil INSTANCE = new JsonUtil();
    private final Gson gson = new Gson();

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> cls) {
        // The cast selects the Type overload, so both forms share one error path.
        return fromJson(json, (Type) cls);
    }

    public <T> T fromJson(String json, Type type) {
        try {
            // A null or empty json also yields null from Gson.
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A JSON array as a list of plain values (strings, numbers, maps). */
    @SuppressWarnings("unchecked")
    public <T> List<T> fromJsonList(String json) {
        // With a raw List, Gson yields strings, Doubles for all numbers and maps for objects;
        // "[1]" gives [1.0].
        return fromJson(json, List.class);
    }

    public HashMap<String, Object> fromJsonMap(String json) {
        // The anonymous TypeToken subclass keeps the generic map type for Gson.
        return fromJson(json, new TypeToken<HashMap<String, Object>>() {
        }.getType());
    }

    public JsonObject toJsonObject(String json) {
        try {
            // Valid JSON that is not an object, such as "[1]", also returns null here.
            return new JsonParser().parse(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String toJson(Object o) {
        return gson.toJson(o);
    }

    /** Indented JSON. */
    public String formatJson(Object o) {
        // Builds a new pretty-printing Gson on each call.
        return new GsonBuilder().setPrettyPrinting().create().toJson(o);
    }
}
