/*
 * Keeps the latest state of three tracked devices (right, left and head) as rows of 22 floats
 * fetched through BinderClient. init and release delegate to BinderClient. begin pulls a fresh row
 * for each device, and every getter reads only from that snapshot, so begin must run before the
 * getters each frame for them to see new data. Getters take the device index 0 to 2 and decode
 * fields at fixed offsets in the row.
 */
package com.welritor.vr.controller;

import android.util.Log;

public class ControllerManager {
    private static final String TAG = "SCon_ControllerManager";
    static {
        Log.d(TAG, "controller branch: master, version code: 7, version name: 1.0.7");
    }

    /**
     * These values are both the row index into mOutputBuffer and the selector passed to
     * BinderClient.getData; any other index makes the getters throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int HANDEDNESS_RIGHT = 0;
    public static final int HANDEDNESS_LEFT = 1;
    public static final int HANDEDNESS_HEAD = 2;

    private static ControllerManager controllerManager;

    private boolean openLog;

    /**
     * Scratch arrays reused by the vector getters: each call overwrites and returns the same
     * array, so a caller still holding an earlier result sees it change.
     */
    private float[] quat = new float[4];
    private float[] acce = new float[3];
    private float[] gyro = new float[3];
    private float[] posi = new float[2];
    /**
     * Row layout: 0 connected, 1-4 quaternion, 5-7 accelerometer, 8-10 gyro, 11-13 touch state,
     * down and up, 14-15 touch position, 16-18 button state, down and up, 19 recenter, 20
     * handedness, 21 battery, which fills exactly DATA_SIZE slots.
     */
    private static final int INDEX_CONNECTED = 0;
    private static final int INDEX_ROTATION = 1;
    private static final int INDEX_GYRO = 8;
    private static final int INDEX_ACCELEROMETER = 5;
    private static final int INDEX_TOUCH_STATE = 11;
    private static final int INDEX_TOUCH_POS = 14;
    private static final int INDEX_BUTTON_STATE = 16;
    private static final int INDEX_RECENTER = 19;
    private static final int INDEX_HANDEDNESS = 20;
    private static final int INDEX_BATTERY = 21;

    private static final int DATA_SIZE = 22;

    /**
     * One row per device, indexed by the HANDEDNESS constants; the rows start at zero, so getters
     * called before the first begin read zeros.
     */
    private float[][] mOutputBuffer = new float[3][DATA_SIZE];
    /**
     * A single buffer that the native side fills for each device in turn; begin copies it out
     * after every fetch because the next fetch reuses it.
     */
    private float[] mInputBuffer;

    public static ControllerManager getInstance() {
        if (controllerManager == null) {
            synchronized (ControllerManager.class) {
                if (controllerManager == null) {
                    controllerManager = new ControllerManager();
                }
            }
        }
        return controllerManager;
    }

    private ControllerManager() {
        mOutputBuffer[0] = new float[DATA_SIZE];
        mInputBuffer = new float[DATA_SIZE];
        openLog = SystemPropertyUtils.get("persist.welritor.controller.log", 0) == 1;
    }

    public void init() {
        BinderClient.getInstance().init();
    }

    public void release() {
        BinderClient.getInstance().release();
    }

    public void begin() {
        BinderClient.getInstance().getData(HANDEDNESS_RIGHT, mInputBuffer);
        // A row is copied only when the buffer still has exactly 22 slots; otherwise that device
        // keeps its previous snapshot.
        if (mInputBuffer != null && mInputBuffer.length == DATA_SIZE){
            System.arraycopy(mInputBuffer,0, mOutputBuffer[0], 0, DATA_SIZE);
        }
        BinderClient.getInstance().getData(HANDEDNESS_LEFT, mInputBuffer);
        if (mInputBuffer != null && mInputBuffer.length == DATA_SIZE){
            System.arraycopy(mInputBuffer,0, mOutputBuffer[1], 0, DATA_SIZE);
        }
        BinderClient.getInstance().getData(HANDEDNESS_HEAD, mInputBuffer);
        if (mInputBuffer != null && mInputBuffer.length == DATA_SIZE){
            System.arraycopy(mInputBuffer,0, mOutputBuffer[2], 0, DATA_SIZE);
        }

        if (openLog) Log.d(TAG, arrayToString("rev:0:", mOutputBuffer[0]));
        if (openLog) Log.d(TAG, arrayToString("rev:1:", mOutputBuffer[1]));
        if (openLog) Log.d(TAG, arrayToString("rev:2:", mOutputBuffer[2]));
    }

    public float[] getQuaternion(int handleness)  {
        quat[0] = mOutputBuffer[handleness][INDEX_ROTATION + 0];
        quat[1] = mOutputBuffer[handleness][INDEX_ROTATION + 1];
        quat[2] = mOutputBuffer[handleness][INDEX_ROTATION + 2];
        quat[3] = mOutputBuffer[handleness][INDEX_ROTATION + 3];
        return  quat;
    }

    public float[] getAccelerometer(int handleness)  {
        acce[0] = mOutputBuffer[handleness][INDEX_ACCELEROMETER + 0];
        acce[1] = mOutputBuffer[handleness][INDEX_ACCELEROMETER + 1];
        acce[2] = mOutputBuffer[handleness][INDEX_ACCELEROMETER + 2];
        return  acce;
    }

    public float[] getGyro(int handleness)  {
        gyro[0] = mOutputBuffer[handleness][INDEX_GYRO + 0];
        gyro[1] = mOutputBuffer[handleness][INDEX_GYRO + 1];
        gyro[2] = mOutputBuffer[handleness][INDEX_GYRO + 2];
        return  gyro;
    }

    public float[] getTouchPos(int handleness)  {
        posi[0] = mOutputBuffer[handleness][INDEX_TOUCH_POS + 0];
        posi[1] = mOutputBuffer[handleness][INDEX_TOUCH_POS + 1];
        return  posi;
    }

    /**
     * This and the other boolean touch and recenter getters compare the stored float to exactly 1,
     * so any other value, such as 0.5 or 2, reads as false.
     */
    public boolean isTouching(int handleness){
        return  mOutputBuffer[handleness][INDEX_TOUCH_STATE] == 1;
    }

    public boolean getTouchDown(int handleness){
        return  mOutputBuffer[handleness][INDEX_TOUCH_STATE + 1] == 1;
    }

    public boolean getTouchUp(int handleness){
        return  mOutputBuffer[handleness][INDEX_TOUCH_STATE + 2] == 1;
    }

    /**
     * Tests equality with type, not a bit mask: with a stored 3, type 1 returns false and only
     * type 3 returns true.
     */
    public boolean getButtonState(int handleness, int type){
        return  mOutputBuffer[handleness][INDEX_BUTTON_STATE] == type;
    }

    public int getButtonState(int handleness){
        return  (int) mOutputBuffer[handleness][INDEX_BUTTON_STATE];
    }

    public boolean getButtonDown(int handleness, int type){
        return  mOutputBuffer[handleness][INDEX_BUTTON_STATE + 1] == type;
    }

    public boolean getButtonUp(int handleness, int type){
        return  mOutputBuffer[handleness][INDEX_BUTTON_STATE + 2] == type;
    }

    public boolean getRecentered(int handleness){
        return mOutputBuffer[handleness][INDEX_RECENTER] == 1;
    }

    public int getConnectionState(int handleness) {
        return (int) mOutputBuffer[handleness][INDEX_CONNECTED];
    }

    public int getHandedness(int handleness) {
        return (int) mOutputBuffer[handleness][INDEX_HANDEDNESS];
    }

    public int getBattery(int handleness) {
        return (int) mOutputBuffer[handleness][INDEX_BATTERY];
    }

    private String arrayToString(String tag, float[] array) {
        StringBuilder sb = new StringBuilder();
        sb.append(tag);
        if (array == null) {
            sb.append("no data");
        } else {
            for (float f : array) {
                sb.append(f).append(", ");
            }
        }
        return sb.toString();
    }
}
