// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by any registry): PoiSearch.
// There is no place database here: the only place known is the configured device place (see
// core.ConfiguredPlace). A search finds it when it lies within the radius (nearby) or in the
// city (city search) and its address contains the keyword; otherwise the answer is
// RESULT_NOT_FOUND. Answers arrive on the main thread, after the call returns.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.ConfiguredPlace;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener mListener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        PoiInfo poi = ConfiguredPlace.asPoi();
        boolean found = poi != null && option.mLocation != null
                && ConfiguredPlace.distance(poi.location, option.mLocation) <= option.mRadius
                && (isEmpty(option.mKeyword) || ConfiguredPlace.addressMatches(option.mKeyword));
        return answer(found ? poi : null, option.mPageNum, option.mPageCapacity);
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        PoiInfo poi = ConfiguredPlace.asPoi();
        boolean found = poi != null && ConfiguredPlace.addressMatches(option.mKeyword)
                && (isEmpty(option.mCity) || ConfiguredPlace.addressMatches(option.mCity.replace("市", "")));
        return answer(found ? poi : null, option.mPageNum, option.mPageCapacity);
    }

    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    private boolean answer(PoiInfo poi, int pageNum, int pageCapacity) {
        List<PoiInfo> all = new ArrayList<>();
        if (poi != null) {
            all.add(poi);
        }
        final PoiResult result = new PoiResult(all, pageNum, pageCapacity);
        return mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetPoiResult(result);
                }
            }
        });
    }
}
