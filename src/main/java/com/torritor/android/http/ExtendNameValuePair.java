/*
 * Holds one name and one value fixed at construction behind the HttpClient NameValuePair
 * interface; UrlUtils.encodeParameters reads both sides when building a query string.
 */
package com.torritor.android.http;

import org.apache.http.NameValuePair;

/**
 * Immutable name/value pair of a GET query.
 */
public class ExtendNameValuePair implements NameValuePair {
    private final String name;
    private final String value;

    public ExtendNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
