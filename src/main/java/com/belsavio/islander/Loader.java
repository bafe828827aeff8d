/*
 * Android entry activity that loads the game's native libraries, points device_helper at itself,
 * and starts the expansion-file download before the base activity is created. onResume and onStop
 * connect and disconnect the download client stub.
 */
package com.belsavio.islander;

import android.os.Bundle;

import com.belsavio.mojito.ObbHelper;
import com.belsavio.mojito.device_helper;
import com.belsavio.mojito.platform_application_android;

import unnamed.u5104;

public class Loader extends platform_application_android
{
    static
    {
        // Runs once when the class is initialised, so the libraries are loaded before any instance
        // exists.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("islander");
    }

    public Loader()
    {
        device_helper.Instance = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        u5104.三(this);
        
        Helper = new ObbHelper(this);
        if (!Helper.ExpansionFileIsDelivered())
        {
            Helper.DownloadObbFile();
        }
        
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void  onResume() {
        if (Helper != null)
        {
            Helper.Connect(this);
        }
        super.onResume();
     }
    
    @Override
    public void onStop() {
        if (Helper != null)
        {
            Helper.Disconnect(this);
        }
        super.onStop();
    }
   
    private ObbHelper Helper;
}
