/*
 * Holds one package install or uninstall event as an id, an optional message and an optional
 * JAppInfo. Its fixed event codes run 0–4 for install results and 10–13 for uninstall results.
 * Fields are set only by the constructors, so an instance does not change after creation.
 */
package com.welritor.vr.androidmanager.apk;

import com.welritor.vr.androidmanager.app.JAppInfo;

public class JAppState {

    /**
     * Install codes start at 0 for success, and failures count up from 1, kept apart from the
     * uninstall range that starts at 10.
     */
    public static final int EVENT_INSTALL_SUCCESS = 0;
    public static final int EVENT_INSTALL_FAIL_PACKAGE_ERROR = 1;
    public static final int EVENT_INSTALL_FAIL_VERSION_LOW = 2;
    public static final int EVENT_INSTALL_FAIL_PATH_ERROR = 3;
    public static final int EVENT_INSTALL_FAIL_SYSTEM_APP = 4;

    public static final int EVENT_UNINSTALL_SUCCESS = 10;
    public static final int EVENT_UNINSTALL_FAIL_SYSTEM_APP = 11;
    public static final int EVENT_UNINSTALL_FAIL_OTHER = 12;
    public static final int EVENT_UNINSTALL_NO_EXIST = 13;

    /**
     * Left null by the (event, msg) constructor, just as message is left null by the (event,
     * appInfo) constructor.
     */
    private JAppInfo appInfo;
    private int eventId;
    private String message;

    public JAppState(int event, JAppInfo appInfo) {
        eventId = event;
        this.appInfo = appInfo;
    }

    public JAppState(int event, String msg) {
        eventId = event;
        message = msg;
    }


    public JAppState(int event, String msg, JAppInfo app) {
        eventId = event;
        message = msg;
        appInfo = app;
    }

    public JAppInfo getAppInfo() {
        return appInfo;
    }

    public int getEvent() {
        return eventId;
    }

    public String getMessage() {
        return message;
    }
}
