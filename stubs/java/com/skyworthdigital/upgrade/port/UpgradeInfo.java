/*
 * Stand-in for the firmware update service's UpgradeInfo: not the real class, a small working
 * replacement so the SDK's code can run here. FotaUtils.getUpgradeInfo() only casts the service's
 * answer to it, so it carries no fields; it travels through a Parcel like any Parcelable.
 */
package com.skyworthdigital.upgrade.port;

import android.os.Parcel;
import android.os.Parcelable;

public class UpgradeInfo implements Parcelable {

    public static final Creator<UpgradeInfo> CREATOR = new Creator<UpgradeInfo>() {
        @Override
        public UpgradeInfo createFromParcel(Parcel in) {
            return new UpgradeInfo();
        }

        @Override
        public UpgradeInfo[] newArray(int size) {
            return new UpgradeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
