// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by any registry): OnGetPoiSearchResultListener.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    /** Never called by this stand-in: it has no place details. */
    void onGetPoiDetailResult(PoiDetailResult result);
}
