/*
 * Answers whether the device has a connected network, using the activity stored by initialize.
 * initialize must run first; the check is true only for a connected network, not one that is still
 * connecting.
 */
package com.belsavio.mojito;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReachabilityManager
{
    public static void initialize(Object ApplicationInstance)
    {
        NetworkReachabilityManager.NativeActivity = (Activity) ApplicationInstance;
    }

    public static boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) NativeActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null) && activeNetworkInfo.isConnected();
    }

    private static Activity NativeActivity;
}
