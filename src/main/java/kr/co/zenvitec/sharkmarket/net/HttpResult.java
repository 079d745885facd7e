/*
 * Wraps one HTTP response: its status code, headers and raw body, plus, on success, the parsed
 * JSON object with its result and message strings. The range helpers classify 4xx and 5xx codes,
 * and the JSON accessors return null for any non-200 response.
 */
package kr.co.zenvitec.sharkmarket.net;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

//200 응답일 때만 본문을 JSON으로 파싱하며, result/message 항목이 없으면 JSONException
public class HttpResult {
    private int mHttpResponseCode = 0;
    private Headers mHeaders = null;
    private String mContent = null;
    private JSONObject mResultJson = null;
    private String mResult = null;
    private String mMessage = null;

    public HttpResult(int code, Headers responseHeaders, String content) throws JSONException {
        mHttpResponseCode = code;
        mHeaders = responseHeaders;
        mContent = content;

        // Only an exact 200 is parsed, so a 201 or 204 also leaves the JSON fields null.
        if (mHttpResponseCode == HttpURLConnection.HTTP_OK) {
            mResultJson = new JSONObject(mContent);
            mResult = mResultJson.getString("result");
            mMessage = mResultJson.getString("message");
        }
    }
    public int getHttpResponseCode() {
        return mHttpResponseCode;
    }
    public boolean isBadRequestError() {
        // The range is half-open: 404 gives true and 500 gives false.
        return (400 <= mHttpResponseCode && mHttpResponseCode < 500);
    }
    public boolean isServerError() {
        // 503 gives true, while 600 and above give false.
        return (500 <= mHttpResponseCode && mHttpResponseCode < 600);
    }
    public JSONObject resultJson() {
        return mResultJson;
    }
    public String content() {
        return mContent;
    }
    public String result() {
        return mResult;
    }
    public String message() {
        return mMessage;
    }
}
