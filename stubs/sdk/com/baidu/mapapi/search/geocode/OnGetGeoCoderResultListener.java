package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu search SDK's OnGetGeoCoderResultListener: what GeoCoder calls with its
 * answers, on the main thread.
 */
public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
