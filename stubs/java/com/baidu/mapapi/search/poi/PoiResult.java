// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by any registry): PoiResult,
// one page of places.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> mPois = new ArrayList<>();
    private int mCurrentPageNum;
    private int mTotalPageNum;

    PoiResult(List<PoiInfo> all, int pageNum, int pageCapacity) {
        int capacity = Math.max(1, pageCapacity);
        mTotalPageNum = (all.size() + capacity - 1) / capacity;
        mCurrentPageNum = pageNum;
        for (int i = pageNum * capacity; i >= 0 && i < all.size() && i < (pageNum + 1) * capacity; i++) {
            mPois.add(all.get(i));
        }
        error = all.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    /** The places of this page, never null. */
    public List<PoiInfo> getAllPoi() {
        return mPois;
    }

    public int getCurrentPageNum() {
        return mCurrentPageNum;
    }

    public int getTotalPageNum() {
        return mTotalPageNum;
    }
}
