// Stand-in for the Baidu map SDK's utils.route.BaiduMapRoutePlan (com.baidu.mapapi, not served by
// any registry). Route plans open in the Baidu map app, which this stand-in cannot reach, so every
// request fails with an exception saying so.
package com.baidu.mapapi.utils.route;

import android.content.Context;

public class BaiduMapRoutePlan {

    public static void openBaiduMapTransitRoute(RouteParaOption para, Context context) {
        throw new UnsupportedOperationException("Baidu map app route plans are not supported here");
    }

    /** Releases what a route request of this context holds; no request holds anything here. */
    public static void finish(Context context) {
    }
}
