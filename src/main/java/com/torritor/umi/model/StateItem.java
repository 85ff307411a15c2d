/*
 * A LocationItem whose children are its cities, with Parcelable support. The cities are written as
 * a typed list after the fields that LocationItem writes.
 */
package com.torritor.umi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;

public class StateItem extends LocationItem implements Parcelable {
    /**
     * Gson reads this field through AlwaysListTypeAdapterFactory instead of its default list
     * handling.
     */
    @JsonAdapter(AlwaysListTypeAdapterFactory.class)
    public ArrayList<CityItem> city;

    public ArrayList<CityItem> getCity() {
        return city;
    }

    public void setCity(ArrayList<CityItem> city) {
        this.city = city;
    }

    /**
     * Lets code that walks LocationItem levels reach the cities without knowing the concrete type.
     */
    @Override
    public ArrayList<? extends LocationItem> getChildren() {
        return city;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.city);
    }

    public StateItem() {
    }

    /**
     * Must read in the same order that writeToParcel writes: superclass fields first, then the
     * city list. Otherwise the parcelled data is misread.
     */
    protected StateItem(Parcel in) {
        super(in);
        this.city = in.createTypedArrayList(CityItem.CREATOR);
    }

    public static final Parcelable.Creator<StateItem> CREATOR = new Parcelable.Creator<StateItem>() {
        @Override
        public StateItem createFromParcel(Parcel source) {
            return new StateItem(source);
        }

        @Override
        public StateItem[] newArray(int size) {
            return new StateItem[size];
        }
    };
}
