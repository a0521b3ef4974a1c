/*
 * Holds SDK-wide settings and session values as mutable public static fields, so all code in the
 * process shares one copy without creating or passing an instance. The class has no methods and
 * enforces no order of writes. A reader sees the last value assigned, or the field's default if
 * none has been.
 */
package com.lorlenix.sdk.base;

import com.lorlenix.sdk.net.result.ResultInit.ResultInitActionsPopup;

/**
 * Process-wide SDK settings and session state. InitUtil fills the settings from the backend's init
 * answer; login fills the session fields. Strings default to "" because many readers call
 * equals/contains on them without a null check.
 */
public class SdkConfig {
    /**
     * Each String field starts as "", so it is non-null until something assigns null to it.
     */
    public static String accountData = "", agreementDialogUrl = "", agreementUrl = "";
    public static String apiUrl = "", appId = "", appKey = "", authInfo = "", backgroundImageUrl = "", baseUrlAccountRemove = "";
    public static String baseUrlTestReport = "", campaignId = "", captchaId = "", captchaIdSeed = "", captchaImgUrl = "";
    public static String centerH5Scale = "", centerH5Size = "", centerH5Url = "", centerH5Width = "", centerImageUrl = "";
    /**
     * Channel credentials come in numbered groups: channels 1, 5, 6 and 9 each have AppId, AppKey
     * and Extra. Channels 2 and 4 have only AppId and AppKey. There are no fields for channels 3,
     * 7 or 8.
     */
    public static String centerNewStyle = "", centerUrlWithToken = "", channel1AppId = "", channel1AppKey = "", channel1Extra = "";
    public static String channel2AppId = "", channel2AppKey = "", channel4AppId = "", channel4AppKey = "", channel5AppId = "";
    public static String channel5AppKey = "", channel5Extra = "", channel6AppId = "", channel6AppKey = "", channel6Extra = "";
    public static String channel9AppId = "", channel9AppKey = "", channel9Extra = "", channelCommonId = "", channelCommonKey = "";
    public static String csjAppId = "", csjDevAppId = "", csjUCenterAppId = "";
    public static String customAgreementUrl = "", customPrivacyUrl = "", customerPhone = "", customerQq = "", customerServiceQq = "";
    public static String customerServiceUrl = "", defaultLogoUrl = "", deviceId = "", env = "";
    /**
     * Four payment slots, first through fourth, each use the same five fields: Logo, Name,
     * OrderUrl, Popup and Type. Slot-related code can therefore pick a slot by its prefix.
     */
    public static String fastLoginAppId = "", fastLoginConfig = "", firstPayLogo = "", firstPayName = "", firstPayOrderUrl = "";
    public static String firstPayPopup = "", firstPayType = "", fourthPayLogo = "", fourthPayName = "", fourthPayOrderUrl = "";
    public static String fourthPayPopup = "", fourthPayType = "", fullScreenAdId = "", gameName = "", hideLeftImageUrl = "";
    public static String hideRightImageUrl = "", imageCaptchaFlag = "", initInfo = "", lastRoleInfo = "", level = "";
    public static String loginActionType = "";
    public static String logoImageUrl = "", miniGameConfig = "", miniGameRoleId = "", miniGameServerId = "", oneKeyLoginAppId = "";
    public static String oneKeyLoginConfig = "", orderRecordSwitch = "", packageId = "", payProductName = "", pkgExtend = "";
    public static String privacyDialogUrl = "", privacyUrl = "", productId = "", readTipImageUrl = "", realNameType = "";
    /**
     * Values such as level, roleGrade, timestamp and version are kept as Strings, so any numeric
     * use has to parse them first.
     */
    public static String rewardAdId = "", roleGrade = "", roleId = "", roleInfo = "", runEnv = "", sdkVersion = "";
    public static String secondPayLogo = "", secondPayName = "", secondPayOrderUrl = "", secondPayPopup = "", secondPayType = "";
    public static String serverId = "", serverVersion = "", servicePhone = "", servicesUrl = "", splChannel = "";
    public static String testInfo = "", thirdPayLogo = "", thirdPayName = "", thirdPayOrderUrl = "", thirdPayPopup = "";
    public static String thirdPayType = "", timestamp = "", token = "", uid = "", version = "", versionId = "", wxAppId = "";
    public static String wySdkVersion = "";
    /**
     * Boolean flags have no initializer, so each starts false until assigned.
     */
    public static boolean centerBallHidden, quickLoginEnabled, showTestFrame, beforeLoginPopupEnabled;
    public static boolean visitorLoginWithoutUi, visitorLoginPending, privacyPolicyEnabled, switchAccountAfterRemove;
    public static boolean useSwitchAccount, splEnabled, autoSwitchLogin, isSubscribeConnect, loginViewShowing, oneClickLoginEnabled;
    public static boolean showContactCustomer, registerDisabled, alwaysShowPayPage, translucentBackground, isAgreementChecked;
    public static boolean readAgreementForLogin, mustReadAgreement, agreementAccepted, privacyCallBackImmediately;
    /**
     * These int fields default to 0 until assigned, so a 0 can mean "never set" as well as a real
     * zero margin or size.
     */
    public static int readTipMargin, readTipTopMargin, notchHeight, notchWidth;
    /**
     * Unlike the Strings, this field has no initializer and stays null until assigned, so readers
     * must check for null.
     */
    public static ResultInitActionsPopup beforeLoginPopup;
}
