/*
 * Resolves the SDK's channel, version and ad-platform settings once, in a lazily built singleton,
 * and serves them through plain getters. Each setting is looked up by a key name that is itself
 * read from a string resource. getChannelValue tries the channel info string, then the value
 * SpUtil cached from an earlier match, then a default. For the campaign, version, package and SDK
 * version ids, a result equal to the wy_config_default_value string sends the lookup on to a
 * properties file in the assets. Only the MAC address, manifest metadata and package version
 * getters read live data on each call.
 */
package com.lorlenix.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Properties;

/**
 * Channel settings resolved once, when the singleton is built. SdkUtils.init must run before the
 * first getInstance(), or getAppContext() throws a NullPointerException.
 */
public class ChannelConfig {
    /**
     * volatile is needed for the double-checked locking in getInstance(), so no thread sees a
     * half-built instance.
     */
    private static volatile ChannelConfig instance;
    /**
     * Written only by initConfig during construction, so each getter returns what was found when
     * the singleton was built; later changes to channel info, the cache or the asset file are not
     * picked up by this instance.
     */
    private String campaignId, versionId, packageId, sdkVersionId, privacyUrl, agreementUrl, sdkExtend,
            gdtUid, gdtAppKey, ttAppId, ttChannelId, bdAppId, bdAppKey, ucAppId, ucAppName, ucChannelId, ksAppId, ksAppName, ksChannelId;
    /**
     * These are static but still reassigned by the constructor, so they stay unset until
     * getInstance() has run once.
     */
    public static String otherParamOne, otherParamTwo, otherParamThree, otherParamFour, otherParamFive;

    /**
     * The first call builds the instance, which runs every lookup in initConfig, including asset
     * reads, on the calling thread; later calls return the same object without taking the lock.
     */
    public static ChannelConfig getInstance() {
        if (instance == null) {
            synchronized (ChannelConfig.class) {
                // The second null check inside the lock stops a thread that waited on the lock
                // from building a second instance after another thread has already built one.
                if (instance == null) {
                    instance = new ChannelConfig();
                }
            }
        }
        return instance;
    }

    private ChannelConfig() {
        initConfig();
    }

    private void initConfig() {
        // Checked once. The asset file is only consulted when a channel value came back as
        // wy_config_default_value, so channel info always wins over the file.
        boolean hasFile = hasChannelInfoFile();
        // Worked case: with no campaign entry in channel info and nothing cached, getChannelValue
        // returns the wy_config_default_value string, so the check below matches and
        // readChannelProperty supplies the file's value for the same key, or that default string
        // again if the key is missing or empty.
        campaignId = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_campaign_id", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        if (campaignId.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string"))) && hasFile) {
            campaignId = readChannelProperty(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_campaign_id", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        }
        // versionId, packageId and sdkVersionId repeat the same two-step lookup with their own key
        // resources; a value found in channel info or the cache is kept even if the file holds a
        // different one.
        versionId = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_version_id", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        if (versionId.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string"))) && hasFile) {
            versionId = readChannelProperty(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_version_id", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        }
        packageId = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_package_id", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        if (packageId.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string"))) && hasFile) {
            packageId = readChannelProperty(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_package_id", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        }
        // The key resource here is wy_key_sdk_version, while getSdkLibVersion reports the
        // SdkUtils.SDK_VERSION constant instead of this value.
        sdkVersionId = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_sdk_version", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        if (sdkVersionId.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string"))) && hasFile) {
            sdkVersionId = readChannelProperty(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_sdk_version", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        }
        // The privacy and agreement URLs come only from the asset file; without the file they stay
        // null.
        if (hasFile) {
            // With the file present but the key missing or empty, privacyUrl becomes the
            // wy_config_default_value string rather than null, so a null check alone does not
            // detect a missing URL.
            privacyUrl = readChannelProperty(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_sdk_privacy", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        }
        if (hasFile) {
            // Same outcomes as privacyUrl: the file value, else the default string, else null when
            // there is no file.
            agreementUrl = readChannelProperty(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_sdk_agreement", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        }
        // sdkExtend still starts from channel info and the cache; only its file fallback differs
        // from the other ids.
        sdkExtend = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_sdk_extend", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        if (sdkExtend.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string"))) && hasFile) {
            // Unlike the other keys, a missing sdkExtend in the file yields "" rather than
            // wy_config_default_value.
            sdkExtend = readChannelProperty(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_sdk_extend", "string")), "");
        }
        // Ad platform keys use channel info or the cached value only, never the asset file, and
        // default to "".
        gdtUid = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_gdt_uid", "string")), "");
        gdtAppKey = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_gdt_app_key", "string")), "");
        ttAppId = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_tt_app_id", "string")), "");
        ttChannelId = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_tt_channel_id", "string")), "");
        bdAppId = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_bd_app_id", "string")), "");
        bdAppKey = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_bd_app_key", "string")), "");
        ucAppId = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_uc_app_id", "string")), "");
        ucAppName = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_uc_app_name", "string")), "");
        ucChannelId = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_uc_channel_id", "string")), "");
        ksAppId = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_ks_app_id", "string")), "");
        ksAppName = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_ks_app_name", "string")), "");
        ksChannelId = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_ks_channel_id", "string")), "");
        otherParamOne = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_other_ad_parameter_one", "string")), "");
        otherParamTwo = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_other_ad_parameter_two", "string")), "");
        otherParamThree = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_other_ad_parameter_three", "string")), "");
        otherParamFour = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_other_ad_parameter_four", "string")), "");
        otherParamFive = getChannelValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_other_ad_parameter_five", "string")), "");
    }

    /**
     * Runs once per construction, while readChannelProperty opens the same asset file again for
     * every key it reads.
     */
    private boolean hasChannelInfoFile() {
        AssetManager assetManager = SdkUtils.getAppContext().getAssets();
        String fileName = SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_channel_info_file_name", "string"));
        try {
            // Opened and closed only to test existence; an IOException means the file is absent.
            assetManager.open(fileName).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reloads the whole file on every call. A missing key, an empty value, an IOException or any
     * other Throwable all yield defaultValue.
     */
    private String readChannelProperty(String key, String defaultValue) {
        // During construction this runs up to seven times (four ids, two URLs, sdkExtend), each
        // time parsing the whole file.
        String value;
        try {
            Properties properties = new Properties();
            String fileName = SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_channel_info_file_name", "string"));
            try (InputStream in = SdkUtils.getAppContext().getAssets().open(fileName)) {
                // Properties.load(InputStream) reads the bytes as ISO 8859-1, so characters
                // outside Latin-1 must be written as unicode escapes in the file.
                properties.load(in);
            }
            // getProperty gives null for an absent key, which the empty check below turns into
            // defaultValue.
            value = properties.getProperty(key);
        } catch (IOException e) {
            // Only this IOException path prints a stack trace; the Throwable path below returns
            // the default without logging.
            e.printStackTrace();
            return defaultValue;
        } catch (Throwable e) {
            return defaultValue;
        }
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        } else {
            return value;
        }
    }

    /**
     * Precedence is matching channel entry, then the value cached by an earlier match, then
     * defaultValue. A match is written to SpUtil so it survives later runs with no channel info.
     */
    private String getChannelValue(String channelKey, String defaultValue) {

        // Channel info is fetched again on every call.
        String info = WyMcpTool.getChannelInfo(SdkUtils.getAppContext(), null, "");

        // String.split treats the separator resource as a regular expression.
        String[] channels = info.split(SdkUtils.getStringById(SdkUtils.getResourceId("wy_channel_info_separator", "string")));
        // An empty info string splits into one empty entry, which contains no non-empty
        // channelKey, so the lookup moves on to the cache.
        for (String channel : channels) {
            // A substring match, so the first entry containing channelKey anywhere wins, including
            // an entry whose key merely contains this one.
            if (channel.contains(channelKey)) {
                // Takes everything after the first wy_separator. With no separator, indexOf gives
                // -1, so +1 = 0 and the whole entry is returned.
                String channelValue = channel.substring(channel.indexOf(SdkUtils.getStringById(SdkUtils.getResourceId("wy_separator", "string"))) + 1);
                // Written on every match, so a changed channel value replaces the one cached
                // earlier under the same key.
                SpUtil.getInstance().putString(channelKey, channelValue);
                return channelValue;
            }
        }
        // Reached only when no entry matched; a value cached by an earlier run stands in for the
        // missing channel info.
        String spValue = SpUtil.getInstance().getString(channelKey);
        // A null or empty cached value counts as no value and falls through to defaultValue.
        if (!TextUtils.isEmpty(spValue)) {
            return spValue;
        }
        return defaultValue;

    }

    /**
     * May hold the wy_config_default_value string when neither channel info, the cache nor the
     * asset file supplied a version id.
     */
    public String getVersionId() {
        return versionId;
    }

    /**
     * 优先读取 wlan0 的硬件地址，失败时回退到 WifiManager
     */
    public String getMacAddress() {
        String address;
        try {
            // A missing wlan0 interface or a null hardware address throws a NullPointerException
            // here, which falls through to the WifiManager path.
            byte[] hardwareAddress = NetworkInterface.getByName("wlan0").getHardwareAddress();
            StringBuilder builder = new StringBuilder();
            // %X prints a Byte unsigned, so byte -1 becomes FF rather than a negative number.
            for (byte b : hardwareAddress) {
                // Each byte becomes two upper-case hex digits plus a colon; bytes 0x0A, 0x1B give
                // "0A:1B:" before the trailing colon is removed.
                builder.append(String.format("%02X:", b));
            }
            // An empty hardware address leaves the builder empty, so there is no trailing colon to
            // remove and the result is "".
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            address = builder.toString();
        } catch (Exception e) {
            // This fallback also runs for any other exception from the wlan0 path, such as a
            // SocketException from getByName or getHardwareAddress.
            WifiManager wifiMan = (WifiManager) SdkUtils.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Kept if the WifiManager call throws a NullPointerException.
            address = "02:00:00:00:00:00";
            try {
                // Only a NullPointerException is caught here; any other exception from
                // getConnectionInfo leaves this method.
                address = wifiMan.getConnectionInfo().getMacAddress();
            } catch (NullPointerException e1) {
                // keep the default address
            }
        }

        // The result is the colon-separated upper-case hex address of wlan0, else whatever
        // WifiManager returned, else the default address.
        return address;
    }

    /**
     * "" when neither channel info nor the cache had a value for the wy_bd_app_id key; these
     * ad-platform getters share that rule.
     */
    public String getBdAppId() {
        return bdAppId;
    }

    /**
     * 读取 AndroidManifest.xml 标记的数值
     */
    public String getMetaData(String key) {

        try {
            // Returns "" when the key is absent, its value is null, or any exception occurs. The
            // key parameter is reused to hold the result.
            ApplicationInfo applicationInfo = SdkUtils.getAppContext().getPackageManager().getApplicationInfo(SdkUtils.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data for the application, which
            // the null check below covers.
            Bundle bundle = applicationInfo.metaData;
            if (null != bundle && bundle.containsKey(key)) {
                Object object = bundle.get(key);
                if (null != object) {
                    // String.valueOf makes non-string metadata such as numbers usable as text.
                    key = String.valueOf(object);
                    if (key.startsWith("xxgame_")) {
                        // Strips the 7-character "xxgame_" prefix, so "xxgame_123" becomes "123".
                        key = key.substring(7);
                    }
                } else {
                    key = "";
                }
            } else {
                key = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            key = "";
        }
        return key;
    }

    public String getBdAppKey() {
        return bdAppKey;
    }

    public String getGdtAppKey() {
        return gdtAppKey;
    }

    public String getGdtUid() {
        return gdtUid;
    }

    public String getKsAppId() {
        return ksAppId;
    }

    public String getKsAppName() {
        return ksAppName;
    }

    public String getKsChannelId() {
        return ksChannelId;
    }

    public String getOtherParamFive() {
        return otherParamFive;
    }

    public String getOtherParamFour() {
        return otherParamFour;
    }

    public String getOtherParamOne() {
        return otherParamOne;
    }

    public String getOtherParamThree() {
        return otherParamThree;
    }

    public String getOtherParamTwo() {
        return otherParamTwo;
    }

    public String getSdkExtend() {
        return sdkExtend;
    }

    public String getTtAppId() {
        return ttAppId;
    }

    public String getTtChannelId() {
        return ttChannelId;
    }

    public String getUcAppId() {
        return ucAppId;
    }

    public String getUcAppName() {
        return ucAppName;
    }

    public String getUcChannelId() {
        return ucChannelId;
    }

    /**
     * 包的 version code
     */
    public String getVersionCode() {
        String version = "";
        try {
            // The int version code is turned into text; "" is returned when the package lookup
            // fails.
            version = "" + SdkUtils.getAppContext().getPackageManager().getPackageInfo(SdkUtils.getAppContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 包的 version name
     */
    public String getVersionName() {
        String version = "";
        try {
            // Only NameNotFoundException is caught, leaving ""; a package without a version name
            // yields null, since versionName is returned as is.
            version = SdkUtils.getAppContext().getPackageManager().getPackageInfo(SdkUtils.getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 用户协议
     */
    public String getAgreementUrl() {
        // Holds the file value, the wy_config_default_value string when the file lacks the key, or
        // null when the file was missing.
        return agreementUrl;
    }

    /**
     * 隐私政策地址
     */
    public String getPrivacyUrl() {
        // Same three outcomes as getAgreementUrl.
        return privacyUrl;
    }

    public String getSdkLibVersion() {
        // A constant from SdkUtils, unlike getSdkVersionId, whose value came from channel info,
        // the cache or the asset file.
        return SdkUtils.SDK_VERSION;
    }

    public String getSdkVersionId() {
        return sdkVersionId;
    }

    /**
     * Like the other ids, may be the wy_config_default_value string when no source supplied one.
     */
    public String getCampaignId() {
        return campaignId;
    }

    /**
     * Same fallback chain and default as getCampaignId.
     */
    public String getPackageId() {
        return packageId;
    }
}
