// Stand-in for the Baidu map SDK (com.baidu.mapapi.map, not served by any registry): Overlay,
// something drawn on the map; remove() takes it off again.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
    BaiduMap mMap;
    Bundle mExtraInfo;

    Overlay() {
    }

    public void remove() {
        if (mMap != null) {
            mMap.removeOverlay(this);
        }
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }
}
