/*
 * Stand-in for an obfuscated outside library whose entry point Loader.onCreate calls first. Its
 * work is not shown by its caller, so this stand-in takes the activity and does nothing with it.
 */
package unnamed;

import android.app.Activity;

public class u5104
{
    public static void 三(Activity activity)
    {
    }
}
