/*
 * Runs a location client for subclass screens and hands each fix to an optional callback.
 * setLocationEnable stores the callback, then initSetting builds the client (GPS on, bd09ll
 * coordinates, 5000 ms scan span, high accuracy, address and direction) and starts it. Every fix
 * fills mLongitude, mLatitude and mAddressStr. A coordinate equal to ERROR_LOCATION opens a tips
 * dialog and calls onPermissionFailed; any other fix goes to onReceiveLocation. startLocation and
 * stopLocation dereference mLocClient, so they need setLocationEnable first, while requestLocation
 * and onDestroy check for null.
 */
package com.zalvevia.kaoqin.main.baidu;

import android.text.TextUtils;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.widget.CommonTipsDialog;

public class BDLocationActivity extends HRBaseActivity {

	private static final String ERROR_LOCATION = "4.9E-324";
	
	private LocationClient mLocClient;
	private MyLocationListener myListener = new MyLocationListener();
	private CommonTipsDialog GPSDialog =null;
	protected Double mLongitude;
	protected Double mLatitude;
	protected String mAddressStr;
	/**
	 * The address with the SDK's description of the place, "address(在…附近)".
	 */
	protected String mAddressDes;
	private ReceiveLocationListener mReceiveLocationListener;
	
	/**
	 * Callback fed by MyLocationListener: exactly one of the two methods runs for each non-null
	 * fix.
	 */
	public interface ReceiveLocationListener{
		public void onReceiveLocation(com.baidu.location.BDLocation bdLocation);
		public void onPermissionFailed();
	}
	
	/**
	 * Starts the location; with a null listener the fixes only fill mLongitude, mLatitude and
	 * mAddressStr.
	 */
	protected void setLocationEnable(ReceiveLocationListener locationListener){
		
			mReceiveLocationListener = locationListener;
			initSetting();
		 
	}

	/**
	 * Needs setLocationEnable to have run, because mLocClient is null until then.
	 */
	protected void startLocation(){
		mLocClient.start();
	}

	protected void stopLocation(){
		mLocClient.stop(); 
	}

	protected void requestLocation(){
		if(mLocClient != null && mLocClient.isStarted()){
			mLocClient.requestLocation();
		}
	} 

	private void initSetting(){

		mLocClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		option.setCoorType("bd09ll"); //设置坐标类型
		// A repeating scan every 5000 ms, so the listener runs again and again until stopLocation
		// or onDestroy.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(myListener);  
		//开启定位
		startLocation(); 
	}

	private class MyLocationListener implements BDLocationListener{
		@Override
		public void onReceiveLocation(com.baidu.location.BDLocation location) {
			if (location != null){

				mLongitude = location.getLongitude();
				mLatitude = location.getLatitude();
				mAddressStr = location.getAddrStr();
				// With an empty address, mAddressDes keeps whatever it held from an earlier fix.
				if (!TextUtils.isEmpty(mAddressStr)) {
					mAddressDes = mAddressStr + "(" + location.getLocationDescribe() + ")";
				}
				 
				// 4.9E-324 (Double.MIN_VALUE) means the SDK could not get a position
				if(mLongitude.toString().equals(ERROR_LOCATION) || mLatitude.toString().equals(ERROR_LOCATION)){
					
					
					// Failed fixes can repeat on every scan, so a new dialog is made only when
					// none is showing and they do not stack.
					if(GPSDialog==null || !GPSDialog.isShowing()){
						GPSDialog = new CommonTipsDialog(BDLocationActivity.this);
						GPSDialog.setTitle("提示");
						GPSDialog.setMessage("无法获取当前位置,请检查您的GPS和网络状态或在权限管理软件中打开晴川打卡访问地理位置权限。");
						GPSDialog.show();
					}
					
					if(mReceiveLocationListener != null){
						mReceiveLocationListener.onPermissionFailed();
					}
				}else{
					if(mReceiveLocationListener != null){
						mReceiveLocationListener.onReceiveLocation(location);
					}
				}
			}
		}

	}
 
	protected void onDestroy() {
		// a screen may close before it started the location
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mReceiveLocationListener = null;
		super.onDestroy();
	}


}
