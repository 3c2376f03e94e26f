/*
 * Small working replacement for xUtils 2 HTTP, which no registry serves: only what this app
 * calls. See README.md.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
