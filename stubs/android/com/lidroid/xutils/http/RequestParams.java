/*
 * Small working replacement for xUtils 2 HTTP, which no registry serves: only what this app
 * calls. See README.md.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The body's parts in the order they were added: String values and Files. */
public class RequestParams {

    public final List<Object[]> bodyParams = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[] { name, value });
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[] { name, file });
    }
}
