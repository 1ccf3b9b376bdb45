package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to (the SDK's config server, the CT pre-auth server, the CU
 * gateway and the log server): one local HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 with a
 * free port. Each endpoint computes its answer from the request and {@link StandInApps}. start() points
 * the code at it through the system properties that README lists.
 */
public final class StandInServer {
    private static HttpServer server;

    private StandInServer() {
    }

    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/config", new ConfigEndpoint());
            server.createContext("/ct/preauth", new CtPreAuthEndpoint());
            server.createContext("/cu/gateway", new CuGatewayEndpoint());
            server.createContext("/log", new LogEndpoint());
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("jv.config.url", base + "/config");
        System.setProperty("jv.ct.preauth", base + "/ct/preauth");
        System.setProperty("jv.ct.rsapub", CtPreAuthEndpoint.publicKeyBase64());
        System.setProperty("app.auth.endpoint", base + "/cu/gateway");
        System.setProperty("logupload.url", base + "/log");
        return base;
    }

    static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    /** "a=1&b=x%20y" -> {a=1, b=x y}. */
    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
