/*
 * Starts the game under Robolectric, which plays Android: AndroidHost does the host's part and
 * launches Loader. Prints what the engine stand-in receives and each dialog shown. -Dobb=<file>
 * delivers that file as the main expansion file first.
 */
package host;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameStart
{
    public static void main(String[] args)
    {
        Result result = JUnitCore.runClasses(GameStart.class);
        for (Failure failure : result.getFailures())
        {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception
    {
        Application application = RuntimeEnvironment.getApplication();
        AndroidHost host = new AndroidHost(application);
        String obb = System.getProperty("obb", "");
        if (!obb.isEmpty())
        {
            System.out.println("host: delivered " + AndroidHost.deliverExpansionFile(application, new File(obb)));
        }

        host.launchLoader();

        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            if (dialog instanceof AlertDialog)
            {
                System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": "
                        + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        System.out.println(ShadowDialog.getShownDialogs().size() + " dialog(s) shown");
    }
}
