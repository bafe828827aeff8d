/*
 * Checks the three forms of dialog_message_box. The handler form shows title and message, and on
 * OK it sends the handler exactly one message and closes. The two-string form takes the message
 * first and the title second. The yes/no form, called off the main thread, blocks its caller until
 * a button is pressed. It returns true for the positive button and false for the negative one.
 */
package com.belsavio.mojito;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belsavio.islander.Loader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest
{
    private Loader Activity;

    @Before
    public void createActivity()
    {
        Activity = Robolectric.buildActivity(Loader.class).get();
    }

    @Test
    public void okSendsTheHandlerOneMessage()
    {
        final List<Message> received = new ArrayList<Message>();
        // Bound to the main looper, so the message sent on OK is delivered only when the test
        // idles that looper.
        Handler handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                received.add(msg);
            }
        };
        dialog_message_box.showMessageBox("Title", "Message", handler, Activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Message", shadowOf(dialog).getMessage());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void secondFormTakesMessageBeforeTitle()
    {
        dialog_message_box.showMessageBox("Message", "Title", Activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Message", shadowOf(dialog).getMessage());
    }

    /** Asks from another thread, as the engine does, and presses the button once the dialog shows. */
    private boolean answer(int button) throws Exception
    {
        // The call blocks until answered, so it runs on its own thread while this thread idles the
        // main looper and presses the button.
        ExecutorService engine = Executors.newSingleThreadExecutor();
        Future<Boolean> result = engine.submit(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return dialog_message_box.showYesNoMessageBox("Title", "Quit?", Activity);
            }
        });
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The loop waits for an alert newer than the one remembered before the call. It idles the
        // main looper every 10 ms and gives up after 1000 tries, about 10 seconds.
        for (int tries = 0; ShadowAlertDialog.getLatestAlertDialog() == shown && tries < 1000; ++tries)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        engine.shutdown();
        // The answer must arrive within 10 seconds of the click; otherwise get throws a
        // TimeoutException and the test fails.
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void yesNoBlocksTheCallerUntilAnswered() throws Exception
    {
        // Both answers run in one test, so the second round waits for a dialog newer than the
        // first one.
        assertTrue(answer(AlertDialog.BUTTON_POSITIVE));
        assertFalse(answer(AlertDialog.BUTTON_NEGATIVE));
    }
}
