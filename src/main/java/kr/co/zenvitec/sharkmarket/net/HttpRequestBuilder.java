/*
 * Builds preconfigured HttpRequest objects for three request shapes: GET, form-encoded POST and
 * multipart POST. Each method chains setters on a fresh request, so callers can keep chaining
 * further setters on the returned value.
 */
package kr.co.zenvitec.sharkmarket.net;

/**
 * Each factory returns a new HttpRequest and sends userAgent as the user-agent header.
 */
public final class HttpRequestBuilder {
    public static HttpRequest get(String url, String userAgent) {
        // GET still gets the form-urlencoded content type, the same as post.
        return new HttpRequest(url).setMethod(HttpRequest.Method.GET)
                .addHeader("user-agent", userAgent)
                .setContentType(HttpRequest.CONTENT_TYPE_FORM_URLENCODED);
    }
    public static HttpRequest post(String url, String userAgent) {
        return new HttpRequest(url).setMethod(HttpRequest.Method.POST)
                .addHeader("user-agent", userAgent)
                .setContentType(HttpRequest.CONTENT_TYPE_FORM_URLENCODED);
    }
    public static HttpRequest multipart(String url, String userAgent) {
        // Uses POST like post, but swaps the content type to multipart form data.
        return new HttpRequest(url).setMethod(HttpRequest.Method.POST)
                .addHeader("user-agent", userAgent)
                .setContentType(HttpRequest.CONTENT_TYPE_MULTIPART_FORMDATA);
    }
}
