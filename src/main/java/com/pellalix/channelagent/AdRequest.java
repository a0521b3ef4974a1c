/*
 * Gson target for the ad request JSON that Accessor.Advert parses and hands to the channel.
 * Numeric fields are boxed, so missing keys leave null rather than 0.
 */
package com.pellalix.channelagent;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdRequest {

    @SerializedName("cfg_ad")
    public CfgAdDTO cfgAd;
    @SerializedName("is_dia")
    public Integer isDia;
    @SerializedName("auto")
    public Integer auto;
    @SerializedName("tip")
    public String tip;
    @SerializedName("param")
    public Integer param;

    public static class CfgAdDTO {

        @SerializedName("ad_type")
        public String adType;
        @SerializedName("adEnter_type")
        public String adEnter_type;

        @SerializedName("ad_flag")
        public String adFlag;
        @SerializedName("ad_name")
        public String adName;
        @SerializedName("seq")
        public Integer seq;
        @SerializedName("level")
        public Integer level;
        @SerializedName("interval")
        public Integer interval;
        @SerializedName("view")
        public Integer view;
        @SerializedName("up_ad")
        public Integer upAd;
        @SerializedName("ad_param")
        public Integer adParam;
        @SerializedName("param")
        public Integer param;
        /**
         * With a wildcard element type, Gson fills this with its default objects, such as maps for
         * JSON objects and Double for numbers.
         */
        @SerializedName("ad_award")
        public List<?> adAward;
    }
}
