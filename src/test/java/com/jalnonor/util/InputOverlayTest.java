/*
 * Drives InputOverlay on a live MainActivity: show fills an EditText and shows its parent view,
 * with the last argument choosing the input type (0 text, 1 password, 2 number); the button or the
 * Done action passes the text to onNativeTextUpdated and hides the view, while Back and dismiss
 * hide it without passing anything on.
 */
package com.jalnonor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jalnonor.asuraonline.Logs;
import com.jalnonor.asuraonline.MainActivity;
import com.jalnonor.asuraonline.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputOverlayTest {
    private Activity activity;
    private InputOverlay overlay;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        overlay = new InputOverlay();
    }

    private EditText edit() {
        return activity.findViewById(R.id.input_edit);
    }

    private View overlayView() {
        // Visibility is set on the EditText's parent, the overlay root.
        return (View) edit().getParent();
    }

    @Test
    public void showsTextAndButtonHandsItOn() {
        overlay.show(activity, "hero", "name", 0);
        assertEquals("hero", edit().getText().toString());
        // The cursor goes to the end, 4 being the length of "hero".
        assertEquals(4, edit().getSelectionEnd());
        assertEquals("name", edit().getHint().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT, edit().getInputType());
        // Mode 0 keeps the field single-line.
        assertTrue(edit().getTransformationMethod() instanceof SingleLineTransformationMethod);
        assertEquals(View.VISIBLE, overlayView().getVisibility());

        edit().setText("knight");
        activity.findViewById(R.id.input_button).performClick();
        // The text handed on is what the field holds at the click, not the text passed to show.
        assertEquals("onNativeTextUpdated knight", Logs.last("MainActivity"));
        assertEquals(View.GONE, overlayView().getVisibility());
    }

    @Test
    public void secondShowReusesViewAsPasswordAndEditorActionHandsOn() {
        overlay.show(activity, "", "", 0);
        View first = overlayView();
        overlay.show(activity, "secret", "password", 1);
        // A second show reuses the first overlay view instead of adding another.
        assertSame(first, overlayView());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit().getInputType());
        assertTrue(edit().getTransformationMethod() instanceof PasswordTransformationMethod);

        // The initial text given to show, "secret", is passed on unchanged.
        edit().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("onNativeTextUpdated secret", Logs.last("MainActivity"));
        assertEquals(View.GONE, overlayView().getVisibility());
    }

    @Test
    public void backAndDismissHideWithoutHandingOn() {
        overlay.show(activity, "12", "amount", 2);
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit().getInputType());
        // Back is sent before the input method sees it, as a key-down only.
        overlayView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, overlayView().getVisibility());

        overlay.show(activity, "12", "amount", 2);
        overlay.dismiss(activity);
        assertEquals(View.GONE, overlayView().getVisibility());
        // Nothing was logged under the tag in this test, so neither Back nor dismiss called
        // onNativeTextUpdated.
        assertNull(Logs.last("MainActivity"));
    }
}
