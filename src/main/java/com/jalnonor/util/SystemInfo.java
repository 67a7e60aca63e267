/*
 * Builds readable strings that describe the device's memory, model, OS, graphics and processor,
 * each from a static method taking a Context. Processor count and frequency share two sysfs
 * helpers: one counts the per-core directories and one reads a core's current scaling frequency.
 * Unreadable processor values are reported as "Unknown".
 */
package com.jalnonor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLES10;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

public class SystemInfo {
    public static String getDeviceMemory(Context context)
    {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // totalMem is in bytes and integer division drops the remainder, so 4,000,000,000 bytes /
        // 1,073,741,824 gives "3 GB".
        long memorySize = memoryInfo.totalMem / (1024 * 1024 * 1024);
        return String.format(Locale.getDefault(), "%d GB", memorySize);
    }

    public static String getDeviceModel(Context context) {
        return Build.MANUFACTURER + " " + Build.BRAND + " " + Build.DEVICE + " " + Build.MODEL;
    }
    public static String getDeviceName(Context context)
    {
        return Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
    }
    public static String getGraphicsDeviceMemorySize(Context context)
    {
        return "Unknown";
    }

    /**
     * GLES10.glGetString reads from the OpenGL ES context current on the calling thread, so this
     * must run on a thread that has one.
     */
    public static String getGraphicsDeviceName(Context context)
    {
        return GLES10.glGetString(GLES10.GL_RENDERER);
    }
    public static String getGraphicsDeviceType(Context context)
    {
        return "OpenGLES2";
    }
    public static String getGraphicsDeviceVersion(Context context)
    {
        return GLES10.glGetString(GLES10.GL_VERSION);
    }
    public static String getOS(Context context)
    {
        return "Android " + Build.VERSION.RELEASE;
    }
    public static String getOSVersion(Context context)
    {
        return String.format(Locale.getDefault(), "API-%d", Build.VERSION.SDK_INT);
    }
    public static String getProcessorCount(Context context)
    {
        // countCpuCores falls back to 1 on errors, so "Unknown" comes back only when the directory
        // lists no matching core entries.
        int processorCount = countCpuCores();
        if( processorCount > 0)
            return Integer.toString(processorCount);
        else
            return "Unknown";
    }
    public static String getProcessorFrequency(Context context)
    {
        int processorCount = countCpuCores();
        // The range starts at core 0's reading, not at the lowest of all cores; a zero there means
        // core 0 could not be read.
        int lowerFrequency = readCpuFrequency(0);
        if ( lowerFrequency == 0)
            return "Unknown";

        if ( processorCount <= 1)
            return lowerFrequency + " MHz";

        int higerFrequency = lowerFrequency;
        for(int i = 1; i < processorCount; ++i)
        {
            int processorFreqency = readCpuFrequency(i);

            if ( processorFreqency > higerFrequency)
                higerFrequency = processorFreqency;
        }

        // If no other core reads higher than core 0, a single value is shown; e.g. 1800 and 2400
        // give "1800 - 2400 MHz".
        if (higerFrequency <= lowerFrequency)
            return lowerFrequency + " MHz";

        return String.format(Locale.getDefault(), "%d - %d MHz", lowerFrequency, higerFrequency);
    }

    public static String getProcessorName(Context context)
    {
        return Build.HARDWARE;
    }
    public static String getProcessorType(Context context)
    {
        return System.getProperty("os.arch");
    }

    private static int countCpuCores()
    {
        try {
            File dir = new File("/sys/devices/system/cpu/");

            // Filter to only list the devices we care about
            File[] files = dir.listFiles( file -> isCpuDirectory(file));
            // listFiles returns null when the directory can't be listed; the exception this raises
            // is caught below and yields 1.
            Objects.requireNonNull(files);

            return files.length;
        } catch(Exception e)
        {
            // Print exception
            e.printStackTrace();
            // On exception default to one core
            return 1;
        }
    }

    private static int readCpuFrequency(int num)
    {
        String line = null;
        // scaling_cur_freq holds the core's current scaling frequency in kHz, e.g. 1804800 becomes
        // 1804 MHz after the division below.
        String filename = String.format(Locale.getDefault(), "/sys/devices/system/cpu/cpu%d/cpufreq/scaling_cur_freq", num);

        try {
            BufferedReader reader = new BufferedReader(new FileReader(filename));
            line = reader.readLine().trim();
            reader.close();
        } catch (IOException e)
        {
            e.printStackTrace();
            return 0;
        }

        // Value is in kHz, convert to MHz
        return Integer.parseInt(line) / 1000;
    }

    private static boolean isCpuDirectory(File file)
    {
        // check if filename is "cpu", followed by one or more digits
        return file.getName().matches("cpu[0-9]+");
    }
}
