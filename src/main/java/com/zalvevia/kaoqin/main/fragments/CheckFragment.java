/*
 * Attendance screen built on BMapFragment: it puts the map into its layout, fetches the user's
 * check points from the server, marks them on the map with letters, and opens GoCheckActivity with
 * the current fix when the check button is pressed. A press is refused until an address is shown
 * and within five minutes of the time stored under "ct". If the points are not yet loaded, the
 * press sets isCheckGetCheckPoints and requests them, so that handleServerData opens the check
 * screen when they arrive. An empty point list means free attendance; otherwise calculateDistance
 * picks the first point whose radius contains the fix.
 */
package com.zalvevia.kaoqin.main.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.loopj.android.http.RequestParams;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.DateUtil;
import com.zalvevia.kaoqin.common.utils.LogUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.activities.CheckRecordListActivity;
import com.zalvevia.kaoqin.main.activities.GoCheckActivity;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.baidu.BMapFragment;
import com.zalvevia.kaoqin.main.db.HRDB;
import com.zalvevia.kaoqin.main.entity.WorkPoint;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.util.PostLogUtil;
import com.zalvevia.kaoqin.main.view.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckFragment extends BMapFragment implements
        View.OnClickListener {

    /**
     * Request code that lets handleServerData recognise the check-point reply.
     */
    private static final int REQUEST_CODE_GET_CHECK_POINT = 1;

    private static final String TAG = CheckFragment.class.getSimpleName();

    private RelativeLayout mMapLayout = null;
    private Button mBtnLocation = null;

    private MarqueeTextView mMtAddr = null;

    private Button mCheck = null;

    /**
     * Points from the last successful reply; each marker's z-index equals its point's index in
     * this list.
     */
    private ArrayList<WorkPoint> points = new ArrayList<WorkPoint>();

    /**
     * Set from the server reply: true when it returns no points at all.
     */
    private Boolean isCheckFreedom =false;  //  是否是自由考勤
    private Boolean isCheckNormal = false; //  是否在考勤范围内

    /**
     * Id of the point whose radius contains the fix, or -1 when the last point tested missed; set
     * by calculateDistance.
     */
    private int point_id = -1;              // 考勤点id

    /**
     * Once true, onResume and button presses stop asking the server for points.
     */
    private boolean isGetCheckPointsSuccess = false;        //  是否已获取考勤点

    /**
     * Marks a button press that is waiting for the points, so that the reply opens the check
     * screen; cleared when a reply or failure comes.
     */
    private boolean isCheckGetCheckPoints = false;        //  获取考勤点后是否进入打卡界面

    /**
     * Distance from the fix to the last point tested by calculateDistance, as returned by
     * DistanceUtil; passed on to GoCheckActivity.
     */
    private double distance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_check, container, false);
        initViews(view);
        // mMapView already exists from BMapFragment.onCreate; setTextView then makes each map
        // redraw write the address into the marquee.
        mMapLayout.addView(mMapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);//添加地图
        setTextView(mMtAddr);
        return view;
    }


    /**
     * 初始化控件
     *
     * @param view
     */
    private void initViews(View view) {

        mMapLayout = (RelativeLayout) view.findViewById(R.id.rl_att_maplayout);

        mBtnLocation = (Button) view.findViewById(R.id.bt_ibLocation);
        mBtnLocation.setOnClickListener(this);
        view.findViewById(R.id.bt_ibCheckRecord).setOnClickListener(this);
        view.findViewById(R.id.bt_ibZoomin).setOnClickListener(this);
        view.findViewById(R.id.bt_ibZoomout).setOnClickListener(this);
        mCheck = (Button) view.findViewById(R.id.btn_check);
        mCheck.setOnClickListener(this);
        mMtAddr = (MarqueeTextView) view.findViewById(R.id.tv_address);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ibLocation:  //定位刷新
                reFreshLocation();
                break;
            case R.id.bt_ibCheckRecord: //考勤记录
                HRUtils.openActivity(getActivity(), CheckRecordListActivity.class);
                break;
            case R.id.bt_ibZoomin: //放大
                zoomIn();
                break;
            case R.id.bt_ibZoomout: //缩小
                zoomOut();
                break;
            case R.id.btn_check: //考勤
                // The button is disabled first so that a second tap does nothing while this press
                // is handled; the refusal paths below turn it back on.
                mCheck.setClickable(false);
                //对时间进行判断
                String check_time = PreferencesUtil.getString("ct");
                if (TextUtils.isEmpty(check_time)) {
                    // The press is logged to the server and recorded in the local database before
                    // the check screen is considered.
                    PostLogUtil.doPostlogSingle(getActivity(), PostLogUtil.TYPE_GO_CHECK, DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss"));
                    HRDB.getInstance(getActivity()).insertData("打卡", "点击进入打卡界面", DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss"), DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd"));
                    isGoCheckActivity();
                } else {
                    String current_time = DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss");
                    // interval is in milliseconds. Only more than 300000 ms allows a new check;
                    // otherwise the wait shown is 5 minus the whole minutes elapsed, so 130000 ms
                    // gives 5 - 2 = 3 minutes.
                    long interval = DateUtil.getDateDiff(check_time, current_time);
                    if (interval > 5 * 60 * 1000) {
                        PostLogUtil.doPostlogSingle(getActivity(), PostLogUtil.TYPE_GO_CHECK, DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss"));
                        HRDB.getInstance(getActivity()).insertData("打卡", "点击进入打卡界面", DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss"), DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd"));
                        isGoCheckActivity();
                    } else {
                        mCheck.setClickable(true);
                        MessageUtil.showMsg(getActivity(), "您已打卡成功,请" + (5 - interval / 60000) + "分钟后再操作");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Points are fetched again on each resume until one fetch succeeds, and the button is
        // re-enabled on return from the check screen.
        if (!isGetCheckPointsSuccess) {
            getCheckPoint();
        }
        mCheck.setClickable(true);
    }

    private void isGoCheckActivity() {
        // The marquee is written only by refreshMap, so an empty text means no fix has been drawn
        // yet.
        String address = mMtAddr.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            MessageUtil.showMsg(getActivity(), "系统正在定位中...");
            mCheck.setClickable(true);
        } else {
            if (isGetCheckPointsSuccess) {
                goCheckActivity();
            } else {
                isCheckGetCheckPoints = true;
                getCheckPoint();
            }
        }
    }

    private void goCheckActivity() {
        LatLng latLng = new LatLng(mLatitude, mLongitude);
        // With free attendance the point id sent is always -1 and isCheckNormal is not sent;
        // otherwise both come from the first point in range.
        if (calculateDistance(latLng, points)) {
            isCheckNormal = true;
        } else {
            isCheckNormal = false;
        }
        Intent intent = new Intent();
        if (isCheckFreedom) {
            intent.putExtra("isCheckFreedom", true);
            intent.putExtra("point_id", -1);
        } else {
            intent.putExtra("isCheckFreedom", false);
            intent.putExtra("isCheckNormal", isCheckNormal);
            intent.putExtra("point_id", point_id);
        }
        intent.putExtra("longitude", mLongitude);
        intent.putExtra("latitude", mLatitude);
        intent.putExtra("address", mAddress);
        // This is the distance to the matched point when one is in range, else to the last point
        // in the list.
        intent.putExtra("distance",distance);
        intent.setClass(getActivity(), GoCheckActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * 获取考勤点
     */
    private void getCheckPoint() {
        // The body is a JSON string under the form field params; the reply is handled in
        // handleServerData under REQUEST_CODE_GET_CHECK_POINT.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", HRApp.mSysUser.id);
            jsonObject.put("point_type", "APP");

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("params", jsonObject.toString());

        postToServer(API.GET_CHECK_POINT_URL, params, REQUEST_CODE_GET_CHECK_POINT, null);
    }

    private void showCheckPoint(List<WorkPoint> points) {
        // Markers are drawn only for non-free attendance with at least one point.
        if (!isCheckFreedom && points != null && points.size() != 0) {
            int i = 0;
            int size = points.size();
            char ch = 'A';
            for (; i < size; i++) {
                WorkPoint workPoint = points.get(i);
                TextView text = new TextView(getActivity());
                text.setBackgroundResource(R.drawable.map_location_icon);
                // Labels count up from 'A' by list index, so the third point is marked C.
                text.setText(String.valueOf((char) (ch + i)));
                text.setGravity(Gravity.CENTER_HORIZONTAL);
                text.setTextColor(Color.WHITE);
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(text);
                // point_y is read as latitude and point_x as longitude, the same way
                // calculateDistance reads them.
                LatLng point = new LatLng(Double.parseDouble(workPoint.point_y), Double.parseDouble(workPoint.point_x));
                OverlayOptions option = new MarkerOptions()
                        .position(point)
                        .icon(bitmap).zIndex(i);
                mBaiduMap.addOverlay(option);
            }

            mBaiduMap
                    .setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            TextView text = new TextView(getActivity());
                            text.setBackgroundResource(R.drawable.map_location_pop_bg);
                            // The index read back from the z-index picks the WorkPoint whose
                            // address fills the bubble.
                            int index = marker.getZIndex();
                            WorkPoint workPoint = points.get(index);
                            text.setText(workPoint.address);
                            LatLng ll = marker.getPosition();
                            Point p = mBaiduMap.getProjection().toScreenLocation(ll);
                            // The bubble is moved 60 screen pixels up so that it sits above the
                            // marker icon instead of over it.
                            p.y -= 60;
                            LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
                            mInfoWindow = new InfoWindow(text, llInfo, 0);
                            mBaiduMap.showInfoWindow(mInfoWindow);
                            // Returning true marks the click as handled.
                            return true;
                        }
                    });
        }
    }


    /**
     * Walks the points in order and stops at the first whose distance from p1 is below that
     * point's radius after intValue, setting point_id to its id. For example, with a radius of 200
     * a fix 199.9 m away is in range, and one 200.5 m away is not. Each miss resets point_id to
     * -1; an empty list returns false and leaves point_id as it was.
     */
    private boolean calculateDistance(LatLng p1, List<WorkPoint> points){
      for(WorkPoint workPoint : points){
           LatLng p2 = new LatLng(Double.parseDouble(workPoint.point_y), Double.parseDouble(workPoint.point_x));
          distance = DistanceUtil.getDistance(p1, p2);
          LogUtil.showLog(TAG, "计算坐标点距离====="+String.valueOf(distance));
          LogUtil.showLog(TAG,"服务器返回距离====="+workPoint.distance);
          if(distance < workPoint.distance.intValue()){
              point_id = workPoint.id;
              return true;
          }
          point_id = -1;
      }
      return false;
   }

    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
        if (isSuccess) {
            switch (requestCode) {
                case REQUEST_CODE_GET_CHECK_POINT://获取考勤点
                    try {
                        // Only status code "00" counts as success; any other code shows the server
                        // message.
                        if (jsonObject.getString("status_code").equals("00")) {
                            isGetCheckPointsSuccess = true;
                            JSONArray array = jsonObject.getJSONArray("data");
                            // An empty data array switches to free attendance, and no markers are
                            // drawn.
                            if (array.length() == 0) {    //自由考勤
                                isCheckFreedom = true;
                            } else {
                                isCheckFreedom = false;
                                // The list is cleared before adding, so a repeated success does
                                // not duplicate entries.
                                points.clear();
                                points.addAll(ParseJsonUtil.getList(array,
                                        WorkPoint.class));
                                showCheckPoint(points);
                            }

                            // A press that triggered this fetch now goes on to the check screen,
                            // with the flag cleared first.
                            if (isCheckGetCheckPoints) {
                                isCheckGetCheckPoints = false;
                                goCheckActivity();
                            }
                        } else {
                            // A tap that waited for the points is dropped and can be made again.
                            isCheckGetCheckPoints = false;
                            mCheck.setClickable(true);
                            MessageUtil.showMsg(getActivity(), jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        // Parse errors are only printed.
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            // On a failed request, a waiting press is dropped and the button is re-enabled before
            // the error is reported.
            isCheckGetCheckPoints = false;
            mCheck.setClickable(true);
            handleException(classSimpleName);
        }
    }


}
