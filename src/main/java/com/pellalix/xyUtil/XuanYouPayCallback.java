package com.pellalix.xyUtil;

/**
 * Called with ret 0 after an order is created successfully.
 */
public interface XuanYouPayCallback {

    class Data{
        public String user_id;
        public String order_id;
        public String notify_Url;
    }

    public  void run(final int ret, final Data data);
}
