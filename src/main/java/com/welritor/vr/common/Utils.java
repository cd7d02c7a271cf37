package com.welritor.vr.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link Utils} converts objects to and from JSON, using the field names that the classes declare,
 * and names the method that made a call.
 */
public class Utils {

    private static final String TAG = "Utils";

    private static final Gson GSON = new Gson();

    /**
     * Names the method that called the method which calls this one. For example, when
     * getApkUtils() calls checkThread() and checkThread() calls this, "getApkUtils" comes back.
     * @return The method name, or an empty string when the stack is too short.
     */
    public static String getMethodName() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        return stack.length > 2 ? stack[2].getMethodName() : "";
    }

    /**
     * Parses JSON into an object of the given class.
     * @return The object, or null for null or malformed JSON.
     */
    public static <T> T jsonToObject(String json, Class<T> clazz) {
        try {
            return gsonFor(clazz).fromJson(json, clazz);
        } catch (JsonParseException e) {
            L.e(TAG, "jsonToObject failed: " + json, e);
            return null;
        }
    }

    /**
     * Converts an object to JSON.
     */
    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Parses a JSON array into a list of the given class. The list is an {@link ArrayList}.
     * @return The list, or null for null or malformed JSON.
     */
    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        try {
            return gsonFor(clazz).fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
        } catch (JsonParseException e) {
            L.e(TAG, "jsonToList failed: " + json, e);
            return null;
        }
    }

    /**
     * A Gson that makes objects of the class through the class's own constructor, given null, 0
     * or false for each argument, so that field defaults (such as WifiInfo's -1 values) stay where
     * the JSON has no value.
     */
    private static <T> Gson gsonFor(final Class<T> clazz) {
        return new GsonBuilder().registerTypeAdapter(clazz, (InstanceCreator<T>) type -> {
            try {
                Constructor<?> constructor = clazz.getDeclaredConstructors()[0];
                Class<?>[] types = constructor.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0) : null;
                }
                constructor.setAccessible(true);
                return clazz.cast(constructor.newInstance(args));
            } catch (ReflectiveOperationException e) {
                throw new JsonIOException("cannot create " + clazz.getName(), e);
            }
        }).create();
    }
}
