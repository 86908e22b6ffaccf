/*
 * Builds a GET URL from a DMNReferralStoreEntity, fetches it on a new background thread and passes
 * the body or an error message to an HttpCallback. getConfigGCSJSON is the entry point: it tries
 * to install an HTTP response cache, assembles the query string, then picks makeHttpsCall or
 * makeHttpCall by the URL's scheme. The static GCSURL and GCSResponse are shared by all calls;
 * each worker thread overwrites them with the URL it sent and its body or error message, so
 * concurrent requests overwrite each other's values.
 */
package com.velvilix.referralstore.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.velvilix.referralstore.entities.DMNReferralStoreEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DMNReferralStoreUtils {
	/**
	 * Filled from the first Activity passed and reused afterwards, even when a later call passes a
	 * different activity.
	 */
	private static File cacheDir = null;
	public static String GCSURL=null;
	public static String GCSResponse=null;
	public static String urlErrorMessage;
	private static String disneyUserId;
	
	private static File getCacheDirectory(Activity act) {
		if (cacheDir == null) {
			cacheDir = act.getCacheDir();
		}
		return cacheDir;
	}
	
	
	/**
	 * True if any network whose type name is WIFI or MOBILE (case ignored) reports connected.
	 * Other types never count, and with no networks the result is false.
	 */
	public static boolean checkNetworkConnection(Context ctx) {
		boolean isNetAvailable = false;
		final ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if ("WIFI".equalsIgnoreCase(ni.getTypeName())
					&& ni.isConnected())
				isNetAvailable = true;
			if ("MOBILE".equalsIgnoreCase(ni.getTypeName())
					&& ni.isConnected())
				isNetAvailable = true;
		}

		return isNetAvailable;
	}
	
	public static void logd(String tag,String message,boolean showLog) {
		if(showLog) Log.d(tag, message);
	}
	
/**
 * Returns before any response arrives, because the fetch runs on its own thread. A null entity
 * leaves the URL empty, which the URL constructor rejects, so onFailure runs at once.
 */
public static void getConfigGCSJSON(final Activity activity,final DMNReferralStoreEntity referralStoreEntity,final HttpCallback callback) {
		
		// Before Froyo, keep-alive is turned off through a system property, which affects every
		// later HttpURLConnection in the process.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", Boolean.FALSE.toString().toLowerCase());
		}
		// Runs on every call, reinstalling the cache with the same directory and size.
		enableHttpResponseCache(activity);
		
		final StringBuffer requestUrl = new StringBuffer();
		if(referralStoreEntity!=null)
		{
			requestUrl.append(referralStoreEntity.getGcsUrl());
			requestUrl.append("?referralstore_version=01.02.00");
			// device_id is always sent with an empty value.
			requestUrl.append("&device_id=");
			requestUrl.append("&product_id=").append(Uri.encode(referralStoreEntity.getAppId()));
			requestUrl.append("&view_height=").append(referralStoreEntity.getHeight());
			requestUrl.append("&view_width=").append(referralStoreEntity.getWidth());
			// Logs the URL built so far, before disney_id, locale, location and device_pixel_ratio
			// are appended, and ignores logd's flag.
			Log.d("ASDF", ">>>>>>>>>>>>>>>>>>>>>>>>>>");
			Log.d("ASDF", requestUrl.toString());
			disneyUserId=referralStoreEntity.getDisneyId();
			if(disneyUserId!=null)
			requestUrl.append("&disney_id=").append(Uri.encode(disneyUserId));
			requestUrl.append("&locale=").append(Uri.encode(referralStoreEntity.getLanguage()));
			requestUrl.append("&location=").append(Uri.encode(referralStoreEntity.getLocation()));
			
			requestUrl.append("&device_pixel_ratio=").append(Uri.encode(referralStoreEntity.getPixelDensity()));
		}
		
		try {

			// A malformed URL is reported through onFailure on the caller's thread.
			URL url = new URL(requestUrl.toString());
			// toLowerCase makes the check case-insensitive, so "HTTPS" also takes the https path.
			// Any other scheme goes to makeHttpCall.
			String protocol=url.getProtocol();
			if(protocol.toLowerCase().equals("https"))
			{
				makeHttpsCall(requestUrl.toString(), callback);
			}else{
				makeHttpCall(requestUrl.toString(), callback);
			}
			

		} catch (MalformedURLException e) {
			e.printStackTrace();
			GCSResponse=e.getMessage();
			callback.onFailure(e.getMessage());
		}
		
	}

 
		/**
		 * Each call starts a new thread that GETs requestUrl, reads the whole body and reports it
		 * through the callback from that thread.
		 */
		private static void makeHttpsCall(final String requestUrl,
				final HttpCallback callback) {
			new Thread() {

				public void run() {
					URL url = null;
					HttpURLConnection urlConnection = null;
					StringBuilder resultResponse;
					InputStreamReader is = null;
					BufferedReader rd = null;
					try {
						url = new URL(requestUrl);
						 // Set before connecting, so it holds the URL even when the request fails.
						 GCSURL=requestUrl;
						urlConnection = (HttpsURLConnection) url.openConnection();
						urlConnection.setRequestProperty("Accept", "*/*");
						urlConnection.setRequestMethod("GET");
						urlConnection.setDoInput(true);
						urlConnection.setRequestProperty("Authorization", "FD YOUR_APP_ID:YOUR_APP_SECRET");
						urlConnection.connect();
						is = new InputStreamReader(urlConnection.getInputStream());
						rd = new BufferedReader(is);
						
						String line = "";
						String response = null;
						resultResponse = new StringBuilder();
						// readLine strips line endings and '\n' is added back, so a non-empty body
						// always ends with a newline and CRLF becomes LF.
						while ((line = rd.readLine()) != null) {
							resultResponse.append(line + '\n');
						}

						response = resultResponse.toString();

						// Empty only when the body had no bytes. A single blank line gives "\n"
						// and counts as success.
						if (response != null && !response.isEmpty()) {
							GCSResponse=response;
							callback.onSuccess(response);
						} else {
							GCSResponse="GCS response result is empty";
							callback.onFailure("GCS response result is empty");
						}

					} catch (MalformedURLException mue) {
						GCSResponse=mue.getMessage();
						callback.onFailure(mue.getMessage());
					} catch (IOException ioe) {
						GCSResponse=ioe.getMessage();
						callback.onFailure(ioe.getMessage());
					} catch (Exception e) {
						GCSResponse=e.getMessage();
						callback.onFailure(e.getMessage());
					} finally {
						// A close failure after success calls onFailure as well, so one request
						// can reach both callbacks.
						try {
							if(rd!=null)
							rd.close();
							if(is!=null)
							is.close();

							if (urlConnection != null) {
								urlConnection.disconnect();
								
							}
						} catch (IOException ioe) {
							GCSResponse=ioe.getMessage();
							callback.onFailure(ioe.getMessage());
						}
					}
				}
			}.start();
		}
	    

    /**
     * Same flow as makeHttpsCall but with a plain HttpURLConnection, so a change to one usually
     * belongs in both.
     */
    private static void makeHttpCall(final String requestUrl,
            final HttpCallback callback) {
        new Thread() {

            public void run() {
                URL url = null;
                HttpURLConnection urlConnection = null;
                StringBuilder resultResponse;
                InputStreamReader is = null;
                BufferedReader rd = null;
                try {
                    url = new URL(requestUrl);
                    GCSURL=requestUrl;
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("Accept", "*/*");
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoInput(true);
                    urlConnection.setRequestProperty("Authorization", "FD YOUR_APP_ID:YOUR_APP_SECRET");
                    urlConnection.connect();
                    is = new InputStreamReader(urlConnection.getInputStream());
                    rd = new BufferedReader(is);
                    
                    String line = "";
                    String response = null;
                    resultResponse = new StringBuilder();
                    while ((line = rd.readLine()) != null) {
                        resultResponse.append(line + '\n');
                    }

                    response = resultResponse.toString();

                    if (response != null && !response.isEmpty()) {
                        GCSResponse=response;
                        callback.onSuccess(response);
                    } else {
                    	GCSResponse="GCS response result is empty";
                        callback.onFailure("GCS response result is empty");
                    }

                } catch (MalformedURLException mue) {
                 GCSResponse=mue.getMessage();
                    callback.onFailure(mue.getMessage());
                } catch (IOException ioe) {
                	GCSResponse=ioe.getMessage();
                    callback.onFailure(ioe.getMessage());
                } catch (Exception e) {
                	GCSResponse=e.getMessage();
                    callback.onFailure(e.getMessage());
                } finally {
                    try {
                        if(rd!=null)
                        rd.close();
                        if(is!=null)
                        is.close();

                        if (urlConnection != null) {
                            urlConnection.disconnect();
                            
                        }
                    } catch (IOException ioe) {
                    	GCSResponse=ioe.getMessage();
                        callback.onFailure(ioe.getMessage());
                    }
                }
            }
        }.start();
    }
   
	/**
	 * Installs android.net.http.HttpResponseCache by reflection. Where the class or its method is
	 * missing, the exception is swallowed and requests run uncached.
	 */
	private static void enableHttpResponseCache(Activity activity) {
		try {
			long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
			File httpCacheDir = new File(getCacheDirectory(activity), "http");
			Class.forName("android.net.http.HttpResponseCache")
					.getMethod("install", File.class, long.class)
					.invoke(null, httpCacheDir, httpCacheSize);
		} catch (Exception httpResponseCacheNotAvailable) {
		}
	}

}
