package com.belsavio.mojito;

import android.content.Intent;

/**
 * Receives the activity results that platform_application_android forwards to each added listener.
 */
public interface IOnActivityResultListener
{
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
