/*
 * Lets the user pick a check-in location on a Baidu map and returns it to the caller as an
 * AttendanceRuleAddress under the "ADDRESS" extra. A map drag, a search result or a location fix
 * moves the map centre. When a drag or a search settles, latLngToAddress reverse-geocodes the
 * point, and its callback writes the inherited address and coordinate fields and the address
 * label. The confirm button packs whatever those fields hold at that moment.
 */
package com.zalvevia.kaoqin.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.baidu.BDLocationActivity;
import com.zalvevia.kaoqin.main.baidu.BDMapLocationActivity;
import com.zalvevia.kaoqin.main.entity.AttendanceRuleAddress;
import com.zalvevia.kaoqin.main.util.HRUtils;

/**
 * 地址
 * 
 */

public class EditAttendanceRule_Address extends BDMapLocationActivity implements
		View.OnClickListener, BDLocationActivity.ReceiveLocationListener {
	/**
	 * Request code that onActivityResult checks to recognise the reply from the search screen.
	 */
	private static final int REQUEST_CODE_SEARCH_ADDRESS = 0;
	private RelativeLayout mRlEditAttendanceRuleAddressMapView;

	private ImageView mIvEditAttendanceRuleAddressCenterTag;
	private TextView mTvEditAttendanceRuleAddressAddress;
	/**
	 * Reverse geocoder for the current lookup; latLngToAddress replaces it on each lookup and
	 * onDestroy releases it.
	 */
	private GeoCoder mGeoCoder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_attendance_rule_address);
		initHeader("选择上下班考勤位置");

		assignViews();

		setLocationEnable(this);
	}

	private void assignViews() {
		mRlEditAttendanceRuleAddressMapView = (RelativeLayout) findViewById(R.id.rl_edit_attendance_rule_address_mapView);
		// The map view is inherited from the base class and is inserted at full size into this
		// placeholder container.
		mRlEditAttendanceRuleAddressMapView.addView(mMapView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mIvEditAttendanceRuleAddressCenterTag = (ImageView) findViewById(R.id.iv_edit_attendance_rule_address_center_tag);

		mTvEditAttendanceRuleAddressAddress = (TextView) findViewById(R.id.tv_edit_attendance_rule_address_address);

		findViewById(R.id.et_edit_attendance_rule_address)
				.setOnClickListener(this);

		findViewById(R.id.btn_edit_attendance_rule_address_location)
				.setOnClickListener(this);
		findViewById(R.id.btn_edit_attendance_rule_address_confirm)
				.setOnClickListener(this);
		// 地图状态改变相关监听
		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

					@Override
					public void onMapStatusChangeStart(MapStatus arg0) {

					}

					/**
					 * 地图状态改变时，提示正在更新地址
					 */
					@Override
					public void onMapStatusChange(MapStatus arg0) {
						// Placeholder text while the map moves; the real address replaces it only
						// after the movement finishes and the geocoder answers.
						mTvEditAttendanceRuleAddressAddress.setText("更新地址...");

					}

					/**
					 * 地图状态改变结束，更新地址信息
					 */
					@Override
					public void onMapStatusChangeFinish(MapStatus mapStatus) {
						// The new map centre is the point looked up, so the chosen place is
						// whatever lies at the centre of the map.
						latLngToAddress(mapStatus.target);
						

					}
				});

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_edit_attendance_rule_address:// 搜索位置
			Intent intent = new Intent(EditAttendanceRule_Address.this,
					EditAttendanceRule_Address_Search.class);
			// The search screen's answer comes back in onActivityResult as a "LatLng" extra.
			startActivityForResult(intent, REQUEST_CODE_SEARCH_ADDRESS);
			break;
		case R.id.btn_edit_attendance_rule_address_location:// 定位
			startLocation();
			break;
		case R.id.btn_edit_attendance_rule_address_confirm:// 确定
			// Snapshot of the current fields; if the geocoder has not yet answered for the last
			// drag, the previous address and coordinates are sent.
			AttendanceRuleAddress addr = new AttendanceRuleAddress();
			// mAddressStr, mLatitude and mLongitude are base-class fields; they follow the last
			// geocode result (the map centre) or location fix.
			addr.address = mAddressStr;
			addr.latitude = mLatitude;
			addr.longitude = mLongitude;

			Intent intentBack = new Intent();
			intentBack.putExtra("ADDRESS", addr);
			setResult(RESULT_OK, intentBack);
			HRUtils.closeActivity(EditAttendanceRule_Address.this);
			break;
		default:
			break;
		}
	}

	/**
	 * 当定位后，接收函数，展示地图位置
	 */

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Locating stops at the first callback, so each press of the locate button gives one fix;
		// the location argument is not read, and the display uses the inherited mAddressStr,
		// mLatitude and mLongitude instead.
		stopLocation();
		mTvEditAttendanceRuleAddressAddress.setText(mAddressStr);
		// 显示小蓝点
		MyLocationData locData = new MyLocationData.Builder()
				.latitude(mLatitude).longitude(mLongitude).build();
		mBaiduMap.setMyLocationData(locData);
		// 修改设置定位图标
		MyLocationConfiguration config = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, false, null);
		// NORMAL mode with no direction arrow (false) and the default marker icon (null).
		mBaiduMap.setMyLocationConfigeration(config);

		// 移动到当前地址
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(
				mLatitude, mLongitude));
		mBaiduMap.animateMapStatus(u);

		// Replays the centre tag animation to show that the map has moved to a new place.
		mIvEditAttendanceRuleAddressCenterTag.startAnimation(AnimationUtils
				.loadAnimation(EditAttendanceRule_Address.this,
						R.anim.address_tag));

	}

	@Override
	public void onPermissionFailed() {

	}

	/**
	 * 由经纬度获取地址，并显示在地址栏
	 * 
	 * @param latLng
	 */
	private void latLngToAddress(LatLng latLng) {
		// Same animation as after a location fix, played as each lookup starts.
		mIvEditAttendanceRuleAddressCenterTag.startAnimation(AnimationUtils
				.loadAnimation(EditAttendanceRule_Address.this,
						R.anim.address_tag));
		// Each call releases the previous GeoCoder before making a new one, so an older request
		// cannot answer after a newer one.
		if (mGeoCoder != null) {
			mGeoCoder.destroy();
		}
		mGeoCoder = GeoCoder.newInstance();
		ReverseGeoCodeOption op = new ReverseGeoCodeOption();
		op.location(latLng);
		mGeoCoder.reverseGeoCode(op);

		mGeoCoder
				.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

					@Override
					public void onGetReverseGeoCodeResult(
							ReverseGeoCodeResult rst) {
						// The result's own location replaces the requested point, so the stored
						// coordinates are the ones reported by the geocoder rather than the point
						// passed in.
						mAddressStr = rst.getAddress();
						mLatitude = rst.getLocation().latitude;
						mLongitude = rst.getLocation().longitude;
						mTvEditAttendanceRuleAddressAddress
								.setText(mAddressStr);

					}

					@Override
					public void onGetGeoCodeResult(GeoCodeResult arg0) {

					}
				});
	}

	@Override
	protected void onDestroy() {
		// Releases the last geocoder created by latLngToAddress before the base class tears down.
		if (mGeoCoder != null) {
			mGeoCoder.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful reply to the search request that carries a non-null "LatLng" moves the
		// map; a cancelled search leaves the centre and the fields unchanged.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SEARCH_ADDRESS && data != null) {
			LatLng latlng = data.getParcelableExtra("LatLng");
			if (latlng != null) {
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
				mBaiduMap.animateMapStatus(u);
				// The geocode is started here directly, alongside the map animation.
				latLngToAddress(latlng);
			}
		}
	}
}
