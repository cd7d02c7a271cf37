/*
 * Reports storage sizes and SD card paths through the SvrManager singleton. SD card insert and
 * remove events are relayed to a StorageListener through StorageListenerDelegate. The size queries
 * that take a path check it locally first. If the path is null, empty or does not exist, they
 * return -1 without sending a command. getAllSDCardPath unwraps a parcel holding a SvrStringArray
 * into a plain String array.
 */
package com.welritor.vr.androidmanager;

import android.text.TextUtils;
import android.util.Log;

import com.welritor.vr.svrapi.C;
import com.welritor.vr.svrapi.SvrCallback;
import com.welritor.vr.svrapi.SvrManager;
import com.welritor.vr.svrapi.SvrParcel;
import com.welritor.vr.svrapi.SvrStringArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {
    private static final String TAG = "StorageUtils";

    public interface StorageListener {
        void onSDCardInsert(String path);

        void onSDCardRemove();
    }

    /**
     * An insert event carries the path as its first result string, a remove event needs no result,
     * and unknown codes are ignored.
     */
    public static final class StorageListenerDelegate extends SvrCallback {
        public static final int ON_SDCARD_INSERT = 1;
        public static final int ON_SDCARD_REMOVE = 2;

        StorageListener listener;

        StorageListenerDelegate(StorageListener l) {
            listener = l;
        }

        @Override
        public void callback(int cmd, List<String> result, List<SvrParcel> parcels) {
            switch (cmd) {
                case ON_SDCARD_INSERT: {
                    listener.onSDCardInsert(result.get(0));
                    break;
                }
                case ON_SDCARD_REMOVE: {
                    listener.onSDCardRemove();
                    break;
                }
                default: {
                    //Do nothing.
                }
            }
        }
    }

    public void setListener(StorageListener l) {
        SvrManager.getInstance().setCallback(C.SET_STORAGE_LISTENER,new StorageListenerDelegate(l));
    }


    public int getTotalStorageSize() {
        return SvrManager.getInstance().doIntCommand(C.GET_TOTAL_STORAGE_SIZE);
    }

    public int getUsedStorageSize() {
        return SvrManager.getInstance().doIntCommand(C.GET_USED_STORAGE_SIZE);
    }

    public int getTotalStorageSize(String path) {
        // TextUtils.isEmpty covers both null and "", so a null path reaches the else branch
        // instead of failing in new File; a path that does not exist also returns -1.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return SvrManager.getInstance().doIntCommandWithParams(C.GET_TOTAL_STORAGE_SIZE_OF_PATH, path);
        } else {
            Log.e(TAG, "getTotalStorageSize, invalid dir path: " + path);
            // -1 is the local result for a rejected path.
            return -1;
        }
    }

    public int getUsedStorageSize(String path) {
        // Same check and the same -1 result as the total-size overload.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return SvrManager.getInstance().doIntCommandWithParams(C.GET_USED_STORAGE_SIZE_OF_PATH, path);
        } else {
            Log.e(TAG, "getUsedStorageSize, invalid dir path: " + path);
            return -1;
        }
    }

    public String getSDCardPath() {
        return SvrManager.getInstance().doStringCommand(C.GET_SDCARD_PATH);
    }

    public String[] getAllSDCardPath() {
        // The parcel's value must be a SvrStringArray; any other type throws ClassCastException.
        SvrParcel result = SvrManager.getInstance().doParcelCommand(C.GET_ALL_SDCARD_PATH);
        ArrayList<String> strings = ((SvrStringArray) result.getValue()).getValue();
        // An array sized exactly to the list lets toArray fill it in place; an empty list gives a
        // zero-length array.
        return strings.toArray(new String[strings.size()]);
    }

}
