/*
 * Small working replacement for xUtils 2 HTTP, which no registry serves: only what this app
 * calls. See README.md.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int exceptionCode;

    /** code: the HTTP status, 0 when the server could not be reached. */
    public HttpException(int code, String message) {
        super(message);
        exceptionCode = code;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
