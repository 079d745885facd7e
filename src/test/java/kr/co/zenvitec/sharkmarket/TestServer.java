/*
 * A local HTTP server for tests, built on the JDK's HttpServer on a free loopback port. One
 * handler on "/" records each request's method, headers, body and count, then answers with
 * whatever code, content type and bytes are set at that moment. Those fields are volatile because
 * the handler runs on the server's threads while tests read them on their own. waitFor lets a test
 * wait for callbacks that other threads post to Robolectric's main looper.
 */
package kr.co.zenvitec.sharkmarket;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** The store's server for the tests, on 127.0.0.1: answers every request with code and answer, and keeps the last request. */
public class TestServer implements AutoCloseable {
    private final HttpServer server;
    public volatile int code = 200;
    public volatile String contentType = "application/json";
    public volatile byte[] answer = new byte[0];
    public volatile int requests;
    public volatile String method;
    public volatile Headers headers;
    public volatile String body;

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back; a backlog of 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests++;
            exchange.getResponseHeaders().set("Content-Type", contentType);
            // For HttpExchange a length of -1 means no body, while 0 would mean a chunked body, so
            // an empty answer sends none.
            exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public TestServer answer(int code, String json) {
        this.code = code;
        this.answer = json.getBytes(StandardCharsets.UTF_8);
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the main looper until done holds, for what other threads post to it; 10 seconds at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Returns quietly after 200 rounds of 50 ms, so a condition that never holds shows up as
        // the caller's next assertion failing.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
