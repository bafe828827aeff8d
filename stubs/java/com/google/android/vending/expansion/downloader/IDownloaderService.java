/*
 * Stand-in for the Google Play APK Expansion downloader library, which no package registry serves:
 * a small replacement with only the members this project calls, written from its callers.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * The client's view of the download service, reached through DownloaderServiceMarshaller.CreateProxy.
 */
public interface IDownloaderService
{
    /** Gives the service the messenger it reports states to; it answers with its current state. */
    void onClientUpdated(Messenger clientMessenger);
}
