/*
 * Reads the current time as ready-formatted strings, and reads or sets the 24-hour setting, each
 * through one SvrManager command; set24Hour sends its flag as "true" or "false".
 */
package com.welritor.vr.androidmanager;

import com.welritor.vr.svrapi.C;
import com.welritor.vr.svrapi.SvrManager;

public class TimeUtils {
    public String getCurrTime() {
        return SvrManager.getInstance().doStringCommand(C.GET_CURRENT_TIME);
    }

    public String getCurrTimeWithoutYear() {
        return SvrManager.getInstance().doStringCommand(C.GET_CURRENT_TIME_WITHOUT_YEAR);
    }



    public boolean is24Hour() {
        return SvrManager.getInstance().doBooleanCommand(C.IS_24_HOUR);
    }

    public void  set24Hour (boolean is24Hour) {
        SvrManager.getInstance().doCommandWithParams(C.SET_24_HOUR, String.valueOf(is24Hour));
    }
}
