package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's UiSettings: the stand-in map draws no compass, so the setting
 * is only kept.
 */
public final class UiSettings {

    private boolean mCompassEnabled;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }
}
