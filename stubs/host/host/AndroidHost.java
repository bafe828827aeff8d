/*
 * Stand-in for what Android and Google Play do around the game on a device, under Robolectric: the
 * Play Store's billing service answers its bind intent, the expansion file download service is
 * created, bound and run when started, Loader is launched, and an expansion file is delivered where Google Play puts it.
 */
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belsavio.islander.Loader;
import com.belsavio.mojito.ObbDownloaderService;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public class AndroidHost
{
    public AndroidHost(Application application)
    {
        this.Application = application;
        this.PlayStore = new PlayStoreBilling(application);
        this.Downloader = Robolectric.buildService(ObbDownloaderService.class).create().get();

        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", PlayStoreBilling.class.getName()), PlayStore);
        Intent download = new Intent(application, ObbDownloaderService.class);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(download,
                download.getComponent(), Downloader.onBind(download));
    }

    /**
     * Launches Loader, running the services that its creation started before it resumes and binds
     * them: Robolectric lists bound services as started too.
     */
    public ActivityController<Loader> launchLoader()
    {
        ActivityController<Loader> loader = Robolectric.buildActivity(Loader.class).create();
        runStartedServices();
        return loader.start().postCreate(null).resume().visible();
    }

    /** Runs each service that the application started, then lets the main looper run. */
    private void runStartedServices()
    {
        for (Intent started; (started = shadowOf(Application).getNextStartedService()) != null; )
        {
            if (started.getComponent().getClassName().equals(ObbDownloaderService.class.getName()))
            {
                Downloader.onStartCommand(started, 0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Copies the file to the main expansion file of this versionCode. */
    public static File deliverExpansionFile(Context context, File source) throws Exception
    {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        File target = new File(Helpers.generateSaveFileName(context,
                Helpers.getExpansionAPKFileName(context, true, versionCode)));
        target.getParentFile().mkdirs();
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return target;
    }

    public final PlayStoreBilling PlayStore;
    public final ObbDownloaderService Downloader;
    private final Application Application;
}
