package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Baidu search SDK's SuggestionResult: the places whose name holds the keyword.
 */
public class SuggestionResult {

    public static class SuggestionInfo {
        /** The place's name. */
        public String key;
        /** Where it is. */
        public LatLng pt;
    }

    private final List<SuggestionInfo> mSuggestions;

    SuggestionResult(List<SuggestionInfo> suggestions) {
        mSuggestions = suggestions;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return mSuggestions;
    }
}
