/*
 * Runs HttpRequest objects over OkHttp. send() starts a new thread for each call and builds a
 * JSON, form or multipart request depending on the request's Content-Type header. It then executes
 * the call on a lazily created client that is shared by all instances and keeps cookies in memory.
 * The outcome is posted to the main thread: a status of 200 goes to onResponse, and any other
 * status or exception goes to onErrorResponse with an HttpError. Timeouts belong to each instance
 * and are applied on every call.
 */
package kr.co.zenvitec.sharkmarket.net;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

public final class CustomHttpClient {
    private static final String TAG = CustomHttpClient.class.getSimpleName();

    /**
     * Values are in milliseconds: 30 * 1000 = 30 seconds.
     */
    private static final int CONNECT_TIMEOUT = 30 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private int mConnectTimeout = CONNECT_TIMEOUT;
    private int mReadTimeout = READ_TIMEOUT;

    /**
     * The client is static, so its connection pool and cookie jar are shared by every instance for
     * the life of the process.
     */
    private static OkHttpClient client = null;

    public CustomHttpClient() {
        mConnectTimeout = CONNECT_TIMEOUT;
        mReadTimeout = READ_TIMEOUT;
    }

    public CustomHttpClient setConnectTimeout(int connectTimeout) {
        this.mConnectTimeout = connectTimeout;
        return this;
    }

    public CustomHttpClient setReadTimeout(int readTimeout) {
        this.mReadTimeout = readTimeout;
        return this;
    }

    /**
     * Returns at once. The result arrives later on the main thread, and the handler receives
     * exactly one callback per call.
     */
    public void send(final HttpRequest request, final HttpResultHandler httpResultListener) {
        Thread networkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequest(request, httpResultListener);
            }
        });
        networkThread.start();
    }

    private void sendRequest(HttpRequest httpRequest, HttpResultHandler httpResultHandler) {
        try {
            // Locking on the class stops two network threads from each creating a client and each
            // getting its own cookie store.
            synchronized (CustomHttpClient.class) {
                if (client == null) {
                    client = getNewHttpClient();
                }
            }

            Request request;
            if (httpRequest.isMultipartFormType()) {
                request = buildMultipartRequest(httpRequest);
            } else {
                request = buildRequest(httpRequest);
            }

            HttpUrl httpUrl = request.url();
            printRequestLog(httpUrl, httpRequest);

            // newBuilder() keeps the shared pool and cookie jar while applying this instance's
            // timeouts. Example: setReadTimeout(5000) gives a 5-second read limit for this call
            // only.
            Response response = client.newBuilder()
                    .connectTimeout(mConnectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(mReadTimeout, TimeUnit.MILLISECONDS)
                    .build().newCall(request).execute();

            // The whole body is read into memory before any callback runs.
            String responseData = response.body().string();
            printResponseLog(httpUrl, response.code(), response.headers(), responseData);

            // A null throwable is passed because this branch only runs after a response was
            // received.
            postResponseResult(httpResultHandler.buildResult(response.code(), response.headers(), responseData), httpResultHandler, null);
        } catch (Exception exception) {
            exception.printStackTrace();
            postResponseError(httpResultHandler, HttpError.build(exception));
        }
    }

    private OkHttpClient getNewHttpClient() {
        CookieManager cookieManager = new CookieManager();
        // ACCEPT_ALL stores cookies from any host. The store lives only in memory, so cookies are
        // lost when the process ends.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        return enableTls12OnPreLollipop(new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .cache(null)
                .connectTimeout(mConnectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(mReadTimeout, TimeUnit.MILLISECONDS)
                .cookieJar(new JavaNetCookieJar(cookieManager)))
                .build();
    }

    /**
     * Changes the builder only on API 19–20. On every other level it is returned as given.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Use the platform's default trust store for certificate validation.
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                // The context is fixed to TLSv1.2, and sc.init(null, null, null) makes it use the
                // platform default key and trust managers.
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                // Tls12SocketFactory wraps the factory for socket creation. The first default
                // trust manager is cast to X509TrustManager because OkHttp requires that type.
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()), (X509TrustManager)trustManagers[0]);

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                // Specs are tried in order: TLS 1.2 only, then OkHttp's compatible TLS set, then
                // cleartext so plain http URLs still connect.
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                Log.e(TAG, "Error while setting TLS 1.2", exc);
            }
        }

        return client;
    }

    /**
     * Headers are copied with header(), which replaces any earlier value of the same name. A GET
     * carries only the URL and headers; params are not added to the URL.
     */
    private Request buildRequest(HttpRequest httpRequest) {
        Request.Builder builder = new Request.Builder();
        builder.url(httpRequest.getUrl());

        HashMap<String, String> headers = httpRequest.getHeaders();
        Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> me = iterator.next();
            builder.header(me.getKey(), me.getValue());
        }

        if (httpRequest.isGet()) {
            return builder.build();
        }

        // JSON is chosen only when the Content-Type header exactly equals
        // HttpRequest.CONTENT_TYPE_JSON. Every other POST sends the params as a form, ignoring the
        // content string.
        if (httpRequest.isJsonContentType()) {
            builder.post(jsonBody(httpRequest));
        } else {
            builder.post(formBody(httpRequest));
        }
        return builder.build();
    }

    private RequestBody jsonBody(HttpRequest httpRequest) {
        MediaType jsonType = MediaType.parse(HttpRequest.CONTENT_TYPE_JSON);
        return RequestBody.create(jsonType, httpRequest.getContent());
    }

    private RequestBody formBody(HttpRequest httpRequest) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        HashMap<String, String> params = httpRequest.getParams();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> me = iterator.next();
            // Params with a null key or value are dropped, so addParam(k, null) sends nothing for
            // k.
            if (me.getKey() == null || me.getValue() == null) {
                continue;
            }
            formBuilder.add(me.getKey(), me.getValue());
        }
        return formBuilder.build();
    }

    /**
     * Multipart requests are always sent as POST, whatever method the HttpRequest holds.
     */
    private Request buildMultipartRequest(HttpRequest httpRequest) {
        Request.Builder builder = new Request.Builder();
        builder.url(httpRequest.getUrl());
        HashMap<String, String> headers = httpRequest.getHeaders();
        for (Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> me = iterator.next();
            builder.header(me.getKey(), me.getValue());
        }

        builder.post(multipartFormBody(httpRequest));
        return builder.build();
    }

    private RequestBody multipartFormBody(HttpRequest httpRequest) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);

        HashMap<String, String> params = httpRequest.getParams();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> me = iterator.next();
            if (me.getKey() == null || me.getValue() == null) {
                continue;
            }
            multipartBuilder.addFormDataPart(me.getKey(), me.getValue());
        }

        HashMap<String, String> attachFiles = httpRequest.getAttachFiles();
        iterator = attachFiles.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> me = iterator.next();
            String id = me.getKey();
            String path = me.getValue();
            // The name after the last separator is used. For example, "/sdcard/a/pic.jpg" gives
            // "pic.jpg", and a path with no separator gives -1 + 1 = 0, so the whole path is used.
            String filename = path.substring(path.lastIndexOf(File.separator) + 1);
            File file = new File(path);
            // Files that do not exist are skipped without any error.
            if (file.exists()) {
                // The MIME type is guessed from the extension ("pic.jpg" gives image/jpeg). If
                // none is found, application/octet-stream is used.
                String contentType = URLConnection.guessContentTypeFromName(filename);
                multipartBuilder.addFormDataPart(id, filename, RequestBody.create(MediaType.parse(contentType != null ? contentType : "application/octet-stream"), file));
            }
        }
        return multipartBuilder.build();
    }

    private void postResponseError(final HttpResultHandler httpResultHandler, final HttpError httpError) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                httpResultHandler.onErrorResponse(httpError);
            }
        });
    }

    private void postResponseResult(final HttpResult httpResult, final HttpResultHandler httpResultHandler, final Throwable throwable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only exactly 200 counts as success. For example, 201, 204 or 404 each reach
                // onErrorResponse with that status code.
                if (httpResult.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                    httpResultHandler.onResponse(httpResult);
                } else {
                    httpResultHandler.onErrorResponse(HttpError.build(httpResult.getHttpResponseCode()));
                }
            }
        });
    }

    private void printRequestLog(HttpUrl url, HttpRequest httpRequest) {
        Log.d(TAG, "Request URL: " + httpRequest.getUrl());
        Log.d(TAG, "Request Method: " + httpRequest.getMethod().toString());
        for (Map.Entry header : httpRequest.getHeaders().entrySet()) {
            Log.d(TAG, "Request Header: " + header.getKey() + ": " + header.getValue());
        }
        // Cookies are read from the jar for this URL before the call, so they show what will be
        // sent.
        for (Cookie cookie : client.cookieJar().loadForRequest(url)) {
            Log.d(TAG, "Request Cookie: name=" + cookie.name() + ", value=" + cookie.value() + ", path=" + cookie.path() + ", domain=" + cookie.domain() + ", httponly=" + cookie.httpOnly());
        }
        for (Map.Entry param : httpRequest.getParams().entrySet()) {
            Log.d(TAG, "Request Parameter: " + param.getKey() + "=" + param.getValue());
        }
        for (Map.Entry file : httpRequest.getAttachFiles().entrySet()) {
            Log.d(TAG, "Request Attached: " + file.getKey() + "=" + file.getValue());
        }

        Log.d(TAG, "Request Parameter Raw(Urlencoded): " + httpRequest.paramsToQueryString());
        Log.d(TAG, "Request Content:" + httpRequest.getContent());
    }

    private void printResponseLog(HttpUrl url, int responseCode, Headers headers, String responseData) {
        Log.d(TAG, "Response Code: [" + responseCode + "]");
        for (Map.Entry<String, List<String>> header : headers.toMultimap().entrySet()) {
            for (String value : header.getValue()) {
                Log.d(TAG, "Response Header: " + header.getKey() + ": " + value);
            }
        }
        // Read after the call, so this list also includes cookies stored from this response.
        for (Cookie cookie : client.cookieJar().loadForRequest(url)) {
            Log.d(TAG, "Response Cookie: name=" + cookie.name() + ", value=" + cookie.value() + ", path=" + cookie.path() + ", domain=" + cookie.domain() + ", httponly=" + cookie.httpOnly());
        }
        Log.d(TAG, "Http Response Content: " + responseData);
    }
}
