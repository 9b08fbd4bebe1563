/*
 * Shows one day's attendance: the check-in records and leave records passed in by the caller, plus
 * the date as the title. Each list's section is hidden when its data is missing or empty. Tapping
 * a record opens its check-in details, tapping a leave opens the leave details, and tapping a
 * record's image icon asks the server for that record's photos and opens them in an image viewer.
 * The header's right button shows the day's records on a map.
 */
package com.zalvevia.kaoqin.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.adapter.CheckRecordListAdapter;
import com.zalvevia.kaoqin.main.adapter.QueryLeaveAdapter;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.WorkImage;
import com.zalvevia.kaoqin.main.entity.WorkLeave;
import com.zalvevia.kaoqin.main.entity.WorkPointData;
import com.zalvevia.kaoqin.main.util.HRUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkDayDetailActivity extends HRBaseActivity implements
		View.OnClickListener {
	public static final String TAG = WorkDayDetailActivity.class
			.getSimpleName();
	private TextView mDateTitle; //标题日期
	private List<WorkPointData> mPointDatas;
	private List<WorkLeave> mWorkLeaves;
	private String date;
	private Button mPointPath;
	private LinearLayout mLlPoint;
	private LinearLayout mLlLeave;
	private ListView mLvPoint;
	private ListView mLvLeave;
	private final static int GET_IMAGE = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workday_detail);
		// Unchecked casts of serializable extras. A missing extra gives null, which initViews
		// treats like an empty list.
		mPointDatas = (List<WorkPointData>) getIntent().getSerializableExtra("pointdata");
		mWorkLeaves = (List<WorkLeave>) getIntent().getSerializableExtra("leavedata");
		date = getIntent().getStringExtra("date");
		initViews();
	}

	private void initViews() {
		mDateTitle = (TextView) findViewById(R.id.workdetail_header_tv_title);
		mDateTitle.setText(date);
		findViewById(R.id.workdetail_header_btn_left).setOnClickListener(this);
		mPointPath = (Button) findViewById(R.id.workdetail_header_btn_right);
		mPointPath.setOnClickListener(this);
		mLlPoint = (LinearLayout) findViewById(R.id.ll_points);
		mLlLeave = (LinearLayout) findViewById(R.id.ll_leaves);
		mLvPoint = (ListView) findViewById(R.id.lv_points_data);
		mLvLeave = (ListView) findViewById(R.id.lv_leave_data);
		// The record id is sent as a string and bool_status is always false from this screen.
		mLvPoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				WorkPointData pointData = (WorkPointData) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("id", String.valueOf(pointData.id));
				intent.putExtra("status", pointData.status);
				intent.putExtra("work_datetime", pointData.work_datetime);
				intent.putExtra("bool_status", false);
				HRUtils.openActivityWithData(intent, WorkDayDetailActivity.this, AttendanceCheckBrowser.class);
			}
		});
		mLvLeave.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				WorkLeave workLeave = (WorkLeave) parent
						.getItemAtPosition(position);
				if (workLeave != null) {
					Intent intent = new Intent();
					intent.putExtra("data_id", String.valueOf(workLeave.getId()));
					String approval_status = workLeave.getApproval_status();
					// Only a leave whose status is exactly "待审批" gets the RIGHT_SHOW flag for the
					// detail screen.
					if (!TextUtils.isEmpty(approval_status) && approval_status.equals("待审批")) {
						intent.putExtra("RIGHT_SHOW", true);
					}
					HRUtils.openActivityWithData(intent, WorkDayDetailActivity.this, AboutLeaveDetailActivity.class);
				}
			}
		});
		// With no records, the map button is set INVISIBLE rather than GONE, so the header keeps
		// its layout.
		if (mPointDatas == null || mPointDatas.size() == 0) {
			mLlPoint.setVisibility(View.GONE);
			mPointPath.setVisibility(View.INVISIBLE);
		} else {
			mLlPoint.setVisibility(View.VISIBLE);
			mPointPath.setVisibility(View.VISIBLE);
			CheckRecordListAdapter recordListAdapter = new CheckRecordListAdapter(this, mPointDatas);
			// Image taps pass the record id to getWorkRecordImage, whose reply comes back in
			// handleServerData under GET_IMAGE.
			recordListAdapter.setOnImageClickListener(new CheckRecordListAdapter.onImageClickListener() {
				@Override
				public void onImageClick(int id) {
					getWorkRecordImage(id);
				}
			});
			mLvPoint.setAdapter(recordListAdapter);
		}
		if (mWorkLeaves == null || mWorkLeaves.size() == 0) {
			mLlLeave.setVisibility(View.GONE);
		} else {
			mLlLeave.setVisibility(View.VISIBLE);
			QueryLeaveAdapter leaveAdapter = new QueryLeaveAdapter(this, mWorkLeaves);
			mLvLeave.setAdapter(leaveAdapter);
		}
	}
	/**根据打卡记录id查询其对应的打卡图片
	 * */
	public void getWorkRecordImage(int data_id){
		// A JSONException is only printed, and then no request is sent.
		try {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("data_id", data_id);
			postToServer(API.QUERY_CHECK_IMAGE_URL, jsonObject, GET_IMAGE,
					null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName,
			Boolean isSuccess, int requestCode) {
		switch (requestCode) {
			case GET_IMAGE:
				if (isSuccess) {
					try {
						if (jsonObject.getString("status_code").equals("00")) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							// An empty data array shows the server's message. A non-empty array
							// that parses to nothing opens nothing and shows nothing.
							if (jsonArray.length() != 0) {
								List<WorkImage> workImages = ParseJsonUtil.getList(jsonArray, WorkImage.class);
								if (workImages != null && workImages.size() != 0){
									ArrayList<String> imageUrls = new ArrayList<>();
									for (WorkImage image : workImages) {
										// Each URL is the base URL followed by the image path, a
										// slash and the file name; for example, path "img/2" and
										// name "a.jpg" give base + "img/2/a.jpg".
										String url = API.HTTP_BASE_URL + image.image_path + "/" + image.image_name;
										imageUrls.add(url);
									}
									Intent intent = new Intent();
									intent.putStringArrayListExtra("IMAGEURLS", imageUrls);
									HRUtils.openActivityWithData(intent, this, ImageRecordActivity.class);
								}
							}
							else {
								MessageUtil.showMsg(this, jsonObject.getString("message"));
							}
						}
						else {
							MessageUtil.showMsg(this,jsonObject.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					handleException(classSimpleName);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.workdetail_header_btn_left:
				HRUtils.closeActivity(this);
				break;
			// The map screen receives the whole record list, along with an activitytype value
			// naming the record list screen.
			case R.id.workdetail_header_btn_right:
				Intent intent = new Intent(this, CheckRecordMapActivity.class);
				intent.putExtra("activitytype", "CheckRecordListActivity");
				intent.putExtra("pointdata", (Serializable) mPointDatas);
				startActivity(intent);
				overridePendingTransition(R.anim.flip_horizontal_in, R.anim.flip_horizontal_out);
				break;
				default:
					break;
		}
	}

}
