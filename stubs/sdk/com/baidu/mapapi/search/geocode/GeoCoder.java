package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * Stand-in for the Baidu search SDK's GeoCoder. A reverse geocode answers the name of a known
 * place within 50 m of the point: one of SuggestionSearch's setting "kaoqin.places", else the
 * device location setting, the system property "kaoqin.location" ("lat,lng,address text"), when
 * it has an address; any other point is named by its coordinates, "lat,lng". The answer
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

    /** Releases the coder: a reply still on its way is dropped. */
    public void destroy() {
        mListener = null;
    }

    private static String addressAt(LatLng point) {
        String known = System.getProperty(SuggestionSearch.PLACES_PROPERTY, "") + ";" + System.getProperty(LocationClient.LOCATION_PROPERTY, "");
        for (SuggestionResult.SuggestionInfo place : SuggestionSearch.places(known)) {
            if (point != null && DistanceUtil.getDistance(place.pt, point) < 50) {
                return place.key;
            }
        }
        return point == null ? null : point.latitude + "," + point.longitude;
    }
}
