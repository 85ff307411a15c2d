package com.torritor.umi;

public class Constants {
    /** getSharedAppInfo() key of the newest Version, as JSON. */
    public static final String LATEST_VERSION = "latest_version";
    /** Text of the update dialog. */
    public static final String UPDATE_APP_TIP = "发现新版本，是否立即更新？";
    /** getSharedAppInfo() key: push notifications on (default true). */
    public static final String IsNotify = "is_notify";
}
