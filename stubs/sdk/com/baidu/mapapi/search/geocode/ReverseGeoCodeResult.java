package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address found for a point.
 */
public class ReverseGeoCodeResult {

    private final LatLng mLocation;
    private final String mAddress;

    ReverseGeoCodeResult(LatLng location, String address) {
        mLocation = location;
        mAddress = address;
    }

    /**
     * The point asked about.
     */
    public LatLng getLocation() {
        return mLocation;
    }

    /**
     * The address, or null when none is known.
     */
    public String getAddress() {
        return mAddress;
    }
}
