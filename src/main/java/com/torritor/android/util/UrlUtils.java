/*
 * Turns name/value pairs into a form-style query string, encoding both sides with URLEncoder.
 */
package com.torritor.android.util;

import com.torritor.android.http.ExtendNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {
    /**
     * name=value pairs, UTF-8 URL-encoded, joined with "&".
     */
    public static String encodeParameters(ExtendNameValuePair[] pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (ExtendNameValuePair pair : pairs) {
                // The separator goes before every pair but the first, and an empty array yields an
                // empty string; example: ("q","a b") and ("n","1") give q=a+b&n=1.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
