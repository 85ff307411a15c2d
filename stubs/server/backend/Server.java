// Stands in for the app's backend: HTTP front (REST API, OSS object store, image hosts), routed by path alone.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Server {
    static final String JSON = "application/json; charset=utf-8";
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>使用条款与帮助</title></head>"
            + "<body><h2>使用条款与帮助</h2><p>发布的内容须遵守法律法规，不得侵犯他人权益。</p>"
            + "<p>帖子到期后自动焚烧；可在个人主页拉黑、屏蔽或举报用户。</p></body></html>";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final Api api;

    /** Starts on 127.0.0.1:port (0 = a free port), reporting version code 0 (no update offered). */
    public Server(int port) throws IOException {
        this(port, 0);
    }

    public Server(int port, int versionCode) throws IOException {
        api = new Api(versionCode);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this phone number, or null. */
    public String smsCode(String phone) {
        return api.smsCode(phone);
    }

    /** Whether someone reported this user (id) with this reason. */
    public boolean reported(String userId, String reason) {
        return api.reported(userId, reason);
    }

    public static void main(String[] args) throws IOException {
        int port = 0, version = 0;
        for (int i = 0; i < args.length; i++) {
            if ("--version-code".equals(args[i])) version = Integer.parseInt(args[++i]);
            else port = Integer.parseInt(args[i]);
        }
        System.out.println("port " + new Server(port, version).port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if (path.endsWith("/wrd.html")) {
                send(ex, 200, "text/html; charset=utf-8", PAGE.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/umiclient/") || path.startsWith("/client/")) {
                Map<String, String> p = params(ex);
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                int status = 200;
                JsonObject body;
                try {
                    body = api.call(method, path.substring(path.indexOf('/', 1) + 1), p,
                            auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null);
                } catch (Api.Fail f) {
                    status = f.status;
                    body = Api.fail(f.code, f.getMessage());
                }
                send(ex, status, JSON, body.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                object(ex, path.substring(1), method);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, JSON, Api.fail("server_error", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The OSS bucket (PUT, GET, DELETE of any key on any host) and the image hosts that serve its objects. */
    private void object(HttpExchange ex, String key, String method) throws Exception {
        // Any PUT or DELETE is accepted without checking a signed Authorization header, whereas
        // OSS requires a valid request signature to write to or delete from a bucket that is not
        // public-write.
        if ("PUT".equals(method)) {
            byte[] b = read(ex.getRequestBody());
            objects.put(key, b);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            types.put(key, type != null && !type.startsWith("application/octet") ? type : guess(key));
            StringBuilder md5 = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) md5.append(String.format("%02X", x));
            ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            send(ex, 200, null, new byte[0]);
        } else if ("DELETE".equals(method)) {
            objects.remove(key);
            send(ex, 204, null, new byte[0]);
        } else {
            byte[] b = objects.get(key);
            if (b == null) b = objects.get(key = key.replaceFirst("^\\d+-", "")); // topic photos: <topicId>-<key>
            // A missing key gets a JSON error body here, whereas OSS answers NoSuchKey with an XML
            // error document.
            if (b == null) send(ex, 404, JSON, Api.fail("NoSuchKey", "对象不存在").toString().getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, types.getOrDefault(key, guess(key)), "HEAD".equals(method) ? new byte[0] : b);
        }
    }

    private static String guess(String key) {
        String t = URLConnection.guessContentTypeFromName(key);
        return t != null ? t : key.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** Query and url-encoded form fields together; empty pairs (as in "?&userId=1") are skipped. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type"), body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String s : new String[]{ex.getRequestURI().getRawQuery(), type == null || type.contains("urlencoded") ? body : null}) {
            if (s == null) continue;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (!kv.isEmpty()) p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
