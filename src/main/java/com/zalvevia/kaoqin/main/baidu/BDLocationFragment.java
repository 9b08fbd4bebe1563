/*
 * Gives fragments a location client that polls every five seconds in high-accuracy mode and keeps
 * the latest coordinates and address in protected fields. A subclass calls setLocationEnable with
 * its callback, which builds and starts the client. The inner listener then filters each result by
 * location type, removes a leading 中国 from the address, and either forwards the fix to the
 * callback or shows a tips dialog. One dialog field is reused so a dialog that is already showing
 * is not stacked again. onDestroy stops the client and drops the callback.
 */
package com.zalvevia.kaoqin.main.baidu;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalvevia.kaoqin.main.base.BaseFragment;
import com.zalvevia.kaoqin.main.widget.CommonTipsDialog;

/**
 * 用来处理定位
 *
 */
public class BDLocationFragment extends BaseFragment {

    /**
     * Null until setLocationEnable runs, so startLocation, stopLocation and requestLocation do
     * nothing before then.
     */
    private LocationClient mLocClient;
    private MyLocationListener myListener = new MyLocationListener();

    /**
     * Compared against the string form of each Double coordinate, so a result whose type reports
     * success but carries this value is treated as a failure.
     */
    private static final String ERROR_LOCATION = "4.9E-324";// 定位失败时经纬度

    /**
     * 经度
     */
    protected Double mLongitude;
    /**
     * 纬度
     */
    protected Double mLatitude;
    /**
     * 位置描述(包含精度和附近兴趣点等信息)
     */
    protected String mAddressDes;
    /**
     * 地址数据
     */
    protected String mAddressStr;
    private ReceiveLocationListener mReceiveLocationListener;
    /**
     * Shared by all three failure branches; a new dialog is built only when none exists or the
     * previous one is no longer showing.
     */
    private CommonTipsDialog GPSDialog = null;

    /**
     * 设置定位
     *
     * @param listener
     */
    protected void setLocationEnable(ReceiveLocationListener listener) {
        if (null != listener) {
            this.mReceiveLocationListener = listener;
        }
        this.mReceiveLocationListener = listener;
        // Each call creates a fresh client and replaces mLocClient; it uses getActivity(), so it
        // must run while the fragment is attached.
        initSetting();
    }

    /**
     * 开启定位
     */
    protected void startLocation() {
        // Guarded by isStarted, so calling it again while the client runs has no effect.
        if (mLocClient != null && !mLocClient.isStarted()) {
            mLocClient.start();
        }
    }

    /**
     * 关闭定位
     */
    protected void stopLocation() {
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
    }

    /**
     * 主动发起定位
     */
    protected void requestLocation() {
        // Asks for an extra fix only when the client is already running; before start or after
        // stop it does nothing.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.requestLocation();
        }
    }

    /**
     * 配置定位参数和监听定位
     */
    private void initSetting() {
        // 定位初始化
        mLocClient = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开GPS
        option.setLocationNotify(true);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认为false
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setScanSpan(1000 * 5);// 设置发起定位请求的间隔时间为5秒
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setIsNeedLocationDescribe(true); // 返回的定位结果包含地址描述相信息
        option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
        option.setEnableSimulateGps(false);// 设置是否需要过滤GPS仿真结果，默认需要
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(myListener);
        // Runs last, after the options are set and the listener is registered.
        startLocation();
    }

    /**
     * 位置监听
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null == location) {
                return;// 定位数据不存在
            }

            // 判断是否能够获取定位信息:
            // 61：GPS定位结果，GPS定位成功；
            // 161： 网络定位结果，网络定位成功；
            // 63是定位失败，62是不能获取定位依据
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                // Stored before the failure-value check, so mLongitude and mLatitude can hold the
                // failure value and are not guaranteed valid.
                mLongitude = location.getLongitude();
                mLatitude = location.getLatitude();
                mAddressStr = location.getAddrStr();
                if (!TextUtils.isEmpty(mAddressStr)) {
                    // Example: 中国某市某路 becomes 某市某路; substring(2) drops exactly the two-character
                    // prefix, and other addresses are kept unchanged.
                    mAddressStr =
                            mAddressStr.startsWith("中国") ? mAddressStr.substring(2, mAddressStr.length()) : mAddressStr;
                    mAddressDes = mAddressStr + "(" + location.getLocationDescribe() + ")";
                } else {
                    // On an empty address only mAddressStr gets this text; mAddressDes keeps its
                    // previous value, which is null before the first address arrives.
                    mAddressStr = "获取位置失败";
                }
                // Here the callback gets onPermissionFailed instead of onReceiveLocation, so it
                // never receives a fix carrying the failure coordinates.
                if (mLongitude.toString().equals(ERROR_LOCATION) || mLatitude.toString().equals(ERROR_LOCATION)) {
                    if (GPSDialog == null || !GPSDialog.isShowing()) {
                        GPSDialog = new CommonTipsDialog(getActivity());
                        GPSDialog.setTitle("提示");
                        GPSDialog.setMessage("无法获取当前位置,请检查您的GPS和网络状态或在权限管理软件中打开四周考勤访问地理位置权限。");
                        GPSDialog.show();
                    }
                    if (mReceiveLocationListener != null) {
                        mReceiveLocationListener.onPermissionFailed();
                    }
                } else {
                    if (mReceiveLocationListener != null) {
                        mReceiveLocationListener.onReceiveLocation(location);
                    }
                }
            } else if (location.getLocType() == 63) {
                if (GPSDialog == null || !GPSDialog.isShowing()) {
                    GPSDialog = new CommonTipsDialog(getActivity());
                    GPSDialog.setTitle("提示");
                    GPSDialog.setMessage("网络定位失败，请检查网络是否通畅");
                    GPSDialog.show();
                }
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                if (GPSDialog == null || !GPSDialog.isShowing()) {
                    GPSDialog = new CommonTipsDialog(getActivity());
                    GPSDialog.setTitle("提示");
                    GPSDialog.setMessage("无法获取有效定位依据导致定位失败,如果飞行模式开启请关闭,或者重启手机");
                    GPSDialog.show();
                }
            }
        }
    }

    /**
     * Implemented by subclasses. onReceiveLocation gets the raw result after a GPS or network
     * success with usable coordinates; onPermissionFailed is called when a success type carries
     * the failure coordinates.
     */
    public interface ReceiveLocationListener {
        void onReceiveLocation(BDLocation location);

        void onPermissionFailed();
    }

    @Override
    public void onDestroy() {
        // Stops the client and clears the callback, so later results no longer reach the subclass.
        stopLocation();
        if (mReceiveLocationListener != null) {
            mReceiveLocationListener = null;
        }
        super.onDestroy();
    }
}
