package com.jalnonor.util;

import static org.junit.Assert.assertEquals;

import com.jalnonor.asuraonline.Logs;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeHttpRequestTest {
    private HttpServer server;
    private String base;
    private String seen;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = (exchange.getRequestURI().getPath().equals("/missing") ? "not\nhere" : "line1\nline2").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postSendsHeadersAndBodyAndHandsOnTheReply() {
        Native.httpRequest("POST", base + "/api", new String[] {"X-Token"}, new String[] {"abc"}, "q=1");
        assertEquals("POST abc q=1", seen);
        assertEquals("onHTTPRequestCallback 200 line1line2", Logs.last("MainActivity"));
    }

    @Test
    public void getSendsNoBodyAndNon200HandsOnTheErrorBody() {
        Native.httpRequest("GET", base + "/missing", new String[] {"X-Token"}, new String[] {"t"}, "ignored");
        assertEquals("GET t ", seen);
        assertEquals("onHTTPRequestCallback 404 nothere", Logs.last("MainActivity"));
    }

    @Test
    public void badUrlAndRefusedConnectionHandOnMinusOne() throws Exception {
        Native.httpRequest("GET", "no-scheme", new String[0], new String[0], "");
        assertEquals("onHTTPRequestCallback -1 ", Logs.last("MainActivity"));

        ShadowLog.clear();
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Native.httpRequest("GET", "http://127.0.0.1:" + port + "/", new String[0], new String[0], "");
        assertEquals("onHTTPRequestCallback -1 ", Logs.last("MainActivity"));
    }
}
