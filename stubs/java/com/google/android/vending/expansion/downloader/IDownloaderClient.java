/*
 * Stand-in for the Google Play APK Expansion downloader library, which no package registry serves:
 * a small replacement with only the members this project calls, written from its callers.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * What the download service reports to the application's client.
 */
public interface IDownloaderClient
{
    int STATE_IDLE = 1;
    int STATE_FETCHING_URL = 2;
    int STATE_CONNECTING = 3;
    int STATE_DOWNLOADING = 4;
    int STATE_COMPLETED = 5;
    int STATE_PAUSED_NETWORK_UNAVAILABLE = 6;
    int STATE_PAUSED_WIFI_DISABLED = 7;
    int STATE_PAUSED_NEED_WIFI = 8;
    int STATE_PAUSED_SDCARD_UNAVAILABLE = 9;
    int STATE_FAILED_UNLICENSED = 10;
    int STATE_FAILED_FETCHING_URL = 11;
    int STATE_FAILED_SDCARD_FULL = 12;
    int STATE_FAILED = 13;

    /** The service's messenger, once the client stub is bound to it. */
    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
