package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap: it draws nothing and keeps what is set on it (map
 * status, overlays, the shown info window, the location layer data) so code and tests can read
 * it back. The status starts where the real map starts (39.914935, 116.403119, zoom 12).
 * animateMapStatus applies the change at once and then, on the main thread, tells the status
 * listener start, change and finish, as the real map does at the end of its animation.
 * getOverlays and getInfoWindow exist only in the stand-in, for tests.
 */
public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView mMapView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private MapStatus mStatus = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private MyLocationData mMyLocationData;
    private MyLocationConfiguration mMyLocationConfiguration;
    private InfoWindow mInfoWindow;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapStatusChangeListener mStatusChangeListener;

    BaiduMap(MapView mapView) {
        mMapView = mapView;
    }

    public void setMapType(int mapType) {
        mMapType = mapType;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    /**
     * The status jumps to the target before any listener runs, unlike the real map, which moves
     * through the animation; getMapStatus right after gives the target.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        final MapStatus from = mStatus;
        final MapStatus to = update.applyTo(from);
        mStatus = to;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStatusChangeListener != null) {
                    mStatusChangeListener.onMapStatusChangeStart(from);
                    mStatusChangeListener.onMapStatusChange(to);
                    mStatusChangeListener.onMapStatusChangeFinish(to);
                }
            }
        });
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusChangeListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
    }

    public MyLocationData getLocationData() {
        return mMyLocationData;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        mMyLocationConfiguration = configuration;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        mOverlays.add(overlay);
        return overlay;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        mInfoWindow = infoWindow;
    }

    public InfoWindow getInfoWindow() {
        return mInfoWindow;
    }

    /**
     * A projection for the current status and the map view's size.
     */
    public Projection getProjection() {
        return new Projection(mStatus, mMapView.getWidth(), mMapView.getHeight());
    }
}
