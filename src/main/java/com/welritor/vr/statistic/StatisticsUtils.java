/*
 * Forwards login and statistics requests to the SvrManager singleton as numeric command codes from
 * C, together with their string arguments. It keeps no state, and only hasLogin returns a result.
 */
package com.welritor.vr.statistic;

import com.welritor.vr.svrapi.C;
import com.welritor.vr.svrapi.SvrManager;

/**
 * 供用户调用的接口类
 */
public class StatisticsUtils {

    public void setBaseUrl(String baseUrl) {
        SvrManager.getInstance().doCommandWithParams(C.SET_BASE_URI, baseUrl);
    }

    public boolean hasLogin() {
        return SvrManager.getInstance().doBooleanCommand(C.HAS_LOGIN);
    }

    public void login() {
        SvrManager.getInstance().doCommand(C.SET_LOGIN);
    }

    public void login(String name, String password) {
        SvrManager.getInstance().doCommandWithParams(C.SET_LOGIN_WITH_NAME, name, password);
    }

    public void commonStatistic(String eventId) {
        SvrManager.getInstance().doCommandWithParams(C.SET_COMMON_STATISTIC, eventId);
    }

    /**
     * This overload sends SET_COMMON_DEVICE_STATISTIC (1505), a different command from the
     * one-argument SET_COMMON_STATISTIC (1504).
     */
    public void commonStatistic(String eventId, String param) {
        SvrManager.getInstance().doCommandWithParams(C.SET_COMMON_DEVICE_STATISTIC, eventId, param);
    }

    public void commonStatisticCollect(String eventId, String param) {
        SvrManager.getInstance().doCommandWithParams(C.SET_COMMON_STATISTIC_COLLECT, eventId, param);
    }
}
