// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by any registry): SuggestionSearch.
// The only place known is the configured device place (see core.ConfiguredPlace): its address is
// suggested when it contains the typed text; otherwise the answer is RESULT_NOT_FOUND with no
// suggestion. Answers arrive on the main thread, after the call returns.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.ConfiguredPlace;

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

    public boolean requestSuggestion(SuggestionSearchOption option) {
        SuggestionResult.SuggestionInfo info = null;
        if (option.mKeyword != null && option.mKeyword.trim().length() > 0
                && ConfiguredPlace.addressMatches(option.mKeyword)) {
            String[] region = ConfiguredPlace.region();
            info = new SuggestionResult.SuggestionInfo();
            info.key = ConfiguredPlace.address();
            info.city = region[1];
            info.district = region[2];
            info.pt = ConfiguredPlace.location();
        }
        final SuggestionResult result = new SuggestionResult(info);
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
