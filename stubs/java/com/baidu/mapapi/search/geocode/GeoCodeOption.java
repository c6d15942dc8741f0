// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by any registry): GeoCodeOption, the address to turn into a position.
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
    String mCity;
    String mAddress;

    public GeoCodeOption city(String city) {
        mCity = city;
        return this;
    }

    public GeoCodeOption address(String address) {
        mAddress = address;
        return this;
    }
}
