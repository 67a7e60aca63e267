/*
 * Static helpers the app calls for device facts, the clipboard, screen and toast actions, crash
 * logging and a blocking HTTP request. Helpers that touch views or windows post their work with
 * runOnUiThread, so they can be called from any thread; the rest run on the caller's thread. HTTP
 * results go back through MainActivity.onHTTPRequestCallback rather than as a return value.
 */
package com.jalnonor.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalnonor.asuraonline.MainActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Native {

	public static void copyToClipboard(final Activity activity, final String text){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("clip board", text);
				clipboard.setPrimaryClip(clip);
			}
		});
	}

	/**
	 * Free space on external storage in megabytes, found as block size times available blocks
	 * divided by 1024*1024; e.g. 4096-byte blocks with 262144 free give 1073741824 bytes, so 1024.
	 */
	public static int getFreeSpace() {
		String path = Environment.getExternalStorageDirectory().getPath();
		StatFs stat = new StatFs(path);
		long blockSize, availableCount;
		// The long-returning StatFs getters exist only from API 18; older releases use the int
		// versions.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize =  stat.getBlockSizeLong();
			availableCount = stat.getAvailableBlocksLong();
		}else{
			blockSize = stat.getBlockSize();
			availableCount = stat.getAvailableBlocks();
		}
		return (int)(blockSize * availableCount / (1024 * 1024));
	}

	/**
	 * Gives e.g. "28 (9)": the API level, then the release name in parentheses.
	 */
	public static String getOSVersion(){
		return Integer.toString(Build.VERSION.SDK_INT) + " (" + Build.VERSION.RELEASE + ")";
	}

	/**
	 * Total RAM in megabytes, read from the first line of /proc/meminfo; returns 0 if the file
	 * cannot be read.
	 */
	public static int getTotalMemory() {
		String firstLine = "";
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
			firstLine = reader.readLine();
			reader.close();
		} catch (IOException e) {
			return 0;
		}
		Pattern p = Pattern.compile("(\\d+)");
		Matcher m = p.matcher(firstLine);
		String value = "";
		// Keeps the last run of digits on the line; for "MemTotal: 3882456 kB" that is 3882456,
		// and 3882456/1024 gives 3791.
		while (m.find()) {
			value = m.group(1);
		}
		return Integer.parseInt(value)/1024;
	}

	/**
	 * Returns the installed versionName, or "N/A" if the package lookup fails.
	 */
	public static String getVersionString(Activity activity){
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "N/A";
		}
	}

	/**
	 * Runs on the calling thread and blocks until the whole response is read. headerKeys and
	 * headerValues are paired by index, and postData is sent as UTF-8 only when method is exactly
	 * "POST".
	 */
	public static void httpRequest(String method, String url, String[] headerKeys, String[] headerValues, String postData) {
		URL aURL = null;
		try {
			aURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)aURL.openConnection();
			conn.setRequestMethod(method);
			for (int i = 0; i < headerKeys.length; i++)
				conn.setRequestProperty(headerKeys[i], headerValues[i]);
			conn.setDoInput(true);
			if (method.equals("POST")) {
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
				writer.write(postData);
				writer.flush();
				writer.close();
				os.close();
			}
			conn.connect();
			BufferedReader br = null;
			int responseCode = conn.getResponseCode();
			// Error responses (400 and up) are read from the error stream, so their body is still
			// delivered along with the code.
			if (responseCode < 400)
				br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			else
				br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
			// readLine drops line terminators, so a body of several lines arrives joined with no
			// separators.
			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			MainActivity.onHTTPRequestCallback(responseCode, sb.toString());
		} catch (MalformedURLException e) {
			// A bad URL or any I/O failure is reported as code -1 with an empty body.
			MainActivity.onHTTPRequestCallback(-1, "");
			e.printStackTrace();
		} catch (IOException e1) {
			MainActivity.onHTTPRequestCallback(-1, "");
			e1.printStackTrace();
		}
	}

	/**
	 * True only when a cellular network is connected or connecting; a missing service or no mobile
	 * network info gives false.
	 */
	public static boolean isMobileNetworkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivity == null) {
			return false;
		}
		NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(networkInfo == null){
			return false;
		}
		return networkInfo.isConnectedOrConnecting();
	}

	public static void logCrash(String msg) {
		FirebaseCrashlytics.getInstance().log(msg);
	}

	public static void setKeepScreenOn(final Activity activity, final boolean on){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Window window = activity.getWindow();
				if (on) {
					window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}

	public static void setUserID(String id){
		FirebaseCrashlytics.getInstance().setUserId(id);
	}

	public static void toast(final Context context, final String text){
		final Activity activity = (Activity)context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
