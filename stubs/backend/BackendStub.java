package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own backend (AppConfig.baseURL, not here): a small local HTTP server
 * that takes SplashActivity's device registration, POST api/v1/deviceadd with the form fields
 * deviceid and devicetoken. It keeps each request's fields, in order, and answers a small JSON.
 *
 * A run or test: BackendStub backend = BackendStub.start(); AppConfig.addFirebaseTokenURL =
 * backend.getDeviceAddUrl(); ... backend.awaitDeviceAdds(1, 5000); backend.getDeviceAdds();
 * backend.stop().
 */
public class BackendStub {
    public static final String DEVICE_ADD_PATH = "/api/v1/deviceadd";

    private final HttpServer server;
    private final List<Map<String, String>> deviceAdds = new ArrayList<>();

    private BackendStub(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free port of 127.0.0.1. */
    public static BackendStub start() throws IOException {
        return start(0);
    }

    public static BackendStub start(int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final BackendStub backend = new BackendStub(server);
        server.createContext(DEVICE_ADD_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.handleDeviceAdd(exchange);
            }
        });
        server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port/api/v1/deviceadd, the value for AppConfig.addFirebaseTokenURL. */
    public String getDeviceAddUrl() {
        return "http://127.0.0.1:" + getPort() + DEVICE_ADD_PATH;
    }

    /** The form fields of every device registration received so far, oldest first. */
    public synchronized List<Map<String, String>> getDeviceAdds() {
        return new ArrayList<>(deviceAdds);
    }

    /** Waits until at least count registrations have arrived; false when timeoutMillis passes. */
    public synchronized boolean awaitDeviceAdds(int count, long timeoutMillis)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (deviceAdds.size() < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    public void stop() {
        server.stop(0);
    }

    private void handleDeviceAdd(HttpExchange exchange) throws IOException {
        String answer;
        int status;
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            status = 405;
            answer = "{\"status\":false,\"message\":\"POST only\"}";
        } else {
            Map<String, String> fields = parseForm(readAll(exchange.getRequestBody()));
            synchronized (this) {
                deviceAdds.add(fields);
                notifyAll();
            }
            status = 200;
            answer = "{\"status\":true,\"message\":\"Device added\"}";
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /** application/x-www-form-urlencoded, as loopj's RequestParams posts string fields. */
    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (body.isEmpty()) {
            return fields;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}
