/*
 * Holds the single Server that one test JVM shares and drives the app's Volley-based API calls
 * against it under Robolectric. get starts the server lazily. call sends one BaseApi request and
 * blocks by idling the main looper until a listener fills the result slot. idleUntil and waitFor
 * are the polling loops other tests reuse, and page reads server HTML directly over HTTP.
 */
package backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.UriRouter;

import com.android.volley.VolleyError;

import java.io.IOException;
import java.net.BindException;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The backend stand-in for tests: one per test JVM, on the port uris.xml names. */
public final class Backend {
    private static Server server;

    private Backend() {
    }

    public static synchronized Server get() throws Exception {
        // Another build may hold the port a while.
        for (int tries = 0; server == null; tries++) {
            try {
                server = new Server(18080).start();
            } catch (BindException e) {
                if (tries > 120) throw e;
                Thread.sleep(1000);
            }
        }
        return server;
    }

    /** Sends the app's API call to the stand-in and waits for its answer; a refusal or network error is thrown. */
    @SuppressWarnings("unchecked")
    public static <T> T call(BaseApi<T> api) throws Throwable {
        get();
        final Object[] result = new Object[1];
        // A null success is stored as the array itself. This marker tells "answered with null"
        // apart from "not answered yet", and the return maps it back to null.
        api.send(r -> result[0] = r == null ? result : r, e -> result[0] = e);
        idleUntil(() -> result[0] != null);
        if (result[0] instanceof VolleyError) throw (VolleyError) result[0];
        return result[0] == result ? null : (T) result[0];
    }

    /** Idles the main looper, where Volley and the app's handlers deliver, until done or 20 s pass. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // The 20 s limit is wall-clock time. Each pass runs whatever is already queued on the main
        // looper, then sleeps 5 ms so other threads can deliver.
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The final check turns a timeout into a failed assertion instead of a silent return.
        assertTrue("timed out", done.call());
    }

    /** Idles the main looper, its clock running (frames, delays), until done or about 20 s pass. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.call();
        });
    }

    /** A page of the stand-in, fetched from the page host the app uses. */
    public static String page(String path) throws IOException {
        return new String(new URL(UriRouter.getPageHost() + path).openStream().readAllBytes(), "UTF-8");
    }
}
