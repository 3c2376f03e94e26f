/*
 * Small working replacement for xUtils 2 HTTP, which no registry serves: only what this app
 * calls. See README.md.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    /**
     * Only POST here; the xUtils enum also has GET and others.
     */
    public enum HttpMethod {
        POST
    }
}
