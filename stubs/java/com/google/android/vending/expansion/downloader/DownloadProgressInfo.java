/*
 * Stand-in for the Google Play APK Expansion downloader library, which no package registry serves:
 * a small replacement with only the members this project calls, written from its callers.
 */
package com.google.android.vending.expansion.downloader;

/**
 * Progress of a running download. This replacement never downloads, so it sends none.
 */
public class DownloadProgressInfo
{
}
