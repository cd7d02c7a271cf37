/*
 * Reaches the android.os.SystemProperties class by reflection. Its set, get and getInt methods are
 * looked up once in a static initializer and kept in static fields. The public methods call
 * through those cached Method objects as static calls. If the lookup failed they do nothing: set
 * returns at once, and each get returns the caller's default. IllegalAccessException and
 * InvocationTargetException from a call are printed, not thrown.
 */
package com.welritor.vr.androidmanager;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertyUtils {
    private static String TAG = SystemPropertyUtils.class.getSimpleName();
    private static Class<?> mSystemPropertyClass;
    private static Method mSetStringMethod;
    private static Method mGetStringMethod;
    private static Method mGetIntMethod;
    private static Method mSetIntMethod;

    static {
        // Runs once, at class load. If the class or a method is missing, the exception is only
        // printed and the Method fields stay null, so later calls set nothing and return the
        // defaults.
        try {
            mSystemPropertyClass = Class.forName("android.os.SystemProperties");
            if (mSystemPropertyClass == null) {
                Log.i(TAG, "android.os.SystemProperties No such class");
            }
            // getMethod needs the exact parameter types: set and get take two Strings, and getInt
            // takes a String and a primitive int.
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
            // For a static method invoke ignores its first argument, so the Class object passed
            // there has no effect.
            mSetStringMethod.invoke(mSystemPropertyClass, key, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static String get(String key, String defValue) {
        // Starting from defValue means a missing method or a caught exception returns the caller's
        // default.
        String value = defValue;
        if (mGetStringMethod == null) {
            return value;
        }
        try {
            value = (String) mGetStringMethod.invoke(mSystemPropertyClass, key, defValue);
            Log.d(TAG, "key:" + key + ", value:" + value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static int get(String key, int defValue) {
        int value = defValue;
        if (mGetIntMethod == null) {
            return value;
        }
        try {
            // invoke returns a boxed Integer, which the cast unboxes; if an exception is caught,
            // value keeps defValue.
            value = (int) mGetIntMethod.invoke(mSystemPropertyClass, key, defValue);
            Log.d(TAG, "key:" + value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return value;
    }
}
