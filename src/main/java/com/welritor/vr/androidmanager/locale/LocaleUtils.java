/*
 * Reads and changes the system locale by calling hidden framework LocalePicker methods through
 * reflection. The constructor resolves three Method handles once, using the context's class
 * loader. Later calls use those handles and silently do nothing, or return null, when a handle
 * could not be resolved. Results are wrapped in SimpleLocale.
 */
package com.welritor.vr.androidmanager.locale;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocaleUtils {
    private static final String TAG = "LocaleUtils";
    /**
     * Each handle stays null if its class or method cannot be found, and every public method
     * checks its handle before invoking.
     */
    private Method mtd_LocalePicker_getAllAssetLocales;
    private Method mtd_LocalePicker_updateLocale;
    private Method mtd_LocaleInfo_getLocale;

    private Context mContext;

    public LocaleUtils(Context context) {
        Log.i(TAG, "<init>");
        mContext=context;
        // Resolution must happen before any public call, because the methods below rely only on
        // the cached handles.
        initReflect();
    }

    private void initReflect() {
        Class localePickerCls = null;
        Class localeInfoCls = null;
        ClassLoader classLoader = mContext.getClassLoader();

        try {
            localePickerCls = classLoader.loadClass("com.android.internal.app.LocalePicker");
            localeInfoCls = classLoader.loadClass("com.android.internal.app.LocalePicker$LocaleInfo");
            // The boolean argument type must match the hidden signature exactly, or getMethod
            // throws NoSuchMethodException.
            mtd_LocalePicker_getAllAssetLocales = localePickerCls.getMethod("getAllAssetLocales", new Class[]{Context.class, boolean.class});
            mtd_LocalePicker_updateLocale = localePickerCls.getMethod("updateLocale", Locale.class);
            mtd_LocaleInfo_getLocale = localeInfoCls.getMethod("getLocale");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    public SimpleLocale getSystemLocale() {
        // The current locale comes from the context's resource configuration, so it reflects this
        // context's view of the system setting.
        Locale currentLocale = mContext.getResources().getConfiguration().locale;
        SimpleLocale simpleLocale = new SimpleLocale(currentLocale);
        Log.i(TAG, "getCurrentLocale : currentLocale = " + simpleLocale);
        return simpleLocale;
    }

    public void setSystemLocale(SimpleLocale simpleLocale) {
        Log.i(TAG, "setSystemLocale : simpleLocale = " + simpleLocale);
        if (mtd_LocalePicker_updateLocale == null) {
            return;
        }
        try {
            // Both LocalePicker methods are invoked with a null receiver, as static methods. Any
            // exception thrown inside updateLocale surfaces wrapped as InvocationTargetException
            // and is only printed.
            mtd_LocalePicker_updateLocale.invoke(null, simpleLocale.mLocale);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    public List<SimpleLocale> getAllAssetLocales() {
        Log.i(TAG, "getAllAssetLocales");
        // Returns null, not an empty list, when the method is unavailable, when it returns null,
        // or when invocation fails, so callers must check for null.
        if (mtd_LocalePicker_getAllAssetLocales == null) {
            return null;
        }
        List<Object> locales = null;
        try {
            // The context and false are passed as the two arguments; each element returned is a
            // LocaleInfo object, accessed only through reflection.
            locales = (List<Object>) mtd_LocalePicker_getAllAssetLocales.invoke(null, mContext, false);
            if (locales == null) {
                return null;
            }
            List<SimpleLocale> resultList = new ArrayList<SimpleLocale>();
            for (Object localeInfo : locales) {
                // If getLocale could not be resolved, every entry is skipped, and the result is an
                // empty list rather than null.
                if (mtd_LocaleInfo_getLocale != null) {
                    Locale locale = (Locale) mtd_LocaleInfo_getLocale.invoke(localeInfo);
                    resultList.add(new SimpleLocale(locale));
                }
            }
            Log.i(TAG, "getAllAssetLocales : resultList = " + resultList);
            return resultList;
        } catch (IllegalAccessException e) {
            Log.i(TAG, "getAllAssetLocales : e = " + e);
            return null;
        } catch (InvocationTargetException e) {
            Log.i(TAG, "getAllAssetLocales : e = " + e);
            return null;
        }
    }
}
