package com.torritor.enjoy.network;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HttpClient for the http and https requests of AsyncTaskActivity.
 */
public class HttpsManager {
    public static DefaultHttpClient getHttpsClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        // The JVM proxy setting (http.proxyHost/http.proxyPort), when given, carries every request.
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (host != null && port != null) {
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, Integer.parseInt(port)));
        }
        return client;
    }
}
