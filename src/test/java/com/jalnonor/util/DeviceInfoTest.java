/*
 * Pins the figures Native and SystemInfo report about the device, setting them through Robolectric
 * shadows where it can and otherwise comparing with what the host machine exposes under /proc and
 * /sys, so some expectations vary with the host.
 */
package com.jalnonor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import com.jalnonor.asuraonline.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    public void nativeReportsDeviceFigures() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1048576 blocks of 4096 bytes: 4 GiB, past what an int product holds.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1048576, 1048576);
        // 4096 is the 4 GiB of available space in MiB: 1048576 × 4096 bytes ÷ 1048576; free and
        // available blocks are equal here, so either may be the one used.
        assertEquals(4096, Native.getFreeSpace());

        // Reads the host's own total memory line, given in kB, and keeps its digits only.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", "");
        // kB divided by 1024 with integer truncation gives MiB, e.g. 16318480 kB gives 15936.
        assertEquals(Integer.parseInt(memTotal) / 1024, Native.getTotalMemory());

        ShadowBuild.setVersionRelease("15");
        // The format is the SDK level, then the release in parentheses; 35 comes from the SDK
        // Robolectric runs this test on.
        assertEquals("35 (15)", Native.getOSVersion());
        assertEquals("1.0", Native.getVersionString(activity));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Native.isMobileNetworkConnected(activity));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(Native.isMobileNetworkConnected(activity));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // No mobile network info at all also gives false instead of throwing.
        assertFalse(Native.isMobileNetworkConnected(activity));
    }

    @Test
    public void systemInfoReportsDeviceFigures() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000000000L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 4000000000 bytes ÷ 1073741824 is about 3.73, truncated to 3 GB.
        assertEquals("3 GB", SystemInfo.getDeviceMemory(activity));

        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setBrand("Brand");
        ShadowBuild.setDevice("dev");
        ShadowBuild.setModel("M1");
        ShadowBuild.setHardware("chip");
        ShadowBuild.setVersionRelease("15");
        Settings.Global.putString(activity.getContentResolver(), "device_name", "Table phone");
        // Manufacturer, brand, device and model are joined by spaces; the hardware name is kept
        // for getProcessorName.
        assertEquals("Maker Brand dev M1", SystemInfo.getDeviceModel(activity));
        // The name comes from the device_name global setting written above.
        assertEquals("Table phone", SystemInfo.getDeviceName(activity));
        assertEquals("Android 15", SystemInfo.getOS(activity));
        assertEquals("API-35", SystemInfo.getOSVersion(activity));
        assertEquals("chip", SystemInfo.getProcessorName(activity));
        // Robolectric runs on the host JVM, so the type is the host's architecture.
        assertEquals(System.getProperty("os.arch"), SystemInfo.getProcessorType(activity));

        String[] cpus = new File("/sys/devices/system/cpu/").list((dir, name) -> name.matches("cpu[0-9]+"));
        // The count is of the host's cpuN folders, with Unknown when there are none.
        assertEquals(cpus.length > 0 ? Integer.toString(cpus.length) : "Unknown", SystemInfo.getProcessorCount(activity));
        String frequency = SystemInfo.getProcessorFrequency(activity);
        // The frequency is checked only where the host exposes a current CPU frequency; it is one
        // value or a range in MHz.
        if (new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq").canRead())
            assertTrue(frequency, frequency.matches("\\d+( - \\d+)? MHz"));
        else
            assertEquals("Unknown", frequency);

        // No graphics device name or version is reported here, while type and memory size fall
        // back to fixed text.
        assertNull(SystemInfo.getGraphicsDeviceName(activity));
        assertNull(SystemInfo.getGraphicsDeviceVersion(activity));
        assertEquals("OpenGLES2", SystemInfo.getGraphicsDeviceType(activity));
        assertEquals("Unknown", SystemInfo.getGraphicsDeviceMemorySize(activity));
    }
}
