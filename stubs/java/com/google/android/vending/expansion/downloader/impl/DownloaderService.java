/*
 * Stand-in for the Google Play APK Expansion downloader library, which no package registry serves:
 * a small replacement with only the members this project calls, written from its callers.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * The download service. Started, it asks the licence server for the expansion files; bound, it
 * reports its state to the client messenger it is given.
 */
public abstract class DownloaderService extends Service
{
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    /** The receiver that an alarm wakes to start this service again. */
    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (!LicenseServer.allowsAccess(getPackageName(), getPublicKey(), getSALT()))
        {
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return ServiceMessenger.getBinder();
    }

    private void setState(int state)
    {
        State = state;
        if (Client != null)
        {
            try
            {
                Client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    private final Messenger ServiceMessenger = new Messenger(new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE)
            {
                Client = msg.replyTo;
                setState(State);
            }
        }
    });

    private Messenger Client;
    private int State = IDownloaderClient.STATE_IDLE;
}
