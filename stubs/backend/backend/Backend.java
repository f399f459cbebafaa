// Stand-in for the app's backend, whose servers can't be reached from these machines: HTTPS on
// 127.0.0.1:443 for keys.service.example and api.service.example, with a certificate it makes for
// both names when it starts. It serves the key path (a fresh random key) and the token update path
// (the latest form fields kept per udid); any other request gets 404. Not compiled into the app.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** Each request served, as "METHOD host/path body". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The keys handed out, in order. */
    public final List<String> keys = new CopyOnWriteArrayList<>();
    /** The latest form fields of the update path, per udid. */
    public final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>();

    /**
     * One generator shared by every request; each key is drawn from it afresh.
     */
    private final SecureRandom random = new SecureRandom();

    /** Writes a new key store with its certificate to keyStore, then serves until the JVM ends. */
    public Backend(File keyStore, String password) throws Exception {
        // Deleted first because keytool refuses an alias that already exists, so a store left over
        // from an earlier run would make generation fail.
        keyStore.delete();
        // The SAN entry lists both host names, so one certificate serves either. inheritIO sends
        // keytool's output to this console.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=service.example", "-ext", "SAN=dns:keys.service.example,dns:api.service.example",
                "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", password, "-keypass", password)
                .inheritIO().start();
        // A nonzero exit stops construction here, so a missing or partial store is never loaded.
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and a null random select the JVM defaults. The server does not ask
        // clients for a certificate.
        tls.init(keys.getKeyManagers(), null, null);
        // Listens on loopback only; a backlog of 0 means the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // One context at "/" receives every path, and serve tells them apart. With no executor
        // set, requests run one at a time on the server's own thread. The concurrent collections
        // let other threads read what it records.
        server.createContext("/", this::serve);
        server.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // The Host header, not the socket, tells the two names apart. A Host that carries a port,
        // or is missing (giving "null"), matches neither path.
        String request = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                + exchange.getRequestURI().getPath();
        // Logged and recorded before matching, so 404 requests appear in requests too.
        System.out.println("backend: " + request + " " + body);
        requests.add(request + " " + body);
        int status = 200;
        String reply;
        if (request.equals("POST keys.service.example/user/sent-key-to-app")) {
            StringBuilder key = new StringBuilder();
            while (key.length() < 16) {
                key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
            }
            keys.add(key.toString());
            reply = json(Map.of("key", key.toString()));
        } else if (request.equals("PATCH api.service.example/prod/update-udid")) {
            Map<String, String> fields = new LinkedHashMap<>();
            // Decodes a form body: "udid=a%2Bb&token=x" gives udid "a+b" and token "x". A pair
            // without "=" maps to "". An empty body yields one entry, "" mapped to "". A repeated
            // key keeps its last value.
            for (String pair : body.split("&")) {
                String[] parts = pair.split("=", 2);
                fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
            // Without a udid the fields are filed under "". A later update for the same udid
            // replaces its earlier fields as a whole.
            tokens.put(fields.getOrDefault("udid", ""), fields);
            reply = json(fields);
        } else {
            // The match is on the whole "METHOD host/path" string, so a known path with another
            // method also gets 404.
            status = 404;
            reply = json(Map.of("error", "not found"));
        }
        // The length comes from the encoded bytes, not from the string, so non-ASCII values still
        // match the declared length.
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The headers must go out before the body is written, and closing the stream ends the
        // exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Writes a flat JSON object with string values only, in the map's iteration order. A
     * LinkedHashMap keeps form fields in arrival order.
     */
    private static String json(Map<String, String> fields) {
        return fields.entrySet().stream()
                .map(e -> quote(e.getKey()) + ": " + quote(e.getValue()))
                .collect(Collectors.joining(", ", "{", "}"));
    }

    /**
     * Backslashes are escaped before quotes so that the added escapes are not doubled: a"b\
     * becomes "a\"b\\".
     */
    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
