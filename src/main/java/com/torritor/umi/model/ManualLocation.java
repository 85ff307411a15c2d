/*
 * Holds a list of CountryItem entries, exposed both as a public field and through a getter and
 * setter.
 */
package com.torritor.umi.model;

import java.util.ArrayList;

public class ManualLocation {
    public ArrayList<CountryItem> countryRegion;

    public ArrayList<CountryItem> getCountryRegion() {
        return countryRegion;
    }

    public void setCountryRegion(ArrayList<CountryItem> countryRegion) {
        this.countryRegion = countryRegion;
    }
}
