/*
 * Wraps a list of Strings as a parcelable for AIDL. writeToParcel writes it with writeStringList
 * and the private constructor reads it back with createStringArrayList, so order is kept. equals
 * and hashCode compare the lists.
 */
package com.welritor.vr.svrapi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Objects;

public class SvrStringArray implements Parcelable {
    /**
     * Used by the receiving side to rebuild the wrapper from the parcel.
     */
    public static final Creator<SvrStringArray> CREATOR = new Creator<SvrStringArray>(){
        @Override
        public SvrStringArray createFromParcel(Parcel source) {
            return new SvrStringArray(source);
        }

        @Override
        public SvrStringArray[] newArray(int size) {
            return new SvrStringArray[size];
        }
    };

    /**
     * May be null: writeStringList then writes a null marker and createStringArrayList reads back
     * null.
     */
    private ArrayList<String> list;

    /**
     * 构造SvrStringArray对象，封装待传递的String对象数组
     * @param list 待封装对象数组
     */
    public SvrStringArray(ArrayList<String> list){
        this.list = list;
    }

    private SvrStringArray(Parcel in){
        // 与writeToParcel中的writeStringList对应
        list = in.createStringArrayList();
    }

    /**
     * 静态方法，构造SvrStringArray对象，封装待传递的String对象数组
     * @param list 待封装对象数组
     * @return 待传输的对象列表SvrStringArray对象
     */
    public static SvrStringArray wrap(ArrayList<String> list){
        // Equivalent to the constructor; the list is stored as passed.
        return new SvrStringArray(list);
    }

    /**
     * 获取待传递的String对象列表
     * @return 待传输的String对象数组
     */
    public ArrayList<String> getValue(){
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the length followed by each string in list order.
        dest.writeStringList(list);
    }

    @Override
    public int hashCode() {
        return Objects.hash(list);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null){
            return false;
        }
        if (getClass() != obj.getClass()){
            // Exact class comparison, so a subclass instance is never equal.
            return false;
        }
        SvrStringArray comprison = (SvrStringArray) obj;
        return Objects.equals(list,comprison.getValue());
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
