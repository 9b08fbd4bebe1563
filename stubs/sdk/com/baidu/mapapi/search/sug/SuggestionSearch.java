package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's SuggestionSearch (place suggestions as the user types). The
 * known places come from the system property "kaoqin.places": "lat,lng,name" entries separated by
 * ";". A request answers, on the main thread, the places whose name holds the keyword (ignoring
 * case). GeoCoder reads the same places, so a place found here reverse-geocodes to its name.
 */
public class SuggestionSearch {

    public static final String PLACES_PROPERTY = "kaoqin.places";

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
        final List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
        String keyword = option.mKeyword == null ? "" : option.mKeyword.trim().toLowerCase();
        for (SuggestionResult.SuggestionInfo place : places(System.getProperty(PLACES_PROPERTY, ""))) {
            if (place.key.toLowerCase().contains(keyword)) {
                found.add(place);
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetSuggestionResult(new SuggestionResult(found));
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }

    /**
     * The places of a setting ("lat,lng,name" entries separated by ";"); entries that do not parse
     * are skipped. Not in the SDK: the stand-in GeoCoder reads it too.
     */
    public static List<SuggestionResult.SuggestionInfo> places(String setting) {
        List<SuggestionResult.SuggestionInfo> places = new ArrayList<SuggestionResult.SuggestionInfo>();
        for (String entry : setting.split(";")) {
            String[] parts = entry.split(",", 3);
            try {
                SuggestionResult.SuggestionInfo place = new SuggestionResult.SuggestionInfo();
                place.pt = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
                place.key = parts[2].trim();
                places.add(place);
            } catch (RuntimeException e) {
                // not a place
            }
        }
        return places;
    }
}
