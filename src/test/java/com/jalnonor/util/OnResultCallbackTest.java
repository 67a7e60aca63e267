/*
 * OnResultCallback.launch starts the OnResultCallback activity, which starts the given intent for
 * a result, hands the result code and data to the listener, and then finishes.
 */
package com.jalnonor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalnonor.asuraonline.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OnResultCallbackTest {
    @Test
    public void relaysResultToListenerAndFinishes() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent pick = new Intent(Intent.ACTION_PICK);
        Object[] got = new Object[2];
        OnResultCallback.launch(main, pick, (resultCode, data) -> {
            got[0] = resultCode;
            got[1] = data;
        });

        // launch itself starts only the relay; the picked intent is started once the relay is
        // created.
        Intent relayIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(OnResultCallback.class.getName(), relayIntent.getComponent().getClassName());
        Activity relay = Robolectric.buildActivity(OnResultCallback.class, relayIntent).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(relay).getNextStartedActivityForResult();
        // The relay forwards the caller's intent with its action.
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());

        Intent data = new Intent().putExtra("item", 5);
        // Simulates the picked activity returning RESULT_OK with data to the relay.
        shadowOf(relay).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertEquals(Activity.RESULT_OK, got[0]);
        // The listener gets the very Intent delivered, not a copy.
        assertSame(data, got[1]);
        assertTrue(relay.isFinishing());
    }
}
