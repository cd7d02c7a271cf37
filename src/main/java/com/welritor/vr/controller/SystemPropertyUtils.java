/*
 * Reaches the platform's hidden SystemProperties class through reflection. The class and its set,
 * get and getInt methods are looked up once at class initialization. Each public method then
 * invokes the cached Method; when a lookup failed, it returns the caller's default instead, or
 * does nothing in the case of set. Any invocation error has its stack trace printed.
 */
package com.welritor.vr.controller;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertyUtils {
    private static String TAG;
    private static Method mSetStringMethod;
    private static Method mGetStringMethod;
    private static Method mGetIntMethod;
    private static Class<?> mSystemPropertyClass;

    static {
        TAG = SystemPropertyUtils.class.getSimpleName();
        try {
            mSystemPropertyClass = Class.forName("android.os.SystemProperties");
            if (null == mSystemPropertyClass) {
                Log.i(TAG, "android.os.SystemProperties No such class");
            }
            // The lookups run in order inside one try, so if an earlier getMethod throws, the
            // later Method fields also stay null and every accessor falls back.
            mSetStringMethod = mSystemPropertyClass.getMethod("set", new Class[]{String.class, String.class});
            mGetStringMethod = mSystemPropertyClass.getMethod("get", new Class[]{String.class, String.class});
            mGetIntMethod = mSystemPropertyClass.getMethod("getInt", new Class[]{String.class, int.class});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    public static void set(String key, String value) {
        Log.i(TAG, key + "," + value);
        if (mSetStringMethod == null) {
            return;
        }

        try {
            // The first argument is ignored because these are static methods; the Class object
            // just fills the receiver slot.
            mSetStringMethod.invoke(mSystemPropertyClass, new Object[]{key, value});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    public static String get(String key, String defaultValue) {
        String value = defaultValue;
        if (mGetStringMethod == null) {
            return value;
        }

        try {
            // The default is passed on to the property call, which returns it when the key is
            // unset; on an invocation error, value keeps the default.
            value = (String) mGetStringMethod.invoke(mSystemPropertyClass, new Object[]{key, defaultValue});
            Log.d(TAG, "key:" + value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static int get(String key, int defaultValue) {
        int value = defaultValue;
        if (mGetIntMethod == null) {
            return value;
        }

        try {
            value = (Integer) mGetIntMethod.invoke(mSystemPropertyClass, new Object[]{key, defaultValue});
            Log.d(TAG, "key:" + value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return value;
    }
}
