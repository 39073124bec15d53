package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's own backend (not the real service): a small HTTP server on 127.0.0.1
 * that serves the paths the SDK's routers name, keeps its data in memory and computes every
 * answer from the request. Paths are registered with {@link #route}; the config asset's
 * sdk_host / customer_host point here.
 */
public class SdkServerStandIn {

    /** One request as the handlers see it: path, headers, and the form / query / JSON fields. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> fields = new LinkedHashMap<>();
        public String body = "";
        /** The caller's address, as the server sees it. */
        public String remote = "";

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String field(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }

        public String header(String name) {
            String value = headers.get(name.toLowerCase());
            return value == null ? "" : value;
        }
    }

    /** Computes the answer of one path. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** The port of sdk_host / customer_host in the config asset. */
    public static final int DEFAULT_PORT = 18080;
    /** The port to serve on: -Dserver.port, else the config asset's. */
    public static final int PORT = Integer.getInteger("server.port", DEFAULT_PORT);

    /** The SDK's answer shape: {"state":{"code":0,"msg":""},"data":data}. */
    public static JSONObject ok(Object data) throws Exception {
        return answer(0, "", data);
    }

    /** A refusal in the SDK's answer shape, with no data. */
    public static JSONObject fail(int code, String msg) throws Exception {
        return answer(code, msg, null);
    }

    private static JSONObject answer(int code, String msg, Object data) throws Exception {
        JSONObject answer = new JSONObject().put("state", new JSONObject().put("code", code).put("msg", msg));
        return data == null ? answer : answer.put("data", data);
    }

    private final Map<String, Handler> routes = new HashMap<>();
    /** Every request served, in order, so a run can show what arrived. */
    public final List<Request> received = new java.util.concurrent.CopyOnWriteArrayList<Request>();
    private HttpServer server;

    /** The last request served on a path, or null. */
    public Request last(String path) {
        Request found = null;
        for (Request request : received) {
            found = request.path.equals(path) ? request : found;
        }
        return found;
    }

    public SdkServerStandIn route(String path, Handler handler) {
        routes.put(normalize(path), handler);
        return this;
    }

    public SdkServerStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                serve(exchange);
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static String normalize(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        return p.endsWith("/") && p.length() > 1 ? p.substring(0, p.length() - 1) : p;
    }

    private void serve(HttpExchange exchange) throws Exception {
        String path = normalize(exchange.getRequestURI().getPath());
        Request request = new Request(exchange.getRequestMethod(), path);
        request.remote = exchange.getRemoteAddress().getAddress().getHostAddress();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(h.getKey().toLowerCase(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
        }
        parseForm(exchange.getRequestURI().getRawQuery(), request.fields);
        request.body = read(exchange.getRequestBody());
        String type = request.header("Content-Type");
        if (type.contains("json") && request.body.trim().startsWith("{")) {
            JSONObject json = new JSONObject(request.body.isEmpty() ? "{}" : request.body);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                request.fields.put(key, String.valueOf(json.get(key)));
            }
        } else {
            parseForm(request.body, request.fields);
        }
        received.add(request);
        int status = 200;
        String answer;
        Handler handler = routes.get(path);
        try {
            if (handler == null) {
                status = 404;
                answer = new JSONObject().put("code", 404).put("msg", "no such path: " + path).toString();
            } else {
                answer = String.valueOf(handler.handle(request));
            }
        } catch (Exception e) {
            status = 500;
            answer = new JSONObject().put("code", 500).put("msg", String.valueOf(e)).toString();
        }
        System.out.println("[server] " + request.method + " " + path + " " + request.fields + " -> " + status + " " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        // the pages (customer service, terms, Douyin) are HTML, every other answer JSON
        exchange.getResponseHeaders().set("Content-Type", (answer.startsWith("<!DOCTYPE html>") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty() || raw.trim().startsWith("{")) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
