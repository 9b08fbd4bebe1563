package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu search SDK's GeoCodeResult (address to coordinates). The app never asks
 * for one, so the stand-in GeoCoder never gives one.
 */
public class GeoCodeResult {

    GeoCodeResult() {
    }
}
