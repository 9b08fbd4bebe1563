/*
 * Shows a pull-to-refresh list of bulletins fetched from the server and opens one in a detail
 * screen when tapped. onCreate, onNewIntent and the refresh Handler each send the same list
 * request, and handleServerData builds or updates a single adapter from the response's data array.
 * Tapping an item first sends a mark-read request with the item's id, then passes the item's HTML
 * content to BulletinBoardDetail. A pull gesture starts a thread that waits one second and then
 * posts REFRESH_DATA to a main-thread Handler, which reissues the request.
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
import com.zalvevia.kaoqin.common.utils.LogUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.adapter.BulletinAdapter;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.BulletinBoard;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.view.SuperListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletinBoardActivity extends HRBaseActivity implements SuperListView.OnRefreshListener{
	private static final String TITLE = "公告通知";
	/**
	 * Request codes sent with each request and matched in handleServerData; only BULLETIN_BOARD
	 * has a case there, so mark-read responses are not acted on.
	 */
	private static final int BULLETIN_BOARD = 0;
	private static final int BULLETIN_BOARD_HASREAD = 1;
	
	private SuperListView mBulletinList;
	private List<BulletinBoard> mBulletins;
	private BulletinAdapter mAdapter;
	
	private static final int REFRESH_DATA = 1000;
	private static final int LOAD_DATA = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bulletin_board);
		initHeader(TITLE);
		
		mBulletinList = (SuperListView) findViewById(R.id.lv_bulletions);
		mBulletinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				BulletinBoard bulletinBoard = (BulletinBoard)parent.getItemAtPosition(position);
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("notice_id", bulletinBoard.id);
					
					postToServer(API.BULLETIN_BOARD_HASREAD_URL, jsonObject, BULLETIN_BOARD_HASREAD, "正在提交信息...");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The detail screen opens whether or not building the mark-read request succeeded,
				// because any exception above is caught.
				Intent intent = new Intent();
				intent.putExtra("html_content", bulletinBoard.content);
				HRUtils.openActivityWithData(intent, BulletinBoardActivity.this, BulletinBoardDetail.class);
			}
			
		});
		
		mBulletinList.setRefresh(true);
		// Refresh is on and load-more is off, so the whole list comes from one request with no
		// paging parameters.
		mBulletinList.setLoadMore(false);
		mBulletinList.setOnRefreshListener(this);
		postParams(API.BULLETIN_BOARD_URL, null, BULLETIN_BOARD, "正在加载...");
	}
	
	@Override
	public void handleServerData(JSONObject response,
			String classSimpleName, Boolean success, int requestCode) {
		if(success) {
			switch (requestCode) {
			case BULLETIN_BOARD:
				try {
					// getJSONArray throws JSONException rather than returning null when data is
					// missing, and an empty array leaves the current list on screen unchanged.
					JSONArray jsonArray = response.getJSONArray("data");
					if(jsonArray != null && jsonArray.length() != 0) {
						try {
							mBulletins = ParseJsonUtil.getObjectListAllStringField(jsonArray, BulletinBoard.class);
							
							if(mBulletins != null && mBulletins.size() != 0) {
								// The adapter is created once, and later responses replace its
								// data in place.
								if(mAdapter == null) {
									mAdapter = new BulletinAdapter(mBulletins, BulletinBoardActivity.this);
									mBulletinList.setAdapter(mAdapter);
								} else {
									mAdapter.updateData(mBulletins);
								}
							} else {
								if(mAdapter != null) {
									mAdapter.removeData();
								}
								MessageUtil.showMsg(BulletinBoardActivity.this, "没有数据:)");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		} else {
			handleException(classSimpleName);
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				postParams(API.BULLETIN_BOARD_URL, null, BULLETIN_BOARD, "正在加载...");
				// The refresh indicator is cleared as soon as the request is issued, not when its
				// response arrives.
				mBulletinList.onRefreshComplete();
				break;
			}
		}

	};
	
	@Override
	public void onRefresh() {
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
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.eLog(TAG, "onNewIntent refresh......");
		postParams(API.BULLETIN_BOARD_URL, null, BULLETIN_BOARD, "正在加载...");
	}
}
