/*
 * A TextView that reports itself as always focused, together with static helpers for downloading
 * an HTTPS body as text, hiding the soft keyboard when an EditText loses focus, and reading a raw
 * resource as a string. The only shared state is the static trust manager, which downloadString
 * installs on older devices; the other helpers go through SdkUtils for the application context and
 * resource ids.
 */
package com.lorlenix.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MarqueTextView extends TextView {

	public MarqueTextView (Context context) {
		super(context);
	}

	public MarqueTextView (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueTextView (Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Returning true whatever the real focus lets TextView behaviour that depends on focus, such
	 * as marquee scrolling of ellipsized text, run while another view holds focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
	
	
	
	/* Validates certificates against the platform's default trust store */
	static final X509TrustManager trustManager = new X509TrustManager() {
		// Each check asks platformTrustManager for a fresh platform manager, so a failure to
		// obtain one surfaces as a CertificateException from the check itself.
		@Override public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException { platformTrustManager().checkClientTrusted(chain, authType); }
		@Override public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException { platformTrustManager().checkServerTrusted(chain, authType); }
		@Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
	};
	
	/**
	 * Initialising the factory with a null KeyStore loads the platform's default certificates; the
	 * first X509TrustManager it yields is returned, and setup errors are rethrown wrapped in
	 * CertificateException.
	 */
	private static X509TrustManager platformTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No X509TrustManager available");
	}
	
	
	/***
	 *  Reads the response body of an HTTPS URL as a string; returns the exception message on failure.
	 */
	public static String downloadString(String url) {
		try {
			HttpsURLConnection connection = (HttpsURLConnection)(new URL(url).openConnection());
				
			// Only on API 19 and below does the connection get a TlsSocketFactory built around the
			// trust manager above; newer versions keep the default socket factory.
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT ) {
				connection.setSSLSocketFactory( new TlsSocketFactory(trustManager) );
			}
			
			InputStream in = connection.getInputStream();
			
	      BufferedInputStream bs = new BufferedInputStream(in);
	      ByteArrayOutputStream bo = new ByteArrayOutputStream(100);
	      
	      // Copies the body one byte at a time until read returns -1; the buffer starts at 100
	      // bytes and grows, and the bytes are decoded with the platform default charset.
	      int ch = 0;
	      while((ch = bs.read()) != -1) {
	         bo.write((byte)ch);
	      }
	      
	      return new String(bo.toByteArray());
		} catch (Exception e) {
			return e.getMessage();
		}		
	}
	
	
	/***
	 * Hides the soft keyboard when the EditText loses focus.
	 */
	public static void hideInputOnFocusLost(EditText editText) {
		// This replaces any focus listener already set on the view.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) SdkUtils.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						// HIDE_NOT_ALWAYS keeps the keyboard up if it was originally shown with a
						// forced request.
						imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		});
	}
	
	
	public static String readRawResource(String resourceName)
	{
		String retStr = null;
				
		try
		{
         // The resource is found by name through SdkUtils; any lookup or read exception is logged
         // and null is returned, while success gives the bytes decoded as UTF-8.
         InputStream is = SdkUtils.getAppContext().getResources().openRawResource(SdkUtils.getResourceId(resourceName, "raw"));
         
         byte[] buffer = new byte[is.available()];
         is.read(buffer);
         
         retStr = new String(buffer, "utf-8");
		} 
		catch (Exception e) 
		{
         e.printStackTrace();
		}
		
		return retStr;
	}
}
