// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by any registry): ReverseGeoCodeResult,
// the address found for a position, whole and in parts.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
    }

    private final LatLng mLocation;
    private final String mAddress;
    private final AddressComponent mDetail = new AddressComponent();

    ReverseGeoCodeResult(LatLng location, String address, String[] region) {
        mLocation = location;
        mAddress = address;
        if (region != null) {
            mDetail.province = region[0];
            mDetail.city = region[1];
            mDetail.district = region[2];
            error = ERRORNO.NO_ERROR;
        }
    }

    /** The position that was asked about. */
    public LatLng getLocation() {
        return mLocation;
    }

    public String getAddress() {
        return mAddress;
    }

    public AddressComponent getAddressDetail() {
        return mDetail;
    }
}
