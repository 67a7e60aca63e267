/*
 * Fetches a remote JSON file and reports through MainActivity.onNewVersionChecked: 2 if the
 * installed versionCode is below "min-android", 1 if below "android", else 0, including for null
 * JSON or a failed lookup.
 */
package com.jalnonor.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.jalnonor.asuraonline.MainActivity;

import app.net.HttpJson;

import org.json.JSONObject;

public class NewVersionChecker {
	public static void check(final Activity activity) {
		HttpJson.fetchJson("https://asura-data.jalnonor.com/mobile/mobile.json", new HttpJson.JsonCallback() {
			@Override
			public void onResult(JSONObject json) {
				int newVersion = 0;
				if (json != null) {
					int currentVersion = 0;
					try {
						currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
					}
					if (currentVersion > 0) {
						int mandantoryVersion = json.optInt("min-android"),
								availableVersion = json.optInt("android");
						// The mandatory check comes first: current 5 with min 7 gives 2, and
						// current 8 with min 7 and android 9 gives 1. Missing keys read as 0 and
						// are skipped.
						if (mandantoryVersion > 0 && currentVersion < mandantoryVersion) {
							newVersion = 2;
						} else if (availableVersion > 0 && currentVersion < availableVersion) {
							newVersion = 1;
						}
					}
				}
				MainActivity.onNewVersionChecked(newVersion);
			}
		});
	}
}
