package com.torritor.umi.model;

/**
 * A row of the lettered pick lists: Country or CountryItem.
 */
public interface Item {
}
