/*
 * Shows a map, takes one location fix, displays its address and centres the map on it, then posts
 * that position to the server when the gather button is pressed. The coordinates, address, map
 * view and map come from inherited fields filled by BDMapLocationActivity. The point's ID comes
 * from the launching intent. A successful reply shows a tip dialog whose close button closes this
 * activity.
 */
package com.zalvevia.kaoqin.main.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.baidu.BDLocationActivity;
import com.zalvevia.kaoqin.main.baidu.BDMapLocationActivity;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.widget.CommonTipsDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class GatherPointDetailActivity extends BDMapLocationActivity implements View.OnClickListener{

    private RelativeLayout mMapLayout;
    private TextView mTvGatherAddress;
    private ImageView mIvGatherTag;
    /**
     * Point ID read from the "ID" intent extra, or -1 when the extra is absent; it is uploaded as
     * a string.
     */
    private int id;

    private static final String TITLE = "我的位置";

    /**
     * Passed to postToServer and handed back to handleServerData, which does not branch on it.
     */
    private static final int REQUEST_UPLOAD_GATHER = 0x00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gather_point_detail);
        id = getIntent().getIntExtra("ID",-1);
        initHeader(TITLE);
        mTvGatherAddress = (TextView)findViewById(R.id.tv_gather_address);
        mIvGatherTag = (ImageView)findViewById(R.id.iv_gather_tag);
        mMapLayout = (RelativeLayout)findViewById(R.id.rl_gather_maplayout);
        // The inherited map view is added to the placeholder layout so that it fills it.
        mMapLayout.addView(mMapView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(R.id.btn_gather).setOnClickListener(this);
        setLocationEnable(new BDLocationActivity.ReceiveLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stops locating after the first fix, so the map and later uploads use that one
                // position. The values are read from the inherited fields, not from the location
                // argument.
                stopLocation();
                mTvGatherAddress.setText(mAddressStr);
                MyLocationData locData = new MyLocationData.Builder()
                .latitude(mLatitude)
                .longitude(mLongitude)
                .build();
                mBaiduMap.setMyLocationData(locData);
                // Normal mode, no direction arrow and a null marker, so the map draws its default
                // location icon.
                MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, null);
                mBaiduMap.setMyLocationConfigeration(config);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(mLatitude, mLongitude));
                mBaiduMap.animateMapStatus(u);
                mIvGatherTag.startAnimation(AnimationUtils.loadAnimation(GatherPointDetailActivity.this,R.anim.address_tag));
            }

            @Override
            public void onPermissionFailed() {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gather:
                uploadGather();
                break;
        }
    }

    /**
     * Longitude goes in point_x and latitude in point_y. The values are whatever the inherited
     * fields hold at click time.
     */
    private void uploadGather(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("point_x", mLongitude);
            jsonObject.put("point_y", mLatitude);
            jsonObject.put("address", mAddressStr);
            jsonObject.put("id", String.valueOf(id));
            postToServer(API.UPLOAD_GATHER_POINT_INFO_URL,jsonObject,REQUEST_UPLOAD_GATHER,null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
        // Only a status_code of "00" shows the dialog; any other code does nothing. A reply
        // without status_code throws JSONException, which is printed.
        if(isSuccess){
            try {
                if(jsonObject.getString("status_code").equals("00")){
                    CommonTipsDialog dialog = new CommonTipsDialog(this);
                    dialog.setTitle("提示");
                    dialog.setMessage("位置采集成功");
                    dialog.setOnCloseClickListener(new CommonTipsDialog.onCloseClickListener() {
                        @Override
                        public void onCloseClick() {
                            HRUtils.closeActivity(GatherPointDetailActivity.this);
                        }
                    });
                    dialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // Transport failures go to the shared exception handler, keyed by class name.
            handleException(classSimpleName);
        }
    }
}
