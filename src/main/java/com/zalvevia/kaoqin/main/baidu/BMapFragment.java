/*
 * Base fragment that builds a Baidu MapView in onCreate, starts a LocationClient asking for a fix
 * every 15000 ms, and draws the user's position with an address bubble. Each fix reaches
 * MyLocationListener, which stores coordinates and address in the shared fields. With an address
 * it calls refreshMap at once; without one it starts AddressThread, which fetches an address over
 * HTTP and posts message 0 to the handler so that refreshMap runs on the main thread. Subclasses
 * add mMapView to their own layout, may pass a TextView through setTextView, and call zoomIn,
 * zoomOut and reFreshLocation.
 */
package com.zalvevia.kaoqin.main.baidu;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.LogUtil;
import com.zalvevia.kaoqin.main.base.BaseFragment;
import com.zalvevia.kaoqin.main.widget.CommonTipsDialog;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 地图相关基类
 */
public class BMapFragment extends BaseFragment {

    /**
     * A coordinate whose toString equals this text, which is how Double.MIN_VALUE prints, marks
     * the fix as failed in onReceiveLocation.
     */
    private static final String ERROR_LOCATION = "4.9E-324";
    /**
     * Coordinates of the last fix in bd09ll, written by the location callback and read by
     * refreshMap and subclasses; they stay null until the first fix arrives.
     */
    public Double mLatitude,
            mLongitude;
    /**
     * Address of the last fix, taken from the location SDK or, when that is empty, written by
     * AddressThread on its background thread.
     */
    public String mAddress;
    protected MapView mMapView = null;                          //地图

    protected BaiduMap mBaiduMap = null;                                      //百度地图
    protected InfoWindow mInfoWindow = null;
    private UiSettings mUiSettings = null;
    /**
     * Zoom level kept here so that zoomIn and zoomOut step from it instead of reading it back from
     * the map.
     */
    private int zoomLevel = 16;                                            //地图显示级别值，越大越清晰


    protected LocationClient mLocClient;
    protected BitmapDescriptor mCurrentMarker;
    protected MyLocationConfiguration.LocationMode mCurrentMode;
    //定位监听
    protected MyLocationListener myListener = new MyLocationListener();
    /**
     * Reverse-geocode request for the last fix, built by the listener just before AddressThread
     * starts and read by that thread.
     */
    private String getAddressUrl = null;
    private TextView mAddressTextView = null;
    /**
     * Last fix; refreshMap reads its radius, so refreshMap may only run after a fix has been
     * stored here.
     */
    private BDLocation mLocation = null;                 //位置

    private CommonTipsDialog GPSDialog = null;

    /**
     * The handler is bound to the thread that creates the fragment, so message 0 sent from
     * AddressThread runs refreshMap where map views may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // an address that comes back after onDestroy has no map to show it on
                    if (mMapView != null) {
                        refreshMap();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map view is created in code rather than inflated, so each subclass must add it to
        // its own view tree in onCreateView.
        mMapView = new MapView(getActivity());
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Both setup steps use mBaiduMap from the lines above, and initLocation starts callbacks
        // that draw on it.
        initMapSetting();
        initLocation();
    }

    /**
     * The given view receives mAddress on every refreshMap; when none is set, only the map bubble
     * shows the address.
     */
    protected void setTextView(TextView textView) {
        this.mAddressTextView = textView;
    }

    /**
     * 放大
     */
    protected void zoomIn() {
        // The level rises only while it is 18 or lower, so taps stop at 19: from 18 one tap gives
        // 19, and the next tap does nothing.
        if (zoomLevel <= 18) {
            zoomLevel++;
            MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
            mBaiduMap.animateMapStatus(u);
        }
    }

    /**
     * 缩小
     */
    protected void zoomOut() {
        // This mirrors zoomIn at the low end: from 4 one tap gives 3, and further taps do nothing.
        if (zoomLevel >= 4) {
            zoomLevel--;
            MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
            mBaiduMap.animateMapStatus(u);
        }
    }


    /**
     * 刷新定位
     */
    protected void reFreshLocation() {
        // An immediate fix is asked for only while the client is running; the result still arrives
        // through MyLocationListener like any periodic fix.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.requestLocation();
        }
    }

    /**
     * 地图初始设置
     */
    private void initMapSetting() {
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);               //设置地图显示级别值
        mBaiduMap.animateMapStatus(u);
        // hidden baidu map scale&zoom button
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
        mUiSettings.setCompassEnabled(true);
    }

    /**
     * 初始化定位相关
     */
    private void initLocation() {
        mBaiduMap.setMyLocationEnabled(true);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        //定位初始化
        mLocClient = new LocationClient(getActivity());
        LocationClientOption locationOption = new LocationClientOption();
        // GPS is on, coordinates use bd09ll to match the map, a fix comes every 15000 ms, and
        // address text is requested so that the listener can skip the HTTP lookup when it is
        // present.
        locationOption.setOpenGps(true);
        locationOption.setCoorType("bd09ll");
        locationOption.setScanSpan(15000);
        locationOption.setAddrType("all");
        locationOption.setIsNeedAddress(true);
        locationOption.setNeedDeviceDirect(true);
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationOption.setIsNeedAddress(true);
        locationOption.setNeedDeviceDirect(true);
        mLocClient.setLocOption(locationOption);
        // The listener is registered before start so that it receives the first fix.
        mLocClient.registerLocationListener(myListener);
        mLocClient.start();
    }

    /**
     * Draws the last fix: it fills the optional address view, sets my-location data with the fix
     * radius as accuracy, shows an address bubble at the fix and pans the map there. It runs on
     * the main thread and needs mLocation, mLatitude and mLongitude to be set.
     */
    private void refreshMap() {
        if (mAddressTextView != null) {
            mAddressTextView.setText(mAddress);
        }
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(mLocation.getRadius())             // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100).latitude(mLatitude)
                .longitude(mLongitude).build();
        mBaiduMap.setMyLocationData(locData);
        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_geo);
        MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, true, null);
        mBaiduMap.setMyLocationConfigeration(config);                         //显示自己的位置

		/*显示出所在位置的地址*/
        TextView mLocInfoTextView = new TextView(getActivity());             //自定义图层
        mLocInfoTextView.setBackgroundResource(R.drawable.map_location_pop_bg);
        mLocInfoTextView.setText("我的位置:" + mAddress);
        mLocInfoTextView.setTextColor(Color.WHITE);
        LatLng ll = new LatLng(mLatitude, mLongitude);
        // The point goes to screen coordinates and straight back with no shift, so with a y offset
        // of 0 the bubble sits on the fix itself.
        Point p = mBaiduMap.getProjection().toScreenLocation(ll);          //设置定位的显示位置
        LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
        mInfoWindow = new InfoWindow(mLocInfoTextView, llInfo, 0);
        mBaiduMap.showInfoWindow(mInfoWindow);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);          //动画管理
        mBaiduMap.animateMapStatus(u);
    }

    @Override
    public void onResume() {
        // Location drawing is on only while the fragment is resumed, and onPause turns it off
        // again.
        mMapView.onResume();
        mBaiduMap.setMyLocationEnabled(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        mBaiduMap.setMyLocationEnabled(false);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The client is stopped before the map is destroyed. The listener and the address redraw
        // also return early once mMapView is null, so a late callback does not touch the map.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    /**
     * 地图上方获取地址线程
     */
    private class AddressThread extends Thread {
        /**
         * Runs off the main thread. lastIndexOf("") returns the string length, so the slice runs
         * from just after the first '(' to before the last character: a reply of the form
         * renderReverse({...}) leaves {...} to parse.
         */
        @Override
        public void run() {
            try {
                HttpGet httpGet = new HttpGet(getAddressUrl);
                HttpResponse response = new DefaultHttpClient().execute(httpGet);
                if (response.getStatusLine().getStatusCode() == 200) {
                    String result = EntityUtils.toString(response.getEntity(),
                            "UTF-8");
                    JSONObject jsonObject = new JSONObject(result.subSequence(
                            result.indexOf("(") + 1,
                            result.lastIndexOf("") - 1).toString());
                    // A redraw is posted only for status 0 with a non-empty address; on any other
                    // status mAddress gets the failure text, but nothing is redrawn.
                    if (jsonObject.getInt("status") == 0) {
                        JSONObject object = jsonObject.getJSONObject("result");
                        mAddress = object.getString("formatted_address");
                        if (!TextUtils.isEmpty(mAddress)) {
                            handler.sendEmptyMessage(0);
                        }
                        LogUtil.eLog(TAG, "线程获取得地址。。。。。" + mAddress);
                    } else {
                        mAddress = "GPS地址获取失败";
                    }

                }
            } catch (Exception e) {
                // Network and parse errors are only printed, and no message is sent to the
                // handler.
                e.printStackTrace();
            }
        }
    }

    /**
     * 位置监听
     */
    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;
            if (mMapView == null)
                return;
            // These fields are set before validation, so a failed fix still overwrites them with
            // its values.
            mLocation = location;
            mLongitude = location.getLongitude();
            mLatitude = location.getLatitude();
            mAddress = location.getAddrStr();
            // The fix is used only if neither coordinate matches ERROR_LOCATION; otherwise the tip
            // dialog is shown instead of a redraw.
            if (!mLongitude.toString().equals(ERROR_LOCATION) && !mLatitude.toString().equals(ERROR_LOCATION)) {
                if (location.getLocType() == BDLocation.TypeGpsLocation) {

                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {

                }

                LogUtil.eLog(TAG, "直接刷新地图。。。。。");
                //对地址进行判断
                if (TextUtils.isEmpty(mAddress)) {
                    getAddressUrl = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&callback=renderReverse&location="
                            + mLatitude + "," + mLongitude + "&output=json&pois=0";
                    LogUtil.eLog(TAG, "位置==" + getAddressUrl);
                    AddressThread thread = new AddressThread();
                    thread.start();
                } else {
                    refreshMap();
                }
            } else {
                // A new dialog is made only when none is showing, so repeated failed fixes, one
                // every 15000 ms, do not stack dialogs.
                if (GPSDialog == null || !GPSDialog.isShowing()) {
                    GPSDialog = new CommonTipsDialog(getActivity());
                    GPSDialog.setTitle("提示");
                    GPSDialog.setMessage("无法获取当前位置,请检查您的GPS和网络状态或在权限管理软件中打开四周考勤访问地理位置权限。");
                    GPSDialog.show();
                }
            }

        }
    }
}
