// Stand-in for the Baidu map SDK (com.baidu.mapapi.map, not served by any registry): OverlayOptions,
// the description of an overlay that BaiduMap.addOverlay turns into one.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    OverlayOptions() {
    }

    abstract Overlay createOverlay();
}
