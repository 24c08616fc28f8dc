// Stand-in for the app's own API server (and WeChat's sns service), which can't be had here.
package apistub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Serves the JSON routes the app's Config builds, with its images and files. */
public class ApiServer {
    /** Version code of the newest build; older clients get an upgrade offer. */
    public static int latestVersion = Integer.getInteger("apistub.version", 2);
    public final List<Map<String, String>> feedback = new ArrayList<>();
    public final List<Map<String, String>> heartbeats = new ArrayList<>();
    /** Each request's path and query, as an access log keeps them. */
    public final List<String> accessLog = new ArrayList<>();
    static final Gson GSON = new Gson();
    final Map<String, Account> users = new HashMap<>();
    final Map<String, String[]> sms = new HashMap<>();
    final Random random = new Random();
    final String base;
    final File dir;
    final Catalogue cat;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    interface Route {
        Object run(Req r) throws Exception;
    }

    static class Req {
        final Map<String, String> p = new HashMap<>();
        String path, type;
        byte[] body;
        Account user;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int i(String k) {
            return Integer.parseInt(p.get(k));
        }

        String last() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    static class Account {
        String username, token, nickname, avatar;
        transient String password;
        transient LinkedHashSet<String> collects = new LinkedHashSet<>(), likes = new LinkedHashSet<>();
    }

    private ApiServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        // Listens only on the loopback address, so unlike the real API server, which phones reach
        // over the network, it accepts connections only from the same machine.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        dir = Files.createTempDirectory("apistub").toFile();
        // The app.apk served for the upgrade offer holds a few bytes of text, not an Android
        // package, so a client that downloads it cannot install it, unlike the newer build the
        // real server's apkUrl points to.
        Files.write(new File(dir, "app.apk").toPath(), "apk stand-in".getBytes("UTF-8"));
        cat = new Catalogue(this);
        Images img = new Images(this);
        WeChat wx = new WeChat(this);
        json("/app/", this::app);
        json("/account/", this::account);
        json("/user/", this::user);
        json("/home", cat::home);
        json("/doutu", cat::doutu);
        json("/pack/", cat::pack);
        json("/search", cat::search);
        json("/editor/", img::editor);
        json("/wx/", wx::sns);
        http.createContext("/img/", img::serve);
        http.createContext("/files/", img::serve);
        http.createContext("/page/", cat::page);
        http.setExecutor(pool);
        http.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public void stop() {
        http.stop(0);
        pool.shutdown();
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("API stand-in on " + s.base + ", files in " + s.dir);
    }

    /** The code last sent to a phone (the SMS gateway's stand-in prints it too). */
    public synchronized String smsCode(String phone) {
        String[] c = sms.get(phone);
        return c == null ? null : c[0];
    }

    private void json(String ctx, Route route) {
        http.createContext(ctx, ex -> {
            Req r = new Req();
            r.path = ex.getRequestURI().getPath();
            r.type = ex.getRequestHeaders().getFirst("Content-Type");
            r.body = read(ex.getRequestBody());
            parse(r.p, ex.getRequestURI().getRawQuery());
            if (r.type == null || !r.type.startsWith("multipart")) parse(r.p, new String(r.body, "UTF-8"));
            Object out;
            synchronized (this) {
                accessLog.add(ex.getRequestURI().toString());
                Account a = users.get(ex.getRequestHeaders().getFirst("User-Agent"));
                if (a != null && a.token.equals(ex.getRequestHeaders().getFirst("Authorization"))) r.user = a;
                try {
                    out = route.run(r);
                } catch (Exception e) {
                    out = fail("5000", e.toString());
                }
            }
            send(ex, "application/json;charset=utf-8", GSON.toJson(out).getBytes("UTF-8"));
        });
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
        return o.toByteArray();
    }

    static void send(HttpExchange ex, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    static void parse(Map<String, String> m, String s) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static Map<String, Object> ok(Object data) {
        return res("2000", "ok", data);
    }

    static Map<String, Object> fail(String code, String msg) {
        return res(code, msg, null);
    }

    static Map<String, Object> res(String code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private Object app(Req r) throws IOException {
        switch (r.last()) {
            case "upgrade":
                if (r.i("versionCode") >= latestVersion) return res("2000", "已是最新版本", null);
                Map<String, String> d = new HashMap<>();
                d.put("version", String.valueOf(latestVersion));
                d.put("newFeature", cat.data.newFeature);
                d.put("apkUrl", base + "files/app.apk");
                return ok(d);
            case "device":
                heartbeats.add(record(r));
                return ok(null);
            case "feedback":
                feedback.add(record(r));
                return res("2000", "提交成功", null);
            default:
                return ok(null);
        }
    }

    private Map<String, String> record(Req r) {
        Map<String, String> m = new HashMap<>(r.p);
        if (r.user != null) m.put("user", r.user.username);
        return m;
    }

    private Object account(Req r) {
        String phone = r.s("phone"), pwd = r.s("password");
        Account a = users.get(phone);
        switch (r.last()) {
            case "login":
                return a == null || !pwd.equals(a.password) ? fail("4001", "手机号或密码错误") : ok(a);
            case "regcode":
            case "resetcode":
                if (!phone.matches("1\\d{10}")) return fail("4001", "手机号码不合法");
                if (r.last().equals("regcode") != (a == null)) return fail("4001", a == null ? "该手机号未注册" : "该手机号已注册");
                String c = String.format("%06d", random.nextInt(1000000));
                sms.put(phone, new String[]{c, String.valueOf(System.currentTimeMillis() + 5 * 60 * 1000)});
                System.out.println("[sms] " + phone + ": " + c);
                return res("2000", "验证码已发送", null);
            case "check":
                return codeOk(r) ? res("2000", "验证通过", null) : fail("4002", "验证码错误或已过期");
            case "register":
                if (!codeOk(r)) return fail("4002", "验证码错误或已过期");
                sms.remove(phone);
                a = create(phone, "用户" + phone.substring(7), "");
                a.password = pwd;
                return ok(a);
            case "password":
                if (!codeOk(r)) return fail("4002", "验证码错误或已过期");
                sms.remove(phone);
                a.password = pwd;
                return res("2000", "密码已修改", null);
            default:
                String name = r.last() + "_" + r.s("openid");
                a = users.get(name);
                return ok(a != null ? a : create(name, r.s("nickname"), r.s("avatar")));
        }
    }

    private boolean codeOk(Req r) {
        String[] c = sms.get(r.s("phone"));
        return c != null && c[0].equals(r.s("code")) && System.currentTimeMillis() < Long.parseLong(c[1]);
    }

    private Account create(String username, String nickname, String avatar) {
        Account a = new Account();
        a.username = username;
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.nickname = nickname;
        a.avatar = avatar.isEmpty() ? base + "img/a" + users.size() + ".png" : avatar;
        users.put(username, a);
        return a;
    }

    private Object user(Req r) {
        Account a = r.user;
        if (a == null) return fail("4010", "请先登录");
        String t = r.s("objType"), key = t + ":" + r.s("id");
        switch (r.last()) {
            case "collect":
            case "like":
                LinkedHashSet<String> s = r.last().equals("like") ? a.likes : a.collects;
                s.remove(key);
                if (r.s("flag").equals("1")) s.add(key);
                return ok(null);
            case "object":
                Map<String, Integer> m = new HashMap<>();
                m.put("isPraise", a.likes.contains(key) ? 1 : 0);
                m.put("isCollect", a.collects.contains(key) ? 1 : 0);
                return ok(m);
            default:
                List<Object> l = new ArrayList<>();
                for (String k : a.collects) {
                    Integer id = Integer.valueOf(k.substring(2));
                    if (k.startsWith(t + ":")) l.add(0, t.equals("1") ? cat.packs.get(id) : cat.exprs.get(id));
                }
                return ok(Catalogue.page(l, r.i("pageNum")));
        }
    }
}
