// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by any registry): PoiSearch.
// There is no place database here: the places known are the configured device place and those of
// the server's records (see core.ConfiguredPlace). A search finds those that lie within the radius
// (nearby) or in the city (city search) and whose name or address contains the keyword; none found
// is RESULT_NOT_FOUND. Answers arrive on the main thread, after the call returns.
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

    public boolean searchNearby(final PoiNearbySearchOption option) {
        return answer(new Filter() {
            @Override
            public boolean keep(ConfiguredPlace.Place place) {
                return option.mLocation != null && ConfiguredPlace.distance(place.poi.location, option.mLocation) <= option.mRadius
                        && place.matches(option.mKeyword);
            }
        }, option.mPageNum, option.mPageCapacity);
    }

    public boolean searchInCity(final PoiCitySearchOption option) {
        return answer(new Filter() {
            @Override
            public boolean keep(ConfiguredPlace.Place place) {
                return place.matches(option.mKeyword) && place.inCity(option.mCity);
            }
        }, option.mPageNum, option.mPageCapacity);
    }

    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    private interface Filter {
        boolean keep(ConfiguredPlace.Place place);
    }

    private boolean answer(final Filter filter, final int pageNum, final int pageCapacity) {
        List<PoiInfo> all = new ArrayList<>();
        for (ConfiguredPlace.Place place : ConfiguredPlace.places()) {
            if (filter.keep(place)) {
                all.add(place.poi);
            }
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
