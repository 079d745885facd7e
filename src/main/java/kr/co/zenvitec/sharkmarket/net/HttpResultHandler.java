/*
 * Abstract callback for an HTTP call that sends success to onResponse and failure to
 * onErrorResponse; buildResult is an overridable hook for wrapping raw responses.
 */
package kr.co.zenvitec.sharkmarket.net;

import okhttp3.Headers;

import org.json.JSONException;

public abstract class HttpResultHandler {
    public abstract void onResponse(HttpResult response);
    public abstract void onErrorResponse(HttpError response);

    public HttpResult buildResult(int code, Headers responseHeaders, String content) throws JSONException {
        return new HttpResult(code, responseHeaders, content);
    }
}
