package com.valderia.core.func.analysis.exception;

import android.util.Log;

/**
 * Thrown by the analytics API when the caller's input cannot be used, such as JSON that does not
 * parse.
 */
public class ApiException extends Exception {

    private ApiException(String message) {
        super(message);
    }

    /**
     * For input that is not valid JSON; detail carries the parser's report.
     */
    public static ApiException getJsonException(String message, String detail) {
        return new ApiException("invalid json: " + message + "\n" + detail);
    }

    public static String getString(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
