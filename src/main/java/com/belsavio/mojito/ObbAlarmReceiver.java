package com.belsavio.mojito;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Woken by the downloader library's alarm, named through ObbDownloaderService.getAlarmReceiverClassName.
 * Starts the download service again if the expansion file is still required.
 */
public class ObbAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // The alarm carries the PendingIntent that opens the application from the service.
            PendingIntent notifier = intent.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT);
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, notifier, ObbDownloaderService.class);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(context.getPackageName(), "ObbAlarmReceiver could not start the download service");
            e.printStackTrace();
        }
    }
}
