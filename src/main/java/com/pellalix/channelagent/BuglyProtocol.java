/*
 * Sets up Bugly crash reporting for the main activity with channel and version tags, and tags
 * reports with the player's user id.
 */
package com.pellalix.channelagent;

import com.pellalix.Bean.PackAgeInfo;
import com.pellalix.MainActivity;
import com.tencent.bugly.crashreport.CrashReport;

public class  BuglyProtocol
{
    static String APPID =("YOUR_BUGLY_APP_ID");
    static String USER = null;
    /**
     * Called once from initGame after parsing: spid is reported as the channel and pkg as the app
     * version.
     */
    static void init(PackAgeInfo pkgData)
    {
        // MainActivity.Get() supplies the context for both the strategy and the crash report
        // setup.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(MainActivity.Get());
        strategy.setAppChannel(pkgData.spid);  //设置渠道
        strategy.setAppVersion(pkgData.pkg); //设置包安装码
        // The false argument turns off Bugly's debug mode.
        CrashReport.initCrashReport(MainActivity.Get(), APPID, false,strategy);

    }
    static  void setUser(String user)
    {
        // USER is not assigned in this class, so every call here sets the user id.
        if(USER==null)
        {
            CrashReport.setUserId(user);
        }

    }
}
