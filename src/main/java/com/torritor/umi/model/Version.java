/*
 * Read-only version record holding a code, a name and a download URL; the boxed versionCode needs
 * a null check before it is compared as an int.
 */
package com.torritor.umi.model;

public class Version {
    private Integer versionCode;
    private String versionName;
    private String downloadUrl;

    public Integer getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
