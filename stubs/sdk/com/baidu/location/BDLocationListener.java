package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener: what a LocationClient calls with each
 * fix, on the main thread.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
