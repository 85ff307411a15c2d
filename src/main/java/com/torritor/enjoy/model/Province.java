/*
 * Read-only province record: a numeric id, a name and the City entries belonging to it.
 */
package com.torritor.enjoy.model;

import java.util.List;

public class Province {
    private long pid;
    private String province;
    private List<City> list;

    public long getPid() {
        return pid;
    }

    public String getProvince() {
        return province;
    }

    public List<City> getList() {
        return list;
    }
}
