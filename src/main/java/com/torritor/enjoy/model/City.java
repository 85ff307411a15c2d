/*
 * Read-only city record: a numeric id and a name.
 */
package com.torritor.enjoy.model;

public class City {
    private long cid;
    private String city;

    public long getCid() {
        return cid;
    }

    public String getCity() {
        return city;
    }
}
