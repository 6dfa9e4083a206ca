/*
 * Runs an HTTP server on a free loopback port, records every request it receives in a queue and
 * answers each path with a registered reply. A URL stream handler, installed once per JVM,
 * reroutes https connections for the app's hosts through that server as an HTTP proxy. The handler
 * reads the port from a system property that each new server sets and close clears. Tests register
 * replies with reply or replyWithCookie, run app code, then pull requests in arrival order with
 * take. Replies stay until they are overwritten, while each request can be taken only once.
 */
package com.quavafen;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * A local HTTP server standing in for the platform's servers. The app's https addresses are
 * pointed at it for the test run by a URL stream handler, so the app's constants stay.
 */
public class TestServer implements AutoCloseable {
    private static final String PORT_PROPERTY = "quavafen.test.server.port";
    /**
     * Only these two hosts are rerouted; any other https host fails with IOException, so a test
     * never reaches the network through https.
     */
    private static final List<String> APP_HOSTS = List.of(URI.create(Constants.BASE_URL).getHost(),
            URI.create(Constants.FIREBASE_SAVE_TOKEN_URL).getHost());

    /** One request as the server saw it. */
    public static class Request {
        public final String path;
        public final String body;
        public final Map<String, List<String>> headers;

        Request(String path, String body, Map<String, List<String>> headers) {
            this.path = path;
            this.body = body;
            this.headers = headers;
        }

        /**
         * Names are matched case-insensitively, and only the first value of a repeated header is
         * returned; null when the header is absent.
         */
        public String header(String name) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (header.getKey().equalsIgnoreCase(name)) {
                    return header.getValue().get(0);
                }
            }
            return null;
        }
    }

    private final HttpServer server;
    /**
     * Concurrent maps, because the server's handler thread reads them while the test thread writes
     * them.
     */
    private final Map<String, Supplier<String>> replies = new ConcurrentHashMap<>();
    private final Map<String, String> replyCookies = new ConcurrentHashMap<>();
    /**
     * Unbounded; the handler thread fills it and take drains it in arrival order.
     */
    private final LinkedBlockingQueue<Request> requests = new LinkedBlockingQueue<>();

    public TestServer() throws IOException {
        pointAppHostsHere();
        // Port 0 lets the system choose a free port, which is read back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            // The request is queued before its reply is looked up, so requests to unregistered
            // paths are recorded too.
            requests.add(new Request(path, new String(body, StandardCharsets.UTF_8),
                    Map.copyOf(exchange.getRequestHeaders())));
            Supplier<String> replySupplier = replies.get(path);
            // The supplier runs on the handler thread at request time; a missing supplier or a
            // null result gives 404.
            String reply = replySupplier == null ? null : replySupplier.get();
            if (replyCookies.containsKey(path)) {
                exchange.getResponseHeaders().add("Set-Cookie", replyCookies.get(path));
            }
            byte[] out = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
            // HttpServer takes -1 to mean no response body and 0 to mean chunked, so an empty
            // reply must pass -1.
            exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Published only after start, so a rerouted connection never gets a port before the server
        // listens.
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
    }

    /** Answers each later request to the path with the given body. */
    public TestServer reply(String path, String json) {
        return reply(path, () -> json);
    }

    /** Answers with what the supplier gives at the time of the request; null fails with 404. */
    public TestServer reply(String path, Supplier<String> json) {
        replies.put(path, json);
        return this;
    }

    public TestServer replyWithCookie(String path, String json, String setCookie) {
        // The cookie is sent with every later reply on this path, not only the next one.
        replyCookies.put(path, setCookie);
        return reply(path, json);
    }

    /** The next request the server got, waiting up to five seconds; null when none came. */
    public Request take() throws InterruptedException {
        return requests.poll(5, TimeUnit.SECONDS);
    }

    /** The next request to the path, skipping others. */
    public Request take(String path) throws InterruptedException {
        Request request;
        do {
            request = take();
        } while (request != null && !request.path.equals(path));
        return request;
    }

    @Override
    public void close() {
        // stop(0) closes at once; clearing the port makes rerouted requests fail with IOException
        // until the next server starts.
        server.stop(0);
        System.clearProperty(PORT_PROPERTY);
    }

    /**
     * Once per JVM: https requests to the app's hosts go to this machine's test server on the
     * port of the current run, as to a proxy. Other hosts are refused.
     */
    private static synchronized void pointAppHostsHere() {
        // URL.setURLStreamHandlerFactory may be called only once per JVM and throws on a second
        // call, so a system property records that it is done.
        if (System.getProperty(PORT_PROPERTY + ".installed") != null) {
            return;
        }
        // Returning null for other protocols leaves http to the default handler, which the
        // rerouted connection below relies on.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                String port = System.getProperty(PORT_PROPERTY);
                if (port == null || !APP_HOSTS.contains(url.getHost())) {
                    throw new IOException("no test server for " + url);
                }
                // The app's host stays in the URL, so java.net's cookie handler sees it.
                Proxy testServer = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.parseInt(port)));
                // The new http URL keeps the host and the file, including any query, and the proxy
                // carries the connection to the local port.
                return new URL("http", url.getHost(), url.getFile()).openConnection(testServer);
            }
        });
        System.setProperty(PORT_PROPERTY + ".installed", "true");
    }
}
