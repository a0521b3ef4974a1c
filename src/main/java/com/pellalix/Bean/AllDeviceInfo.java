/*
 * Holds one device's identifiers as plain string fields.
 */
package com.pellalix.Bean;

/**
 * The device identifiers DeviceTool collects and stores as JSON; an unreadable one stays "".
 */
public class AllDeviceInfo {
    /**
     * Each field starts as "" so that one no setter touched is stored as empty text rather than as
     * a missing value.
     */
    private String cid = "";
    private String imei = "";
    private String mac = "";
    /**
     * This field has no getter, so only field-based access, such as JSON serialization, reads it.
     */
    private String androidid = "";
    private String UUIDNoPer = "";
    private String oaid = "";

    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public void setAndroidid(String androidid) { this.androidid = androidid; }
    public String getUUIDNoPer() { return UUIDNoPer; }
    public void setUUIDNoPer(String UUIDNoPer) { this.UUIDNoPer = UUIDNoPer; }
    public String getOaid() { return oaid; }
    public void setOaid(String oaid) { this.oaid = oaid; }
}
