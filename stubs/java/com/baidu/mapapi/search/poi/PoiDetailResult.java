// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by any registry):
// PoiDetailResult, the details of one place. This stand-in has no place details, so none is ever sent.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    private PoiDetailResult() {
    }
}
