// Stand-in for the Baidu map SDK (com.baidu.mapapi.map, not served by any registry): InfoWindow,
// a view shown over the map above a point; yOffset moves its bottom edge in px (negative = up).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    final View mView;
    final LatLng mPosition;
    final int mYOffset;

    public InfoWindow(View view, LatLng position, int yOffset) {
        mView = view;
        mPosition = position;
        mYOffset = yOffset;
    }
}
