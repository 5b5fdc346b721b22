/*
 * Runs a throwaway HTTP or HTTPS server on a free loopback port for tests. Each request is stored
 * as a Request holding its method, URI, lower-cased headers and full body. Every request gets the
 * same answer, built from the status, body and responseHeaders fields as they stand when the
 * request arrives, so a test can change them between calls. The server's own thread adds to the
 * shared list while the test thread reads it or waits on it through await. https() also installs
 * its SSL context as the JVM-wide default for HttpsURLConnection, and that stays in place after
 * close.
 */
package lantanix.app;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** An HTTP or HTTPS server on 127.0.0.1 that records each request and answers with a set status, body and headers. */
public final class LocalServer implements AutoCloseable {
    /**
     * Header names are stored lower-cased, and several values for one name are joined with commas,
     * for example "a,b".
     */
    public static final class Request {
        public String method, path;
        public Map<String, String> headers = new ConcurrentHashMap<>();
        public byte[] body;
    }

    /**
     * The list is synchronized because the server thread adds to it while the test thread reads
     * its size.
     */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, String> responseHeaders = new ConcurrentHashMap<>();
    /**
     * Both answer fields are volatile, so a change made on the test thread is seen by the next
     * request handled on the server thread.
     */
    public volatile int status = 200;
    public volatile String body = "SUCCESS";
    private final HttpServer server;
    private final String scheme;

    /**
     * The server starts at once, and with no executor set, the thread created by start runs handle
     * for every request.
     */
    private LocalServer(HttpServer server, String scheme) {
        this.server = server;
        this.scheme = scheme;
        server.createContext("/", this::handle);
        server.start();
    }

    public static LocalServer http() throws IOException {
        // Port 0 makes the system pick a free port, which hostPort reads back later, and a backlog
        // of 0 means the system default.
        return new LocalServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "http");
    }

    /** HTTPS with the test certificate for 127.0.0.1, which HttpsURLConnection is set to trust. */
    public static LocalServer https() throws Exception {
        // The same PKCS12 store from the test classpath serves as key and trust material, so
        // clients trust exactly the server's own certificate.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = LocalServer.class.getResourceAsStream("/tls/localhost.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // This changes the default for every HttpsURLConnection created afterwards in the JVM, not
        // only for connections to this server.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        return new LocalServer(server, "https");
    }

    public String hostPort() {
        // The port is the one actually bound, not the 0 that was asked for.
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String url(String path) {
        return scheme + "://" + hostPort() + path;
    }

    /** Waits up to the given time for at least n requests. */
    public boolean await(int n, long millis) throws InterruptedException {
        // Polls every 20 ms until the count is reached or the deadline passes, then checks once
        // more; for example, await(2, 1000) with only one request after a second gives false.
        long end = System.currentTimeMillis() + millis;
        while (requests.size() < n && System.currentTimeMillis() < end) Thread.sleep(20);
        return requests.size() >= n;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().toString();
        // The server's Headers class capitalizes names, so lower-casing them lets tests look up
        // keys such as "content-type" in one fixed form.
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), String.join(",", v)));
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        // The whole request body is read before any answer is sent.
        exchange.getRequestBody().transferTo(in);
        request.body = in.toByteArray();
        // Extra headers must be added before sendResponseHeaders, because headers added after that
        // call are not sent.
        responseHeaders.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        // The length is counted in UTF-8 bytes, not characters, so "SUCCESS" gives 7; an empty
        // body gives 0, which this API treats as a chunked answer rather than no body.
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
        // A request is recorded only after its answer has been written, so await returning true
        // means the client has been answered; an IOException raised earlier leaves the request
        // unrecorded.
        requests.add(request);
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }
}
