/*
 * Loads key=value lines from an asset file into a Properties table held by a shared instance, and
 * serves lookups by key. readIni opens the asset, read passes each line to parseLine, and
 * parseLine splits at the first '='. Lines without '=' are ignored. Loading again adds to the same
 * table, with later keys overwriting earlier ones.
 */
package com.pellalix.xyUtil;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class YSDK_GetDeploy {

    private static YSDK_GetDeploy s_instance = new YSDK_GetDeploy();
    public static YSDK_GetDeploy getInstance()
    {
        return s_instance;
    }
    public YSDK_GetDeploy(){

    }

    private transient Properties properties = new Properties();
    public void   readIni(Context context,String paramsString){
        InputStream inputStream = null;


        try{

            inputStream = context.getResources().getAssets().open(paramsString);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            this.read(bufferedReader);
            bufferedReader.close();

        }catch(Exception e){
            // A missing asset or read error only prints, leaving the table as it was.
            e.printStackTrace();
        }
    }


    public void  read(BufferedReader bufferedReader) throws IOException{
        String strlineString = null;
        while ((strlineString = bufferedReader.readLine())!= null) {
            this.parseLine(strlineString);
        }
    }


    public void parseLine(String strString){
        strString = strString.trim();
        // The line must contain '=' somewhere; readLine has already removed line terminators.
        if(strString.matches(".*=.*")){
            if (properties == null)
                return;
            // Splits at the first '=' without trimming either side: "a=b=c" gives key "a" and
            // value "b=c", and "a = b" gives key "a " and value " b".
            int pos = strString.indexOf('=');
            String strKey = strString.substring(0,pos);
            String strValue = strString.substring(pos+1);
            properties.setProperty(strKey, strValue);
        }

    }

    public String getValue(String paramsString){
        // A null or empty key returns null without a lookup; an unknown key also yields null.
        if (paramsString == null || paramsString.equals(""))
        {
            return null;
        }
        String resultString = null;
        resultString = properties.getProperty(paramsString);
        return resultString;
    }
}
