/*
 * Hosts the native activity and passes each lifecycle event on to a static list of
 * IPlatformActivity handlers; activity results also go to a static list of listeners. onCreate
 * first hands the package name and APK path to native code and calls the base onCreate. It then
 * blocks until releaseSynchronizedObject sets the shared flag, and only after that forwards
 * onCreate to the handlers. The tables and the flag are static, so every instance of this activity
 * shares them.
 */
package com.belsavio.mojito;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class platform_application_android extends NativeActivity
{
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
    	// Pass the package name of the running apk to native code
    	String packageName = getPackageName();
    	setPackageName( packageName );
    	
    	// Find the apk path of the current application
    	PackageManager packageManager = getApplicationContext().getPackageManager();
        // Scans every installed package for an exact name match; if none matches, the empty string
        // is passed on as the APK path.
        List<ApplicationInfo> applications = packageManager.getInstalledApplications( 0 );
        String realAPKPath = "";
        
        for (ApplicationInfo applicationInfo : applications)
        {
            if(applicationInfo.packageName.equals(packageName))
            {
            	realAPKPath = applicationInfo.sourceDir;
                break;
            }
        }    	
    	setAPKFilePath( realAPKPath );
    	
        // Both native setters run before the base onCreate, so their values are already stored
        // when it starts.
        super.onCreate( savedInstanceState );
    	// wait until the static initializers have been executed before proceeding
    	
		try
		{
			synchronized (SynchronizedObject)
			{
				Log.v(LogTag, "Acquire semaphore to wait for static initializers to be executed");
				// The loop re-checks the flag, so a release that happened before this point is not
				// missed and a spurious wakeup simply waits again; the UI thread stays blocked
				// until releaseSynchronizedObject has run.
				while (!StaticInitializersExecuted)
				{
					SynchronizedObject.wait();
				}
			}
		}
		catch (InterruptedException e)
		{
			// On interrupt the wait ends without the flag set, and onCreate still goes on to
			// forward to the handlers.
			Log.e(LogTag, "Interrupted exception when waiting for semaphore");
		}
		
		Log.v(LogTag, "Resume onCreate after waiting semaphore");
		
		// Handlers see onCreate only after the wait, in the order they were added.
		for (IPlatformActivity IPA : ActivityInterfaceTable)
		{
			IPA.onCreate(this, savedInstanceState);
		}
    }
    
    public void onDestroy()
    {
    	// In each forwarded callback the base class runs first, then the handlers.
    	super.onDestroy();
    	
    	for (IPlatformActivity IPA : ActivityInterfaceTable)
    	{
    		IPA.onDestroy();
    	}
    }
    
    public void onPause()
    {
    	super.onPause();
    	
    	for (IPlatformActivity IPA : ActivityInterfaceTable)
    	{
    		IPA.onPause();
    	}
    }

    public void onResume()
    {
    	super.onResume();
    	
    	for (IPlatformActivity IPA : ActivityInterfaceTable)
    	{
    		IPA.onResume();
    	}
    }
    
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
    	super.onSaveInstanceState(savedInstanceState);
    	
    	for (IPlatformActivity IPA : ActivityInterfaceTable)
    	{
    		IPA.onSaveInstanceState(savedInstanceState);
    	}
    }

    public void addOnActivityResultListener( IOnActivityResultListener listener ) {
        OnActivityResultListenerTable.add( listener );
    }
    
    public void removeOnActivityResultListener( IOnActivityResultListener listener ) {
        OnActivityResultListenerTable.remove( listener );
    }
    
    public void addActivityInterface( IPlatformActivity activity ) {
        ActivityInterfaceTable.add( activity );
    }
    
    public void removeActivityInterface( IPlatformActivity activity ) {
        ActivityInterfaceTable.remove( activity );
    }
    
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {
        super.onActivityResult(requestCode, resultCode, intent);
        
        // Every result goes to the interface table first and then to the listener table; no
        // request-code filtering happens at this level.
        for (IPlatformActivity IPA : ActivityInterfaceTable)
        {
            IPA.onActivityResult(requestCode, resultCode, intent);
        }
        
        for( IOnActivityResultListener listener : OnActivityResultListenerTable ) {
            listener.onActivityResult( requestCode, resultCode, intent );
        }
    }
    
    public static void releaseSynchronizedObject()
    {
    	Log.v(LogTag, "releaseSynchronizedObject");
    	
    	synchronized (SynchronizedObject)
		{
    		StaticInitializersExecuted = true;
    		// notify wakes a single waiter, and onCreate is the only waiter in this class; setting
    		// the flag under the same lock makes the new value visible to the waiting thread.
    		SynchronizedObject.notify();
		}
    }
    
    static double getAvailableMemory()
    {
    	// Estimates remaining memory in bytes as the Java heap limit minus used Java heap minus
    	// allocated native heap; for example max 256 MB, total 64 MB, free 16 MB and native 20 MB
    	// give 256 minus 48 minus 20, which is 188 MB.
    	double total = Runtime.getRuntime().totalMemory();
        double free = Runtime.getRuntime().freeMemory();
        double nativeMemory = Debug.getNativeHeapAllocatedSize();
        double dalvikMemory = total - free;
        double max = Runtime.getRuntime().maxMemory();

        return max - dalvikMemory - nativeMemory;
    }
    
    static long getTotalMemory()
    {
    	long result = -1;
    	
    	try
    	{
    		// The first line of /proc/meminfo is the MemTotal entry in kilobytes, and its second
    		// whitespace-separated token is the number.
    		FileReader FR = new FileReader("/proc/meminfo");
    		BufferedReader BR = new BufferedReader(FR, 8192);
    		String total = BR.readLine();
    		String valueStr = total.split("\\s+")[1];
    		int value = Integer.valueOf(valueStr);
    		// The long literal keeps the product out of int range limits: 2048000 kB times 1024
    		// would overflow an int.
    		result = ( 1024L * value );
    		BR.close();
    	}
    	catch (IOException e)
    	{
    		// result stays -1 when /proc/meminfo can't be read
    	}
    	
    	
    	return result;
    }
    
    private static String LogTag = "MojitoPlatformApplication";
    private static Object SynchronizedObject = new Object();
    /**
     * Written only by releaseSynchronizedObject and read by onCreate, both while holding
     * SynchronizedObject.
     */
    private static boolean StaticInitializersExecuted = false;
    
	/**
	 * Duplicates are allowed and each copy gets every call; remove drops only the first matching
	 * entry.
	 */
	private static ArrayList<IOnActivityResultListener> OnActivityResultListenerTable = new ArrayList<IOnActivityResultListener>();
	private static ArrayList<IPlatformActivity> ActivityInterfaceTable = new ArrayList<IPlatformActivity>();
    
    static native void setAPKFilePath( String apkPath );
    static native void setPackageName( String packageName );
}
