/*
 * Checks Native's small activity helpers: copying text to the clipboard, a short toast, the
 * keep-screen-on window flag, and crash messages and the user id going to FirebaseCrashlytics.
 */
package com.jalnonor.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalnonor.asuraonline.Logs;
import com.jalnonor.asuraonline.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeTest {
    private Activity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void copyToClipboardSetsPrimaryClip() {
        Native.copyToClipboard(activity, "code-123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is the first item of the primary clip.
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void toastShowsTextShortly() {
        Native.toast(activity, "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void keepScreenOnSetsAndClearsFlag() {
        Native.setKeepScreenOn(activity, true);
        // Only the keep-screen-on bit is compared, so other window flags do not matter.
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Native.setKeepScreenOn(activity, false);
        // false clears the bit rather than leaving it set.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void crashReportsReachCrashlytics() {
        Native.logCrash("boom");
        // The Crashlytics class here logs each call under its own tag with the method name as
        // prefix, which is what these lines read back.
        assertEquals("log boom", Logs.last("FirebaseCrashlytics"));
        Native.setUserID("player-7");
        // setUserID forwards to setUserId.
        assertEquals("setUserId player-7", Logs.last("FirebaseCrashlytics"));
    }
}
