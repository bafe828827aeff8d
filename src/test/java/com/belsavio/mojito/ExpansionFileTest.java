/*
 * Checks ObbHelper's expansion-file check. A main file of 1024 bytes delivered by the host counts
 * as present, and its path is the one reported. A file of another size is deleted and counts as
 * missing. Launching the loader with no file starts a download whose licence refusal ends in an
 * error dialog.
 */
package com.belsavio.mojito;

import android.app.AlertDialog;
import android.app.Application;

import com.belsavio.islander.Loader;
import com.google.android.vending.expansion.downloader.R;

import host.AndroidHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFileTest
{
    /** Delivers a main expansion file of the given size, as Google Play would. */
    static File deliver(int size) throws Exception
    {
        // A temporary source of the given size, all zero bytes. deliverExpansionFile returns the
        // placed file, which the tests compare with the helper's reported path.
        File source = File.createTempFile("main", ".obb");
        source.deleteOnExit();
        Files.write(source.toPath(), new byte[size]);
        return AndroidHost.deliverExpansionFile(RuntimeEnvironment.getApplication(), source);
    }

    @Test
    public void fileOfExpectedSizeIsDeliveredAtItsPath() throws Exception
    {
        new ObbHelper(Robolectric.buildActivity(Loader.class).get());
        File obb = deliver(1024);

        assertTrue(ObbHelper.IsExpansionFileDelivered());
        assertEquals(obb.getPath(), ObbHelper.GetMainExpansionFilePath());
        // The name follows the main.<version code>.<package>.obb form for version code 1, under
        // the obb folder of external storage.
        assertTrue(obb.getPath().endsWith("/Android/obb/com.belsavio.islander/main.1.com.belsavio.islander.obb"));
    }

    @Test
    public void fileOfAnotherSizeIsDeletedAndMissing() throws Exception
    {
        new ObbHelper(Robolectric.buildActivity(Loader.class).get());
        File obb = deliver(1000);

        assertFalse(ObbHelper.IsExpansionFileDelivered());
        assertFalse(obb.exists());
    }

    @Test
    public void missingFileIsDownloadedAndTheRefusedLicenceShowsAnError()
    {
        Application application = RuntimeEnvironment.getApplication();
        new AndroidHost(application).launchLoader();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Error", shadowOf(dialog).getTitle());
        assertEquals(application.getString(R.string.state_failed_unlicensed), shadowOf(dialog).getMessage());
    }
}
