// Stand-in for the Baidu map SDK (com.baidu.mapapi.map, not served by any registry): Polyline,
// a line overlay. This stand-in offers no way to add one, so none is ever on the map.
package com.baidu.mapapi.map;

public final class Polyline extends Overlay {
    private Polyline() {
    }
}
