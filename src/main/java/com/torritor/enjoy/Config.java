/*
 * Holds the server base URL with port and the access credential string as shared constants.
 */
package com.torritor.enjoy;

public class Config {

    /**
     * 服务器地址及端口
     */
    public static final String SERVER_PATH = "http://192.168.1.80:9011";

    /**
     * 服务器AccessToken
     */
    public static final String SERVER_SECRET = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";


}
