/*
 * A mutable description of one HTTP call that CustomHttpClient reads: URL, method, and header,
 * param and attachment maps, plus raw content. The Content-Type header decides the body format:
 * the multipart constant gives a multipart body, the JSON constant sends the content string, and
 * anything else sends a form of the params. Most setters return this, so calls can be chained
 * before send().
 */
package kr.co.zenvitec.sharkmarket.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpRequest {
    private static final String CONTENT_TYPE = "Content-Type";
    /**
     * These constants are matched by exact string equality. For example, a header of plain
     * "application/json" does not match and falls back to a form body.
     */
    public static final String CONTENT_TYPE_JSON = "application/json; charset=UTF-8;";
    public static final String CONTENT_TYPE_FORM_URLENCODED = "application/x-www-form-urlencoded; charset=UTF-8;";
    public static final String CONTENT_TYPE_MULTIPART_FORMDATA = "multipart/form-data; charset=UTF-8;";
    private static final String CHARSET_UTF8 = "UTF-8";

    private String mUrl = null;
    private Method mMethod = Method.GET;
    private HashMap<String, String> mHttpHeaders = new HashMap<String, String>();
    private HashMap<String, String> mHttpParams = new HashMap<String, String>();
    /**
     * Each key is the form field name and each value is a file path on the device.
     */
    private HashMap<String, String> mAttachFiles = new HashMap<String, String>();
    private String mContent = null;
    /**
     * Defaults to UTF-8. paramsToQueryString encodes with CHARSET_UTF8 and does not use this
     * field.
     */
    private String mCharset = null;

    public enum Method {
        GET,
        POST;

        @Override
        public String toString() {
            return this == GET ? "GET" : "POST";
        }
    }

    public HttpRequest(String url) {
        this.mUrl = url;
        this.mCharset = CHARSET_UTF8;
    }

    public void addHeaders(HashMap<String, String> headers) {
        this.mHttpHeaders.putAll(headers);
    }

    /**
     * The value must not be null, because toString() is called on it.
     */
    public HttpRequest addHeader(String key, CharSequence value) {
        this.mHttpHeaders.put(key, value.toString());
        return this;
    }

    /**
     * Header keys are case-sensitive in this HashMap. Only a header stored under exactly
     * "Content-Type" is seen by the type checks below.
     */
    public HttpRequest setContentType(String contentType) {
        return this.addHeader(CONTENT_TYPE, contentType);
    }

    /**
     * Returns the live map, so changes made by the caller change the request.
     */
    public HashMap<String, String> getHeaders() {
        return this.mHttpHeaders;
    }

    public HttpRequest addParams(HashMap<String, String> params) {
        this.mHttpParams.putAll(params);
        return this;
    }

    public HttpRequest addParam(String key, CharSequence value) {
        // A null value is kept as a null entry, which later body building and the query string
        // skip.
        this.mHttpParams.put(key, value == null ? null : value.toString());
        return this;
    }

    public HttpRequest attachFiles(HashMap<String, String> files) {
        this.mAttachFiles.putAll(files);
        return this;
    }

    public HttpRequest attachFile(String key, String value) {
        this.mAttachFiles.put(key, value);
        return this;
    }

    public HashMap<String, String> getAttachFiles() {
        return this.mAttachFiles;
    }

    public HashMap<String, String> getParams() {
        return this.mHttpParams;
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public String getParam(String key) {
        if (this.mHttpParams.containsKey(key)) {
            return this.mHttpParams.get(key);
        }

        return null;
    }

    public boolean hasParams() {
        return this.mHttpParams != null && this.mHttpParams.size() > 0;
    }

    public HttpRequest setMethod(Method method) {
        this.mMethod = method;
        return this;
    }

    public Method getMethod() {
        return this.mMethod;
    }

    public String getUrl() {
        return this.mUrl;
    }

    public boolean isMultipartFormType() {
        return CONTENT_TYPE_MULTIPART_FORMDATA.equals(getHeaders().get(CONTENT_TYPE));
    }

    public boolean isJsonContentType() {
        return CONTENT_TYPE_JSON.equals(getHeaders().get(CONTENT_TYPE));
    }

    public void setContent(String json) {
        this.mContent = json;
    }

    public String getContent() {
        return this.mContent;
    }

    public boolean hasContent() {
        return this.mContent != null && !this.mContent.isEmpty();
    }

    public void setCharset(String charset) {
        this.mCharset = charset;
    }

    public String getCharset() {
        return this.mCharset;
    }

    /**
     * Builds an encoded query string from the params. Example: {a:"1 2", b:null} gives "a=1+2",
     * because URLEncoder turns a space into "+" and null entries are skipped. Pair order follows
     * HashMap iteration and is not fixed.
     */
    public String paramsToQueryString() {
        try {
            StringBuffer queryString = new StringBuffer("");
            Iterator<Map.Entry<String, String>> iterator = this.mHttpParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> me = iterator.next();

                if (me.getKey() == null || me.getValue() == null) {
                    continue;
                }

                // The "&" goes only between pairs, never before the first one.
                if (queryString.length() > 0) {
                    queryString.append("&");
                }

                queryString.append(URLEncoder.encode(me.getKey(), CHARSET_UTF8)).append("=").append(URLEncoder.encode(me.getValue(), CHARSET_UTF8));
            }

            return queryString.toString();
        } catch (UnsupportedEncodingException exc) {
            exc.printStackTrace();
            // Java platforms must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException(exc);
        }
    }

    public boolean isGet() {
        return Method.GET.equals(this.mMethod);
    }

    public boolean isPost() {
        return Method.POST.equals(this.mMethod);
    }
}
