/*
 * Stand-in for: the app's REST backend (the hosts api.example, service.example, tour-service.example,
 * app.example, app-server.example of the app's models), which cannot be had here.
 *
 * A small working server on the JDK's com.sun.net.httpserver and Gson, with its state in memory,
 * seeded from the classpath resource /stubserver/seed.json (stubs/stubserver/seed.json). Routes are
 * matched by path only: the okhttputils stand-in sends every request to the address in the system
 * property "yanxue.server", keeping path and query. The rules live in Api.java, the state in Data.java.
 *
 * Every answer is HTTP 200 with JSON carrying "errcode" and "errmsg" (BaseResponse's field names);
 * unknown paths answer 404. Uploaded files are served back from GET /media/<name> on this address.
 *
 * Monitoring rule (see Api.postMessage): a device number "YJ" + 4 digits + 4 digits stands for the
 * beacon with UUID 00000001-0001-0001-0001-000000000001, major = the first 4 digits, minor = the last
 * 4 (YJ00010002 = major 1, minor 2). A student of the posted small group with a bound device, not on
 * leave, whose beacon has not been posted for that small group within lost_seconds (seed.json,
 * default 10; setLostSeconds) is lost; each newly lost student raises an untreated incident.
 *
 * Use: StubServer.start(0) in tests (free port), or run main [port] (default 8080) on 127.0.0.1.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Api api;

    private StubServer(HttpServer http, ExecutorService executor, Api api) {
        this.http = http;
        this.executor = executor;
        this.api = api;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with fresh state from the seed file. */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            StubServer server = new StubServer(http, executor, new Api(Data.load()));
            http.createContext("/", server::handle);
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Seconds without a beacon after which a monitored student counts as lost. */
    public void setLostSeconds(int seconds) {
        api.setLostSeconds(seconds);
    }

    /** The captcha last "texted" to this mobile (also printed to the log), or null. */
    public String getCaptcha(String mobile) {
        return api.getCaptcha(mobile);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println("stub server listening on " + server.getBaseUrl()
                + " (run the app with -Dyanxue.server=" + server.getBaseUrl() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/") && "GET".equals(ex.getRequestMethod())) {
                Data.Media media = api.media(path.substring("/media/".length()));
                log(ex, media == null ? "404" : "200");
                send(ex, media == null ? 404 : 200, media == null ? "text/plain" : media.type,
                        media == null ? "not found".getBytes(StandardCharsets.UTF_8) : media.bytes);
                return;
            }
            Req req = parse(ex);
            Map<String, Object> answer = api.handle(req);
            if (answer == null) {
                log(ex, "404");
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            log(ex, "errcode " + answer.get("errcode"));
            send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void log(HttpExchange ex, String result) {
        System.out.println("[stubserver] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + result);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** One request as the handlers see it: query and form fields together, file parts, raw body. */
    static class Req {
        String method;
        String path;
        String baseUrl;
        String token;
        String body = "";
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
    }

    static class Part {
        String filename;
        byte[] bytes;
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        req.baseUrl = host != null ? "http://" + host : "http://127.0.0.1:" + ex.getLocalAddress().getPort();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Token ")) {
            req.token = auth.substring("Token ".length()).trim();
        }
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), req.params);

        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), req.params);
        } else if (type.startsWith("multipart/form-data")) {
            String raw = ex.getRequestHeaders().getFirst("Content-Type");
            parseMultipart(body, raw.substring(raw.toLowerCase().indexOf("boundary=") + "boundary=".length()), req);
        } else {
            req.body = new String(body, StandardCharsets.UTF_8);
        }
        return req;
    }

    private static void parseUrlEncoded(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /**
     * multipart/form-data: parts separated by "--boundary", each with headers, a blank line and the
     * content, which ends just before "\r\n--boundary". Parts with a filename are files.
     */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] separator = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;                                          // closing "--boundary--"
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, separator, headersEnd);
            if (headersEnd < 0 || end < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[end - headersEnd - 4];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (name != null && filename != null) {
                Part part = new Part();
                part.filename = filename;
                part.bytes = content;
                req.files.put(name, part);
            } else if (name != null) {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;                                      // at the next "--boundary"
        }
    }

    /** The value of name="..." in a part's Content-Disposition (not matching inside filename="..."). */
    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String item : line.split(";")) {
                item = item.trim();
                if (item.startsWith(key + "=")) {
                    String v = item.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) {
            return -1;
        }
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
