/*
 * Wraps a single Parcelable so AIDL can pass it as one fixed type. writeToParcel writes the
 * wrapped value with writeParcelable, and CREATOR reads it back through the private constructor.
 * equals and hashCode delegate to the wrapped value.
 */
package com.welritor.vr.svrapi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * @Description：用于对Parcelable对象的封装。以满足AIDL对parcelable对象传递的graddle构建需求。
 */
public class SvrParcel<T extends Parcelable> implements Parcelable {
    /**
     * Raw type, so the receiving side gets a SvrParcel whose T is unchecked.
     */
    public static final Creator<SvrParcel> CREATOR = new Creator<SvrParcel>() {
        @Override
        public SvrParcel createFromParcel(Parcel in) {
            return new SvrParcel(in);
        }

        @Override
        public SvrParcel[] newArray(int size) {
            return new SvrParcel[size];
        }
    };

    private T value;

    /**
     * 构造SvrParce对象，封装待传递的Parcelable子类对象
     * @param t 待封装对象
     */
    public SvrParcel(T t){
        value = t;
    }

    private SvrParcel(Parcel in){
        // The wrapped class is resolved through SvrParcel's class loader, so it must be loadable
        // by that loader.
        value = in.readParcelable(SvrParcel.class.getClassLoader());
    }

    /**
     * 静态方法，构造SvrParce对象，封装待传递的Parcelable子类对象
     * @param t 待封装对象
     * @return SvrParce对象，封装待传递的对象
     */
    public static SvrParcel wrap(Parcelable t){
        // Returns a raw SvrParcel for any Parcelable, so the caller's element type is not kept.
        return new SvrParcel<>(t);
    }

    /**
     * 获取待传递的Parcelable对象
     * @return 待传输对象
     */
    public T getValue(){
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null value is written as null and read back as null.
        dest.writeParcelable(value,flags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null){
            return false;
        }
        // Exact class comparison, so a subclass instance never equals a plain SvrParcel.
        if (getClass() != obj.getClass()){
            return false;
        }
        SvrParcel<?> comprison = (SvrParcel<?>) obj;
        return Objects.equals(value, comprison.getValue());
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
