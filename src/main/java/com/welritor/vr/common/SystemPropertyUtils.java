package com.welritor.vr.common;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * {@link SystemPropertyUtils} provides methods to set and get the system property.
 */
public class SystemPropertyUtils {
    private static String TAG = SystemPropertyUtils.class.getSimpleName();

    private static Class<?> mSystemPropertyClass;
    private static Method msetMethod;
    private static Method mgetMethod;

    static {
        try {
            mSystemPropertyClass = Class.forName("android.os.SystemProperties");
            if(mSystemPropertyClass == null) {
                Log.i(TAG, "android.os.SystemProperties No such class");
            }
            msetMethod = mSystemPropertyClass.getMethod("set", String.class, String.class);
            mgetMethod = mSystemPropertyClass.getMethod("get", String.class, String.class);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the system property by the key and value.
     * @param key The key of property need be set.
     * @param value The value need be set.
     */
    public static void set(String key, String value) {
        Log.i(TAG, key +","+ value);
        if (msetMethod == null) {
            return;
        }
        try {
            msetMethod.invoke(mSystemPropertyClass, key, value);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the system property's value by the key.
     * @param key The key of property need be get.
     * @param defValue Return this value when not get any value of the property.
     * @return The value of the property.
     */
    public static String get(String key, String defValue) {
        if (mgetMethod == null) {
            return defValue;
        }
        try {
            String value = (String) mgetMethod.invoke(mSystemPropertyClass, key, defValue);
            Log.d(TAG, "key:"+key+", value:"+value);
            return value;
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return defValue;
    }
}
