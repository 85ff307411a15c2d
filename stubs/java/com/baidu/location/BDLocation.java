// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one located position.
package com.baidu.location;

public class BDLocation {
    private final double latitude, longitude;
    private final String country, countryCode, city, cityCode;

    /**
     * Values are fixed here at construction, while Baidu's BDLocation is built empty and filled
     * through setters.
     */
    public BDLocation(double latitude, double longitude, String country, String countryCode, String city, String cityCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.country = country;
        this.countryCode = countryCode;
        this.city = city;
        this.cityCode = cityCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
