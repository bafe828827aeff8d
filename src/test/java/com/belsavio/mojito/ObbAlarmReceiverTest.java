/*
 * Checks the alarm path for the expansion download. The receiver that ObbDownloaderService names
 * must be declared in the manifest. On an alarm it starts the download service while the main
 * expansion file is missing, and starts nothing once a valid file is delivered.
 */
package com.belsavio.mojito;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ObbAlarmReceiverTest
{
    @Test
    public void alarmStartsDownloadServiceOnlyWhileFileIsMissing() throws Exception
    {
        Application application = RuntimeEnvironment.getApplication();
        String receiver = Robolectric.buildService(ObbDownloaderService.class).get().getAlarmReceiverClassName();
        // Android delivers the alarm to the receiver that the manifest declares under that name.
        application.getPackageManager().getReceiverInfo(new ComponentName(application, receiver), 0);
        // Without that manifest entry, getReceiverInfo would throw NameNotFoundException and fail
        // the test. The receiver is then made by name through reflection, as the system would make
        // it.
        BroadcastReceiver alarmReceiver = (BroadcastReceiver) Class.forName(receiver).newInstance();
        Intent alarm = new Intent().setClassName(application, receiver);

        alarmReceiver.onReceive(application, alarm);
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(ObbDownloaderService.class.getName(), started.getComponent().getClassName());

        ExpansionFileTest.deliver(1024);
        alarmReceiver.onReceive(application, alarm);
        assertNull(shadowOf(application).getNextStartedService());
    }
}
