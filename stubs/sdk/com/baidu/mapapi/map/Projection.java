package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Projection: Web Mercator between coordinates and screen pixels,
 * 256 × 2^zoom pixels around the world, the map centre at the middle of the view.
 */
public final class Projection {

    private final MapStatus mStatus;
    private final int mWidth;
    private final int mHeight;

    Projection(MapStatus status, int width, int height) {
        mStatus = status;
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        double scale = worldSize();
        double x = (worldX(latLng.longitude) - worldX(mStatus.target.longitude)) * scale + mWidth / 2.0;
        double y = (worldY(latLng.latitude) - worldY(mStatus.target.latitude)) * scale + mHeight / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = worldSize();
        double wx = worldX(mStatus.target.longitude) + (point.x - mWidth / 2.0) / scale;
        double wy = worldY(mStatus.target.latitude) + (point.y - mHeight / 2.0) / scale;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(latitude, wx * 360 - 180);
    }

    private double worldSize() {
        return 256 * Math.pow(2, mStatus.zoom);
    }

    /** Longitude as a fraction of the world's width, 0 at 180° W. */
    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the Mercator world's height, 0 at the top. */
    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
