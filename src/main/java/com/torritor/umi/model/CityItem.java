/*
 * Adds no fields, so parceling carries only the code and name handled by LocationItem, and CREATOR
 * rebuilds an instance through the Parcel constructor.
 */
package com.torritor.umi.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Leaf of the location tree.
 */
public class CityItem extends LocationItem {

    public CityItem() {
    }

    protected CityItem(Parcel in) {
        super(in);
    }

    @Override
    public ArrayList<? extends LocationItem> getChildren() {
        // Null rather than an empty list marks the end of the tree, so any walker must null-check
        // before iterating.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CityItem> CREATOR = new Parcelable.Creator<CityItem>() {
        @Override
        public CityItem createFromParcel(Parcel source) {
            return new CityItem(source);
        }

        @Override
        public CityItem[] newArray(int size) {
            return new CityItem[size];
        }
    };
}
