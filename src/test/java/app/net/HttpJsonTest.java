/*
 * Runs HttpJson's GET and POST helpers against a LocalServer whose handler records the request and
 * picks the reply by path: 500 for /error, plain text for /text, else a JSON object. Each test
 * waits on the main looper for the callback and expects a null object when the reply is not a 200
 * JSON one.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.jalnonor.asuraonline.LocalServer;

import java.util.Collections;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpJsonTest {
    private String seen;

    @Rule
    public final LocalServer server = new LocalServer(exchange -> {
        seen = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + LocalServer.requestBody(exchange);
        String path = exchange.getRequestURI().getPath();
        LocalServer.reply(exchange, path.equals("/error") ? 500 : 200, path.equals("/text") ? "plain text" : "{\"name\": \"asura\",\n\"level\": 7}");
    });

    /** Runs the call and idles the main looper until the callback has run on it. */
    private JSONObject await(Consumer<HttpJson.JsonCallback> call) throws InterruptedException {
        // Index 0 holds the object and index 1 the thread the callback ran on; index 1 stays null
        // until the callback runs, which is what idleUntil polls.
        Object[] result = new Object[2];
        call.accept(json -> {
            result[0] = json;
            result[1] = Thread.currentThread();
        });
        LocalServer.idleUntil(() -> result[1] != null);
        assertSame(Looper.getMainLooper().getThread(), result[1]);
        // On a timeout result[1] is still null, so the assertSame above fails rather than
        // returning a null that would look like a failed request.
        return (JSONObject) result[0];
    }

    @Test
    public void fetchJsonHandsOnTheReplysObject() throws Exception {
        JSONObject json = await(callback -> HttpJson.fetchJson(server.base() + "/data.json", callback));
        assertEquals("asura", json.getString("name"));
        assertEquals(7, json.getInt("level"));
    }

    @Test
    public void postJsonSendsTheMapAsOneJsonObject() throws Exception {
        JSONObject json = await(callback -> HttpJson.postJson(server.base() + "/save", Collections.singletonMap("id", 42), callback));
        // The map goes out as compact JSON, without spaces, under an application/json content
        // type.
        assertEquals("POST application/json {\"id\":42}", seen);
        assertEquals(7, json.getInt("level"));
    }

    @Test
    public void non200OrNonJsonReplyGivesNull() throws Exception {
        assertNull(await(callback -> HttpJson.fetchJson(server.base() + "/error", callback)));
        assertNull(await(callback -> HttpJson.postJson(server.base() + "/text", Collections.emptyMap(), callback)));
        assertTrue(seen.startsWith("POST"));
    }
}
