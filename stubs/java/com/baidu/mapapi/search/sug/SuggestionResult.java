// Stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served by any registry): SuggestionResult, completions of typed text.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {

    public static class SuggestionInfo {
        /** The suggested text. */
        public String key;
        public String city;
        public String district;
        public LatLng pt;
    }

    private final List<SuggestionInfo> mSuggestions = new ArrayList<>();

    SuggestionResult(List<SuggestionInfo> found) {
        mSuggestions.addAll(found);
        if (!found.isEmpty()) {
            error = ERRORNO.NO_ERROR;
        }
    }

    /** Never null. */
    public List<SuggestionInfo> getAllSuggestions() {
        return mSuggestions;
    }
}
