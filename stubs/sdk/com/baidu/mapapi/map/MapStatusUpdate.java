package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre or zoom, made by
 * MapStatusUpdateFactory.
 */
public final class MapStatusUpdate {

    /** The new centre, or null to keep the centre. */
    private final LatLng mTarget;
    /** The new zoom, or NaN to keep the zoom. */
    private final float mZoom;

    MapStatusUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    MapStatus applyTo(MapStatus status) {
        return new MapStatus(mTarget != null ? mTarget : status.target,
                Float.isNaN(mZoom) ? status.zoom : mZoom);
    }
}
