/*
 * Checks InputVirtualKeyboard after the keyboard is shown over the text cat. Edits reach the
 * engine as backspaces and characters for the difference between the old and new text. Delete and
 * enter key events go straight to the engine without changing the text. In full-screen mode, Done
 * resends the whole text and hides the keyboard.
 */
package com.belsavio.mojito;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.belsavio.islander.Loader;

import engine.Engine;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VirtualKeyboardTest
{
    private Loader Activity;
    private InputMethodManager InputMethods;

    @Before
    public void showCat()
    {
        // The field is static: each test starts as a fresh process would.
        InputVirtualKeyboard.EditTextField = null;
        Activity = Robolectric.buildActivity(Loader.class).get();
        InputMethods = (InputMethodManager) Activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Robolectric's input method manager is forced out of full-screen mode here; one test sets
        // it back to true to take the full-screen path.
        ReflectionHelpers.setField(InputMethods, "mFullscreenMode", false);
        InputVirtualKeyboard.showSoftKeyboard(Activity, "cat");
        ShadowLooper.idleMainLooper();
        // Cleared after showing, so each test sees only the calls its own edits make.
        Engine.Calls.clear();
    }

    @Test
    public void editsReachTheEngineAsTheirDifference()
    {
        assertTrue(shadowOf(InputMethods).isSoftInputVisible());
        // From cat to cart the shared prefix is ca, so one backspace removes t, and then r and t
        // are typed.
        InputVirtualKeyboard.EditTextField.setText("cart");

        assertEquals(Arrays.asList("EnterBackspace()", "EnterCharacter(r)", "EnterCharacter(t)"), Engine.Calls);
    }

    @Test
    public void deleteAndEnterKeysGoStraightToTheEngine()
    {
        InputConnection connection = InputVirtualKeyboard.EditTextField.onCreateInputConnection(new EditorInfo());
        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        assertEquals(Arrays.asList("EnterBackspace()", "FocusLost()"), Engine.Calls);
        // The text stays cat, since these key events bypass the field's contents.
        assertEquals("cat", InputVirtualKeyboard.EditTextField.getText().toString());
    }

    @Test
    public void fullScreenDoneResendsTheWholeTextAndHides()
    {
        ReflectionHelpers.setField(InputMethods, "mFullscreenMode", true);
        InputVirtualKeyboard.EditTextField.setText("dog");
        InputVirtualKeyboard.EditTextField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();

        // Only six calls: with full-screen mode on, setText sent nothing. Done then erased the
        // three characters of cat and typed each letter of dog.
        assertEquals(Arrays.asList("EnterBackspace()", "EnterBackspace()", "EnterBackspace()",
                "EnterCharacter(d)", "EnterCharacter(o)", "EnterCharacter(g)"), Engine.Calls);
        assertFalse(shadowOf(InputMethods).isSoftInputVisible());
    }

    @Test
    public void hideSoftKeyboardHidesIt()
    {
        InputVirtualKeyboard.hideSoftKeyboard(Activity);
        assertFalse(shadowOf(InputMethods).isSoftInputVisible());
    }
}
