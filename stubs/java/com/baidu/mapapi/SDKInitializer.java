// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi): the stand-in map services need no setup.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
