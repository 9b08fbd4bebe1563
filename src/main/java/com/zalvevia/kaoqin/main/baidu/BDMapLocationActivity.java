/*
 * Adds a map view, created in code, on top of the location activity. The map is set to the normal
 * vector type at zoom level 16, with the compass shown and the built-in ZoomControls hidden.
 * Subclasses call zoomIn and zoomOut to step the tracked zoomLevel and animate the map to it. The
 * map view's lifecycle methods and its my-location layer are driven from onResume, onPause and
 * onDestroy.
 */
package com.zalvevia.kaoqin.main.baidu;

import android.os.Bundle;
import android.view.View;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.UiSettings;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;

/**
 * 地图基类，包含地图以及其它百度地图通用功能
 *
 */
public class BDMapLocationActivity extends BDLocationActivity {
    protected MapView mMapView = null;// 百度地图
    private UiSettings mUiSettings;// 百度地图配置对象
    protected BaiduMap mBaiduMap = null;
    protected InfoWindow mInfoWindow = null;
    /**
     * Kept locally and never read back from the map, so gesture zooming does not change it; zoomIn
     * and zoomOut step from this value.
     */
    private int zoomLevel = 16;// 默认地图缩放级别

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMapView = new MapView(this);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 设置为普通地图（矢量图）
        // Runs after getMap because it needs mBaiduMap.
        initMapSetting();
    }

    /**
     * 地图配置设置
     */
    private void initMapSetting() {
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);// 设置地图缩放级别
        mBaiduMap.animateMapStatus(u);

        // 隐藏掉+-
        int childCount = mMapView.getChildCount();
        View zoom = null;
        for (int i = 0; i < childCount; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);
        int count = mMapView.getChildCount();
        View scale = null;
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                scale = child;
                break;
            }
        }
        scale.setVisibility(View.GONE);

        mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setCompassEnabled(true);// true显示指南针，否则不显示
    }

    /**
     * 放大一级缩放
     */
    protected void zoomIn() {
        // Example: at 18 the check passes and the level becomes 19; at 19 further calls do
        // nothing.
        if (zoomLevel <= 18) {
            zoomLevel = zoomLevel + 1;
            MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
            mBaiduMap.animateMapStatus(u);
        }
    }

    /**
     * 缩小一级缩放
     */
    protected void zoomOut() {
        // Example: at 4 the level drops to 3; at 3 further calls do nothing.
        if (zoomLevel >= 4) {
            zoomLevel = zoomLevel - 1;
            MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
            mBaiduMap.animateMapStatus(u);
        }
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        // The my-location layer is on only while the activity is resumed and is switched off again
        // in onPause.
        mBaiduMap.setMyLocationEnabled(true);// 启动定位时，会显示定位图层，否则不显示
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        mBaiduMap.setMyLocationEnabled(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Cleared after the view is destroyed so it is not used again.
        mMapView = null;
        super.onDestroy();
    }
}
