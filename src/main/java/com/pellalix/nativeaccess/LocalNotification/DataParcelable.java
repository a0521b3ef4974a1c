/*
 * Empty Parcelable: it writes nothing and is restored as a new instance.
 */
package com.pellalix.nativeaccess.LocalNotification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The data MyServiceConnection hands to the bound notification service.
 */
public class DataParcelable implements Parcelable {

    /**
     * Nothing is written, so createFromParcel must read nothing. Adding a field means writing it
     * here and reading it back there in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataParcelable> CREATOR = new Creator<DataParcelable>() {
        @Override
        public DataParcelable createFromParcel(Parcel in) {
            return new DataParcelable();
        }

        @Override
        public DataParcelable[] newArray(int size) {
            return new DataParcelable[size];
        }
    };
}
