package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu search SDK's GeoCoder. A reverse geocode answers, for any point, the
 * address text of the device location setting, the system property "kaoqin.location"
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
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.mLocation, settingAddress());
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

    private static String settingAddress() {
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
