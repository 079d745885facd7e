/*
 * Describes a failed request as either an HTTP status code or a thrown exception. An exception
 * gets code 0, so both status range checks are false for it. Example: 404 makes isBadRequest true,
 * and a SocketTimeoutException makes isNetworkError true.
 */
package kr.co.zenvitec.sharkmarket.net;

import java.net.SocketTimeoutException;

public class HttpError {
    private static final int UNKNOWN_CODE = 0;

    private int mResponseCode = UNKNOWN_CODE;
    private Throwable mError = null;

    public HttpError(int responseCode, Throwable error) {
        this.mResponseCode = responseCode;
        this.mError = error;
    }

    public static HttpError build(int responseCode) {
        return new HttpError(responseCode, null);
    }

    public static HttpError build(Throwable error) {
        return new HttpError(UNKNOWN_CODE, error);
    }

    public boolean isBadRequest() {
        return 400 <= mResponseCode && mResponseCode < 500;
    }

    public boolean isInternalServerError() {
        return 500 <= mResponseCode && mResponseCode < 600;
    }

    public boolean isNetworkError() {
        // Only a socket timeout counts here; other I/O exceptions return false.
        return mError != null && mError instanceof SocketTimeoutException;
    }

    public Throwable getThrowable() {
        return mError;
    }
}
