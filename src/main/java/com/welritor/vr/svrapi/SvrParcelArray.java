/*
 * Wraps a list of Parcelables as one AIDL parcelable. writeToParcel copies the list into a
 * Parcelable[] and writes it with writeParcelableArray. CREATOR reads the array back using this
 * class's loader and copies it into a new ArrayList, keeping element order. equals and hashCode
 * compare the lists.
 */
package com.welritor.vr.svrapi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Objects;

/**
 * @Description：用于传递Parcelable对象数组的封装。AIDL传递Parcelable对象需封装成SvrParce类进行传递，
 * 封装后的Parcelable列表，传递时仍然有限制。需封装成SvrParcelArray类进行跨进程传递。
 */
public class SvrParcelArray<T extends Parcelable> implements Parcelable {
    public static final Creator<SvrParcelArray> CREATOR = new Creator<SvrParcelArray>(){
        @Override
        public SvrParcelArray createFromParcel(Parcel source) {
            return new SvrParcelArray(source);
        }

        @Override
        public SvrParcelArray[] newArray(int size) {
            return new SvrParcelArray[size];
        }
    };
    private ArrayList<T> list;

    /**
     * 构造SvrParcelArray对象，封装待传递的Parcelable子类对象数组
     * @param list 待封装对象数组
     */
    public SvrParcelArray(ArrayList<T> list){
        this.list = list;
    }

    private SvrParcelArray(Parcel in){
        // Each element's class is resolved through SvrParcelArray's class loader.
        Parcelable[] array = in.readParcelableArray(SvrParcelArray.class.getClassLoader());
        // Raw ArrayList and cast are used because the array elements are typed Parcelable, not T,
        // so element types are unchecked after reading.
        list = new ArrayList();
        for (int i=0;i<array.length;i++){
            ((ArrayList) list).add(array[i]);
        }
    }

    /**
     * 静态方法，构造SvrParcelArray对象，封装待传递的Parcelable子类对象数组
     * @param list 待封装对象数组
     * @param <T>
     * @return 待传输的对象数据SvrParcelArray对象
     */
    public static <T> SvrParcelArray wrap(ArrayList<T> list){
        // Elements must be Parcelable, because writeToParcel copies them into a Parcelable[],
        // which throws ArrayStoreException otherwise.
        return new SvrParcelArray(list);
    }

    /**
     * 获取待传递的Parcelable对象数组
     * @return 待传输的对象数组
     */
    public ArrayList<T> getValue(){
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array is sized to the list, so toArray fills it in place. For example, three
        // elements give a Parcelable[3].
        Parcelable[] array = new Parcelable[list.size()];
        dest.writeParcelableArray(list.toArray(array),flags);
    }

    @Override
    public int hashCode() {
        // Hash comes from the list, matching the list comparison in equals.
        return Objects.hash(list);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null){
            return false;
        }
        if (getClass() != obj.getClass()){
            return false;
        }
        SvrParcelArray<?> comprison = (SvrParcelArray<?>) obj;
        return Objects.equals(list,comprison.getValue());
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
