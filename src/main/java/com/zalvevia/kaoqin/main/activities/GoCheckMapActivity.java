/*
 * Shows a Baidu map with a lettered marker for each work point passed in through the intent, and
 * draws and centers the user's position each time a location arrives. onCreate adds the inherited
 * map view to the layout and registers this activity as the location listener. showCheckPoints
 * gives each marker a z-index equal to the point's list position, and the marker-click listener
 * reads that z-index back to find the point's address for an info window. The header buttons
 * request a fresh location, open the check record list, or zoom. Marker clicks and location
 * updates both store their window in the inherited mInfoWindow field.
 */
package com.zalvevia.kaoqin.main.activities;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.baidu.BDLocationActivity;
import com.zalvevia.kaoqin.main.baidu.BDMapLocationActivity;
import com.zalvevia.kaoqin.main.entity.WorkPoint;
import com.zalvevia.kaoqin.main.util.HRUtils;

import java.util.ArrayList;
import java.util.List;

public class GoCheckMapActivity extends BDMapLocationActivity implements
		View.OnClickListener, BDLocationActivity.ReceiveLocationListener {
	private RelativeLayout mMapLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_check_map);
		initHeader("位置详情");

		initViews();
	}

	private void initViews() {
		findViewById(R.id.bt_ibLocation).setOnClickListener(this); // 定位按钮
		findViewById(R.id.bt_ibCheckRecord).setOnClickListener(this);
		findViewById(R.id.bt_ibZoomin).setOnClickListener(this);
		findViewById(R.id.bt_ibZoomout).setOnClickListener(this);

		mMapLayout = (RelativeLayout) this.findViewById(R.id.rl_att_maplayout); // 获得地图布局
		// mMapView is inherited from BDMapLocationActivity and fills the whole map layout.
		mMapLayout.addView(mMapView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Registering this activity as the ReceiveLocationListener is what routes each location
		// fix to onReceiveLocation.
		setLocationEnable(this);

		// Only the "POINT" extra is read; without it the map shows no work-point markers, only the
		// user's own location. GoCheckActivity puts the list as a Serializable.
		ArrayList<WorkPoint> workPoints = (ArrayList<WorkPoint>) getIntent()
				.getSerializableExtra("POINT");
		if (workPoints != null) {
			showCheckPoints(workPoints);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ibLocation:
			requestLocation();
			break;
		case R.id.bt_ibCheckRecord:
			// 查看打卡记录
			HRUtils.openActivity(this, CheckRecordListActivity.class);
			break;
		case R.id.bt_ibZoomin:
			zoomIn();
			break;
		case R.id.bt_ibZoomout:
			zoomOut();
			break;
		}
	}

	/**
	 * 展示考勤点图标
	 */
	private void showCheckPoints(final List<WorkPoint> points) {
		if (mBaiduMap != null) {
			if (points.size() > 0) {
				int size = points.size();
				// Labels count up from 'A' by list index, so index 0 shows "A" and index 2 shows
				// "C".
				char firstLabel = 'A';
				for (int i = 0; i < size; i++) {
					WorkPoint workPoint = points.get(i);

					TextView textView = new TextView(this);
					textView.setBackgroundResource(R.drawable.map_location_icon);
					textView.setText(String.valueOf(((char) (firstLabel + i))));
					textView.setGravity(Gravity.CENTER_HORIZONTAL);
					textView.setTextColor(Color.WHITE);
					// The styled TextView is rendered into a bitmap, so each marker carries its
					// own letter instead of a shared icon.
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromView(textView);
					// point_y is used as latitude and point_x as longitude. Both are strings, and
					// a value that Double.parseDouble cannot read throws and ends the loop.
					LatLng point = new LatLng(
							Double.parseDouble(workPoint.point_y),
							Double.parseDouble(workPoint.point_x));
					// 构建MarkerOption，用于在地图上添加Marker
					OverlayOptions option = new MarkerOptions().position(point)
							.icon(bitmap).zIndex(i); // 设置index
					// 在地图上添加Marker，并显示
					mBaiduMap.addOverlay(option);
				}

				// One listener serves every marker and keeps a reference to the final points list,
				// so that list must not change after the markers are added.
				mBaiduMap
						.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
							@Override
							public boolean onMarkerClick(Marker marker) {
								TextView textView = new TextView(
										GoCheckMapActivity.this);
								textView.setBackgroundResource(R.drawable.voice_tips);
								textView.setTextColor(Color.WHITE);

								// zIndex 即考勤点在列表中的位置
								int index = marker.getZIndex();
								WorkPoint workPoint = points
										.get(index);
								textView.setText(workPoint.address);
								LatLng ll = marker.getPosition();
								// 信息窗口显示在标注上方
								Point p = mBaiduMap.getProjection()
										.toScreenLocation(ll);
								// Moving the screen point up 60 pixels and converting it back
								// anchors the window above the marker icon. For example, a marker
								// drawn at y=400 gets its window at y=340.
								p.y -= 60;
								LatLng llInfo = mBaiduMap.getProjection()
										.fromScreenLocation(p);
								mInfoWindow = new InfoWindow(textView, llInfo,
										0);
								mBaiduMap.showInfoWindow(mInfoWindow);
								// Returning true marks the click as handled.
								return true;
							}
						});
			}
		}
	}

	@Override
	public void onPermissionFailed() { // 定位权限未打开

	}

	@Override
	public void onReceiveLocation(BDLocation location) { // 现在的做法为获得一个位置即更新
		if (mBaiduMap != null) {
			// 显示定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.latitude(mLatitude).longitude(mLongitude).build();
			mBaiduMap.setMyLocationData(locData); // 设置定位数据
			// false turns off direction display, and null keeps the map's default location icon.
			MyLocationConfiguration config = new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, false, null);
			mBaiduMap.setMyLocationConfigeration(config); // 设置地图定位模式
			LatLng ll = new LatLng(mLatitude, mLongitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll); // 设置地图中心点
			if (null != u) {
				mBaiduMap.animateMapStatus(u);
			}

			Projection projection = mBaiduMap.getProjection();
			if (null != projection) {
				// Converting to screen coordinates and back gives about the same coordinate. This
				// window sits on the user's position, without the 60-pixel lift used for markers.
				LatLng llInfo = projection.fromScreenLocation(projection
						.toScreenLocation(ll));

				// 地图上显示信息窗口
				TextView textView = new TextView(this);
				textView.setBackgroundResource(R.drawable.voice_tips);
				textView.setTextColor(Color.WHITE);
				textView.setText(mAddressStr);

				mInfoWindow = new InfoWindow(textView, llInfo, 0);
				mBaiduMap.showInfoWindow(mInfoWindow);
			}
		}
	}

}
