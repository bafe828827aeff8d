package com.belsavio.mojito;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Download service for the expansion file. The key and salt must be set before the service reads
 * them back.
 */
public class ObbDownloaderService extends DownloaderService
{
    // You must use the public key belonging to your publisher account
    public static void SetPublicKey(String key)
    {
        BASE64_PUBLIC_KEY = key;
    }

    // You should also modify this salt
    public static void SetSALT(byte[] salt)
    {
        SALT = salt;
    }

    @Override
    public String getPublicKey()
    {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    /**
     * Names the alarm receiver the downloader library uses to wake this service.
     */
    @Override
    public String getAlarmReceiverClassName() {
        return ObbAlarmReceiver.class.getName();
    }

    private static String BASE64_PUBLIC_KEY;
    private static byte[] SALT = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
        11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
}
