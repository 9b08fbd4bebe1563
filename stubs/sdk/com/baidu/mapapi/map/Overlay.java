package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Overlay: something added to the map.
 */
public abstract class Overlay {

    final int zIndex;

    Overlay(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }
}
