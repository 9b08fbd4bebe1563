/*
 * Shows clock-in points on a Baidu map. onCreate builds the MapView in code, inserts it into the
 * layout, reads a serialized list of WorkPointData from the intent and hands it to initData, which
 * draws one marker per point plus a connecting polyline, then centers the camera on the first
 * point. Points are read only when the "activitytype" extra names the record list screen; any
 * other caller leaves the list null and gets an error toast. A tapped marker finds its record
 * through its z-index, and the MapView receives the activity's pause, resume and destroy calls.
 */
package com.zalvevia.kaoqin.main.activities;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.WorkPointData;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图考勤记录展示或地图定位展示
 */
public class CheckRecordMapActivity extends HRBaseActivity implements
		View.OnClickListener {

	/**
	 * Filled only from the "pointdata" extra; marker z-index i maps back to element i of this
	 * list.
	 */
	private List<WorkPointData> pointDatas;
	protected MapView mMapView = null;
	protected BaiduMap mBaiduMap = null;
	protected InfoWindow mInfoWindow = null;

	private Button mPointsList;
	private RelativeLayout mMapLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_record_map);
		// initMapView must run before initViews, because initViews adds mMapView to the layout and
		// would add null otherwise.
		initMapView();
		initViews();
		if (getIntent().getStringExtra("activitytype").equals(
				"CheckRecordListActivity")) {
			mPointsList.setVisibility(View.VISIBLE);
			pointDatas = (List<WorkPointData>) getIntent()
					.getSerializableExtra("pointdata");
		} else {
			mPointsList.setVisibility(View.INVISIBLE);
		}
		if (pointDatas == null || pointDatas.size() == 0) {
			MessageUtil.showMsg(this, "位置数据加载失败");
		} else {
			initData(pointDatas);
			// work_y is used as latitude and work_x as longitude, here and in initData.
			LatLng ll = new LatLng(Double.parseDouble(pointDatas.get(0).work_y),
					Double.parseDouble(pointDatas.get(0).work_x));
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));

		}

	}

	private void initViews() {
		findViewById(R.id.checkrm_header_btn_left).setOnClickListener(this);
		mPointsList = (Button) findViewById(R.id.checkrm_header_btn_right);
		mPointsList.setOnClickListener(this);
		mMapLayout = (RelativeLayout) findViewById(R.id.rl_record_maplayout);
		mMapLayout.addView(mMapView, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	private void initMapView() {
		// Created in code rather than inflated, so initViews has to attach it to
		// rl_record_maplayout.
		mMapView = new MapView(this);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 设置地图等级
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16));
	}

	private void initData(final List<WorkPointData> pointDatas) {
		List<LatLng> latLngs = new ArrayList<LatLng>();
		int pointSize = pointDatas.size();
		for (int i = 0; i < pointSize; i++) {
			WorkPointData data = pointDatas.get(i);
			// 构建Marker图标
			BitmapDescriptor bitmap;
			// A single point gets the plain location icon; with several, index 0 gets the start
			// icon, the last index the end icon and the rest the plain icon, e.g. three points
			// give start, location, end.
			if (pointSize == 1) {
				bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.map_location_icon);
			} else {
				if (i == 0) {
					bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.icon_start);
				} else if (i == (pointSize - 1)) {
					bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.icon_end);
				} else {
					bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.map_location_icon);
				}
			}
			// 构建MarkerOption，用于在地图上添加Marker
			LatLng point = new LatLng(
					Double.parseDouble(data.work_y),
					Double.parseDouble(data.work_x));
			// zIndex carries the list index so the click listener can fetch the matching
			// WorkPointData.
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(i);
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(option);
			latLngs.add(point);
			// A lone point is added twice so latLngs reaches two entries; otherwise the polyline
			// block below, which also registers the marker click listener, would be skipped and
			// the single marker could not show its popup.
			if (pointSize == 1) {
				latLngs.add(point);
			}
		}
		// 构建折线
		if (latLngs.size() >= 2) {
			OverlayOptions ooPolyline = new PolylineOptions().width(10)
					.color(0xAAFF0000).points(latLngs);
			// 添加到地图
			mBaiduMap.addOverlay(ooPolyline);
			mBaiduMap
					.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

						@Override
						public boolean onMarkerClick(Marker marker) {
							TextView textView = new TextView(
									getApplicationContext());
							textView.setBackgroundResource(R.drawable.map_location_pop_bg);
							int index = marker.getZIndex();
							WorkPointData workPoint = pointDatas.get(index);
							textView.setText("打卡地址:"+workPoint.work_address+"\n"+"打卡时间:"+workPoint.work_datetime);

							LatLng ll = marker.getPosition();
							Point p = mBaiduMap.getProjection()
									.toScreenLocation(ll);
							// Moves the anchor 60 screen pixels above the marker so the popup sits
							// over the icon instead of covering it; the shifted point is projected
							// back to a LatLng for the InfoWindow.
							p.y -= 60;
							LatLng llInfo = mBaiduMap.getProjection()
									.fromScreenLocation(p);

							mInfoWindow = new InfoWindow(textView, llInfo, 0);
							mBaiduMap.showInfoWindow(mInfoWindow);
							// Returning true consumes the tap.
							return true;
						}
					});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both header buttons close the screen with the same flip animation as the back key.
		case R.id.checkrm_header_btn_left:
			finish();
			overridePendingTransition(R.anim.flip_horizontal_in,
					R.anim.flip_horizontal_out);
			break;
		case R.id.checkrm_header_btn_right:
			finish();
			overridePendingTransition(R.anim.flip_horizontal_in,
					R.anim.flip_horizontal_out);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		// The MapView's own lifecycle calls are forwarded here and below; it is destroyed before
		// super.onDestroy runs.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.overridePendingTransition(R.anim.flip_horizontal_in,
				R.anim.flip_horizontal_out);
	}
}
