// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by any registry): SuggestionSearch.
// The places known are the configured device place and those of the server's records (see
// core.ConfiguredPlace): the name of each one in the city whose name or address contains the typed
// text is suggested; none is RESULT_NOT_FOUND. Answers arrive on the main thread, after the call returns.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.ConfiguredPlace;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener mListener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        mListener = listener;
    }

    public boolean requestSuggestion(final SuggestionSearchOption option) {
        List<SuggestionResult.SuggestionInfo> found = new ArrayList<>();
        for (ConfiguredPlace.Place place : ConfiguredPlace.places()) {
            if (option.mKeyword != null && option.mKeyword.trim().length() > 0
                    && place.matches(option.mKeyword) && place.inCity(option.mCity)) {
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = place.poi.name;
                info.city = place.region[1];
                info.district = place.region[2];
                info.pt = place.poi.location;
                found.add(info);
            }
        }
        final SuggestionResult result = new SuggestionResult(found);
        return mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetSuggestionResult(result);
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
