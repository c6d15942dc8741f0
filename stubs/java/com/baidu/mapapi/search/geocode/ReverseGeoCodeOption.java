// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by any registry): ReverseGeoCodeOption, the position to turn into an address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng mLocation;

    public ReverseGeoCodeOption location(LatLng location) {
        mLocation = location;
        return this;
    }
}
