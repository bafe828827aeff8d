/*
 * Keeps native text in step with the hidden edit field by turning each change into backspaces and
 * characters sent to native code. beforeTextChanged snapshots the old text and afterTextChanged
 * compares it with the new one. In full-screen editing, where those diffs are skipped,
 * onEditorAction instead erases the last committed text and resends the whole field.
 */
package com.belsavio.mojito;

import android.app.NativeActivity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

class InputVirtualKeyboardListener implements TextWatcher, TextView.OnEditorActionListener
{
    InputVirtualKeyboardListener(NativeActivity instance, EditText editTextField)
    {
        this.Instance = instance;
        this.TextField = editTextField;
    }

    private boolean isFullScreenEdit()
    {
       return ((InputMethodManager) TextField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).isFullscreenMode();
    }

    /**
     * Implemented in native code; the library must be loaded before any of these are called.
     */
    public native static void EnterBackspace();
    public native static void EnterCharacter(char character);
    public native static void FocusLost();

    @Override
    public void afterTextChanged(final Editable text)
    {
        if(isFullScreenEdit())
            return;

        int min_text_length;
        int index_for_discrepancy;
        int delete_character_count;
        int added_character_count;

        // Worked diff: old "hello" and new "help!" share the prefix "hel", so
        // index_for_discrepancy is 3; 5 - 3 = 2 backspaces remove "lo" and the last 2 new
        // characters, "p!", are sent.
        if(text.length() > this.Text.length())
        {
            min_text_length = this.Text.length();
        }
        else
        {
            min_text_length = text.length();
        }
        // The loop stops at the first differing index, or at the shorter length when one text is a
        // prefix of the other.
        for(index_for_discrepancy = 0; index_for_discrepancy < min_text_length; ++index_for_discrepancy)
        {
            if(text.charAt(index_for_discrepancy) != this.Text.charAt(index_for_discrepancy))
                break;
        }
        // Everything in the old text after the shared prefix is deleted and everything in the new
        // text after it is retyped, so an edit in the middle resends the whole tail.
        delete_character_count = this.Text.length() - index_for_discrepancy;
        added_character_count = text.length() - index_for_discrepancy;

        for(; delete_character_count > 0; --delete_character_count)
        {
            InputVirtualKeyboardListener.EnterBackspace();
        }
        if((added_character_count > 0) && (text.length() > 0))
        {
            CharSequence added_characters = text.subSequence(text.length() - added_character_count, text.length());

            for(int index = 0; index < added_characters.length(); ++index)
            {
                InputVirtualKeyboardListener.EnterCharacter(added_characters.charAt(index));
            }
        }
        this.Text = text.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after)
    {
        // Snapshot of the text just before the change, the baseline for afterTextChanged.
        this.Text = text.toString();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count)
    {
        // Unused, text is replaced in afterTextChanged
        return;
    }

    public boolean onEditorAction(final TextView textView, int actionId, KeyEvent event)
    {
        boolean handled = false;

        if(isFullScreenEdit())
        {
            if (this.OriginText != null)
            {
                // Example: with OriginText "ab" and the editor holding "abc", two backspaces are
                // sent, then 'a', 'b' and 'c'.
                for (int number = this.OriginText.length(); number > 0; --number)
                {
                    InputVirtualKeyboardListener.EnterBackspace();
                }
            }

            String fullScreenString = textView.getText().toString();
            for(int index = 0; index < fullScreenString.length(); ++index)
            {
                InputVirtualKeyboardListener.EnterCharacter(fullScreenString.charAt(index));
            }
            // Native code now holds this text: the next commit erases it.
            this.OriginText = fullScreenString;
        }

        // Done hides the keyboard and reports the action handled; any other action returns false
        // so the default handling runs.
        if(actionId == EditorInfo.IME_ACTION_DONE)
        {
            this.Instance.runOnUiThread
            (
                    new Runnable()
                    {
                        public void run()
                        {
                            InputMethodManager input_method_manager =
                                    (InputMethodManager) InputVirtualKeyboardListener.this.Instance.getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                            input_method_manager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                        }
                    }
            );
            handled = true;
        }
        return handled;
    }

    public void SetOriginText(final String text)
    {
        this.OriginText = text;
    }

    private String OriginText;
    private String Text;
    private NativeActivity Instance;
    private EditText TextField;
}
