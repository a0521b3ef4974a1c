/*
 * String helpers for dropping a URL's query and reading one query parameter as a non-null string.
 */
package com.lorlenix.sdk.utils;

import android.net.Uri;

public class UriUtils
{
	public static String stripQuery(String url)
	{
		if (url.contains("?"))
		{
			// For "a/b?x=1" this returns "a/b".
			return url.substring(0, url.indexOf("?"));
		}
		
		return url;
	}
	
	public static String getQueryParam(Uri uri, String paramName)
	{
		// Invalid input and absent parameters both give "".
		if (uri == null || paramName == null || paramName.length() == 0)
			return "";
		
		String val = uri.getQueryParameter(paramName);
		
		return val == null ? "" : val;
	}
}
