/*
 * Calls Native.httpRequest against a LocalServer and checks the onHTTPRequestCallback line; since
 * the log is read right after the call, the request and its callback complete before httpRequest
 * returns.
 */
package com.jalnonor.util;

import static org.junit.Assert.assertEquals;

import com.jalnonor.asuraonline.LocalServer;
import com.jalnonor.asuraonline.Logs;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeHttpRequestTest {
    private String seen;

    @Rule
    public final LocalServer server = new LocalServer(exchange -> {
        seen = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token") + " " + LocalServer.requestBody(exchange);
        String path = exchange.getRequestURI().getPath();
        int code = path.equals("/missing") ? 404 : path.equals("/created") ? 201 : 200;
        // Both bodies have two lines; the callback gets them joined with the line break dropped.
        LocalServer.reply(exchange, code, code == 404 ? "not\nhere" : "line1\nline2");
    });

    @Test
    public void postSendsHeadersAndBodyAndHandsOnTheReply() {
        // Header names and values are parallel arrays, paired by index.
        Native.httpRequest("POST", server.base() + "/api", new String[] {"X-Token"}, new String[] {"abc"}, "q=1");
        assertEquals("POST abc q=1", seen);
        assertEquals("onHTTPRequestCallback 200 line1line2", Logs.last("MainActivity"));
    }

    @Test
    public void getSendsNoBodyAndNon200HandsOnTheErrorBody() {
        Native.httpRequest("GET", server.base() + "/missing", new String[] {"X-Token"}, new String[] {"t"}, "ignored");
        // A GET sends no body, so "ignored" never reaches the server and seen ends with a space.
        assertEquals("GET t ", seen);
        assertEquals("onHTTPRequestCallback 404 nothere", Logs.last("MainActivity"));
    }

    @Test
    public void otherSuccessCodeHandsOnTheBody() {
        // Any success code, not only 200, hands on the body.
        Native.httpRequest("GET", server.base() + "/created", new String[0], new String[0], "");
        assertEquals("onHTTPRequestCallback 201 line1line2", Logs.last("MainActivity"));
    }

    @Test
    public void badUrlAndRefusedConnectionHandOnMinusOne() throws Exception {
        Native.httpRequest("GET", "no-scheme", new String[0], new String[0], "");
        // A URL without a scheme gives code -1 and an empty body.
        assertEquals("onHTTPRequestCallback -1 ", Logs.last("MainActivity"));

        ShadowLog.clear();
        int port;
        // Binding and closing port 0 yields a port nothing listens on, so the connection is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Native.httpRequest("GET", "http://127.0.0.1:" + port + "/", new String[0], new String[0], "");
        assertEquals("onHTTPRequestCallback -1 ", Logs.last("MainActivity"));
    }
}
