/*
 * Plain data holder for one Wi-Fi display device, filled from JSON by the WFD listener delegates
 * and list queries. Its fields are public and have no setters or checks.
 */
package com.welritor.vr.androidmanager.wfd;

public class WifiDisplayDevice {
    /**
     * The STATE_ constants are the values expected in mState, running from unavailable (-1)
     * through connected (2).
     */
    public static final int STATE_UNAVAILABLE = -1;
    public static final int STATE_AVAILABLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public String mName;
    public String mSummary;
    public int mState;
    public boolean mIsSaved;
    public String mAddress;

    @Override
    public String toString() {
        return "mName = " + mName +
                " mSummary = " + mSummary +
                " mState = " + mState +
                " mIsSaved = " + mIsSaved +
                " mAddress = " + mAddress;
    }
}
