/*
 * Wraps each DataParcelable in a Parcel and sends it to a bound service as a one-way binder
 * transaction. onServiceConnected stores the binder and, if data was already set, sends it at
 * once. sendData sends only when a binder is stored and otherwise just logs. Each transaction that
 * does not throw raises the transaction code, so successive sends use 1, 2, 3 and so on.
 */
package com.pellalix.nativeaccess.LocalNotification;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

//用于控制service与activity之间的通讯
public class MyServiceConnection implements ServiceConnection{

    //向service提供的数据
    public DataParcelable data=null;
    private IBinder iBinder;
    /**
     * Transaction code for the next send. It starts at 1 and is raised only after transact returns
     * without a RemoteException, so a failed send reuses the same code.
     */
    private int code=1;

    
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        Log.d("localnoti","onServiceConnected");
        iBinder=binder;

        //若服务器在没绑定到服务前已经向服务发出了发送数据请求，将请求的数据发送至服务
        if(data!=null){
            Parcel p=Parcel.obtain();
            p.writeParcelable(data, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            try {
                // FLAG_ONEWAY with a null reply parcel means the call does not wait for the
                // service to finish.
                binder.transact(code,p,null, IBinder.FLAG_ONEWAY);
                code++;
            } catch (RemoteException e) {
                Log.d("localnoti","romoteException");
            }
            p.recycle();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.d("localnoti","onServiceDisconnected");
    }

    //向服务器绑定的服务发送数据，若没绑定到服务则只记录日志
    public void sendData(DataParcelable data){
        Parcel p=Parcel.obtain();
        p.writeParcelable(data, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        if(iBinder!=null){
            try {
                iBinder.transact(code, p, null, IBinder.FLAG_ONEWAY);
                code++;
            } catch (RemoteException e) {
                Log.d("localnoti","romoteException");
            }
        }else{
            Log.d("localnoti","ibinder==null");
        }
        // The parcel is recycled on both branches, including when no binder is present and nothing
        // was sent.
        p.recycle();
    }
}
