/*
 * Stand-in for the Google Play APK Expansion downloader library, which no package registry serves:
 * a small replacement with only the members this project calls, written from its callers.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

/**
 * Starts the download service, and makes the client stub that binds to it and turns its messages
 * into IDownloaderClient calls on the main thread.
 */
public class DownloaderClientMarshaller
{
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    /** Carries the new state in arg1. */
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    /** The PendingIntent that opens the application, handed to the service. */
    public static final String EXTRA_PENDING_INTENT = "EXTRA_PENDING_INTENT";

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService)
    {
        return new IStub()
        {
            private final Messenger ClientMessenger = new Messenger(new Handler(Looper.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
                    {
                        client.onDownloadStateChanged(msg.arg1);
                    }
                }
            });

            private final ServiceConnection Connection = new ServiceConnection()
            {
                public void onServiceConnected(ComponentName name, IBinder service)
                {
                    client.onServiceConnected(new Messenger(service));
                }

                public void onServiceDisconnected(ComponentName name)
                {
                }
            };

            public Messenger getMessenger()
            {
                return ClientMessenger;
            }

            public void connect(Context c)
            {
                c.bindService(new Intent(c, downloaderService), Connection, Context.BIND_AUTO_CREATE);
            }

            public void disconnect(Context c)
            {
                c.unbindService(Connection);
            }
        };
    }

    /**
     * Starts the service unless the main expansion file of this versionCode is already there. The
     * service first asks the licence server where the file is, so a started download always needs
     * that check.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> downloaderService) throws PackageManager.NameNotFoundException
    {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        String fileName = Helpers.getExpansionAPKFileName(context, true, versionCode);
        if (new File(Helpers.generateSaveFileName(context, fileName)).exists())
        {
            return NO_DOWNLOAD_REQUIRED;
        }
        Intent intent = new Intent(context, downloaderService);
        intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        return LVL_CHECK_REQUIRED;
    }
}
