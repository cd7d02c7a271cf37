package com.welritor.vr.androidmanager;

import com.welritor.vr.svrapi.SvrManager;

/**
 * Time text comes from the service as-is; nothing is formatted here.
 */
public class TimeUtils {
    public String getCurrTime() {
        return SvrManager.getInstance().doStringCommand(1101);
    }

    public String getCurrTimeWithoutYear() {
        return SvrManager.getInstance().doStringCommand(1104);
    }



    public boolean is24Hour() {
        return SvrManager.getInstance().doBooleanCommand(1102);
    }

    /**
     * The flag is sent as "true" or "false".
     */
    public void  set24Hour (boolean is24Hour) {
        SvrManager.getInstance().doCommandWithParams(1103, String.valueOf(is24Hour));
    }
}
