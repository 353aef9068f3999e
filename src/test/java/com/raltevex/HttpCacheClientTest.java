/*
 * Checks HttpCacheClient against a local MockWebServer. A response stays fresh for the client's
 * own age even when the server allows less, and a stale stored response is served when no network
 * is active. The get helper turns the asynchronous callback into a blocking call with a ten-second
 * limit.
 */
package com.raltevex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.concurrent.*;

import app.net.HttpCacheClient;

import okhttp3.Response;
import okhttp3.mockwebserver.*;

@RunWith(RobolectricTestRunner.class)
public class HttpCacheClientTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own server, started and
     * shut down around it.
     */
    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private String get(HttpCacheClient client) throws Exception {
        CompletableFuture<String> body = new CompletableFuture<>();
        client.getAsync(server.url("/data").toString(), new HttpCacheClient.ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                try {
                    body.complete(response.code() + " " + response.body().string());
                } catch (Exception e) {
                    body.completeExceptionally(e);
                }
            }

            @Override
            public void onFailure(Exception cause) {
                body.completeExceptionally(cause);
            }
        });
        return body.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void keepsResponsesFreshForAtLeastTheGivenAge() throws Exception {
        // The server allows one second but the client keeps 3600, so after 1.5 s the second get
        // still returns "first" and the server sees a single request.
        server.enqueue(new MockResponse().setHeader("Cache-Control", "max-age=1").setBody("first"));
        server.enqueue(new MockResponse().setBody("second"));
        HttpCacheClient client = new HttpCacheClient(context, 3600);

        assertEquals("200 first", get(client));
        Thread.sleep(1500);
        assertEquals("200 first", get(client));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void servesTheStoredResponseWithoutANetwork() throws Exception {
        server.enqueue(new MockResponse().setBody("stored"));
        server.enqueue(new MockResponse().setBody("fresh"));
        HttpCacheClient client = new HttpCacheClient(context, 1);
        assertEquals("200 stored", get(client));
        Thread.sleep(1500);

        // Once the client's one-second age has passed, a null active network makes the stale
        // stored body the answer, and the queued "fresh" response is never requested.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("200 stored", get(client));
        assertEquals(1, server.getRequestCount());
    }
}
