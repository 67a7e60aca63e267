/*
 * NewVersionChecker.check fetches JSON from a fixed https host at /mobile/mobile.json and reports
 * 2, 1 or 0 through onNewVersionChecked. The cases pin the app's own version at 1: min-android 2
 * forces an update, android 2 above it offers one, and both at 1 or a non-JSON reply give 0.
 */
package com.jalnonor.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jalnonor.asuraonline.LocalServer;
import com.jalnonor.asuraonline.Logs;
import com.jalnonor.asuraonline.MainActivity;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NewVersionCheckerTest {
    /** JVM-wide, as the URL handler factory can be set only once per JVM. */
    private static final String PORT = "test.versionserver.port";

    private String reply;
    private String path;

    @Rule
    public final LocalServer server = new LocalServer(exchange -> {
        path = exchange.getRequestURI().getPath();
        LocalServer.reply(exchange, 200, reply);
    });

    @Before
    public void routeToServer() {
        // The handler reads the port property on every connection, so later tests only need to
        // update it for their new server.
        if (System.getProperty(PORT) == null) {
            // Routes the checker's fixed https host to the local server; no test reaches out.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!url.getHost().equals("asura-data.jalnonor.com"))
                        throw new IOException("not routed: " + url);
                    // getFile keeps the path and query of the original URL.
                    return new URL("http", "127.0.0.1", Integer.parseInt(System.getProperty(PORT)), url.getFile()).openConnection();
                }
            });
        }
        System.setProperty(PORT, Integer.toString(server.port()));
    }

    private String check(String json) throws InterruptedException {
        reply = json;
        // Clearing the log makes the last line this check's, even for a second check in one test.
        ShadowLog.clear();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewVersionChecker.check(activity);
        // The result arrives asynchronously on the main looper.
        LocalServer.idleUntil(() -> Logs.last("MainActivity") != null);
        return Logs.last("MainActivity");
    }

    @Test
    public void requiredUpdateReportsTwo() throws Exception {
        assertEquals("onNewVersionChecked 2", check("{\"min-android\": 2, \"android\": 3}"));
        assertEquals("/mobile/mobile.json", path);
    }

    @Test
    public void optionalUpdateReportsOne() throws Exception {
        assertEquals("onNewVersionChecked 1", check("{\"min-android\": 1, \"android\": 2}"));
    }

    @Test
    public void currentVersionOrNonJsonReportsZero() throws Exception {
        assertEquals("onNewVersionChecked 0", check("{\"min-android\": 1, \"android\": 1}"));
        assertEquals("onNewVersionChecked 0", check("no json"));
    }
}
