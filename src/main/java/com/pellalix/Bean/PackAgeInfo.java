/*
 * Plain data holder for the package configuration JSON, with nested types for the Deploy and
 * update_info objects. Each field is bound to its JSON key by @SerializedName, so a Java field can
 * be renamed without changing which key is read, but editing an annotation changes it.
 * Accessor.GetPkgDataJson serializes the whole object back to JSON with the same mapping.
 */
package com.pellalix.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * Filled by Gson from the PackageInfo.txt asset in Accessor.initGame. Right after parsing, safeInset,
 * language and applicationId are overwritten, so values for them in the file are replaced.
 */
public class PackAgeInfo {
    @SerializedName("spid")
    public String spid;
    @SerializedName("queryUrl")
    public String queryUrl;
    /**
     * Boolean and Integer fields are boxed, so a key missing from the JSON leaves them null and
     * readers must check before unboxing.
     */
    @SerializedName("isOut")
    public Boolean isOut;
    @SerializedName("isDebug")
    public Boolean isDebug;
    @SerializedName("version")
    public  String version;
    @SerializedName("pkg")
    public  String pkg;
    @SerializedName("hotUpdate")
    public Boolean hotUpdate;
    @SerializedName("showKf")
    public Boolean showKf;
    /**
     * The JSON key is inseid, not safeInset, and Accessor.GetPkgDataJson writes its static
     * safeInset into this field again before each serialization.
     */
    @SerializedName("inseid")
    public Integer safeInset;
    @SerializedName("Deploy")
    public DeployDTO deploy;
    @SerializedName("update_url")
    public String updateUrl;
    @SerializedName("language")
    public String language;
    @SerializedName("applicationId")
    public String applicationId;
    @SerializedName("update_info")
    public UpdateInfoDTO updateInfo;
    @Override
    public String toString() {
        return "PackAgeInfo{" +
                "spid='" + spid + '\'' +
                ", queryUrl='" + queryUrl + '\'' +
                ", isOut=" + isOut +
                ", isDebug=" + isDebug +
                ", version='" + version + '\'' +
                ", pkg='" + pkg + '\'' +
                ", hotUpdate=" + hotUpdate +
                ", showKf=" + showKf +
                ", safeInset=" + safeInset +
                ", deploy=" + deploy +
                ", updateUrl='" + updateUrl + '\'' +
                ", language='" + language + '\'' +
                ", updateInfo=" + updateInfo +
                '}';
    }

    /**
     * Fields stay null when the Deploy object or its keys are absent from the JSON.
     */
    public static class DeployDTO {
        @SerializedName("login_bg")
        public String loginBg;
        @SerializedName("login_logo")
        public String loginLogo;

        @Override
        public String toString() {
            return "DeployDTO{" +
                    "loginBg='" + loginBg + '\'' +
                    ", loginLogo='" + loginLogo + '\'' +
                    '}';
        }
    }
    /**
     * With no toString override, this object appears in PackAgeInfo.toString in the default Object
     * form.
     */
    public static class UpdateInfoDTO {
        @SerializedName("internal")
        public String internal;
        @SerializedName("main")
        public String main;
        @SerializedName("res")
        public String res;
        @SerializedName("resources")
        public String resources;
    }
}
