/*
 * Lists location-gathering tasks from the server and opens GatherPointDetailActivity with the
 * chosen task's id. The list is requested in onResume and again in onNewIntent, so it reloads each
 * time the screen comes back. Each reply is parsed into GatherPoint objects with id, point_name
 * and create_time. The adapter is created on the first non-empty reply and refreshed on later
 * ones, while an empty reply shows a message and clears any rows already shown.
 */
package com.zalvevia.kaoqin.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.LogUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.adapter.GatherPointAdapter;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.GatherPoint;
import com.zalvevia.kaoqin.main.util.HRUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatherPointActivity extends HRBaseActivity implements AdapterView.OnItemClickListener {

    private static final String TITLE = "位置采集";
    private static final int REQUEST_CODE_GATHER_POINT = 0;
    private ListView mGatherList;
    /**
     * Stays null until the first non-empty reply, which is why both the empty case and the fill
     * case check it.
     */
    private GatherPointAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gather_point);
        initHeader(TITLE);
        mGatherList = (ListView) findViewById(R.id.lv_gather_point);
        mGatherList.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means changes made in the detail screen show up on return.
        postParams(API.GET_GATHER_POINT_INFO_URL, null, REQUEST_CODE_GATHER_POINT, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listView = (ListView) parent;
        GatherPoint gatherPoint = (GatherPoint) listView.getItemAtPosition(position);
        // The null check skips positions with no GatherPoint item.
        if (gatherPoint != null) {
            Intent intent = new Intent();
            // Passes the task id under the extra key "ID".
            intent.putExtra("ID", gatherPoint.id);
            HRUtils.openActivityWithData(intent, this, GatherPointDetailActivity.class);
        }
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_GATHER_POINT:
                if (isSuccess) {
                    try {
                        // A status other than "00" shows no message and leaves the current rows in
                        // place.
                        if (jsonObject.getString("status_code").equals("00")) {
                            JSONArray array = jsonObject.getJSONArray("data");
                            // getJSONArray throws for a missing "data" key, which is caught below.
                            // An empty array clears old rows so finished tasks stop showing.
                            if (array == null || array.length() == 0) {
                                MessageUtil.showMsg(this, "没有位置采集任务");
                                if (mAdapter != null) {
                                    mAdapter.clearData();
                                }
                                return;
                            }
                            List<GatherPoint> points = new ArrayList<>();
                            int length = array.length();
                            JSONObject object;
                            GatherPoint gatherPoint;
                            // Every field is required; one missing field throws and abandons the
                            // whole list, keeping the previous rows.
                            for (int i = 0; i < length; i++) {
                                object = array.getJSONObject(i);
                                gatherPoint = new GatherPoint();
                                gatherPoint.id = object.getInt("id");
                                gatherPoint.point_name = object.getString("point_name");
                                gatherPoint.create_time = object.getString("create_time");
                                points.add(gatherPoint);
                            }
                            if (points.size() != 0) {
                                // Reusing the adapter keeps the ListView bound to one instance
                                // across reloads.
                                if (mAdapter == null) {
                                    mAdapter = new GatherPointAdapter(this, points);
                                    mGatherList.setAdapter(mAdapter);
                                } else {
                                    mAdapter.refreshData(points);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    handleException(classSimpleName);
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.eLog(TAG, "onNewIntent refresh......");
        // Requests the list again when the activity receives a new intent.
        postParams(API.GET_GATHER_POINT_INFO_URL, null, REQUEST_CODE_GATHER_POINT, null);
    }
}
