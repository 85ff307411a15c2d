/*
 * Abstract node of the location tree that holds the code and name shared by every level, while
 * subclasses supply their child list. Parceling writes code then name, and the Parcel constructor
 * reads them back in that order.
 */
package com.torritor.umi.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Node of the country / state / city tree read from assets/LocList.json.
 */
public abstract class LocationItem implements Parcelable {
    private String code;
    private String name;

    public LocationItem() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, or code and name come back swapped.
     */
    protected LocationItem(Parcel in) {
        code = in.readString();
        name = in.readString();
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public abstract ArrayList<? extends LocationItem> getChildren();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
    }
}
