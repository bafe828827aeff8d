/*
 * Static helpers that report Android storage locations: the activity's internal files directory,
 * the external storage root, and whether external storage is mounted. It also holds two static
 * slots, one for a progress dialog and one for the native activity.
 */
package com.belsavio.mojito;

import android.app.Activity;
import android.app.NativeActivity;
import android.app.ProgressDialog;
import android.os.Environment;

public class persistent_physical_system_android {
    /**
     * Throws ClassCastException unless the argument is an Activity.
     */
    static String GetOutputBaseDirectory( Object activity ) {
        return ((Activity) activity).getFilesDir().getAbsolutePath();
    }
    
    public static String GetExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public static boolean IsExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
    
    public static ProgressDialog ProgressView;
    public static NativeActivity Instance = null;
}
