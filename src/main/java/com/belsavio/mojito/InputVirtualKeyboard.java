/*
 * Bridges native text entry to the Android soft keyboard through one hidden, zero-size EditText
 * kept in static fields. showSoftKeyboard creates that field on first use on the UI thread, fills
 * it with the current text, focuses it and forces the keyboard up; the attached listener then
 * turns edits into native backspace and character calls. Delete and Enter key events are caught
 * before the field sees them, and a zero measure spec hides the keyboard again. The activity in
 * Instance must be set before the field is built, since it is the field's context.
 */
package com.belsavio.mojito;

import android.app.NativeActivity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class InputVirtualKeyboard
{
    public static void showSoftKeyboard(Object application_instance, final String text_to_display)
    {
        // Stored before posting, because setupKeyboardForEditText and the posted runnable read
        // Instance rather than a parameter.
        InputVirtualKeyboard.Instance = (NativeActivity) application_instance;
        // Views may only be created and changed on the UI thread, so all work on the field is
        // posted there.
        InputVirtualKeyboard.Instance.runOnUiThread
        (
                new Runnable()
                {
                    public void run()
                    {
                        InputVirtualKeyboard.setupKeyboardForEditText();

                        // The field is cleared and refilled so it mirrors the text the native side
                        // already holds; the caret then goes to the end, e.g. index 3 after "abc".
                        InputVirtualKeyboard.EditTextField.getText().clear();
                        InputVirtualKeyboard.EditTextField.setText(text_to_display, TextView.BufferType.EDITABLE);
                        InputVirtualKeyboard.EditTextField.setSelected(true);
                        InputVirtualKeyboard.EditTextField.setSelection(text_to_display.length());
                        // Records the starting text so a full-screen editor commit can erase
                        // exactly that many characters on the native side.
                        InputVirtualKeyboard.Listener.SetOriginText(text_to_display);
                        InputVirtualKeyboard.EditTextField.requestFocus();
                        InputMethodManager input_method_manager =
                                (InputMethodManager) InputVirtualKeyboard.Instance.getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        input_method_manager.showSoftInput(
                                InputVirtualKeyboard.EditTextField,
                                InputMethodManager.SHOW_FORCED);
                    };
                }
        );
    }

    public static void hideSoftKeyboard(Object application_instance)
    {
        NativeActivity activity = (NativeActivity) application_instance;
        InputMethodManager input_method_manager =
                (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        // Uses the hidden field's window token, so showSoftKeyboard must have created the field
        // before this is called.
        input_method_manager.hideSoftInputFromWindow(InputVirtualKeyboard.EditTextField.getWindowToken(), 0);
    }

    public static void setupKeyboardForEditText()
    {
        // The field, its listener and its place in the window are made only once; later calls
        // reuse them.
        if (InputVirtualKeyboard.EditTextField == null)
        {
            InputVirtualKeyboard.EditTextField =
                    new EditText(InputVirtualKeyboard.Instance)
                    {
                        @Override
                        public InputConnection onCreateInputConnection(EditorInfo outAttrs)
                        {
                            // Wraps the keyboard's connection so key events the keyboard sends can
                            // be handled before the EditText applies them.
                            return new InputConnectionWrapper(super.onCreateInputConnection(outAttrs), true)
                            {

                                @Override
                                public boolean sendKeyEvent(KeyEvent event)
                                {
                                    // Only key-down events are mapped, so each press gives one
                                    // native call; key-up events fall through to the default
                                    // handling.
                                    if(event.getAction() == KeyEvent.ACTION_DOWN)
                                    {
                                        // Here you can manage the keys...
                                        switch (event.getKeyCode())
                                        {
                                            case KeyEvent.KEYCODE_DEL:
                                                // Because the event is consumed here, the press
                                                // reaches native code directly and never edits the
                                                // hidden field.
                                                InputVirtualKeyboardListener.EnterBackspace();
                                                return true;
                                            case KeyEvent.KEYCODE_ENTER:
                                                // Enter ends the edit on the native side and is
                                                // likewise kept out of the field.
                                                InputVirtualKeyboardListener.FocusLost();
                                                return true;
                                            default:
                                                break;
                                        }
                                    }

                                    return super.sendKeyEvent(event);
                                }
                            };
                        }

                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
                        {
                            // A packed measure spec of 0 means UNSPECIFIED mode with size 0; in
                            // that case the keyboard is hidden and the field loses focus, then
                            // measuring goes on as normal.
                            if (widthMeasureSpec == 0 || heightMeasureSpec == 0)
                            {
                                InputVirtualKeyboard.Instance.runOnUiThread
                                (
                                        new Runnable()
                                        {
                                            public void run()
                                            {
                                                InputMethodManager input_method_manager =
                                                        (InputMethodManager) InputVirtualKeyboard.Instance.getSystemService(
                                                                Context.INPUT_METHOD_SERVICE);
                                                input_method_manager.hideSoftInputFromWindow(
                                                        InputVirtualKeyboard.EditTextField.getWindowToken(), 0);
                                                InputVirtualKeyboard.EditTextField.clearFocus()   ;
                                            }
                                        }
                                );
                            }
                            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                        }

                    };
            InputVirtualKeyboard.Listener = new InputVirtualKeyboardListener(InputVirtualKeyboard.Instance, InputVirtualKeyboard.EditTextField);
            InputVirtualKeyboard.EditTextField.addTextChangedListener(InputVirtualKeyboard.Listener);
            InputVirtualKeyboard.EditTextField.setOnEditorActionListener(InputVirtualKeyboard.Listener);
            // With a 0 by 0 layout the field is never visible, yet it can still take focus and
            // receive keyboard input.
            InputVirtualKeyboard.Instance.getWindow().addContentView(InputVirtualKeyboard.EditTextField,
                   new ViewGroup.LayoutParams(0, 0));
        }
    }

    public static InputVirtualKeyboardListener Listener;
    public static EditText EditTextField;
    public static NativeActivity Instance;
}
