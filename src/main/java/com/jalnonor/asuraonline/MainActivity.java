/*
 * Six static entry points take results from the helpers and write each as one info line under the
 * tag "MainActivity": the callback's name, then its arguments joined by single spaces.
 */
package com.jalnonor.asuraonline;

import android.app.Activity;
import android.util.Log;

/**
 * The launcher. The helpers in com.jalnonor.util and app.net hand their results to these static
 * callbacks; each passes its values on to the game engine, which is not in this repository, so
 * they are written to the log where the engine would take them.
 */
public class MainActivity extends Activity {
    /**
     * Tests read these lines back by this exact tag through Logs.last, so the tag and the message
     * prefixes are part of what they check.
     */
    private static final String TAG = "MainActivity";

    public static void onNativeTextUpdated(String text) {
        Log.i(TAG, "onNativeTextUpdated " + text);
    }

    public static void onHTTPRequestCallback(int code, String body) {
        Log.i(TAG, "onHTTPRequestCallback " + code + " " + body);
    }

    public static void onNewVersionChecked(int newVersion) {
        Log.i(TAG, "onNewVersionChecked " + newVersion);
    }

    public static void onWebViewPageLoaded(String url, String html) {
        Log.i(TAG, "onWebViewPageLoaded " + url + " " + html);
    }

    public static void onWebViewNavigate(String url, String extra) {
        Log.i(TAG, "onWebViewNavigate " + url + " " + extra);
    }

    public static void onWebViewUserClose() {
        Log.i(TAG, "onWebViewUserClose");
    }
}
