/*
 * Static helpers that answer display, network, string-resource and package questions, or quit or
 * minimise the app, through the activity in Instance, which Loader's constructor sets. All methods
 * except the Build-based device name and OS version need Instance set first.
 */
package com.belsavio.mojito;

import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class device_helper
{
    public static int getHeight()
    {
        return device_helper.Instance.getWindowManager().getDefaultDisplay().getHeight();
    }

    public static int getWidth()
    {
        return device_helper.Instance.getWindowManager().getDefaultDisplay().getWidth();
    }
    
    public static int getRotation()
    {
        // Returns the display's rotation constant, e.g. Surface.ROTATION_90 after a quarter turn.
        return device_helper.Instance.getWindowManager().getDefaultDisplay().getRotation();
    }

    public static boolean DeviceIsOnline() 
    {
        ConnectivityManager conMgr = (  ConnectivityManager) device_helper.Instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // Counts a network that is still connecting as online, unlike NetworkReachabilityManager,
        // which needs it connected.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) 
        {
            return true;  
        } 
        else
        {
            return false;                
        }
    }
    
    public static String GetDeviceName()
    {
        return Build.MODEL;
    }
    
    public static String GetDeviceOsVersion()
    {
        return Build.VERSION.RELEASE;
    }
    
    public static void QuitApp()
    {
        // finish closes the activity, then System.exit ends the process at once, so no code after
        // this call runs.
        device_helper.Instance.finish();
        System.exit(0);
    }
    
    public static void MinimizeApp()
    {
        // Sends the user to the home screen; the app stays in the background rather than closing.
        Intent launch_home_intent = new Intent(Intent.ACTION_MAIN);
        launch_home_intent.addCategory(Intent.CATEGORY_HOME);
        launch_home_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        device_helper.Instance.startActivity(launch_home_intent);
    }

    public static String GetString(final String key)
    {
        Resources resources = device_helper.Instance.getResources();
        // The identifier is looked up by name as "<package>:string/<key>"; an unknown key yields
        // 0, which getString rejects with NotFoundException.
        int string_id = resources.getIdentifier(device_helper.Instance.getPackageName() + ":string/" + key, null, null);
        String text;

        try
        {
            text = resources.getString(string_id);
        }
        catch(Resources.NotFoundException e)
        {
            // For a missing key the caller gets readable error text instead of an exception, e.g.
            // "String resource not found : obb_fail_unknown - 0".
            text = "String resource not found : " + key + " - " + string_id;
            Log.e(device_helper.Instance.getPackageName(), text);
        }

        return text;
    }

    public static int GetPackageVersion()
    {
        int version = 0;
        Context context = device_helper.Instance.getApplicationContext();
        try
        {
            // versionCode from the manifest; 0 is returned if the package lookup fails.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            Log.e(device_helper.Instance.getPackageName(), "NameNotFoundException in GetPackageVersion(): will return 0");
            e.printStackTrace();
        }
        return version;
    }
    
    public static NativeActivity Instance;
}
