package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient. The device location comes from the system
 * property "kaoqin.location": "lat,lng" or "lat,lng,address text" (read at each fix, so it can
 * change while the client runs). Without it, or when it does not parse, each fix is a failed one
 * (BDLocation.TypeCriteriaException, coordinates 4.9E-324). A good fix is a GPS fix (type 61)
 * with a 10 m radius.
 * Fixes reach the registered listeners on the main thread: one after start() and after each
 * requestLocation(), then one every scan span while started, when the span is 1000 ms or more.
 */
public class LocationClient {

    public static final String LOCATION_PROPERTY = "kaoqin.location";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (mStarted && mOption.scanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    /**
     * The context is ignored here, unlike the SDK client, which works through it to get fixes.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            mHandler.post(mScan);
        }
    }

    /**
     * Pending fixes are dropped; none is delivered after this.
     */
    public void stop() {
        mStarted = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Asks for one more fix; does nothing unless started.
     */
    public void requestLocation() {
        if (mStarted) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver();
                }
            });
        }
    }

    private void deliver() {
        BDLocation location = currentLocation();
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
            if (!mStarted) {
                return;
            }
            listener.onReceiveLocation(location);
        }
    }

    private static BDLocation currentLocation() {
        BDLocation location = new BDLocation();
        String setting = System.getProperty(LOCATION_PROPERTY);
        if (setting == null) {
            return location;
        }
        String[] parts = setting.split(",", 3);
        if (parts.length < 2) {
            return location;
        }
        try {
            location.latitude = Double.parseDouble(parts[0].trim());
            location.longitude = Double.parseDouble(parts[1].trim());
        } catch (NumberFormatException e) {
            return new BDLocation();
        }
        location.locType = BDLocation.TypeGpsLocation;
        location.radius = 10f;
        if (parts.length == 3 && parts[2].trim().length() > 0) {
            location.addrStr = parts[2].trim();
            location.locationDescribe = "在" + location.addrStr + "附近";
        }
        return location;
    }
}
