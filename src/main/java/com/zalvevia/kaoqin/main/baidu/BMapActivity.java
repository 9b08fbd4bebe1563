/*
 * Shows the device position on a map and names the place. onCreate builds the MapView, hides its
 * zoom buttons, turns on the compass and starts a location client scanning every 5000 ms. Each fix
 * is stored in mLocation, mLatitude, mLongitude and mAddress. With an address, refreshMap runs at
 * once; without one, AddressThread reverse-geocodes the coordinates over HTTP and posts message 0
 * to handler, which calls refreshMap on the thread that built the activity. refreshMap fills the
 * optional address TextView, moves the location layer, shows an info window and centres the map.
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
import com.zalvevia.kaoqin.main.base.HRBaseActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BMapActivity extends HRBaseActivity {

	protected MapView mMapView = null;
	protected BaiduMap mBaiduMap = null;
	protected BitmapDescriptor mCurrentMarker;
	protected LocationClient mLocClient;
	protected InfoWindow mInfoWindow = null;
	protected MyLocationConfiguration.LocationMode mCurrentMode;
	private TextView mTV_Address = null;
	private UiSettings mUiSettings;
	/**
	 * Current zoom, shared by initMapSetting, zoomIn and zoomOut; it starts at 16.
	 */
	private int zoomLevel = 16;

	protected Double mLongitude;
	protected Double mLatitude;
	protected String mAddress;
	protected MyLocationListenner myListener = new MyLocationListenner();
	private String getAddressUrl = null;
	private com.baidu.location.BDLocation mLocation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMapView = new MapView(BMapActivity.this);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		initMapSetting();
		initLocation();
	}

	protected void setTextView(TextView textView) {
		mTV_Address = textView;
	}

	protected void zoomIn() {
		// Steps up only from 18 or below, so the top is 19: 18 becomes 19, then 19 is left alone.
		if (zoomLevel <= 18) {
			zoomLevel += 1;
			MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
			mBaiduMap.animateMapStatus(u);
		}
	}

	protected void zoomOut() {
		// Steps down only from 4 or above, so the floor is 3: 4 becomes 3, then 3 is left alone.
		if (zoomLevel >= 4) {
			zoomLevel -= 1;
			MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
			mBaiduMap.animateMapStatus(u);
		}
	}

	protected void reFreshLocation() {
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.requestLocation();
		}
	}

	private void initMapSetting() {

		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(u);

		View zoomView = null;
		// Takes the first ZoomControls child of the MapView so the built-in zoom buttons can be
		// hidden, leaving zoomIn and zoomOut to change zoomLevel.
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoomView = child;
				break;
			}
		}

		zoomView.setVisibility(View.GONE);

		int countScaleView = mMapView.getChildCount();
		View scaleView = null;
		for (int i = 0; i < countScaleView; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				scaleView = child;
				break;
			}
		}
		scaleView.setVisibility(View.GONE);

		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setCompassEnabled(true);
	}

	private void initLocation() {
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

		// 定位初始化
		mLocClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(myListener);
		mLocClient.start();
	}

	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(com.baidu.location.BDLocation location) {
			// mMapView is null after onDestroy, so a fix arriving then is ignored.
			if (location == null || mMapView == null) {
				return;
			} else {
				mLocation = location;
				mLongitude = location.getLongitude();
				mLatitude = location.getLatitude();
				mAddress = location.getAddrStr();
				
				LogUtil.eLog(TAG,"直接获取得地址。。。。。"+mAddress);

				if(location.getLocType()==BDLocation.TypeGpsLocation){
					LogUtil.eLog(TAG,"定位方式。。。。。GPS");
				}else if(location.getLocType()==BDLocation.TypeNetWorkLocation){ 
					LogUtil.eLog(TAG,"定位方式。。。。。网络");
				}
				
				LogUtil.eLog(TAG,"直接刷新地图。。。。。");
				
				// no address from the SDK: reverse-geocode it in the background
				if (TextUtils.isEmpty(mAddress)) {
					// Coordinates go latitude first, and callback=renderReverse makes the reply a
					// JSONP wrapper that AddressThread removes before parsing.
					getAddressUrl = "https://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_MAP_AK&callback=renderReverse&location="
							+ mLatitude
							+ ","
							+ mLongitude
							+ "&output=json&pois=0";
					LogUtil.eLog(TAG, "位置==" + mLatitude + "," + mLongitude);
					AddressThread thread = new AddressThread();
					thread.start();
				} else {
					refreshMap();
				}
			}
		}
	}

	/**
	 * Brings AddressThread's result back to the thread that created the activity, where the map
	 * and TextView may be touched; only what 0 triggers refreshMap.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshMap();
				break;
			default:
				break;
			}
		};
	};

	private void refreshMap() {
			
		if (mTV_Address != null){
			mTV_Address.setText(mAddress);
		}

		// Accuracy is the fix radius in metres from mLocation, which every caller has set before
		// refreshMap runs; direction is a fixed 100.
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(mLocation.getRadius())
				.direction(100).latitude(mLatitude).longitude(mLongitude)
				.build();
		mBaiduMap.setMyLocationData(locData);
		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
		MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, true, null);
		mBaiduMap.setMyLocationConfigeration(config);
		TextView textView = new TextView(BMapActivity.this);
		textView.setBackgroundResource(R.drawable.map_location_pop_bg);
		textView.setText("我的位置:" + mAddress);
		textView.setTextColor(Color.WHITE);
		LatLng ll =  new LatLng(mLatitude, mLongitude);
		// Converting the LatLng to a screen point and back places the info window at the fix, and
		// offset 0 keeps it on that point.
		Point p = mBaiduMap.getProjection().toScreenLocation(ll);
		// 指定InfoWindow的位置
		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
		mInfoWindow = new InfoWindow(textView,llInfo,0);
		mBaiduMap.showInfoWindow(mInfoWindow);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}

	private class AddressThread extends Thread {
		@Override
		public void run() {
			try {
				HttpGet httpGet = new HttpGet(getAddressUrl);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(httpGet);
				// Any status other than 200 leaves mAddress empty and the map unrefreshed for this
				// fix.
				if (response.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(response.getEntity(), "UTF-8");
					// strip the JSONP callback wrapper renderReverse(...)
					JSONObject jsonObject = new JSONObject((result.subSequence(result.indexOf("(") + 1,
									result.lastIndexOf("") - 1)).toString());
					// Status 0 means the geocoder succeeded, and formatted_address then becomes
					// the shown text; only a non-empty one triggers refreshMap.
					if (jsonObject.getInt("status") == 0) {
						JSONObject object = jsonObject.getJSONObject("result");
						mAddress = object.getString("formatted_address");
						if (!TextUtils.isEmpty(mAddress)){
							handler.sendEmptyMessage(0);
						}
						LogUtil.eLog(TAG,"线程获取得地址。。。。。"+mAddress);
					} else {
						// Sets fallback text but posts no message, so it shows only if a later
						// refreshMap runs before the next fix overwrites mAddress.
						mAddress = "GPS地址获取失败";
					}
				}
			} catch (Exception e) {
				// Network and JSON errors are only printed, and the map is not refreshed for that
				// fix.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the MapView in step with the activity lifecycle and shows the location layer only
	 * while resumed; onPause undoes both.
	 */
	protected void onResume() {
		mMapView.onResume();
		mBaiduMap.setMyLocationEnabled(true);
		super.onResume();
	}

	protected void onPause() {
		mMapView.onPause();
		mBaiduMap.setMyLocationEnabled(false);
		super.onPause();
	}

	/**
	 * Stops the client before mMapView is nulled, and the listener's null check covers any fix
	 * already in flight.
	 */
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);

		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

}
