/*
 * Checks how Loader forwards callbacks. Lifecycle callbacks go to the IPlatformActivity objects
 * added to it, and activity results go both to those and to added result listeners. Objects
 * removed before setup receive nothing. The test also checks that the download client's service
 * connection is bound by resume and unbound by stop.
 */
package com.belsavio.mojito;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.belsavio.islander.Loader;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest
{
    /** Records each callback it gets. */
    static class Recorder extends IPlatformActivity implements IOnActivityResultListener
    {
        /**
         * One class plays both roles, so the same instance can be added to and removed from both
         * lists.
         */
        final List<String> Calls = new ArrayList<String>();

        public void onCreate(platform_application_android application_instance, Bundle savedInstanceState) { Calls.add("onCreate"); }
        public void onActivityResult(int requestCode, int resultCode, Intent data) { Calls.add("onActivityResult " + requestCode); }
        public void onResume() { Calls.add("onResume"); }
        public void onPause() { Calls.add("onPause"); }
        public void onDestroy() { Calls.add("onDestroy"); }
        public void onSaveInstanceState(Bundle savedInstanceState) { Calls.add("onSaveInstanceState"); }
    }

    @Test
    public void lifecycleReachesAddedInterfacesAndListenersOnly()
    {
        Application application = RuntimeEnvironment.getApplication();
        new AndroidHost(application);
        ActivityController<Loader> controller = Robolectric.buildActivity(Loader.class);
        Loader loader = controller.get();
        // The three recorders are added as follows: one only as an interface, one only as a result
        // listener, and one to both lists and then removed from both.
        Recorder platform = new Recorder();
        Recorder listener = new Recorder();
        Recorder removed = new Recorder();
        loader.addActivityInterface(platform);
        loader.addOnActivityResultListener(listener);
        loader.addActivityInterface(removed);
        loader.addOnActivityResultListener(removed);
        loader.removeActivityInterface(removed);
        loader.removeOnActivityResultListener(removed);

        controller.setup();
        // Loader connects the download client on resume.
        assertEquals(1, shadowOf(application).getBoundServiceConnections().size());
        // Saving state before pausing fixes the expected order, with onSaveInstanceState recorded
        // ahead of onPause.
        controller.saveInstanceState(new Bundle()).pause();
        shadowOf(loader).callOnActivityResult(7, Activity.RESULT_OK, new Intent());
        controller.stop();
        assertEquals(1, shadowOf(application).getUnboundServiceConnections().size());
        controller.destroy();

        // The platform recorder gets the activity result as well as the listener. No stop is
        // listed because Recorder does not record onStop.
        assertEquals(Arrays.asList("onCreate", "onResume", "onSaveInstanceState", "onPause", "onActivityResult 7",
                "onDestroy"), platform.Calls);
        assertEquals(Arrays.asList("onActivityResult 7"), listener.Calls);
        assertEquals(Arrays.asList(), removed.Calls);
    }
}
