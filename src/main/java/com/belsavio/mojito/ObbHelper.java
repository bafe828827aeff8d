/*
 * Manages the game's main expansion (OBB) file through the Play downloader library. The
 * constructor reads the expected size and the public key from the version.properties asset and
 * records the file as main, versioned by the package version code. DownloadObbFile creates a
 * client stub and starts the download service when the file is missing; the service then reports
 * to onDownloadStateChanged, which shows a progress dialog while downloading and a message box on
 * failure. One static instance serves the static lookups, so the constructor must run before them.
 */
package com.belsavio.mojito;

import android.app.NativeActivity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ObbHelper implements IDownloaderClient
{
    /**
     * Describes one expansion file: whether it is the main or patch file, its version and its
     * expected size in bytes.
     */
    private static class ExpansionFile
    {
        ExpansionFile(boolean is_main, int file_version, long file_size)
        {
            this.ItIsMain = is_main;
            this.FileVersion = file_version;
            this.FileSize = file_size;
        }

        public final int FileVersion;
        public final long FileSize;
        public final boolean ItIsMain;
    }
    
    public ObbHelper(NativeActivity activity)
    {
        // Overwritten by each construction, so the static methods use the most recent helper.
        ObbHelper.Instance = this;
        this.DownloaderClientStub = null;
        this.Activity = activity;
        this.FileIsDownloaded = false;
        // Called in the constructor, so ExpansionFile is set before any method that builds the
        // file name runs.
        this.ReadProperties();
    }

    private void ReadProperties()
    {
        Properties properties = new Properties();
        try
        {
            // The asset must contain public_key and obb_file_size; on an IOException the error is
            // logged and the properties stay empty.
            InputStream in = Activity.getAssets().open("version.properties");
            properties.load(in);
            in.close();
        }
        catch( IOException e )
        {
            Log.e(Activity.getPackageName(), "Error reading property file");
        } 
        
        String public_key = properties.getProperty("public_key");
        // obb_file_size is parsed as a decimal long, e.g. "104857600" for 100 MiB, and is the
        // exact size the downloaded file must have.
        long expansion_apk_file_size = Long.parseLong(properties.getProperty("obb_file_size"));
        // The version code becomes the expansion file version, so each new build expects the file
        // carrying its own version.
        this.ExpansionFile = new ExpansionFile(true, device_helper.GetPackageVersion(), expansion_apk_file_size);
        
        // Stored in the download service's static field, where the service reads it back through
        // getPublicKey.
        ObbDownloaderService.SetPublicKey(public_key);
    }
    
    /**
     * Static entry points that go through the most recently constructed helper; an ObbHelper must
     * have been created first.
     */
    public static boolean IsExpansionFileDelivered()
    {
        return ObbHelper.Instance.ExpansionFileIsDelivered();
    }
    
    public static String GetMainExpansionFilePath()
    {
        return ObbHelper.Instance.GetExpansionPhysicalFilePath();
    }
    
    /**
     * Connect the stub to our service on resume.
     */
    public void Connect(NativeActivity activity)
    {
        // The stub exists only after DownloadObbFile has created it, so before that, or when the
        // file was already present, connecting does nothing.
        if (null != this.DownloaderClientStub)
        {
            DownloaderClientStub.connect(activity);
        }
    }
    
    /**
     * Disconnect the stub from our service on stop
     */
    public void Disconnect(NativeActivity activity)
    {
        if (null != DownloaderClientStub)
        {
            DownloaderClientStub.disconnect(activity);
        }
    }
    
    private Handler CreateQuitAppHandler()
    {
        // Any message quits the app; the handler is given to message boxes as their OK callback.
        Handler quit_app_handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                device_helper.QuitApp();
            }
        };
        return quit_app_handler;
    }

    private Handler CreateShowWifiSettingsHandler()
    {
        // Any message opens the system Wi-Fi settings instead of quitting.
        Handler wifi_settings_handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                Intent wifi_setup_intent =
                        new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                Activity.startActivity(wifi_setup_intent);
            }
        };
        return wifi_settings_handler;
    }

    /*
     * Expansion file helper methods
     */
    public void DownloadObbFile()
    {
        // Checked again here, so a call made when the file is already present does nothing and
        // creates no stub.
        if (!ExpansionFileIsDelivered())
        {
            try
            {
                // The stub must exist before the service connects, because onServiceConnected
                // hands its messenger to the service.
                DownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ObbDownloaderService.class);

                // Build the PendingIntent used to open this application from
                // Notifications
                Intent notifierIntent = new Intent(this.Activity, this.Activity.getClass());
                // Tapping the download notification brings back this activity class in a new task,
                // clearing any activities above it.
                notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this.Activity, 0, notifierIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // Start the download service (if required)
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this.Activity, pendingIntent,
                        ObbDownloaderService.class);

                // The start result is only logged; the flow goes on the same way for every value.
                switch (startResult)
                {
                case DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED:
                    Log.d(this.Activity.getPackageName(), "DownloaderClientMarshaller NO_DOWNLOAD_REQUIRED");
                    break;
                case DownloaderClientMarshaller.LVL_CHECK_REQUIRED:
                    Log.d(this.Activity.getPackageName(), "DownloaderClientMarshaller LVL_CHECK_REQUIRED");
                    break;
                case DownloaderClientMarshaller.DOWNLOAD_REQUIRED:
                    Log.d(this.Activity.getPackageName(), "DownloaderClientMarshaller DOWNLOAD_REQUIRED");
                    break;
                default:
                    Log.e(this.Activity.getPackageName(),
                            "DownloaderClientMarshaller unknown error : " + startResult);
                    break;
                }
            }
            catch (Exception e)
            {
                // Any failure while creating the stub or starting the service is logged and ends
                // the app.
                Log.d(this.Activity.getPackageName(), "Issue with downloading");
                e.printStackTrace();
                device_helper.QuitApp();
            }
        }
    }

    public boolean ExpansionFileIsDelivered()
    {
        // The expected size from version.properties is passed in, so a file with the right name
        // but a different size does not count as delivered.
        return Helpers.doesFileExist(this.Activity, GetExpansionFileName(), this.ExpansionFile.FileSize, true);
    }

    public String GetExpansionFileName()
    {
        // The library builds the name from the main flag, the version code and the package name.
        return Helpers.getExpansionAPKFileName(this.Activity, this.ExpansionFile.ItIsMain, this.ExpansionFile.FileVersion);
    }

    public String GetExpansionPhysicalFilePath()
    {
        // Joins the library's expansion storage folder with the file name to give the full path.
        return Helpers.generateSaveFileName(this.Activity, GetExpansionFileName());
    }

    /*
     * IDownloaderClient (part of Expansion file helper)
     */
    public void onServiceConnected(Messenger m)
    {
        // Wraps the service's messenger in a proxy and registers the stub's messenger with it, so
        // the service sends later progress and state updates back to this client.
        RemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        RemoteService.onClientUpdated(DownloaderClientStub.getMessenger());
    }

    public void onDownloadProgress(DownloadProgressInfo progress)
    {
    }

    public void onDownloadStateChanged(int newState)
    {
        switch (newState)
        {
        case IDownloaderClient.STATE_IDLE:
            Log.d(this.Activity.getPackageName(), "onDownloadStateChanged STATE_IDLE");
            break;
        case IDownloaderClient.STATE_FETCHING_URL:
            Log.d(this.Activity.getPackageName(), "onDownloadStateChanged STATE_FETCHING_URL");
            break;
        case IDownloaderClient.STATE_CONNECTING:
            Log.d(this.Activity.getPackageName(), "onDownloadStateChanged STATE_CONNECTING");
            break;
        case IDownloaderClient.STATE_DOWNLOADING:
            Log.d(this.Activity.getPackageName(), "onDownloadStateChanged STATE_DOWNLOADING");
            // Built once per download; later DOWNLOADING states reuse the open dialog.
            if (this.DownloadProgressView == null)
            {
                // The style is set before show, which builds the dialog's layout from it.
                this.DownloadProgressView = new ProgressDialog(this.Activity);
                this.DownloadProgressView.setTitle(device_helper.GetString("global_please_wait"));
                this.DownloadProgressView.setMessage(device_helper.GetString("obb_info_downloading"));
                this.DownloadProgressView.setCancelable(false);
                this.DownloadProgressView.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.DownloadProgressView.show();
                // Created together with the dialog, so COMPLETED finds a handler only if a dialog
                // was shown.
                this.DismissDownloadProgressDialogHandler =
                        new Handler()
                        {
                            @Override
                            public void handleMessage(Message msg)
                            {
                                // The null check lets the dismiss message arrive more than once
                                // without error, and clearing the field lets a later download
                                // build a new dialog.
                                if(ObbHelper.this.DownloadProgressView != null)
                                {
                                    ObbHelper.this.DownloadProgressView.dismiss();
                                    ObbHelper.this.DownloadProgressView = null;
                                }
                            }
                        };
            }
            break;
        case IDownloaderClient.STATE_COMPLETED:
            Log.d(this.Activity.getPackageName(), "onDownloadStateChanged STATE_COMPLETED");
            // The file is checked again on completion; a missing or wrong-sized file shows an
            // error whose OK button quits the app.
            if(this.ExpansionFileIsDelivered())
            {
                this.FileIsDownloaded = true;
            }
            else
            {
                dialog_message_box.showMessageBox(device_helper.GetString("global_error"),
                                                  device_helper.GetString("obb_fail_no_obb"),
                                                  this.CreateQuitAppHandler(),
                                                  this.Activity);
            }
            if(this.DismissDownloadProgressDialogHandler != null)
            {
                // The dismiss request goes through the handler built together with the dialog.
                this.Activity.runOnUiThread
                (
                        new Runnable()
                        {
                            public void run()
                            {
                                ObbHelper.this.DismissDownloadProgressDialogHandler.sendMessage(new Message());
                            }
                        }
                );
            }
            break;
        // These paused and failed states all fall through to one message box that shows the
        // library's text for the state; pressing OK quits the app.
        case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
            // Same error
        case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
            // Same error
        case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
            // Same error
        case IDownloaderClient.STATE_FAILED_UNLICENSED:
            // Same error
        case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            // Same error
        case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
            dialog_message_box.showMessageBox(device_helper.GetString("global_error"),
                    this.Activity.getString(Helpers.getDownloaderStringResourceIDFromState(newState)),
                    this.CreateQuitAppHandler(),
                    this.Activity);
            break;
        case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
            Log.d(this.Activity.getPackageName(), "onDownloadStateChanged STATE_PAUSED_WIFI_DISABLED");
            // Unlike the other errors, OK here opens the Wi-Fi settings and leaves the app
            // running.
            dialog_message_box.showMessageBox(device_helper.GetString("global_error"),
                                              this.Activity.getString(Helpers.getDownloaderStringResourceIDFromState(newState)),
                                              this.CreateShowWifiSettingsHandler(),
                                              this.Activity);
            break;
        case IDownloaderClient.STATE_FAILED:
            // A generic failure uses the game's own string rather than the library's, then quits
            // on OK.
            dialog_message_box.showMessageBox(device_helper.GetString("global_error"),
                    device_helper.GetString("obb_fail_unknown"),
                    this.CreateQuitAppHandler(),
                    this.Activity);
            break;
        default:
            // Unrecognised states are only logged.
            Log.d(this.Activity.getPackageName(), "onDownloadStateChanged unknown error" + newState);
            break;
        }
    }

    /**
     * Non-null from the first DOWNLOADING state until the dismiss handler runs.
     */
    public ProgressDialog DownloadProgressView;
    /**
     * Null until DownloadObbFile runs; Connect and Disconnect skip it while it is null.
     */
    public IStub DownloaderClientStub;
    private boolean FileIsDownloaded;
    private IDownloaderService RemoteService;
    private Handler DismissDownloadProgressDialogHandler;
    private NativeActivity Activity;
    private static ObbHelper Instance;
    private ExpansionFile ExpansionFile;
}
