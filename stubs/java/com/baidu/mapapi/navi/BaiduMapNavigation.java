// Stand-in for the Baidu map SDK's navi.BaiduMapNavigation (com.baidu.mapapi, not served by any
// registry). Navigation runs in the Baidu map app, which this stand-in cannot reach, so every
// request reports that navigation is not supported.
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {

    public static void openBaiduMapBikeNavi(NaviParaOption para, Context context)
            throws BaiduMapAppNotSupportNaviException {
        throw new BaiduMapAppNotSupportNaviException("Baidu map app navigation is not supported here");
    }
}
