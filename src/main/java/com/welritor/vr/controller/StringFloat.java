/*
 * Exposes static native conversions between char arrays, strings, bytes and float arrays, plus
 * pause and resume calls, all backed by a library loaded when the class initializes.
 */
package com.welritor.vr.controller;

public class StringFloat {
    static
    {
        System.loadLibrary("string_float");
    }

    public static native float[] charsToFloats(char[] data, int size);
    public static native String floatsToString(float[] datas);
    public static native byte[] floatsToBytes(float[] datas);
    public static native float[] stringToFloats(String string);

    public  static native void pause();
    public  static native void resume();
}
