/*
 * JUnit rule that runs a JDK HttpServer on loopback around each test, sending every path to the
 * one handler, plus static helpers to read a request body, send a reply and pump the Robolectric
 * main looper.
 */
package com.jalnonor.asuraonline;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * The game's servers are not rebuilt: the network tests serve their replies on 127.0.0.1, started
 * before and stopped after each test.
 */
public class LocalServer extends ExternalResource {
    private final HttpHandler handler;
    private HttpServer server;

    public LocalServer(HttpHandler handler) {
        this.handler = handler;
    }

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port, so port() and base() are only meaningful after
        // before() has run.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public static String requestBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // An empty body gives length 0, which HttpServer treats as chunked transfer rather than no
        // body.
        exchange.sendResponseHeaders(code, bytes.length);
        // Closing the response stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Idles the main looper, where AsyncTask results land, until done or about five seconds pass. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 25 ms; on a timeout it just returns, so callers must assert the outcome
        // afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
