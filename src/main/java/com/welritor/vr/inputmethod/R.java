package com.welritor.vr.inputmethod;

public final class R {
    private R() {
    }
}
