/*
 * Answers two connectivity questions from the system ConnectivityManager's active network, which
 * both methods fetch through the application instance.
 */
package com.priradex.kouyu.priradex_sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.priradex.kouyu.priradex_sdk.MyApplication;

public class NetworkUtil {
	
	/**
	 * False when there is no active network; otherwise the result is NetworkInfo.isAvailable for
	 * that network.
	 */
	public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }
	
	/**
	 * True only when an active network exists and its type is TYPE_WIFI, so mobile or other types
	 * give false.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
