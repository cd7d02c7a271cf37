/*
 * Controls pairing of a controller through a separate service and reports whether a pairing is
 * recorded. Each public command builds an Intent aimed at a fixed service component, puts its
 * integer code under the extra "action" and starts the service; no result comes back. isPaired
 * instead reads the first line of a text file under the external storage directory and treats it
 * as the paired address.
 */
package com.welritor.vr.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PairManager {
    private static final int HANDLE_CANCEL_PAIRED = 1;
    private static final int HANDLE_SEARCH = 2;
    private static final int HANDLE_STOP_SEARCH = 3;
    private static final int HANDLE_DISCONNECT = 5;

    private static final String DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/Controller/Runtime/";
    private static final String CFG_PATH = Environment.getExternalStorageDirectory().getPath() + "/Controller/Runtime/CtrlMacAddr.txt";
    private ComponentName mHandleServiceName = new ComponentName("com.welritor.vr.controllerservice", "com.welritor.vr.controllerservice.service.ControllerService");

    private static PairManager instance;

    public static PairManager getInstance() {
        if (instance == null) {
            synchronized (ControllerManager.class) {
                if (instance == null) {
                    instance = new PairManager();
                }
            }
        }
        return instance;
    }

    public void search(Context context) {
        sendHandle(context, HANDLE_SEARCH);
    }

    public void stopSearch(Context context) {
        sendHandle(context, HANDLE_STOP_SEARCH);
    }

    public void cancelPaired(Context context) {
        sendHandle(context, HANDLE_CANCEL_PAIRED);
    }

    public void disconnect(Context context) {
        sendHandle(context, HANDLE_DISCONNECT);
    }

    private static final int ENABLE_PARE = 6;
    private static final int DISABLE_PARE = 7;

    public void enablePare(Context context) {
        sendHandle(context, ENABLE_PARE);
    }

    public void disablePare(Context context) {
        sendHandle(context, DISABLE_PARE);
    }

    /**
     * Returns false in five cases: the file or its directory is missing, the read fails, the first
     * line is empty, or the line equals the all-ones address in any letter case. For example,
     * "FF:FF:FF:FF:FF:FF" is lowercased and treated as unpaired.
     */
    public boolean isPaired() {
        String mac = readInitFile();
        return !TextUtils.isEmpty(mac) && !mac.toLowerCase().equals("ff:ff:ff:ff:ff:ff");
    }

    private void sendHandle(Context context, int handle) {
        Intent intent = new Intent();
        intent.putExtra("action", handle);
        intent.setComponent(mHandleServiceName);
        context.startService(intent);
    }

    /**
     * Reads only the first line, as UTF-8, and returns null on any missing path or exception; the
     * file is read afresh on every isPaired call.
     */
    private String readInitFile() {
        String result = null;
        File dirs = new File(DIR_PATH);
        if (!dirs.exists()) {
            return result;
        }
        File file = new File(CFG_PATH);
        if (!file.exists()) {
            return result;
        }
        try (InputStream inputStream = new FileInputStream(file)) {
            InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            result = br.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
