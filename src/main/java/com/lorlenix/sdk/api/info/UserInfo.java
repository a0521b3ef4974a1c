/*
 * Describes one account as a Parcelable, so it can travel in Bundles and be built from an
 * AccountCursor row.
 */
package com.lorlenix.sdk.api.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stored or logged-in account, passed between login screens in Bundles.
 */
public class UserInfo implements Parcelable {
    private String uid;
    private String account;
    private String pwd;
    private String token;
    private String loginType;
    private String phone;
    /**
     * Milliseconds from the AccountDb time column, the moment the account was last saved or had
     * its token updated.
     */
    private long time;
    /**
     * Android uses CREATOR to rebuild a UserInfo read from a Parcel.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel parcel) {
            return new UserInfo(parcel);
        }

        @Override
        public UserInfo[] newArray(int i) {
            return new UserInfo[i];
        }
    };

    public UserInfo(String uid, String account, String pwd, String token, String loginType, String phone, long time) {
        this.uid = uid;
        this.account = account;
        this.pwd = pwd;
        this.token = token;
        this.loginType = loginType;
        this.phone = phone;
        this.time = time;
    }

    /**
     * The reads must follow writeToParcel's order exactly: six strings in field order, then the
     * long.
     */
    protected UserInfo(Parcel parcel) {
        this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readLong());
    }

    @Override
    public int describeContents() {
        // Zero because nothing here holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Changing this order, or adding a field, needs the same change in the Parcel constructor,
        // or fields will be read into the wrong places.
        parcel.writeString(this.uid);
        parcel.writeString(this.account);
        parcel.writeString(this.pwd);
        parcel.writeString(this.token);
        parcel.writeString(this.loginType);
        parcel.writeString(this.phone);
        parcel.writeLong(this.time);
    }

    public String getUid() {
        return uid;
    }

    public String getAccount() {
        return account;
    }

    public String getPwd() {
        return pwd;
    }

    public String getToken() {
        return token;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Only uid, token and phone can change after construction.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
