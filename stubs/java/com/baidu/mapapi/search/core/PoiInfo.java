// Stand-in for the Baidu search SDK's PoiInfo (com.baidu.mapapi, not served by any registry): one place.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String city;
    public LatLng location;
}
