package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one fix as LocationClient delivers it. A
 * failed fix has type TypeCriteriaException (62), both coordinates Double.MIN_VALUE (4.9E-324,
 * what the real SDK reports) and no address.
 */
public class BDLocation {

    /** GPS fix (61). */
    public static final int TypeGpsLocation = 61;
    /** No basis for a fix (62): no location setting here. */
    public static final int TypeCriteriaException = 62;
    /** Network fix (161). */
    public static final int TypeNetWorkLocation = 161;

    int locType = TypeCriteriaException;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    float radius;
    String addrStr;
    String locationDescribe;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Accuracy radius in metres.
     */
    public float getRadius() {
        return radius;
    }

    /**
     * The address text, or null when the fix carries none.
     */
    public String getAddrStr() {
        return addrStr;
    }

    /**
     * A short description of where the fix is, in the SDK's form "在…附近", or null without an
     * address.
     */
    public String getLocationDescribe() {
        return locationDescribe;
    }
}
