// Stand-in for the Baidu map SDK (com.baidu.mapapi.map, not served by any registry): MapPoi,
// a labelled place printed on the base map. This map prints none, so none is ever tapped.
package com.baidu.mapapi.map;

public final class MapPoi {
    private MapPoi() {
    }
}
