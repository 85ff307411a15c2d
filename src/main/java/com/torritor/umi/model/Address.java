/*
 * Holds coordinates, a country and a city with their codes, and a street address with a building
 * name. Coordinates are boxed Doubles, so they can be null when unknown. writeToParcel and the
 * Parcel constructor must list the fields in the same order, because a Parcel is read back by
 * position. Android calls CREATOR to rebuild the object from a Parcel.
 */
package com.torritor.umi.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Place of a user or post. Serializable and Parcelable, since it is put one way and read the other.
 */
public class Address implements Serializable, Parcelable {
    private Double lat;
    private Double lng;
    private String country;
    private String countryCode;
    private String city;
    private String cityCode;
    private String address;
    private String buildingName;

    public Address() {
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, which lets a null Double pass through;
        // writeDouble cannot write null.
        dest.writeValue(lat);
        dest.writeValue(lng);
        dest.writeString(country);
        // countryCode and cityCode have setters but no getters, yet they are still carried through
        // the parcel.
        dest.writeString(countryCode);
        dest.writeString(city);
        dest.writeString(cityCode);
        dest.writeString(address);
        dest.writeString(buildingName);
    }

    protected Address(Parcel in) {
        // Reads in exactly the order written above, so any new field must be added at the same
        // place in both methods.
        lat = (Double) in.readValue(Double.class.getClassLoader());
        lng = (Double) in.readValue(Double.class.getClassLoader());
        country = in.readString();
        countryCode = in.readString();
        city = in.readString();
        cityCode = in.readString();
        address = in.readString();
        buildingName = in.readString();
    }

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
