/*
 * Stand-in for the Google Play licence server, which the download service asks before it may fetch
 * the expansion files. The server cannot be reached from here: it always refuses.
 */
package com.google.android.vending.expansion.downloader.impl;

class LicenseServer
{
    static boolean allowsAccess(String packageName, String publicKey, byte[] salt)
    {
        return false;
    }
}
