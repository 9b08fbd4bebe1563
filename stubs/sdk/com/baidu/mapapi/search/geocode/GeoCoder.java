package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * Stand-in for the Baidu search SDK's GeoCoder. A reverse geocode answers the name of a known
 * place (SuggestionSearch's setting "kaoqin.places") within 50 m of the point; for any other point
 * the address text of the device location setting, the system property "kaoqin.location"
 * ("lat,lng,address text"); without an address there the result's address is null. The answer
 * reaches the listener on the main thread, so a listener set just after the request still gets
 * it.
 */
public class GeoCoder {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.mLocation, addressAt(option.mLocation));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    private static String addressAt(LatLng point) {
        for (SuggestionResult.SuggestionInfo place : SuggestionSearch.places()) {
            if (point != null && DistanceUtil.getDistance(place.pt, point) < 50) {
                return place.key;
            }
        }
        String setting = System.getProperty("kaoqin.location");
        if (setting == null) {
            return null;
        }
        String[] parts = setting.split(",", 3);
        if (parts.length < 3 || parts[2].trim().length() == 0) {
            return null;
        }
        return parts[2].trim();
    }
}
