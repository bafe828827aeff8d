/*
 * Stand-in for the Google Play APK Expansion downloader library, which no package registry serves:
 * a small replacement with only the members this project calls, written from its callers.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Turns calls on IDownloaderService into messages to the bound service's messenger.
 */
public class DownloaderServiceMarshaller
{
    /** Carries the client's messenger in replyTo. */
    public static final int MSG_REQUEST_CLIENT_UPDATE = 1;

    public static IDownloaderService CreateProxy(final Messenger serviceMessenger)
    {
        return new IDownloaderService()
        {
            public void onClientUpdated(Messenger clientMessenger)
            {
                Message message = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
                message.replyTo = clientMessenger;
                try
                {
                    serviceMessenger.send(message);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        };
    }
}
