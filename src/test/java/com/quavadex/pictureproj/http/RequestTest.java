package com.quavadex.pictureproj.http;

import android.os.Looper;

import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.entities.FileEntity;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.vo.ApkVersionUpgrade;
import com.quavadex.pictureproj.vo.BaseEntity;
import com.quavadex.pictureproj.vo.StringData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.quavadex.pictureproj.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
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

        void done() { calls++; onMain &= Looper.myLooper() == Looper.getMainLooper(); }
    }

    @Before
    public void before() throws Exception {
        setUp();
        // /500: an error status with a JSON body; /html: not JSON; /cut: the body breaks off; /flaky: /cut once
        local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            int n = hits.merge(p, 1, Integer::sum);
            byte[] b = (p.equals("/html") ? "<html>" : "{\"code\":\"2000\",\"msg\":\"好\"}").getBytes("UTF-8");
            boolean cut = p.equals("/cut") || p.equals("/flaky") && n == 1;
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

    private String url(String path) {
        return "http://127.0.0.1:" + local.getAddress().getPort() + path;
    }

    private static <T> Rec<T> send(Request r, Rec<T> cb) throws Exception {
        r.setCallback(cb);
        RequestManager.getInstance().performRequest(r);
        waitFor(() -> cb.calls > 0);
        assertTrue(cb.onMain);
        return cb;
    }

    private static <T> Rec<T> get(String url, int retries, Rec<T> cb) throws Exception {
        Request r = new Request(url, Request.RequestMethod.GET);
        r.maxRetryCount = retries;
        return send(r, cb);
    }

    @Test
    public void jsonIsBoundIntoTheDeclaredTypeOnTheMainThread() throws Exception {
        Rec<ApkVersionUpgrade> cb = get(Config.getUpgradeUrl("1", 1), 0, new Rec<ApkVersionUpgrade>() {});
        assertNull(cb.error);
        assertEquals("2000", cb.value.code);
        assertEquals(String.valueOf(server.latestVersion), cb.value.data.version);
        assertTrue(cb.value.data.apkUrl.endsWith("/files/app.apk"));
    }

    @Test
    public void errorStatusBadBodyAndNoServerReachOnFailure() throws Exception {
        assertNotNull(get(url("/500"), 2, new Rec<BaseEntity>() {}).error);
        assertEquals(1, (int) hits.get("/500"));
        assertNotNull(get(url("/html"), 0, new Rec<BaseEntity>() {}).error);
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Rec<BaseEntity> cb = get("http://127.0.0.1:" + port + "/", 1, new Rec<BaseEntity>() {});
        assertTrue(cb.error.getCause() instanceof IOException);
        assertNull(cb.value);
    }

    @Test
    public void networkErrorsAreRetriedUpToMaxRetryCount() throws Exception {
        assertNotNull(get(url("/cut"), 2, new Rec<BaseEntity>() {}).error);
        assertEquals(3, (int) hits.get("/cut"));
        Rec<BaseEntity> cb = get(url("/flaky"), 1, new Rec<BaseEntity>() {});
        assertEquals("好", cb.value.msg);
        assertEquals(2, (int) hits.get("/flaky"));
    }

    @Test
    public void formAndMultipartBodiesReachTheServerIntact() throws Exception {
        Request r = new Request(Config.getFeedBackSuggestUrl(), Request.RequestMethod.POST);
        r.formContent.put("content", "a&b=c+d 100% 中文\r\n");
        r.formContent.put("contactWay", "");
        assertEquals("2000", send(r, new Rec<BaseEntity>() {}).value.code);
        Map<String, String> f = server.feedback.get(server.feedback.size() - 1);
        assertEquals("a&b=c+d 100% 中文\r\n", f.get("content"));
        assertEquals("", f.get("contactWay"));

        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        File file = File.createTempFile("upload", ".jpg");
        Files.write(file.toPath(), bytes);
        FileEntity e = new FileEntity();
        e.setFileName(file.getName());
        e.setFilePath(file.getPath());
        e.setFileType("image/jpg");
        r = new Request(Config.getUploadImageUrl(), Request.RequestMethod.POST);
        r.addHeader("Content-Type", "multipart/form-data;boundary=7d4a6d158c9");
        r.fileEntities = new ArrayList<>();
        r.fileEntities.add(e);
        r.enableProgressUpdated(true);
        String name = send(r, new Rec<StringData>() {}).value.data;
        try (InputStream in = new URL(System.getProperty("pictureproj.server") + "files/" + name).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
