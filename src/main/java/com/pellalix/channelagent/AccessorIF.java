/*
 * Base for channel implementations that Accessor instantiates reflectively; subclasses must
 * implement the abstract requests, while FacebookActive, ConnectPlatGM and GetPlatInfoNotify
 * default to doing nothing.
 */
package com.pellalix.channelagent;

import com.pellalix.Bean.BehaveiousInfo;
import com.pellalix.IActivityListener;

abstract public class AccessorIF extends IActivityListener {
    private UserInfo gameUser = null;

    public abstract void Init();

    public   void FacebookActive(String activeType) {}

    public   void ConnectPlatGM() {}

    public   void  GetPlatInfoNotify(String custom, boolean action) {}


    public abstract void logOut();
    public abstract  void  Login();

    public abstract void Advert(AdRequest ad);



    public abstract  void Mai(MaiRequest maiRequest);
    public abstract  void Behaveious(final BehaveiousInfo behaveiousInfo);
    public abstract void OnMessage(String type,String msg);

}
