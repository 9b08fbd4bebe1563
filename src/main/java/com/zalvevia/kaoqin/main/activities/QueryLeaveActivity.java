/*
 * Lists the user's leave records 20 per request, filtered by an optional date range whose buttons
 * keep the labels "起始日期" and "结束日期" until a date is picked, which loadData turns into empty
 * bounds. Every query is sent through loadData, and handleServerData replaces the list for a new
 * query or appends to it for load-more, as isSame says. Pull-to-refresh and auto load-more wait
 * one second on a worker thread and then post to the main-thread handler, which resets or advances
 * pageNum before asking again. The server's currPage and totalPage set pageNum and hasNextPage,
 * and hasNextPage gates further load-more. Tapping a row opens the detail screen for that record.
 */
package com.zalvevia.kaoqin.main.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.LogUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.adapter.QueryLeaveAdapter;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.WorkApprove;
import com.zalvevia.kaoqin.main.entity.WorkLeave;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.view.SuperListView;
import com.zalvevia.kaoqin.main.view.datetime.ScreenInfo;
import com.zalvevia.kaoqin.main.view.datetime.WheelMain;
import com.zalvevia.kaoqin.main.widget.DateTimeDialog;
import com.zalvevia.kaoqin.main.widget.LeaveApproveDetailDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryLeaveActivity extends HRBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		SuperListView.OnLoadMoreListener, SuperListView.OnRefreshListener {

	public static final String TAG = QueryLeaveActivity.class.getSimpleName();

	// 日期按钮
	private Button mBtnLeaveStartDate, mBtnLeaveEndDate;

	private SuperListView mPLListview;
	private QueryLeaveAdapter mLeaveAdapter;

	private static final int REQUEST_CODE_ALL_LEAVE = 0;
	private static final int REQUEST_CODE_LEAVE_APPROVE_DETAIL = 1; // 请假详情

	/**
	 * One-based page sent as "page"; overwritten by the server's currPage on each successful
	 * reply.
	 */
	private int pageNum = 1;
	private static final int LIMIT = 20; // 每页显示20条数据
	/**
	 * False means the next reply replaces the list and an empty result is reported; true means it
	 * is appended and an empty page passes silently.
	 */
	private boolean isSame = false;// 是否相同查询条件
	/**
	 * Starts false, so a load-more before the first reply only shows "没有了...".
	 */
	private boolean hasNextPage = false;// 是否还有下一页
	private static final int REFRESH_DATA = 1000;
	private static final int LOAD_DATA = 2000;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			// A refresh restarts at page 1 with the current button labels as the date filter.
			case REFRESH_DATA:
				pageNum = 1;
				isSame = false;
				loadData(mBtnLeaveStartDate.getText().toString(),
						mBtnLeaveEndDate.getText().toString(), pageNum,REQUEST_CODE_ALL_LEAVE);
				// 下拉刷新完成
				mPLListview.onRefreshComplete();
				break;

			case LOAD_DATA:
				// Incremented before the request; a failed load-more takes it back.
				pageNum++;
				isSame = true;
				loadData(mBtnLeaveStartDate.getText().toString(),
						mBtnLeaveEndDate.getText().toString(), pageNum,REQUEST_CODE_ALL_LEAVE);
				// Ends the load-more indicator as soon as the request is posted.
				mPLListview.onLoadMoreComplete();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first load uses the placeholder labels, which loadData sends as empty bounds.
		setContentView(R.layout.activity_leave_query);
		// 初始化控件
		initViews();
		// 加载数据
		loadData(mBtnLeaveStartDate.getText().toString(),
				mBtnLeaveEndDate.getText().toString(), pageNum, REQUEST_CODE_ALL_LEAVE);

	}

	// 初始化控件
	private void initViews() {

		findViewById(R.id.leave_header_btn_left).setOnClickListener(this);
		findViewById(R.id.leave_header_btn_right).setOnClickListener(this);
		mBtnLeaveStartDate = (Button) findViewById(R.id.btn_query_leave_start_date);
		mBtnLeaveStartDate.setOnClickListener(this);
		mBtnLeaveEndDate = (Button) findViewById(R.id.btn_query_leave_end_date);
		mBtnLeaveEndDate.setOnClickListener(this);

		mPLListview = (SuperListView) findViewById(R.id.lv_list_leave);
		mPLListview.setRefresh(true);
		mPLListview.setLoadMore(true);
		// Load-more fires by itself as the list nears its end, and onLoadMore then decides whether
		// a next page exists.
		mPLListview.setAutoLoadMore(true);
		mPLListview.setOnRefreshListener(this);
		mPLListview.setOnLoadListener(this);
		mPLListview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leave_header_btn_left:
			HRUtils.closeActivity(QueryLeaveActivity.this);
			break;
		case R.id.leave_header_btn_right:
			// 按日期查询
			String startDate = mBtnLeaveStartDate.getText().toString();
			String endDate = mBtnLeaveEndDate.getText().toString();
			// 两个都选择或都未选择时才能查询
			if (startDate.equals("起始日期") && endDate.equals("结束日期")) {
				// Both labels still placeholders: an unfiltered query from page 1.
				pageNum = 1;
				isSame = false;
				loadData(startDate, endDate, pageNum, REQUEST_CODE_ALL_LEAVE);
			} else if (!startDate.equals("起始日期") && endDate.equals("结束日期")) {
				MessageUtil.showMsg(QueryLeaveActivity.this, "请选择结束日期");
			} else if (startDate.equals("起始日期") && !endDate.equals("结束日期")) {
				MessageUtil.showMsg(QueryLeaveActivity.this, "请选择起始日期");
			} else if (!startDate.equals("起始日期") && !endDate.equals("结束日期")) {
				// Both dates chosen: a filtered query from page 1; the order of the two dates is
				// not compared here.
				pageNum = 1;
				isSame = false;
				loadData(startDate, endDate, pageNum, REQUEST_CODE_ALL_LEAVE);
			}
			break;
		case R.id.btn_query_leave_start_date:
			// 选择起始时间
			selectDate(mBtnLeaveStartDate);
			break;
		case R.id.btn_query_leave_end_date:
			// 选择结束时间
			selectDate(mBtnLeaveEndDate);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WorkLeave workLeave = (WorkLeave) parent.getItemAtPosition(position);
		if(workLeave != null){//根据条目获取对象
            Intent intent = new Intent();
            // The id is passed as a string under "data_id".
            intent.putExtra("data_id", String.valueOf(workLeave.getId()));
			String approval_status = workLeave.getApproval_status();
			if (!TextUtils.isEmpty(approval_status)) {
				// Only the exact status "待审批" asks the detail screen to show its right button.
				if (approval_status.equals("待审批")) {// 待审批时显示右侧按钮
					intent.putExtra("RIGHT_SHOW", true);
				}
			}
            HRUtils.openActivityWithData(intent,QueryLeaveActivity.this, AboutLeaveDetailActivity.class);
        }
	}

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName,
			Boolean isSuccess, int requestCode) {
		switch (requestCode) {

		// 查询界面数据
		case REQUEST_CODE_ALL_LEAVE:
			if (isSuccess) {
				try {
					String status_code = jsonObject.getString("status_code");
					if (status_code.equals("00")) {
						// The page index follows the server, which also fixes any local increment
						// that did not match it.
						pageNum = jsonObject.getInt("currPage");
						int totalPage = jsonObject.getInt("totalPage");
						// currPage 2 with totalPage 3 leaves a next page; 3 of 3 does not, and the
						// following load-more stops at once.
						if(totalPage > pageNum){
							hasNextPage = true;
						}else{
							hasNextPage = false;
						}
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// An empty page clears the list and shows a message only for a new query;
						// during load-more it returns quietly, keeping the rows already shown.
						if (jsonArray.length() == 0) {
							if(!isSame){
								if(mLeaveAdapter != null){
									mLeaveAdapter.clearData();
								}
								MessageUtil.showMsg(QueryLeaveActivity.this, "未查询到相关数据");
							}
							return;
						}

						try {
							List<WorkLeave> leaves = ParseJsonUtil.getList(
									jsonArray, WorkLeave.class);
							if (leaves != null && leaves.size() != 0) {
								// The first non-empty reply creates the adapter; later replies
								// reuse it.
								if (mLeaveAdapter == null) {
									mLeaveAdapter = new QueryLeaveAdapter(
											QueryLeaveActivity.this,
											leaves);
									mPLListview.setAdapter(mLeaveAdapter);
								} else {
									// Load-more appends the new page; a new query or refresh
									// replaces the rows.
									if(isSame){
										mLeaveAdapter.addData(leaves);
									}else{
										mLeaveAdapter.refreshData(leaves);
									}
								}
							} else {
								// Reached when the array had entries but none were parsed into
								// WorkLeave objects.
								MessageUtil.showMsg(QueryLeaveActivity.this,
										"数据查询失败,请重试");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						if (isSame) {
							// Only a load-more had advanced pageNum, so only then is it stepped
							// back; for example 3 returns to 2 and the next load-more asks for
							// page 3 again.
							pageNum--;
						}
						MessageUtil.showMsg(QueryLeaveActivity.this,
								jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Same step-back as above, for a request that did not get a reply at all.
				if (isSame) {
					pageNum--;
				}
				handleException(classSimpleName);
			}
			break;

		// 查询明细
		case REQUEST_CODE_LEAVE_APPROVE_DETAIL:
			if (isSuccess) {
				try {
					String status_code = jsonObject.getString("status_code");
					if (status_code.equals("00")) {

						JSONArray jsonArray = jsonObject.getJSONArray("data");
						List<WorkApprove> list = ParseJsonUtil.getList(
								jsonArray, WorkApprove.class);
						// An empty approval list opens no dialog and shows no message.
						if(list != null && list.size() != 0){
							LeaveApproveDetailDialog approveDetailDialog = new LeaveApproveDetailDialog(
									QueryLeaveActivity.this, list);
							approveDetailDialog.show();
						}
					} else {
						MessageUtil.showMsg(QueryLeaveActivity.this,
								jsonObject.getString("message"));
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

	@SuppressLint("InflateParams")
	private void selectDate(final Button textView) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		// 显示日期
		LayoutInflater inflater = LayoutInflater.from(QueryLeaveActivity.this);
		final View dateTimePicker = inflater.inflate(R.layout.datetime_picker,
				null);
		// 获取屏幕信息
		ScreenInfo.init(QueryLeaveActivity.this);

		final WheelMain wheelMain = new WheelMain(dateTimePicker);
		wheelMain.screenheight = ScreenInfo.getHeight();

		// If the button already shows a yyyy-MM-dd date the picker opens on it; a placeholder
		// label leaves the calendar on today.
		String time = textView.getText().toString();

		Calendar calendar = Calendar.getInstance();

		if (WheelMain.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		int year = calendar.get(Calendar.YEAR);

		// Calendar months are zero-based, and the value is passed to the picker as is.
		int month = calendar.get(Calendar.MONTH);

		int day = calendar.get(Calendar.DATE);

		wheelMain.initDateTimePicker(year, month, day);

		DateTimeDialog date_dialog = new DateTimeDialog(
				QueryLeaveActivity.this, dateTimePicker);

		date_dialog
				.setOnSaveDateTimeListener(new DateTimeDialog.DateTimeClickListener() {

					// Writing the picked date into the button is how it becomes the filter, since
					// loadData reads the button labels.
					@Override
					public void onSaveDateTime() {
						// 保存日期
						textView.setText(wheelMain.getTime());
					}
				});

		date_dialog.show();

	}

	private void loadData(String begin_time, String end_time, int current_page, int requestCode) {

		// Placeholder labels mean no bound and are sent as empty strings, so an unfiltered query
		// has both begin_time and end_time as "".
		if (begin_time.equals("起始日期")) {
			begin_time = "";
		}

		if (end_time.equals("结束日期")) {
			end_time = "";
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("begin_time", begin_time);
			jsonObject.put("end_time", end_time);
			jsonObject.put("page", current_page);
			jsonObject.put("limit", LIMIT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply is routed to handleServerData under the given request code.
		postToServer(API.GET_LEAVE_URL, jsonObject, requestCode, "正在加载...");
	}


	/**
	 * 下拉刷新调用
	 */
	@Override
	public void onRefresh() {
		// The one-second delay runs off the main thread; the handler then does the actual reload
		// on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(REFRESH_DATA);
			}
		}).start();

	}

	/**
	 * 自动加载更多调用
	 */
	@Override
	public void onLoadMore() {
		// hasNextPage comes from the last successful reply, so no request is sent once the last
		// page is loaded.
		if (hasNextPage) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(LOAD_DATA);
				}
			}).start();
		} else {
			// The indicator must be ended here since no LOAD_DATA message will do it.
			mPLListview.onLoadMoreComplete();
			MessageUtil.showMsg(QueryLeaveActivity.this, "没有了...");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.eLog(TAG, "onNewIntent refresh......");
		// Returning to an existing instance reloads from page 1 with the dates still shown on the
		// buttons, replacing the list.
		pageNum = 1;
		isSame = false;
		loadData(mBtnLeaveStartDate.getText().toString(),
				mBtnLeaveEndDate.getText().toString(), pageNum, REQUEST_CODE_ALL_LEAVE);
	}

}
