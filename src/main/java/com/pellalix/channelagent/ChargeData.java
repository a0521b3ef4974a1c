/*
 * Mutable holder for payment session fields with paired Get and Set methods and a growable list of
 * extra parameters. Every string field except error starts as an empty string, so unset getters
 * return "" while GetError returns null.
 */
package com.pellalix.channelagent;

import java.util.ArrayList;

public class ChargeData {
	//会话类型
	private String sessionType="";
	//会话标识
	private String sessionId="";
	private String openId="";
	private String openKey="";
	private String maiToken="";
	private String pf="";
	private String pfKey="";
	//页面地址
	private String url="";
	//返回的时间戳
	private String timeStamp="";
	//订单号
	private String orderId="";
	//商品ID
	private String productId="";
	//查询错误回传信息
	private String error;

	/**
	 * Each setter stores its argument as given, including null, replacing the empty default.
	 */
	public void SetSessionId(String sessionId)
	{
		this.sessionId=sessionId;
	}
	public String GetSessionId()
	{
		return  sessionId;
	}
	public void SetSessionType(String sessionTypes)
	{
		sessionType=sessionTypes;
	}
	public String GetSessionType()
	{
		return  sessionType;
	}
	public void SetOpenId(String openId)
	{
		this.openId=openId;
	}
	public String GetOpenId()
	{
		return  openId;
	}
	public void SetOpenKey(String openKey)
	{
		this.openKey=openKey;
	}
	public String GetOpenKey()
	{
		return  openKey;
	}
	public void SetMaiToken(String maiToken)
	{
		this.maiToken=maiToken;
	}
	public String GetMaiToken()
	{
		return  maiToken;
	}
	public void SetPf(String pf)
	{
		this.pf=pf;
	}
	public String GetPf()
	{
		return  pf;
	}
	public void SetPfKey(String pfKey)
	{
		this.pfKey=pfKey;
	}
	public String GetPfKey()
	{
		return  pfKey;
	}
	public void SetUrl(String url)
	{
		this.url=url;
	}
	public String GetUrl()
	{
		return  url;
	}
	public void SetTimeStamp(String timeStamp)
	{
		this.timeStamp=timeStamp;
	}
	public String GetTimeStamp()
	{
		return  timeStamp;
	}
	public void SetOrderId(String orderId)
	{
		this.orderId=orderId;
	}
	public String GetOrderId()
	{
		return  orderId;
	}
	public void SetProductId(String productId)
	{
		this.productId=productId;
	}
	public String GetProductId()
	{
		return  productId;
	}
	public void SetError(String error)
	{
		this.error=error;
	}
	public String GetError()
	{
		return  error;
	}

	/**
	 * Keeps insertion order and accepts duplicates and null entries.
	 */
	private ArrayList<String> dynamicParams = new ArrayList<String>();
	public void AddDynamicParams(String temp)
	{
		dynamicParams.add(temp);
	}
	/**
	 * Copies the list into a new array of exact size, so changing the returned array does not
	 * change the stored parameters; an empty list gives a zero-length array.
	 */
	public String[] GetDynamicParams()
	{
		String[] tempStr = new String[dynamicParams.size()];
		dynamicParams.toArray(tempStr);
		return tempStr;
	}
}
