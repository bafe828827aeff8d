/*
 * Shows modal alert dialogs on the UI thread for callers on any thread. One form notifies a
 * handler after OK, one just closes, and the yes/no form blocks its caller until a button is
 * pressed, passing the answer back through a semaphore in ResultClass. None of the dialogs can be
 * cancelled by back or an outside touch, so only a button closes them.
 */
package com.belsavio.mojito;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Semaphore;

public class dialog_message_box
{
    /**
     * Returns at once; the dialog appears later on the UI thread.
     */
    public static void showMessageBox(
            final String title,
            final String message,
            final Handler message_box_is_hidden_handler,
            Object application_instance)
    {
        final NativeActivity application_instance_activity = (NativeActivity) application_instance;
        application_instance_activity.runOnUiThread
        (
            new Runnable()
            {
                public void run()
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(application_instance_activity);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(message);
                    alertDialog.setTitle(title);
                    alertDialog.setButton("OK",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                // An empty message tells the handler the box is gone; the handler
                                // must be non-null, and ObbHelper uses it to quit or to open
                                // settings.
                                message_box_is_hidden_handler.sendMessage(new Message());
                            }
                        });
            
                    alertDialog.show();
                }
            }
        );
    }


    /**
     * The argument order here is message before title, the reverse of the handler form.
     */
    public static void showMessageBox(final String message, final String title, Object application_instance)
    {
        final NativeActivity application_instance_activity = (NativeActivity) application_instance;
        application_instance_activity.runOnUiThread
        (
            new Runnable()
            {
                public void run()
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(application_instance_activity);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(message);
                    alertDialog.setTitle(title);
                    alertDialog.setButton("OK",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                    alertDialog.show();
                }
            }
        );
    }

    /**
     * The caller blocks until Yes or No is clicked, so it must not be the UI thread, which has to
     * stay free to show the dialog and handle the click.
     */
    public static boolean showYesNoMessageBox(final String title, final String message, Object application_instance)
    {
        try {
            final NativeActivity application_instance_activity = (NativeActivity) application_instance;
            // Created before posting, so its lock is already held when the runnable runs.
            final ResultClass resultClass = new ResultClass();

            application_instance_activity.runOnUiThread
            (
                    new Runnable()
                    {
                        public void run()
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(application_instance_activity);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage(message);
                            alertDialog.setTitle(title);
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                            // set stores the answer before releasing the lock, so
                                            // get sees it.
                                            resultClass.set(true);
                                        }
                                    });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                            resultClass.set(false);
                                        }
                                    });
                            alertDialog.show();
                        }
                    }
            );

            // Blocks until one of the buttons releases the lock
            return resultClass.get();
        }
        catch (InterruptedException e)
        {
            // An interrupt while waiting, or while building ResultClass, counts as No.
            return false;
        }

    }

    /**
     * One-shot result slot: a one-permit semaphore taken in the constructor, so get blocks until
     * set gives the permit back.
     */
    static public class ResultClass {
        private boolean Result;
        private Semaphore lock = new Semaphore(1);

        ResultClass() throws InterruptedException
        {
            // Taking the only permit here is what makes the first get wait.
            lock.acquire();
        }

        boolean get() throws InterruptedException {
            // Blocks until set releases the permit, then keeps it, so a second get on the same
            // object would wait again.
            lock.acquire();
            return Result;
        }

        void set(boolean newResult)
        {
            Result = newResult;
            // Publishes the result; the semaphore release makes the write visible to the thread
            // returning from get.
            lock.release(1);
        }
    }
}
