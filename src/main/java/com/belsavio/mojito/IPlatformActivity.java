/*
 * Base for platform add-ons that follow an activity's lifecycle: every hook is an empty default,
 * so a subclass overrides only the events it needs.
 */
package com.belsavio.mojito;

import android.content.Intent;
import android.os.Bundle;

public abstract class IPlatformActivity
{
    public void onCreate(platform_application_android application_instance, Bundle savedInstanceState)
    {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    public void onResume()
    {

    }

    public void onPause()
    {

    }

    public void onDestroy()
    {

    }

    public void onSaveInstanceState(Bundle savedInstanceState)
    {

    }
}
