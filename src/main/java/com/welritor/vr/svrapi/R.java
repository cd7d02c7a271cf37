package com.welritor.vr.svrapi;

public final class R {
    private R() {
    }
}
