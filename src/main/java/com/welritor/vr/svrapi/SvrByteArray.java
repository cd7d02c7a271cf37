/*
 * Wraps a byte array so it can travel inside a Parcel and be compared by content. Writing puts the
 * length first, then the array; reading allocates an array of that length and fills it. equals and
 * hashCode both use the array contents, so two wrappers holding equal bytes match in hash-based
 * collections.
 */
package com.welritor.vr.svrapi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class SvrByteArray implements Parcelable {
    public static final Creator<SvrByteArray> CREATOR = new Creator<SvrByteArray>() {
        public SvrByteArray createFromParcel(Parcel in) {
            return new SvrByteArray(in);
        }

        public SvrByteArray[] newArray(int size) {
            return new SvrByteArray[size];
        }
    };
    private byte[] bytes;

    public SvrByteArray(byte[] values) {
        // Keeps the caller's reference without copying, so later changes to that array show
        // through getValue, equals and hashCode.
        this.bytes = values;
    }

    private SvrByteArray(Parcel in) {
        // The leading length sizes the array; readByteArray then reads the length that
        // writeByteArray stored and needs it to match. For {1,2,3} the Parcel holds 3, then 3
        // again and the three bytes.
        this.bytes = new byte[in.readInt()];
        in.readByteArray(this.bytes);
    }

    public static SvrByteArray wrap(byte[] v) {
        return new SvrByteArray(v);
    }

    public int describeContents() {
        return 0;
    }

    public byte[] getValue() {
        return this.bytes;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bytes.length);
        dest.writeByteArray(this.bytes);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof SvrByteArray)) {
            return false;
        } else {
            SvrByteArray that = (SvrByteArray) o;
            return Arrays.equals(this.bytes, that.getValue());
        }
    }

    public int hashCode() {
        return Arrays.hashCode(this.bytes);
    }
}
