/*
 * Serializable gender value that pairs a numeric flag with its display name; only the flag has a
 * getter.
 */
package com.torritor.umi.model;

import java.io.Serializable;

/**
 * flag 0 = male, 1 = female, 2 = not set.
 */
public class Gender implements Serializable {
    private Integer flag;
    private String name;

    public Gender(int flag, String name) {
        this.flag = flag;
        this.name = name;
    }

    public Integer getFlag() {
        return flag;
    }
}
