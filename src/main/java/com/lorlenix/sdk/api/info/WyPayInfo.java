/*
 * Carries the details of one purchase as strings (amount, item name and id, role, server, user id,
 * bill number and extra data), with a getter and setter for each. It crosses component boundaries
 * as a Parcel. writeToParcel flattens the fields and CREATOR rebuilds them through the Parcel
 * constructor, so those two must list the fields in the same order. FusionUtil reads the amount
 * from here and parses it as a decimal number.
 */
package com.lorlenix.sdk.api.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorlenix.sdk.utils.SdkUtils;

public class WyPayInfo implements Parcelable {
    private String cpBillNo;
    private String extraInfo;
    /**
     * The default name comes from a string resource looked up by name. Both constructors run this
     * initializer, but the Parcel constructor then overwrites it with whatever was written, which
     * may be null.
     */
    private String item = SdkUtils.getStringById(SdkUtils.getResourceId("wy_default_item", "string"));
    private String itemId;
    /**
     * Kept as text, so a null or non-numeric amount only fails where a caller parses it.
     */
    private String orderAmount;
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String serverId;
    private String serverName;
    private String uid;
    /**
     * Android rebuilds instances through this; newArray returns an array of nulls of the requested
     * size.
     */
    public static final Parcelable.Creator<WyPayInfo> CREATOR = new Parcelable.Creator<WyPayInfo>() {
        @Override
        public WyPayInfo createFromParcel(Parcel parcel) {
            return new WyPayInfo(parcel);
        }

        @Override
        public WyPayInfo[] newArray(int i) {
            return new WyPayInfo[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the exact order writeToParcel writes: orderAmount, item, itemId, roleName,
     * cpBillNo, uid, serverId, serverName, extraInfo, roleLevel, roleId. Changing the order or
     * adding a field on one side only shifts every later value into the wrong field.
     */
    protected WyPayInfo(Parcel parcel) {
        this.orderAmount = parcel.readString();
        this.item = parcel.readString();
        this.itemId = parcel.readString();
        this.roleName = parcel.readString();
        this.cpBillNo = parcel.readString();
        this.uid = parcel.readString();
        this.serverId = parcel.readString();
        this.serverName = parcel.readString();
        this.extraInfo = parcel.readString();
        this.roleLevel = parcel.readString();
        this.roleId = parcel.readString();
    }

    public WyPayInfo() {
    }

    public String getCpBillNo() {
        return this.cpBillNo;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public String getItem() {
        return this.item;
    }

    public String getItemId() {
        return this.itemId;
    }

    public String getOrderAmount() {
        return this.orderAmount;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public String getRoleLevel() {
        return this.roleLevel;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public String getServerId() {
        return this.serverId;
    }

    public String getServerName() {
        return this.serverName;
    }

    public String getUid() {
        return this.uid;
    }

    public void setCpBillNo(String cpBillNo) {
        this.cpBillNo = cpBillNo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.orderAmount);
        parcel.writeString(this.item);
        parcel.writeString(this.itemId);
        parcel.writeString(this.roleName);
        parcel.writeString(this.cpBillNo);
        parcel.writeString(this.uid);
        parcel.writeString(this.serverId);
        parcel.writeString(this.serverName);
        parcel.writeString(this.extraInfo);
        parcel.writeString(this.roleLevel);
        parcel.writeString(this.roleId);
    }

    @Override
    public String toString() {
        return "WyPayInfo{orderAmount='" + this.orderAmount + "', item='" + this.item + "', itemId='" + this.itemId + "', roleId='" + this.roleId + "', roleLevel='" + this.roleLevel + "', roleName='" + this.roleName + "', cpBillNo='" + this.cpBillNo + "', uid='" + this.uid + "', serverId='" + this.serverId + "', serverName='" + this.serverName + "', extraInfo='" + this.extraInfo + "'}";
    }
}
