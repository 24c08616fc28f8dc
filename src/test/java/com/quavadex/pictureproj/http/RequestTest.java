/*
 * Checks how Request and RequestManager handle error statuses, bodies that are not JSON, and
 * connections that drop mid-body, against a local HttpServer. The server picks its answer by
 * request path and counts hits per path. Each test sends a GET through get(), waits for the first
 * callback and asserts that every delivery came on the main looper. The hit counts then show how
 * many attempts the retry logic made.
 */
package com.quavadex.pictureproj.http;

import android.os.Looper;

import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.vo.BaseEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.quavadex.pictureproj.AppTestSupport.waitFor;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    /**
     * Counts requests per path; the server thread writes it and the test thread reads it, so it
     * must be a concurrent map.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private HttpServer local;

    /** Records what the framework delivers, and whether on the main thread. */
    static class Rec<T> extends JsonObjectCallback<T> {
        T value;
        AppException error;
        int calls;
        boolean onMain = true;

        public void onSuccess(T t) { value = t; done(); }

        public void onFailure(AppException e) { error = e; done(); }

        /**
         * onMain is ANDed over every delivery, so a single call off the main looper leaves it
         * false.
         */
        void done() { calls++; onMain &= Looper.myLooper() == Looper.getMainLooper(); }
    }

    @Before
    public void before() throws Exception {
        // /500: an error status with a JSON body; /html: not JSON; /cut: the body breaks off; /flaky: /cut once
        local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            // merge returns the updated count, so a path's first request sees 1 and its second
            // sees 2.
            int n = hits.merge(p, 1, Integer::sum);
            byte[] b = (p.equals("/html") ? "<html>" : "{\"code\":\"2000\",\"msg\":\"好\"}").getBytes("UTF-8");
            // /flaky is cut only on its first hit, so a retry gets the full body.
            boolean cut = p.equals("/cut") || p.equals("/flaky") && n == 1;
            // A length of 0 makes HttpServer send the body chunked, so the 5 bytes go out and the
            // throw below ends the exchange before the body is complete.
            ex.sendResponseHeaders(p.equals("/500") ? 500 : 200, cut ? 0 : b.length);
            ex.getResponseBody().write(b, 0, cut ? 5 : b.length);
            ex.getResponseBody().flush();
            if (cut) throw new IOException("connection dropped mid-body");
            ex.close();
        });
        local.start();
    }

    @After
    public void after() {
        local.stop(0);
    }

    private <T> Rec<T> get(String path, int retries, Rec<T> cb) throws Exception {
        // Binding to port 0 gave the server a free port, which is read back here.
        Request r = new Request("http://127.0.0.1:" + local.getAddress().getPort() + path, Request.RequestMethod.GET);
        r.maxRetryCount = retries;
        r.setCallback(cb);
        RequestManager.getInstance().performRequest(r);
        waitFor(() -> cb.calls > 0);
        assertTrue(cb.onMain);
        return cb;
    }

    @Test
    public void errorStatusFailsWithoutRetryAndBadBodyFails() throws Exception {
        // Each Rec is an anonymous subclass, so its type argument BaseEntity stays recorded in the
        // class's generic superclass.
        assertNotNull(get("/500", 2, new Rec<BaseEntity>() {}).error);
        // One hit despite maxRetryCount 2 shows an error status is not retried.
        assertEquals(1, (int) hits.get("/500"));
        assertNotNull(get("/html", 0, new Rec<BaseEntity>() {}).error);
    }

    @Test
    public void networkErrorsAreRetriedUpToMaxRetryCount() throws Exception {
        assertTrue(get("/cut", 2, new Rec<BaseEntity>() {}).error.getCause() instanceof IOException);
        // maxRetryCount 2 gives 1 first attempt plus 2 retries, so 3 hits, all cut.
        assertEquals(3, (int) hits.get("/cut"));
        Rec<BaseEntity> cb = get("/flaky", 1, new Rec<BaseEntity>() {});
        assertEquals("好", cb.value.msg);
        // The first /flaky attempt is cut and the one retry succeeds, so there are 2 hits and the
        // parsed msg arrives.
        assertEquals(2, (int) hits.get("/flaky"));
    }
}
