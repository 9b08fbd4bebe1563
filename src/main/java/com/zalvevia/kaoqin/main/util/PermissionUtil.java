/*
 * Answers device capability questions. It reports whether the GPS provider is switched on, and
 * through PackageManager whether the device has GPS or any camera hardware.
 */
package com.zalvevia.kaoqin.main.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

public class PermissionUtil {
	public static boolean isGPSEnable(Context context){
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// 判断用户是否开启了GPS功能
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	private static boolean hasGPS(Context context) {
	    PackageManager pm = context.getPackageManager();
	   // This checks that GPS hardware is present, unlike isGPSEnable, which checks whether the
	   // provider is turned on.
	   return pm
	           .hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
	}
	public static boolean isCameraEnable(){
		return false;
	}
	private static boolean hasCamera(Context context){
		PackageManager pm = context.getPackageManager();
		// FEATURE_CAMERA_ANY counts a front or back camera alike.
		return pm
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}
}
