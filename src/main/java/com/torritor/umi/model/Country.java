/*
 * Read-only country entry; implementing the marker interface Item lets it appear in the lettered
 * pick lists.
 */
package com.torritor.umi.model;

/**
 * Country of the phone-number picker (/codes/countriesDict).
 */
public class Country implements Item {
    private String numCode;
    private String chineseName;
    private String dialingCode;

    public String getNumCode() {
        return numCode;
    }

    public String getChineseName() {
        return chineseName;
    }

    public String getDialingCode() {
        return dialingCode;
    }
}
