package com.welritor.vr.common;

import android.util.Log;

/**
 * {@link L} is a wrapper of {@link Log} methods.
 * Use this log if you want all output log with same prefix.
 */
public class L {

    public static final boolean LOG_DEBUG = true;

    private static final String TAG_PRI = "SVR_";

    /**
     * Sends a {@link Log#DEBUG} log message.
     * @param tag Used to identify the source of a log message.It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @return The number of bytes written.
     */
    public static int d(String tag, String msg) {
        return Log.d(TAG_PRI + tag, msg);
    }

    /**
     * Sends an {@link Log#INFO} log message.
     * @param tag Used to identify the source of a log message.It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @return The number of bytes written.
     */
    public static int i(String tag, String msg) {
        return Log.i(TAG_PRI + tag, msg);
    }

    /**
     * Sends a {@link Log#WARN} log message.
     * @param tag Used to identify the source of a log message.It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @return The number of bytes written.
     */
    public static int w(String tag, String msg) {
        return Log.w(TAG_PRI + tag, msg);
    }


    /**
     * Sends a {@link Log#WARN} log message and log the exception.
     * @param tag Used to identify the source of a log message.It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log.
     * @return The number of bytes written.
     */
    public static int w(String tag, String msg, Throwable tr) {
        return Log.w(TAG_PRI + tag, msg, tr);
    }

    /**
     * Sends an {@link Log#ERROR} log message.
     * @param tag Used to identify the source of a log message.It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @return The number of bytes written.
     */
    public static int e(String tag, String msg) {
        return Log.e(TAG_PRI + tag, msg);
    }

    /**
     * Sends an ERROR log message and log the exception.
     * @param tag Used to identify the source of a log message.It usually identifies the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log.
     * @return The number of bytes written.
     */
    public static int e(String tag, String msg, Throwable tr) {
        return Log.e(TAG_PRI + tag, msg, tr);
    }
}
