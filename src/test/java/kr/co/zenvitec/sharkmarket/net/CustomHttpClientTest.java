/*
 * Robolectric tests for CustomHttpClient against a fresh TestServer per test. send clears the last
 * outcome, sends the request, records in the callback whether it ran on the main looper, and waits
 * up to 10 seconds for either callback. The tests cover a GET's headers and logging, a JSON POST,
 * a multipart form with a file, the mapping of 404, 500, a reply missing a field and a refused
 * connection to onErrorResponse, and the TLS 1.2 setup at SDK 19.
 */
package kr.co.zenvitec.sharkmarket.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import kr.co.zenvitec.sharkmarket.TestServer;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class CustomHttpClientTest {
    /**
     * Parsed into HttpResult, where result() gives "ok" and message() gives "found".
     */
    private static final String FOUND = "{\"result\":\"ok\",\"message\":\"found\"}";

    private TestServer server;
    private HttpResult result;
    private HttpError error;
    private boolean onMainThread;

    @Before
    public void startServer() throws IOException {
        server = new TestServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private void send(HttpRequest request) throws InterruptedException {
        // Cleared so waitFor cannot stop on the previous call's outcome.
        result = null;
        error = null;
        new CustomHttpClient().send(request, new HttpResultHandler() {
            @Override
            public void onResponse(HttpResult response) {
                // Callbacks must run on the main looper; the client posts them there, and waitFor
                // idles that looper.
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
                result = response;
            }

            @Override
            public void onErrorResponse(HttpError response) {
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
                error = response;
            }
        });
        TestServer.waitFor(() -> result != null || error != null);
    }

    @Test
    public void getCarriesItsHeadersAndNoBody() throws Exception {
        server.answer(200, FOUND);
        send(HttpRequestBuilder.get(server.url("/product.do"), "shop-app").addHeader("X-Shop", "7"));
        assertEquals("GET", server.method);
        assertEquals("shop-app", server.headers.getFirst("User-Agent"));
        assertEquals("7", server.headers.getFirst("X-Shop"));
        // A GET sends no body, so the server reads an empty string.
        assertEquals("", server.body);
        assertTrue(onMainThread);
        assertEquals("ok", result.result());
        assertEquals("found", result.message());
        List<String> logs = new ArrayList<>();
        // The client logs under the tag "CustomHttpClient" in the formats checked below.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CustomHttpClient")) {
            logs.add(item.msg);
        }
        assertTrue(logs.contains("Request Header: X-Shop: 7") && logs.contains("Response Code: [200]"));
    }

    @Test
    public void jsonRequestPostsItsContent() throws Exception {
        server.answer(200, FOUND);
        HttpRequest request = HttpRequestBuilder.post(server.url("/order.do"), "shop-app").setContentType(HttpRequest.CONTENT_TYPE_JSON);
        request.setContent("{\"item\":3}");
        send(request);
        assertEquals("POST", server.method);
        // startsWith because a charset may follow the media type.
        assertTrue(server.headers.getFirst("Content-Type").startsWith("application/json"));
        assertEquals("{\"item\":3}", server.body);
        assertEquals("found", result.message());
    }

    @Test
    public void multipartCarriesFormFieldsAndFiles() throws Exception {
        server.answer(200, FOUND);
        File photo = File.createTempFile("review", ".jpg");
        Files.write(photo.toPath(), "picture-bytes".getBytes());
        send(HttpRequestBuilder.multipart(server.url("/review.do"), "shop-app").addParam("title", "Fresh").attachFile("photo", photo.getPath()));
        // The boundary is chosen by the client, so only the prefix can be checked.
        assertTrue(server.headers.getFirst("Content-Type").startsWith("multipart/form-data; boundary="));
        assertTrue(server.body.contains("name=\"title\"") && server.body.contains("Fresh"));
        assertTrue(server.body.contains("name=\"photo\"; filename=\"" + photo.getName() + "\""));
        assertTrue(server.body.contains("picture-bytes"));
        assertEquals("found", result.message());
    }

    @Test
    public void errorsReachOnErrorResponse() throws Exception {
        // The body would parse, yet a 404 still goes to onErrorResponse, where it counts as
        // isBadRequest.
        server.answer(404, FOUND);
        send(HttpRequestBuilder.get(server.url("/missing.do"), "shop-app"));
        assertTrue(error.isBadRequest() && !error.isInternalServerError());
        assertTrue(onMainThread);

        server.answer(500, FOUND);
        send(HttpRequestBuilder.get(server.url("/broken.do"), "shop-app"));
        assertTrue(error.isInternalServerError() && !error.isBadRequest());

        // A 200 reply without "message" fails to parse, and the JSONException reaches
        // onErrorResponse.
        server.answer(200, "{\"result\":\"ok\"}");
        send(HttpRequestBuilder.get(server.url("/product.do"), "shop-app"));
        assertTrue(error.getThrowable() instanceof JSONException);

        int port;
        // Opening and closing a socket yields a port where nothing listens, so the request below
        // ends in an IOException from the refused connection.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        send(HttpRequestBuilder.get("http://127.0.0.1:" + port + "/product.do", "shop-app"));
        assertTrue(error.getThrowable() instanceof IOException);
    }

    @Test
    public void preLollipopSocketsSpeakOnlyTls12() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK 19 is set through reflection and restored in finally, so other tests see the real
        // SDK level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SSLSocketFactory factory = CustomHttpClient.enableTls12OnPreLollipop(new OkHttpClient.Builder()).build().sslSocketFactory();
            // The listener only accepts TCP; no handshake happens before the first read or write,
            // so the enabled protocols can be read without one.
            try (SSLSocket socket = (SSLSocket) factory.createSocket("127.0.0.1", listener.getLocalPort())) {
                assertArrayEquals(new String[] {"TLSv1.2"}, socket.getEnabledProtocols());
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
