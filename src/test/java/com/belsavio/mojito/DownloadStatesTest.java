/*
 * Feeds downloader states to ObbHelper.onDownloadStateChanged and checks the dialogs it puts up
 * through the main looper. Repeated DOWNLOADING states show a single progress dialog, and
 * COMPLETED with a delivered file dismisses it. COMPLETED without a file and FAILED each show
 * their error message. A Wi-Fi pause offers a button that opens the Wi-Fi settings.
 */
package com.belsavio.mojito;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.provider.Settings;

import com.belsavio.islander.Loader;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadStatesTest
{
    private Loader Activity;
    private ObbHelper Helper;

    @Before
    public void createHelper()
    {
        Activity = Robolectric.buildActivity(Loader.class).get();
        Helper = new ObbHelper(Activity);
    }

    /**
     * Idles the main looper first so that dialogs posted to it are shown before the newest alert's
     * message is read.
     */
    private static String latestMessage()
    {
        ShadowLooper.idleMainLooper();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void downloadingShowsOneProgressDialogThatCompletedDismisses() throws Exception
    {
        Helper.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        ProgressDialog progress = Helper.DownloadProgressView;
        Helper.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        // The second DOWNLOADING state must reuse the dialog held in DownloadProgressView rather
        // than show another.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // 1024 bytes is the size ExpansionFileTest treats as valid, so COMPLETED here finds the
        // file delivered.
        ExpansionFileTest.deliver(1024);
        Helper.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        ShadowLooper.idleMainLooper();

        assertFalse(progress.isShowing());
        assertNull(Helper.DownloadProgressView);
        // Still one shown dialog, so completion with the file present opens no error alert.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void completedWithoutFileAndFailedShowTheirErrors()
    {
        Application application = RuntimeEnvironment.getApplication();
        Helper.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        // No file has been delivered in this test, so COMPLETED counts as a failure with the
        // missing-file message.
        assertEquals(application.getString(com.belsavio.islander.R.string.obb_fail_no_obb), latestMessage());

        Helper.onDownloadStateChanged(IDownloaderClient.STATE_FAILED);
        assertEquals(application.getString(com.belsavio.islander.R.string.obb_fail_unknown), latestMessage());
    }

    @Test
    public void okOnWifiDisabledOpensWifiSettings()
    {
        Helper.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_WIFI_DISABLED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(Activity).getNextStartedActivity().getAction());
    }
}
