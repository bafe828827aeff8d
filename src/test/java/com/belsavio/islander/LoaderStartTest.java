/*
 * Checks Loader's start-up in one Robolectric process. Setup must make the engine receive the
 * package name and then the APK path. Each added IPlatformActivity must get onCreate with the
 * activity itself, and device_helper.Instance must point at that activity. A recreate then must
 * call onCreate again on the new activity.
 */
package com.belsavio.islander;

import android.app.Application;
import android.os.Bundle;

import com.belsavio.mojito.IPlatformActivity;
import com.belsavio.mojito.device_helper;
import com.belsavio.mojito.platform_application_android;

import engine.Engine;
import host.AndroidHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class LoaderStartTest
{
    @Test
    public void startHandsPackageAndApkToEngineThenCreatesPlatformActivities()
    {
        Application application = RuntimeEnvironment.getApplication();
        // The host is built before the activity and never used again, so only its construction
        // matters to this test.
        new AndroidHost(application);
        final List<Object> created = new ArrayList<Object>();
        ActivityController<Loader> controller = Robolectric.buildActivity(Loader.class);
        controller.get().addActivityInterface(new IPlatformActivity()
        {
            @Override
            public void onCreate(platform_application_android application_instance, Bundle savedInstanceState)
            {
                created.add(application_instance);
            }
        });

        controller.setup();

        String apk = application.getApplicationInfo().sourceDir;
        assertFalse(apk.isEmpty());
        // The list must hold exactly these two calls in this order, so any other native call
        // recorded during setup fails the test.
        assertEquals(Arrays.asList("setPackageName(com.belsavio.islander)", "setAPKFilePath(" + apk + ")"), Engine.Calls);
        assertEquals(Arrays.asList(controller.get()), created);
        assertSame(controller.get(), device_helper.Instance);

        // Recreated in the same process, as on rotation: the engine has long been released.
        Loader first = controller.get();
        controller.recreate();
        assertEquals(Arrays.asList(first, controller.get()), created);
    }
}
