// Stand-in for the Baidu map SDK (com.baidu.mapapi.map, not served by any registry): BitmapDescriptor,
// the picture of a marker (a drawable resource).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private final int mResId;

    BitmapDescriptor(int resId) {
        mResId = resId;
    }

    /** The drawable, or null when the resource cannot be loaded. */
    Drawable load(Context context) {
        try {
            return context.getResources().getDrawable(mResId);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
