/*
 * Shows a map screen where the user records their current position as a gather point for the
 * record id passed in the launching intent. Tapping the gather button builds a JSON body from the
 * longitude, latitude and address fields inherited from the base map activity and posts it. The
 * overridden handleServerData reads the reply: on status "00" it shows a confirmation dialog whose
 * close action finishes the screen.
 */
package com.zalvevia.kaoqin.main.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.baidu.BMapActivity;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.widget.CommonTipsDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class GatherPointDeatilActivity extends BMapActivity implements View.OnClickListener {
    private static final String TITLE = "我的位置";

    private static final int REQUEST_UPLOAD_GATHER = 0;

    private RelativeLayout mMapLayout;

    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gather_point_detail);

        // Defaults to -1 when the intent has no "ID" extra, and that value would then be uploaded
        // as "-1".
        id = getIntent().getIntExtra("ID", -1);

        initHeader(TITLE);

        mMapLayout = (RelativeLayout) findViewById(R.id.rl_gather_maplayout);

        // The map view from the base class fills the layout; it can only be added after
        // setContentView has created the container.
        mMapLayout.addView(this.mMapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        findViewById(R.id.btn_gather).setOnClickListener(this);

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_gather:
                uploadGather();
                break;
        }
    }

    private void uploadGather() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Location fields are read at tap time, so they hold whatever the base activity last
            // stored.
            jsonObject.put("point_x", this.mLongitude);
            jsonObject.put("point_y", this.mLatitude);
            jsonObject.put("address", this.mAddress);
            // The id is sent as a string, not a number.
            jsonObject.put("id", String.valueOf(id));

            RequestParams params = new RequestParams();
            // The whole JSON object travels as the single form field "params".
            params.put("params", jsonObject.toString());

            postParams(API.UPLOAD_GATHER_POINT_INFO_URL, params, REQUEST_UPLOAD_GATHER, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
        if (isSuccess) {
            try {
                // Only "00" gets visible feedback; any other status code leaves the screen
                // unchanged.
                if (jsonObject.getString("status_code").equals("00")) {
                    CommonTipsDialog dialog = new CommonTipsDialog(this);
                    dialog.setTitle("提示");
                    dialog.setMessage("位置采集成功");
                    dialog.setOnCloseClickListener(new CommonTipsDialog.onCloseClickListener() {
                        @Override
                        public void onCloseClick() {
                            HRUtils.closeActivity(GatherPointDeatilActivity.this);
                        }
                    });
                    dialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Failed requests go to the shared handler, identified by the class simple name.
            handleException(classSimpleName);
        }
    }
}
