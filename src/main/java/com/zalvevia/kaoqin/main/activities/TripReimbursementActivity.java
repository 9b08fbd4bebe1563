/*
 * Shows the user's reimbursement requests one status tab at a time (待审批, 同意, 驳回), fetched in pages
 * of LIMIT rows with pull-to-refresh and load-more. page, isSame and hasNextPage are shared state:
 * tab clicks and refresh reset to page 1 and replace the list, while load-more advances the page
 * and appends. getData posts the request, and handleServerData reads currPage/totalPage, merges
 * rows into mReimbursements and updates the adapter. The apply button and item taps both open
 * ReimbursementBrowser, told apart by the "index" extra.
 */
package com.zalvevia.kaoqin.main.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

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
 * 报销申请
 */
public class TripReimbursementActivity extends HRBaseActivity implements
		View.OnClickListener, SuperListView.OnLoadMoreListener, SuperListView.OnRefreshListener,
		AdapterView.OnItemClickListener {

	public static final String TAG = TripReimbursementActivity.class
			.getSimpleName();
	private static final int REQUEST_CODE_GETDATA = 0x00;
	private static final int LIMIT = 20;
	private Button mBtnApply;
	private View line1, line2, line3;
	private SuperListView mListView;
	private ReimbursementAdapter mAdapter;
	private List<Reimbursement> mReimbursements;
	/**
	 * Current tab filter, sent as-is in every request.
	 */
	private String approval_status = "待审批";
	/**
	 * isSame means append mode (true for load-more) or replace mode (false for the first load, tab
	 * switches and refresh).
	 */
	private int page = 1;
	private boolean hasNextPage = false;
	private boolean isSame = false;
	private static final int REFRESH_DATA = 1000;
	private static final int LOAD_DATA = 2000;

	/**
	 * Created on the main thread, so the delayed refresh and load-more messages run getData and
	 * the list callbacks there; the list indicators stop right after the request is posted, not
	 * when the reply arrives.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				// 更改当前页为1
				page = 1;
				isSame = false;
				getData();
				mListView.onRefreshComplete();
				break;
			case LOAD_DATA:
				page++;
				isSame = true;
				getData();
				mListView.onLoadMoreComplete();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_reimbursement);

		mBtnApply = (Button) findViewById(R.id.btn_reibursement_apply);
		mBtnApply.setOnClickListener(this);
		findViewById(R.id.btn_reibursement_back).setOnClickListener(this);
		findViewById(R.id.rb_reibursement_untreated).setOnClickListener(this);
		findViewById(R.id.rb_reibursement_agree).setOnClickListener(this);
		findViewById(R.id.rb_reibursement_reject).setOnClickListener(this);

		line1 = findViewById(R.id.view_line1);
		line2 = findViewById(R.id.view_line2);
		line3 = findViewById(R.id.view_line3);

		mListView = (SuperListView) findViewById(R.id.lv_reimbursement_list);
		mListView.setRefresh(true);
		mListView.setLoadMore(true);
		mListView.setAutoLoadMore(true);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		mListView.setOnItemClickListener(this);

		// First load uses the default 待审批 filter at page 1 in replace mode.
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reibursement_back:
			HRUtils.closeActivity(this);
			break;
		case R.id.btn_reibursement_apply:
			// 跳转到新增页面
			Intent intent0 = new Intent();
			intent0.putExtra("index", 0);
			HRUtils.openActivityWithData(intent0, this,
					ReimbursementBrowser.class);
			break;
		// Each tab resets to page 1 in replace mode, sets its filter and shows only its own
		// underline.
		case R.id.rb_reibursement_untreated:
			page = 1;
			isSame = false;
			approval_status = "待审批";
			getData();
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.INVISIBLE);
			line3.setVisibility(View.INVISIBLE);
			break;
		case R.id.rb_reibursement_agree:
			page = 1;
			isSame = false;
			approval_status = "同意";
			getData();
			line1.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.INVISIBLE);
			break;
		case R.id.rb_reibursement_reject:
			page = 1;
			hasNextPage = true;
			isSame = false;
			approval_status = "驳回";
			getData();
			line1.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.INVISIBLE);
			line3.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void handleServerData(JSONObject jsonObject,
			String classSimpleName, Boolean isSuccess, int requestCode) {
		if (isSuccess) {
			switch (requestCode) {
			case REQUEST_CODE_GETDATA:
				try {
					boolean hasData = false;
					if (jsonObject.getString("status_code").equals("00")) {
						// page is overwritten with the server's currPage; for example, currPage 2
						// with totalPage 3 sets hasNextPage, while 3 of 3 clears it.
						page = jsonObject.getInt("currPage");
						int totalPage = jsonObject.getInt("totalPage");
						if (totalPage > page) {
							hasNextPage = true;
						} else {
							hasNextPage = false;
						}
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						List<Reimbursement> reimbursements = ParseJsonUtil
								.getObjectListAllStringField(jsonArray,
										Reimbursement.class);
						if (reimbursements != null) {
							hasData = true;
							// Append mode adds the new rows to the existing list; replace mode
							// swaps in the new list. The adapter is created once and refreshed
							// afterwards.
							if (isSame) {
								mReimbursements.addAll(reimbursements);
							} else {
								mReimbursements = reimbursements;
							}
							if (mAdapter == null) {
								mAdapter = new ReimbursementAdapter(this,
										mReimbursements);
								mListView.setAdapter(mAdapter);
							} else {
								mAdapter.refreshData(mReimbursements);
							}
						}
					}
					// With no rows, replace mode empties the adapter, while append mode steps page
					// back so the next load-more asks for the same page again.
					if (!hasData && !isSame) {
						if (mAdapter != null) {
							mAdapter.clearData();
						}
					} else if (!hasData) {
						page--;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		} else {
			// A failed load-more also steps page back, undoing the increment made by LOAD_DATA.
			if (isSame) {
				page--;
			}
			handleException(classSimpleName);
		}
	}

	/**
	 * Sends the filter, page and page size to MY_REIMBURSEMENT_LIST under REQUEST_CODE_GETDATA,
	 * without progress text.
	 */
	private void getData() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("approval_status", approval_status);
			jsonObject.put("page", page);
			jsonObject.put("limit", LIMIT);
			postToServer(API.MY_REIMBURSEMENT_LIST, jsonObject,
					REQUEST_CODE_GETDATA, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Waits one second off the main thread, then hands off to the handler, which resets to
		// page 1.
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
		// Load-more runs only while the last reply reported more pages; otherwise the footer is
		// closed and "没有了..." is shown.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SuperListView listView = (SuperListView) parent;
		Reimbursement reimbursement = (Reimbursement) listView
				.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("id", reimbursement.id);
		intent.putExtra("approval_status", reimbursement.approval_status);
		// index 1 opens an existing request by id with its status, whereas the apply button sends
		// index 0 for a new one.
		intent.putExtra("index", 1);
		HRUtils.openActivityWithData(intent, this, ReimbursementBrowser.class);

	}
}
