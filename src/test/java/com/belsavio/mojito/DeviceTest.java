/*
 * Checks the static helpers in device_helper, NetworkReachabilityManager and
 * persistent_physical_system_android, and the memory queries of platform_application_android. It
 * runs them against Robolectric's shadowed display, connectivity, build values, environment and
 * the machine's /proc/meminfo. Each test first builds a Loader; the helpers are then called
 * without it, and only its shadow is read for started intents and finishing state. The quit test
 * installs a security manager so that System.exit can be caught.
 */
package com.belsavio.mojito;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Surface;

import com.belsavio.islander.Loader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest
{
    /** Turns System.exit into a SecurityException, so that the test's JVM goes on. */
    @DoNotInstrument
    static class ExitGuard extends SecurityManager
    {
        /**
         * Allows every other permission check, so that only exiting is refused while the guard is
         * installed.
         */
        @Override
        public void checkPermission(Permission permission)
        {
        }

        @Override
        public void checkExit(int status)
        {
            // The status goes into the message so the test can check that QuitApp exits with 0.
            throw new SecurityException("exit " + status);
        }
    }

    private Loader Activity;

    @Before
    public void registerActivity()
    {
        // Built but never created, so no lifecycle callback such as onCreate has run when the
        // helpers are queried.
        Activity = Robolectric.buildActivity(Loader.class).get();
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-mdpi")
    public void sizeAndRotationAreTheDisplays()
    {
        shadowOf(Activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);

        // The qualifiers w400dp-h700dp-mdpi make one dp one pixel, so the display is 400 by 700
        // pixels, the values getWidth and getHeight must report.
        assertEquals(400, device_helper.getWidth());
        assertEquals(700, device_helper.getHeight());
        assertEquals(Surface.ROTATION_90, device_helper.getRotation());
    }

    @Test
    public void connectingIsOnlineForDeviceButUnavailableForNetwork()
    {
        NetworkReachabilityManager.initialize(Activity);
        ConnectivityManager connectivity = (ConnectivityManager) Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The two arrays are paired by index. A connected Wi-Fi network is online and available. A
        // connecting one is online for device_helper but unavailable for
        // NetworkReachabilityManager.
        NetworkInfo.State[] states = { NetworkInfo.State.CONNECTED, NetworkInfo.State.CONNECTING };
        boolean[] available = { true, false };
        for (int index = 0; index < states.length; ++index)
        {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null,
                    ConnectivityManager.TYPE_WIFI, 0, true, states[index]));
            assertTrue(device_helper.DeviceIsOnline());
            assertEquals(available[index], NetworkReachabilityManager.isNetworkAvailable());
        }
        // With no active network at all, both queries must report false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(device_helper.DeviceIsOnline());
        assertFalse(NetworkReachabilityManager.isNetworkAvailable());
    }

    @Test
    public void deviceNamesStringsAndVersion()
    {
        ShadowBuild.setModel("Test Phone");
        ShadowBuild.setVersionRelease("15");

        assertEquals("Test Phone", device_helper.GetDeviceName());
        assertEquals("15", device_helper.GetDeviceOsVersion());
        // global_error must be a string resource of the package. An unknown key throws nothing and
        // gives a text that names the key and ends in "- 0".
        assertEquals("Error", device_helper.GetString("global_error"));
        assertEquals("String resource not found : no_such_key - 0", device_helper.GetString("no_such_key"));
        assertEquals(1, device_helper.GetPackageVersion());
    }

    @Test
    public void minimizeGoesHomeAndQuitFinishesThenExits()
    {
        // The home intent must be exactly MAIN with category HOME, and it must carry only the
        // NEW_TASK flag, since the flags are compared for equality.
        device_helper.MinimizeApp();
        Intent home = shadowOf(Activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());

        // QuitApp calls System.exit, which the guard turns into a SecurityException. The finally
        // block removes the guard again, so later code can exit normally.
        System.setSecurityManager(new ExitGuard());
        try
        {
            device_helper.QuitApp();
            // Reached only if QuitApp returns without exiting.
            fail("QuitApp returned");
        }
        catch (SecurityException e)
        {
            assertEquals("exit 0", e.getMessage());
        }
        finally
        {
            System.setSecurityManager(null);
        }
        // The activity is already finishing after the exception, so QuitApp finishes it before it
        // calls exit.
        assertTrue(Activity.isFinishing());
    }

    @Test
    public void storagePathsAndMountedState()
    {
        assertEquals(Activity.getFilesDir().getAbsolutePath(), persistent_physical_system_android.GetOutputBaseDirectory(Activity));
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                persistent_physical_system_android.GetExternalStorageDirectory());
        // The mounted check follows the environment's state string: MEDIA_MOUNTED gives true,
        // MEDIA_UNMOUNTED gives false.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(persistent_physical_system_android.IsExternalStorageMounted());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(persistent_physical_system_android.IsExternalStorageMounted());
    }

    @Test
    public void totalMemoryIsMeminfosFirstLineAndAvailableIsWithinTheHeap() throws Exception
    {
        // Reads the host machine's own /proc/meminfo, so this test needs a Linux system to run on.
        BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"));
        // The first line splits on whitespace into label, number and unit, for example MemTotal:,
        // 16384000, kB. The number is in kilobytes, so getTotalMemory must return it times 1024,
        // here 16777216000 bytes.
        String[] total = meminfo.readLine().split("\\s+");
        meminfo.close();

        assertEquals(1024L * Long.parseLong(total[1]), platform_application_android.getTotalMemory());
        double available = platform_application_android.getAvailableMemory();
        // Available memory must only lie in the range greater than 0 and at most maxMemory, so the
        // test expects a value bounded by the Java heap limit rather than by the device's free
        // RAM.
        assertTrue(available > 0 && available <= Runtime.getRuntime().maxMemory());
    }
}
