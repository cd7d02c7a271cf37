package com.welritor.sdk.tools;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches android.os.SystemProperties through reflection. The class and method lookups run once,
 * when this class loads; if they fail, set does nothing and get returns the default.
 */
public class SystemPropertyUtils {

	private static String TAG = SystemPropertyUtils.class.getSimpleName();
	private static Class<?> mSystemPropertyClass;
	private static Method msetMethod;
	private static Method mgetMethod;
	static {
		try {
			mSystemPropertyClass = Class.forName("android.os.SystemProperties");
			if (mSystemPropertyClass == null) {
				Log.i(TAG, "android.os.SystemProperties No such class");
			}
			msetMethod = mSystemPropertyClass.getMethod("set", String.class, String.class);
			mgetMethod = mSystemPropertyClass.getMethod("get", String.class, String.class);
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	public static void set(String key, String value) {
		if (msetMethod == null) {
			return;
		}
		try {
			// Both methods are static, so the first argument to invoke is ignored.
			msetMethod.invoke(mSystemPropertyClass, key, value);
		} catch (IllegalAccessException | InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns defValue unchanged when the lookup failed or the reflective call throws.
	 */
	public static String get(String key, String defValue) {
		String result = defValue;
		if (mgetMethod == null) {
			return result;
		}
		try {
			result = (String) mgetMethod.invoke(mSystemPropertyClass, key, defValue);
		} catch (IllegalAccessException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return result;
	}
}
