/*
 * Mutable holder for platform display switches and for the zone id returned by the SDK
 * initialisation query, with one getter and one setter per field and no checks on the values. The
 * four int switches start at 0, the zone id at null and the ready flag at true, so before any
 * setter runs GetSDKInfoReady already reports true while GetSDKInfoZoneId returns null.
 */
package com.pellalix.channelagent;

public class PlatInfo
{
    private int facebookShow = 0;   //是否展示facebook分享按钮
    private int moreBuyShow = 0;    //是否展示更多充值按钮
    private int facebookEffectShow = 0;    //是否能显示facebook语言设置按钮
    private int evalShow = 0;  //是否显示手动请求评价的按钮
    private String zoneIdInInitQuery = null; //SDK初始化查询后获得的默认zoneId
    private boolean isZoneIdReady = true; //是否已获取平台初始化信息

    public PlatInfo()
    {

    }

    public void SetFacebookShow(int show)
    {
        this.facebookShow = show;
    }

    public int GetFacebookShow()
    {
        return this.facebookShow;
    }

    public void SetMoreBuyShow(int show)
    {
        this.moreBuyShow = show;
    }

    public int GetMoreBuyShow()
    {
        return this.moreBuyShow;
    }

    public void SetFacebookEffectShow(int show)
    {
        this.facebookEffectShow = show;
    }

    public int GetFacebookEffectShow()
    {
        return this.facebookEffectShow;
    }

    public void SetEvalShow(int show)
    {
        this.evalShow = show;
    }

    public int GetEvalShow()
    {
        return this.evalShow;
    }

    public void SetSDKInfoZoneId(String uzoneId)
    {
        zoneIdInInitQuery = uzoneId;
    }

    public String GetSDKInfoZoneId()
    {
        return zoneIdInInitQuery;
    }

    public void SetSDKInfoReady(boolean isReady)
    {
        isZoneIdReady = isReady;
    }

    public boolean GetSDKInfoReady()
    {
        return isZoneIdReady;
    }
}
