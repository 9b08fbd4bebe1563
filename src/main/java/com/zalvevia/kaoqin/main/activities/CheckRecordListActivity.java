/*
 * Lists the user's check records for one day in pages, with a date picker in the header, a map
 * button for the loaded points and an image viewer per row. getWorkRecord sends the current date
 * and paging fields, and handleServerData either replaces or appends the list according to the
 * isSame flag set by that call, then updates page and hasNextPage from the reply. Pull-to-refresh
 * and load-more each wait one second on a background thread, then post to a main-thread Handler
 * that adjusts page and calls getWorkRecord. Image taps go through getWorkRecordImage, whose
 * response opens ImageRecordActivity with the built URLs.
 */
package com.zalvevia.kaoqin.main.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.DateUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.adapter.CheckRecordListAdapter;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.des.AppDesUtil;
import com.zalvevia.kaoqin.main.entity.WorkImage;
import com.zalvevia.kaoqin.main.entity.WorkPointData;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.view.SuperListView;
import com.zalvevia.kaoqin.main.view.datetime.ScreenInfo;
import com.zalvevia.kaoqin.main.view.datetime.WheelMain;
import com.zalvevia.kaoqin.main.widget.DateTimeDialog;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckRecordListActivity extends HRBaseActivity implements View.OnClickListener,
		SuperListView.OnLoadMoreListener, SuperListView.OnRefreshListener {

	public static final String TAG = CheckRecordListActivity.class
			.getSimpleName();
	private static final int LOAD_DATA = 2000;
	private static final int REFRESH_DATA = 1000;
	private static final int REQUEST_CODE_QUERY_CHECK = 1;
	private static final int REQUEST_CODE_QUERY_CHECK_IMAGE = 2;

	private SuperListView mCheckList;
	private CheckRecordListAdapter recordListAdapter;

	private TextView mDateTitle;
	private Button mPointsPath;
	private List<WorkPointData> mPointDatas;
	/**
	 * Today's date as yyyy-MM-dd; it is both the day queried and the header text until the picker
	 * changes it.
	 */
	private String currentDate = DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd");

	/**
	 * Paging state: page is 1-based, limit is rows per page, hasNextPage gates onLoadMore, and
	 * isSame records whether the pending list reply should append or replace.
	 */
	private int page = 1;
	private int limit = 20;
	private boolean hasNextPage = true;
	private boolean isSame = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_record_list);
		initViews();
		getWorkRecord(false);
	}

	private void initViews() {
		mDateTitle = (TextView) findViewById(R.id.checkrl_tv_headr_title);
		mDateTitle.setText(currentDate);
		findViewById(R.id.checkrl_btn_headr_left).setOnClickListener(this);
		mDateTitle.setOnClickListener(this);
		mPointsPath = (Button) findViewById(R.id.checkrl_btn_headr_right);
		mPointsPath.setOnClickListener(this);

		mCheckList = (SuperListView) findViewById(R.id.lv_check_list);
		mCheckList.setRefresh(true);
		mCheckList.setLoadMore(true);
		mCheckList.setAutoLoadMore(true);
		mCheckList.setOnRefreshListener(this);
		mCheckList.setOnLoadListener(this);
		mCheckList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SuperListView listView = (SuperListView) parent;
				WorkPointData pointData = (WorkPointData) listView
						.getItemAtPosition(position);

				Intent intent = new Intent();
				intent.putExtra("id", String.valueOf(pointData.id));
				intent.putExtra("status", pointData.status);
				intent.putExtra("work_datetime", pointData.work_datetime);
				// From this list bool_status is always false; the record id is sent as a string.
				intent.putExtra("bool_status", false);
				HRUtils.openActivityWithData(intent,
						CheckRecordListActivity.this,
						AttendanceCheckBrowser.class);
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkrl_btn_headr_left:
			HRUtils.closeActivity(this);
			break;
		case R.id.checkrl_tv_headr_title:
			selectDate(mDateTitle);
			break;
		case R.id.checkrl_btn_headr_right:
			// The map opens only when the current day has loaded points; the list is cast to
			// Serializable for the extra, so its runtime type must implement it.
			if (mPointDatas != null && mPointDatas.size() != 0) {
				Intent intent = new Intent(this, CheckRecordMapActivity.class);
				intent.putExtra("activitytype", "CheckRecordListActivity");
				intent.putExtra("pointdata", (Serializable) mPointDatas);
				startActivity(intent);
				overridePendingTransition(R.anim.flip_horizontal_in,
						R.anim.flip_horizontal_out);
			} else {
				MessageUtil.showMsg(this, "当前日期下没有数据");
			}
			break;
		}

	}

	private void selectDate(final TextView textView) {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.datetime_picker, null);

		ScreenInfo.init(this);
		final WheelMain wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = ScreenInfo.getHeight();

		String time = textView.getText().toString();
		Calendar calendar = Calendar.getInstance();

		// If the header text is not a valid yyyy-MM-dd date, the calendar keeps the current time
		// and the picker opens on today.
		if (WheelMain.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(format.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January is passed to initDateTimePicker as 0.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		wheelMain.initDateTimePicker(year, month, day);

		final DateTimeDialog date_dialog = new DateTimeDialog(this,
				timepickerview);

		date_dialog
				.setOnSaveDateTimeListener(new DateTimeDialog.DateTimeClickListener() {

					@Override
					public void onSaveDateTime() {
						currentDate = wheelMain.getTime();
						textView.setText(currentDate);
						// Picking a date restarts at page 1 and replaces the list instead of
						// appending.
						page = 1;
						limit = 20;

						getWorkRecord(false);
					}
				});

		date_dialog.show();
	}

	private void getWorkRecord(boolean sameData) {
		// Stored before sending because handleServerData receives no such argument and reads this
		// flag to decide whether to append.
		this.isSame = sameData;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("work_datetime", currentDate);

			RequestParams requestParams = new RequestParams();
			requestParams.put("params", AppDesUtil.encode(jsonObject.toString()));
			requestParams.put("page", String.valueOf(page));
			// start is the zero-based row offset; for example, page 3 with limit 20 gives start
			// 40.
			requestParams.put("start", String.valueOf((page - 1) * limit));
			requestParams.put("limit", String.valueOf(limit));

			postParams(API.QUERY_CHECK_URL, requestParams,
					REQUEST_CODE_QUERY_CHECK, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getWorkRecordImage(int data_id) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("data_id", data_id);
			postToServer(API.QUERY_CHECK_IMAGE_URL, jsonObject,
					REQUEST_CODE_QUERY_CHECK_IMAGE, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void handleServerData(JSONObject response, String classSimpleName,
			Boolean success, int requestCode) {
		switch (requestCode) {
		case REQUEST_CODE_QUERY_CHECK:
			if (success) {
				try {
					// A status_code of "00" is the success case; any other code shows the server's
					// message.
					if (response.getString("status_code").equals("00")) {
						// The server's currPage overwrites the local page, and more pages exist
						// only while totalPage exceeds it; for example, currPage 3 of totalPage 3
						// sets hasNextPage to false.
						page = response.getInt("currPage");
						int totalPage = response.getInt("totalPage");

						if (totalPage > page) {
							hasNextPage = true;
						} else {
							hasNextPage = false;
						}

						JSONArray jsonArray = response.getJSONArray("data");

						List<WorkPointData> pointDatas = ParseJsonUtil.getList(
								jsonArray, WorkPointData.class);

						if (pointDatas != null && pointDatas.size() != 0) {

							if (isSame) {
								mPointDatas.addAll(pointDatas);
							} else {
								// A fresh query takes the parsed list itself, while a load-more
								// appends to the list the adapter already holds.
								mPointDatas = pointDatas;
							}

							mPointsPath.setVisibility(View.VISIBLE);

							if (recordListAdapter == null) {
								recordListAdapter = new CheckRecordListAdapter(
										this, mPointDatas);
								recordListAdapter
										.setOnImageClickListener(new CheckRecordListAdapter.onImageClickListener() {

											@Override
											public void onImageClick(int id) {
												getWorkRecordImage(id);
											}
										});

								mCheckList.setAdapter(recordListAdapter);
							} else {
								recordListAdapter.refreshData(mPointDatas);
							}
						} else {
							// An empty reply hides the map button and clears the adapter, whether
							// it came from a new query or from a load-more.
							mPointsPath.setVisibility(View.INVISIBLE);
							MessageUtil.showMsg(this, "未查询到相关数据");
							if (recordListAdapter != null) {
								recordListAdapter.clearData();
							}
						}
					} else {
						MessageUtil.showMsg(this,
								response.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				handleException(classSimpleName);
			}
			break;
		case REQUEST_CODE_QUERY_CHECK_IMAGE:
			if (success) {
				try {
					if (response.getString("status_code").equals("00")) {
						JSONArray jsonArray = response.getJSONArray("data");
						// A missing data key throws and lands in the catch; an empty array shows
						// the server message instead of opening the viewer.
						if (jsonArray.length() != 0) {
							List<WorkImage> workImages = ParseJsonUtil.getList(
									jsonArray, WorkImage.class);
							if (workImages != null && workImages.size() != 0) {
								ArrayList<String> imageUrls = new ArrayList<String>();
								for (WorkImage workImage : workImages) {
									// Each URL is HTTP_BASE_URL followed directly by image_path,
									// then a slash and image_name.
									String imageUrl = API.HTTP_BASE_URL
											+ workImage.image_path
											+ "/"
											+ workImage.image_name;
									imageUrls.add(imageUrl);
								}

								Intent intent = new Intent(this,
										ImageRecordActivity.class);
								intent.putStringArrayListExtra("IMAGEURLS",
										imageUrls);
								startActivity(intent);
							}
						} else {
							MessageUtil.showMsg(this,
									response.getString("message"));
						}

					} else {
						MessageUtil.showMsg(this,
								response.getString("message"));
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

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				// Refresh resets to page 1 and replaces the list; the indicator is cleared right
				// after the request is sent, before any reply.
				page = 1;
				getWorkRecord(false);
				mCheckList.onRefreshComplete();
				break;
			case LOAD_DATA:
				// Load-more advances page before requesting so the new rows are appended; the
				// reply's currPage then overwrites page.
				page++;
				getWorkRecord(true);
				mCheckList.onLoadMoreComplete();
				break;
			}
		}

	};

	@Override
	public void onRefresh() {
		// The one-second wait runs off the UI thread, and the main-thread Handler brings the
		// follow-up work back to it.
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
		// When the last reply reported no further pages, no request is sent and the load-more
		// footer is closed at once.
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
			mCheckList.onLoadMoreComplete();
			MessageUtil.showMsg(CheckRecordListActivity.this, "没有了...");
		}
	}

}
