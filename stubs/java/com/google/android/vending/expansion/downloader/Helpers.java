/*
 * Stand-in for the Google Play APK Expansion downloader library, which no package registry serves:
 * a small replacement with only the members this project calls, written from its callers.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Names, places and checks expansion files, and gives the text for each download state.
 */
public class Helpers
{
    /** main.<versionCode>.<package>.obb, or patch.… for a patch file. */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
    {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** <external storage>/Android/obb/<package>/<fileName>, where Google Play delivers it. */
    public static String generateSaveFileName(Context c, String fileName)
    {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName()
                + File.separator + fileName;
    }

    /** True when the file is there with the given size; a file of another size counts as missing. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
    {
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists())
        {
            if (file.length() == fileSize)
            {
                return true;
            }
            if (deleteFileOnMismatch)
            {
                file.delete();
            }
        }
        return false;
    }

    public static int getDownloaderStringResourceIDFromState(int state)
    {
        switch (state)
        {
        case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
            return R.string.state_paused_network_unavailable;
        case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
            return R.string.state_paused_wifi_disabled;
        case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
            return R.string.state_paused_need_wifi;
        case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
            return R.string.state_paused_sdcard_unavailable;
        case IDownloaderClient.STATE_FAILED_UNLICENSED:
            return R.string.state_failed_unlicensed;
        case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            return R.string.state_failed_fetching_url;
        case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
            return R.string.state_failed_sdcard_full;
        default:
            return R.string.state_unknown;
        }
    }
}
