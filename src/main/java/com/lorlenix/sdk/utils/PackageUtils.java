/*
 * Reports whether a given package name is among the packages the system lists as installed.
 */
package com.lorlenix.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {

    /**
     * Copies the name of every listed package and then searches that list; a null list gives
     * false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {

        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        List<String> names = new ArrayList<String>();
        if(packages != null){
            for(int i = 0; i < packages.size(); i++){
                names.add(packages.get(i).packageName);
            }
        }
       return  names.contains(packageName);

    }

}
