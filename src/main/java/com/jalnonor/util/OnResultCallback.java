package com.jalnonor.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Relays the wrapped intent through startActivityForResult and passes its result to the listener
 * given to launch.
 */
public class OnResultCallback extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);

        Log.i("OnResultCallback", "onCreateBundle");

        Intent intent = this.getIntent();
        if (intent == null)
            return;

        if (intent.hasExtra("intent")) {
            Intent newTastk = intent.getParcelableExtra("intent");
            if (newTastk != null) {
                try {
                    // Request code 1 is never checked, so every result goes to the listener.
                    startActivityForResult(newTastk, 1);
                } catch (Exception e)
                {
                    Log.e("OnResultCallback", String.valueOf(e.getLocalizedMessage()));
                    // Nothing was started, so the listener hears a cancel and the relay closes.
                    onActivityResult(1, RESULT_CANCELED, null);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (pendingListener != null) {
            pendingListener.onResult(resultCode, resultData);
        }
        // Closes this relay activity even when no listener is left, as after a process restart.
        finish();
    }

    public static void launch(Activity activity, Intent newTaskIntent, ResultListener listener) {

        Intent intent = new Intent(activity, OnResultCallback.class);
        intent.putExtra("intent", newTaskIntent);
        // Static so the new activity instance can reach it; a second launch before a result
        // arrives replaces the earlier listener.
        pendingListener = listener;

        activity.startActivity(intent);
    }

    /**
     * Interface definition for a callback to be invoked when a result is received for an intent.
     */
    public interface ResultListener {
        /**
         * Called when the launched activity returns a result.
         *
         * @param resultCode Result result code.
         * @param data       The result Intent.
         */
        void onResult(int resultCode, Intent data);
    }

    private static ResultListener pendingListener;
}
