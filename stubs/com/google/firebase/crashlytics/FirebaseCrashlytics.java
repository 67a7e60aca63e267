/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics). The crash-reporting
 * service is not rebuilt: this writes each message and the user id to the Android log under the
 * tag "FirebaseCrashlytics". Only the members that the app calls.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Only logs to logcat; Crashlytics keeps messages and user id for crash reports.
 */
public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, "log " + message);
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
    }
}
