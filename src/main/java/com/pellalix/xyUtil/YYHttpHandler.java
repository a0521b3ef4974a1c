/*
 * Handler that runs blocking HTTP GET requests on its looper's thread and delivers each result to
 * its callback through xyUtil.runMainThread. handleMessage takes the request type from what, the
 * URL from the bundle's "url" and the callback from obj. A static, lock-guarded set of pending
 * callbacks lets disconnect cancel delivery: a callback removed before its result is posted is
 * never invoked. Result code 0 means success, with the body joined without line breaks; -1 means
 * failure.
 */
package com.pellalix.xyUtil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;

public class YYHttpHandler extends Handler
{
    /**
     * Guards s_requestSet, which the handler thread, disconnect callers and the main thread all
     * touch.
     */
    private static ReentrantLock s_lock = new ReentrantLock();
    /**
     * A set, so one callback instance registered for two requests is stored once; the first result
     * removes it and the second result is dropped.
     */
    private static HashSet<xyUtil.HttpCallback> s_requestSet = new HashSet<xyUtil.HttpCallback>();
    
    YYHttpHandler(Looper looper)
    {
        super(looper);
    }
    
    public static void disconnect(xyUtil.HttpCallback callback)
    {
        s_lock.lock();
        s_requestSet.remove(callback);
        s_lock.unlock();
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        
        Bundle bundle = msg.getData();
        httpGet(msg.what, bundle.getString("url"), (xyUtil.HttpCallback)msg.obj);
    }

    // 以GET方式请求url，并在主线程回调结果（失败时同样回调）
    public void httpGet(final int requestType, String strUrl, final xyUtil.HttpCallback callback)
    {
        URL url = null;
        HttpURLConnection connection = null;
        int nResultCode = 0;
        String strResult = "";

        s_lock.lock();
        // Registered before the network call, so a disconnect during the request stops delivery.
        s_requestSet.add(callback);
        s_lock.unlock();

        try
        {
            url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
            
            connection.setConnectTimeout(5000);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("GET");
            // HttpURLConnection throws from getInputStream for error statuses such as 404, so
            // those land in the outer catch with an empty body. Only other non-200 codes, such as
            // 204, reach the else branch.
            InputStreamReader in = new InputStreamReader(connection.getInputStream());
            
            int resCode = connection.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK)
            {
                BufferedReader bufferedReader = new BufferedReader(in);
                String inputLine = null;
                try
                {
                    while ((inputLine = bufferedReader.readLine()) != null)
                    {
                        // Lines are joined without separators: a body "a\nb" becomes "ab".
                        strResult += inputLine;
                    }
                }
                catch(Exception e)
                {
                    // 读取中断时保留已读取的内容，结果码为 -1（失败）
                    nResultCode = -1;
                    e.printStackTrace();
                    xyUtil.getInstance().logs("request connect fail " + e.getMessage());
                }
            }
            else
            {
                xyUtil.getInstance().logs("request net error 错误码：" + resCode);
                strResult = "错误码：" + resCode;
                nResultCode = -1;
            }
        }
        catch(Exception e)
        {
            nResultCode = -1;
            e.printStackTrace();
            xyUtil.getInstance().logs("request connect fail " + e.getMessage());
        }
        finally
        {
            // Runs on every path, so the connection is released even after an exception.
            if (connection != null)
                connection.disconnect();
        }

        final int finalResultCode = nResultCode;
        final String finalResultStr = strResult;
        xyUtil.runMainThread(new Runnable()
        {
            public void run()
            {
                if (callback != null)
                {
                    s_lock.lock();
                    // The check and removal happen under the lock. The lock is released before the
                    // callback runs, so the callback can call disconnect or start a new request.
                    if (s_requestSet.contains(callback))
                    {
                        s_requestSet.remove(callback);
                        s_lock.unlock();

                        callback.httpCallback(requestType, finalResultCode, finalResultStr);
                    }
                    else
                    {
                        s_lock.unlock();
                    }
                }
            }
        });
    }
}
