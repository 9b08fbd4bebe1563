/*
 * Shows a paged list of trip reimbursements, with two tabs choosing whether the unhandled or the
 * handled ones are fetched, and opens one in ReimbursementBrowser when tapped. Every fetch goes
 * through getData, and its response comes back in handleServerData. The two share page, isSame and
 * hasNextPage: isSame tells the response handler whether to replace the list (first load, tab
 * switch, pull-to-refresh) or append to it (load more). Refresh and load-more gestures wait one
 * second on a worker thread and then post to handler, which runs the fetch on the thread that
 * created it.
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
import com.zalvevia.kaoqin.main.adapter.ReimbursementAdapter;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.Reimbursement;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.view.SuperListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出差报销审批
 *
 */
public class TripReimbursementApproveActivity extends HRBaseActivity implements View.OnClickListener,
		SuperListView.OnLoadMoreListener, SuperListView.OnRefreshListener, AdapterView.OnItemClickListener {

	private static final int LIMIT = 20; // 每一页加载的条数

	private SuperListView mListView;
	private List<Reimbursement> mReimbursements;
	private ReimbursementAdapter mAdapter;

	/**
	 * Sent as the filter without change; onClick sets it to "未处理" or "已处理".
	 */
	private String approval_status = "未处理";
	private int page = 1;
	private boolean hasNextPage = false;// 是否有下一页
	private boolean isSame = false;// 上一次和这次更新是否是相同状态

	private View line1, line2;

	private static final int REFRESH_DATA = 1000;
	private static final int LOAD_DATA = 2000;

	public static final String TAG = TripReimbursementApproveActivity.class.getSimpleName();

	private static final int REQUEST_CODE_GETDATA = 0;// 调用服务器接口,获取出差报销数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_reimbursement_approve);

		initHeader("报销审核");

		findViewById(R.id.rb_reibursement_handle_no).setOnClickListener(this);
		findViewById(R.id.rb_reibursement_handle_yes).setOnClickListener(this);

		line1 = findViewById(R.id.view_line1);
		line2 = findViewById(R.id.view_line2);

		mListView = (SuperListView) findViewById(R.id.lv_reimbursement_list);
		mListView.setRefresh(true);
		mListView.setLoadMore(true);
		mListView.setAutoLoadMore(true);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);

		mListView.setOnItemClickListener(this);

		getData();
	}

	@Override
	public void onClick(View v) {
		// Both tabs start again from page 1 in replace mode, so the new filter's first page takes
		// the place of whatever list was shown.
		page = 1;
		isSame = false;
		switch (v.getId()) {
			case R.id.rb_reibursement_handle_no :// 未处理

				approval_status = "未处理";
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.INVISIBLE);
				break;
			case R.id.rb_reibursement_handle_yes :// 已处理

				approval_status = "已处理";
				line1.setVisibility(View.INVISIBLE);
				line2.setVisibility(View.VISIBLE);
				break;

			default :
				break;
		}
		// Any click fetches again, including the default branch, which keeps the current filter.
		getData();
	}

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess,
			int requestCode) {

		if (isSuccess) {
			switch (requestCode) {
				case REQUEST_CODE_GETDATA :
					try {
						if (jsonObject.getString("status_code").equals("00")) {

							// The page counter takes the page the server reports. For example,
							// currPage 2 with totalPage 3 leaves a next page, while currPage 3
							// with totalPage 3 ends paging.
							page = jsonObject.getInt("currPage");
							int totalPage = jsonObject.getInt("totalPage");
							if (totalPage > page) {
								hasNextPage = true;
							} else {
								hasNextPage = false;
							}
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							List<Reimbursement> reimbursements = ParseJsonUtil
									.getObjectListAllStringField(jsonArray, Reimbursement.class);

							if (reimbursements != null) {

								// In append mode the new rows are added to the list already held;
								// otherwise the parsed list becomes the list the adapter works on.
								if (isSame) {
									mReimbursements.addAll(reimbursements);
								} else {
									mReimbursements = reimbursements;
								}

								if (mAdapter == null) {
									mAdapter = new ReimbursementAdapter(this, mReimbursements);
									mListView.setAdapter(mAdapter);
								} else {
									mAdapter.refreshData(mReimbursements);
								}
							} else {
								// An empty parse clears the screen only for a fresh load, so a
								// load-more that returns nothing keeps the rows already shown.
								if (!isSame && mAdapter != null) {
									mAdapter.clearData();
								}
							}
						} else {
							if (!isSame && mAdapter != null) {
								mAdapter.clearData();
							}
							// A rejected load-more takes back the page increment, so the next
							// attempt asks for the same page again.
							if (isSame) {
								page--;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default :
					break;
			}
		} else {
			// A failed request undoes a load-more's page step in the same way before the shared
			// error handling runs.
			if (isSame) {
				page--;
			}
			handleException(classSimpleName);
		}
	}

	/**
	 * 调用服务器接口,获取出差报销审核数据
	 */
	private void getData() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("approval_status", approval_status);
			jsonObject.put("page", page);
			jsonObject.put("limit", LIMIT);

			postToServer(API.REIMBURSEMENT_APPROVE, jsonObject, REQUEST_CODE_GETDATA, null);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		/**模拟耗时操作*/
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

	@Override
	public void onLoadMore() {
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
			// With no further page, no request is made; the footer is closed at once and a notice
			// is shown.
			mListView.onLoadMoreComplete();
			MessageUtil.showMsg(this, "没有了...");
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH_DATA : {//下拉刷新处理
					page = 1;
					isSame = false;
					// The list's refresh indicator is closed as soon as the request is sent, not
					// when the response arrives.
					getData();
					/**刷新完成*/
					mListView.onRefreshComplete();
				}
					break;
				case LOAD_DATA : {//上拉加载处理
					// page is incremented before the request, so the request asks for the next
					// page after the last one the server reported; a failed load-more takes it back.
					page++;
					isSame = true;
					getData();
					/**加载完成*/
					mListView.onLoadMoreComplete();
				}
					break;
				default :
					break;
			}
		}
	};

	/**
	 * 条目点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SuperListView mListView = (SuperListView) parent;
		Reimbursement reimbursement = (Reimbursement) mListView.getItemAtPosition(position);

		Intent intent = new Intent();
		// Passes the tapped row's id and status, along with the fixed index 3, to the detail
		// screen.
		intent.putExtra("id", reimbursement.id);
		intent.putExtra("approval_status", reimbursement.approval_status);
		intent.putExtra("index", 3);
		HRUtils.openActivityWithData(intent, this, ReimbursementBrowser.class);
	}
}
