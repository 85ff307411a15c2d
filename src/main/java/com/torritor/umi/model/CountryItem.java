package com.torritor.umi.model;

import java.util.ArrayList;

/**
 * Top of the location tree; state is null for a country without states.
 */
public class CountryItem extends LocationItem implements Item {
    public ArrayList<StateItem> state;

    public ArrayList<StateItem> getState() {
        return state;
    }

    @Override
    public ArrayList<? extends LocationItem> getChildren() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
