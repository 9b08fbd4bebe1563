/*
 * Pages are requested from GET_NO_CHECK_DATA with page and limit, and each reply replaces or
 * extends mPointDatas depending on isSame. Pull-to-refresh and load-more each wait a second on a
 * worker thread, then post to handler, which sets page and isSame on the main thread before
 * sending the request. The page and total in each reply decide whether load-more may run again.
 */
package com.zalvevia.kaoqin.main.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.adapter.CheckRecordListAdapter;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.WorkPointData;
import com.zalvevia.kaoqin.main.view.SuperListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤审批: the check records waiting for the leader's approval, a page at a time. A row opens
 * AttendanceCheckBrowser in approval mode; a decision made there reloads the list.
 */
public class AttendanceApproveActivity extends HRBaseActivity implements
		SuperListView.OnLoadMoreListener, SuperListView.OnRefreshListener, AdapterView.OnItemClickListener {
	private static final String TITLE = "考勤审批";
	private static final int LIMIT = 20; // 每一页加载的条数

	/**
	 * Handler message codes sent by the refresh and load-more threads.
	 */
	private static final int REFRESH_DATA = 1000;
	private static final int LOAD_DATA = 2000;
	private static final int REQUEST_CODE_GETDATA = 0;// 获取待审批的打卡数据
	private static final int REQUEST_CODE_HANDLE = 1;// 打开审批页面

	private SuperListView mListView;
	private List<WorkPointData> mPointDatas;
	private CheckRecordListAdapter mAdapter;

	/**
	 * The page last asked for; each successful reply overwrites it with the server's currPage.
	 */
	private int page = 1;
	private boolean hasNextPage = false;// 是否有下一页
	private boolean isSame = false;// 是否为加载更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_approve);
		initHeader(TITLE);

		mListView = (SuperListView) findViewById(R.id.lv_attendance_approve);
		mListView.setRefresh(true);
		mListView.setLoadMore(true);
		mListView.setAutoLoadMore(true);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		mListView.setOnItemClickListener(this);

		getData();
	}

	/**
	 * 获取待审批的打卡数据
	 */
	private void getData() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("page", page);
			jsonObject.put("limit", LIMIT);
			postToServer(API.GET_NO_CHECK_DATA, jsonObject, REQUEST_CODE_GETDATA, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
		if (isSuccess) {
			if (requestCode == REQUEST_CODE_GETDATA) {
				try {
					if (jsonObject.getString("status_code").equals("00")) {
						page = jsonObject.getInt("currPage");
						// Another page exists only when totalPage exceeds currPage: page 2 of 3
						// allows load-more, page 3 of 3 does not.
						hasNextPage = jsonObject.getInt("totalPage") > page;
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						List<WorkPointData> pointDatas = ParseJsonUtil.getList(jsonArray, WorkPointData.class);
						// Load-more appends to the current list; a refresh or first load replaces
						// it with the new page.
						if (isSame) {
							mPointDatas.addAll(pointDatas);
						} else {
							mPointDatas = pointDatas;
						}
						// The adapter is made on the first successful reply and only refreshed
						// afterwards.
						if (mAdapter == null) {
							mAdapter = new CheckRecordListAdapter(this, mPointDatas);
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.refreshData(mPointDatas);
						}
					} else {
						MessageUtil.showMsg(this, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			handleException(classSimpleName);
		}
	}

	@Override
	public void onRefresh() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The one-second wait runs off the main thread; the request itself is sent
					// from handler on the main thread.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(REFRESH_DATA);
			}
		}).start();
	}

	@Override
	public void onLoadMore() {
		// Without a next page the footer is closed at once and no request goes out.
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
			mListView.onLoadMoreComplete();
			MessageUtil.showMsg(this, "没有了...");
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH_DATA:// 下拉刷新
					// Refresh starts over at page 1 and replaces the list.
					page = 1;
					isSame = false;
					getData();
					// The list's refresh state ends here, when the request is sent, not when its
					// reply arrives.
					mListView.onRefreshComplete();
					break;
				case LOAD_DATA:// 上拉加载
					// page is advanced before the request so it asks for the next page; the reply
					// then sets page from currPage.
					page++;
					isSame = true;
					getData();
					mListView.onLoadMoreComplete();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 条目点击: 以审批模式打开打卡数据详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WorkPointData pointData = (WorkPointData) parent.getItemAtPosition(position);
		if (pointData != null) {
			Intent intent = new Intent(this, AttendanceCheckBrowser.class);
			// The id is passed as a String, the other fields as they are.
			intent.putExtra("id", String.valueOf(pointData.id));
			intent.putExtra("status", pointData.status);
			intent.putExtra("work_datetime", pointData.work_datetime);
			intent.putExtra("bool_status", true);
			startActivityForResult(intent, REQUEST_CODE_HANDLE);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}

	/**
	 * 审批完成(FLAG_LOAD)后重新加载第一页
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply carrying FLAG_LOAD true reloads; backing out without a decision
		// keeps the list and page.
		if (requestCode == REQUEST_CODE_HANDLE && resultCode == RESULT_OK && data != null
				&& data.getBooleanExtra("FLAG_LOAD", false)) {
			page = 1;
			isSame = false;
			getData();
		}
	}
}
