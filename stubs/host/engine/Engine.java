/*
 * Stand-in for the game's native engine (libgnustl_shared, libfmodex, libfmodevent, libislander) and
 * for NativeActivity's loading of it: Robolectric shadows, listed in robolectric.properties. It takes
 * every native call of the Java layer, prints it and keeps it in Calls; like the engine's static
 * initializers, it releases platform_application_android.onCreate once per process, when that first waits for it.
 */
package engine;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import com.belsavio.mojito.platform_application_android;
import com.belsavio.mojito.store_dlc_manager_android;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

public class Engine
{
    /** Each native call received, in order, as name(arguments). */
    public static final List<String> Calls = Collections.synchronizedList(new ArrayList<String>());

    static void receive(String name, Object... arguments)
    {
        String call = name + "(" + Arrays.stream(arguments).map(String::valueOf).collect(Collectors.joining(", ")) + ")";
        System.out.println("engine: " + call);
        Calls.add(call);
    }

    /** NativeActivity.onCreate: the activity's own onCreate, then the engine's static initializers. */
    @Implements(NativeActivity.class)
    public static class LoadedNativeActivity extends ShadowActivity
    {
        @RealObject
        private NativeActivity Activity;

        @Implementation
        protected void onCreate(Bundle savedInstanceState)
        {
            // Calls Activity.onCreate directly and skips NativeActivity's own onCreate. On Android
            // that method loads the native library and starts its code; here no library is loaded,
            // and the only work left is the one-time release below.
            reflector(ActivityReflector.class, Activity).onCreate(savedInstanceState);
            if (StaticInitializersExecuted)
            {
                return;
            }
            StaticInitializersExecuted = true;
            final Thread main = Thread.currentThread();
            final Object lock = ReflectionHelpers.getStaticField(platform_application_android.class, "SynchronizedObject");
            new Thread(new Runnable()
            {
                public void run()
                {
                    // Waits until onCreate is waiting on the lock, so that the notify is not lost.
                    while (!isWaitingOn(main, lock))
                    {
                        Thread.yield();
                    }
                    platform_application_android.releaseSynchronizedObject();
                }
            }).start();
        }

        private static boolean StaticInitializersExecuted;

        private static boolean isWaitingOn(Thread thread, Object lock)
        {
            LockInfo waited = ManagementFactory.getThreadMXBean().getThreadInfo(thread.getId()).getLockInfo();
            return waited != null && waited.getIdentityHashCode() == System.identityHashCode(lock);
        }
    }

    @ForType(Activity.class)
    interface ActivityReflector
    {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }

    @Implements(platform_application_android.class)
    public static class PlatformApplication extends LoadedNativeActivity
    {
        @Implementation
        protected static void setAPKFilePath(String apkPath)
        {
            receive("setAPKFilePath", apkPath);
        }

        @Implementation
        protected static void setPackageName(String packageName)
        {
            receive("setPackageName", packageName);
        }
    }

    @Implements(className = "com.belsavio.mojito.InputVirtualKeyboardListener")
    public static class VirtualKeyboard
    {
        @Implementation
        protected static void EnterBackspace()
        {
            receive("EnterBackspace");
        }

        @Implementation
        protected static void EnterCharacter(char character)
        {
            receive("EnterCharacter", character);
        }

        @Implementation
        protected static void FocusLost()
        {
            receive("FocusLost");
        }
    }

    @Implements(store_dlc_manager_android.class)
    public static class Store
    {
        @Implementation
        protected static void setItSupportsInAppPurchases(Boolean value)
        {
            receive("setItSupportsInAppPurchases", value);
        }

        @Implementation
        protected static void setGetItemsQueryResult(String query_result)
        {
            receive("setGetItemsQueryResult", query_result);
        }

        @Implementation
        protected static void setPurchaseProductResult(String query_result)
        {
            receive("setPurchaseProductResult", query_result);
        }

        @Implementation
        protected static void setConsumeProductResult(String consume_result)
        {
            receive("setConsumeProductResult", consume_result);
        }

        @Implementation
        protected static void setPurchasedItems(String purchased_items_query_result)
        {
            receive("setPurchasedItems", purchased_items_query_result);
        }
    }
}
