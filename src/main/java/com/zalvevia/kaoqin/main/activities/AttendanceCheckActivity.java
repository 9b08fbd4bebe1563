/*
 * Shows a six-week attendance calendar for one month at a time, marks each day with the server's
 * arrival and leaving results, and lets the user swipe between months or jump back to the current
 * month. Each month change goes through initCalendar, which rebuilds the grid and sets the shared
 * date field, and then getDailyData, which posts that month to the server; initCalendar must run
 * first or the request uses the previous month. Tapping a day in the shown month starts a chain of
 * two requests, punch records and then leave records for clickDate, and handleServerData
 * dispatches each reply by its request code. Only when either list is non-empty does the chain
 * open WorkDayDetailActivity with both lists and the date.
 */
package com.zalvevia.kaoqin.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.DateUtil;
import com.zalvevia.kaoqin.common.utils.LogUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.Utils;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.WorkLeave;
import com.zalvevia.kaoqin.main.entity.WorkPointData;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.view.calendar.MyGestureListener;
import com.zalvevia.kaoqin.main.view.calendar.adapter.CalendarAdapter;
import com.zalvevia.kaoqin.main.view.calendar.adapter.WeekAdapter;
import com.zalvevia.kaoqin.main.view.calendar.bean.CalendarItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤核对
 * 
 */
public class AttendanceCheckActivity extends HRBaseActivity implements
		View.OnClickListener {
	
	/**
	 * Request codes passed to postToServer and handed back to handleServerData, which uses them to
	 * tell the three replies apart.
	 */
	private static final int GET_WORKDAY_DATA = 1;
	private static final int GET_CHECK_DATA = 2;
	private static final int GET_LEAVE_DATA = 3;
	private ViewFlipper flipper;
	private GridView calednar;
	private GestureDetector myGestureDetector;
	/**
	 * Month offset from the current month: 0 is this month, +1 next, -1 previous; swipes change it
	 * and the today button resets it.
	 */
	private int index = 0;
	private View calendarView;
	private TextView mCalendarDate;
	/**
	 * "yyyy-MM" of the month last built by initCalendar, sent as work_yearmonth by getDailyData.
	 */
	private String date;
	/**
	 * Date of the last tapped day; both the punch-data request and the follow-up leave request are
	 * built from it.
	 */
	private String clickDate;
	/**
	 * "yyyy-MM-dd" of the device's current day, set only when initCalendar builds offset 0, which
	 * the first build always does.
	 */
	private String today;
	//当天的打卡数据
	private List<WorkPointData> mPointDatas;
	//请假的详细数据
	private List<WorkLeave> mWorkLeaves;
	private CalendarAdapter calendarAdapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_check);
		initHeader("考勤核对");
		
		findViewById(R.id.btn_calendar_today).setOnClickListener(this);
		mCalendarDate = (TextView) findViewById(R.id.tv_calendar_date);
		flipper = (ViewFlipper) findViewById(R.id.calendar_fliper);
		
		initCalendarViews();
	}
	

	private void initCalendarViews() {
		// One calendar view is inflated once and reused: month changes refresh its adapter in
		// place and re-add it to the flipper.
		calendarView = LayoutInflater.from(this).inflate(R.layout.calendar_view, null);
		GridView week = (GridView) calendarView.findViewById(R.id.week);
		WeekAdapter weekAdapter = new WeekAdapter(this);
		week.setAdapter(weekAdapter);
		
		calednar = (GridView) calendarView.findViewById(R.id.calendar);
		calendarAdapter = new CalendarAdapter(this, initCalendar(index));
		calednar.setAdapter(calendarAdapter);
		flipper.addView(calendarView);
		//获取考勤数据
		getDailyData();

		myGestureDetector = new GestureDetector(this, new MyGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling of more than 120 pixels to the left moves to the next month, and one of
				// more than 120 to the right moves to the previous month; shorter flings return
				// false and are not consumed.
				if (e1.getX() - e2.getX() > 120) {

					// The flipper is emptied before the same view is added back, since a view
					// cannot be added to the flipper twice.
					flipper.removeAllViews();
					index += 1;
					calendarAdapter.refreshData(initCalendar(index));
					flipper.addView(calendarView);
					flipper.showNext();
					getDailyData();
					return true;
				} else if (e1.getX() - e2.getX() < -120) {

					flipper.removeAllViews();
					index -= 1;
					calendarAdapter.refreshData(initCalendar(index));
					flipper.addView(calendarView);
					flipper.showPrevious();
					getDailyData();
					return true;
				}
				return false;
			}
		});

		/**
		 * 设置item的点击事件
		 */
		calednar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GridView gridView = (GridView) parent;
				CalendarItem workDay = (CalendarItem) gridView.getItemAtPosition(position);
               //判断是否是当月，是当月才要具体数据
				if(workDay.isCurrentMonth) {
					clickDate = workDay.duty_date;
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject();
						jsonObject.put("work_datetime", clickDate);
						postToServer(API.QUERY_CHECK_URL, jsonObject, GET_CHECK_DATA, null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		/**
		 * 将日历的触摸事件交给手势识别，用于左右滑动切换月份
		 */
		calednar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning the detector's result lets short taps fall through to the item click
				// listener while swipes are consumed.
				return myGestureDetector.onTouchEvent(event);
			}

		});
	}
	
	

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_calendar_today:
			flipper.removeAllViews();
			// Offset 0 also makes initCalendar reset today and mark the current day again.
			index = 0;
			calendarAdapter.refreshData(initCalendar(index));
			flipper.addView(calendarView);
			flipper.showNext();
			getDailyData();
			break;

		}
	}

	@Override
	public void handleServerData(JSONObject jsonObject,
			String classSimpleName, Boolean isSuccess, int requestCode) {
		if (isSuccess) {
			switch (requestCode) {
			case GET_WORKDAY_DATA:
				try {
					String status_code = jsonObject.getString("status_code");
					if (status_code.equals("00")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						if (jsonArray == null || jsonArray.length() == 0) {
							break;
						}

						// Server records are keyed by duty_date so each grid cell can find its
						// record by its own "yyyy-MM-dd" string.
						List<CalendarItem> workDays = ParseJsonUtil.getList(
								jsonArray, CalendarItem.class);
						Map<String, Object> map = new HashMap<String, Object>();

						for (CalendarItem workDay : workDays) {
							map.put(workDay.duty_date, workDay);
						}

						CalendarAdapter adapter = (CalendarAdapter) calednar
								.getAdapter();
						// The adapter's own item objects are changed in place, so
						// notifyDataSetChanged below is enough to redraw them.
						List<CalendarItem> days = adapter.getCalendars();
						for (int i = 0; i < days.size(); i++) {
							CalendarItem day = days.get(i);
							String key = day.duty_date;
							if (map.containsKey(key)) {
								CalendarItem workDay = (CalendarItem) map.get(key);
								day.come_result = workDay.come_result;
								day.go_result = workDay.go_result;
							} else {
								// A day of the shown month with no server record, which
								// DateUtil.isBefore reports as earlier than today, is labelled as
								// a rest day; later days and days outside the month stay blank.
								if (day.isCurrentMonth
										&& DateUtil.isBefore(day.duty_date,
												today, "yyyy-MM-dd")) {
									day.come_result = getResources().getString(
											R.string.xiuxi);
									day.go_result = getResources().getString(
											R.string.xi);
								}
							}

						}

						adapter.notifyDataSetChanged();

					} else {
						MessageUtil
								.showMsg(this, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_CHECK_DATA:
				try {
					String status_code = jsonObject.getString("status_code");
					if (status_code.equals("00")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Punch records are kept until the leave reply arrives, because the
						// decision to open the detail screen needs both lists.
						mPointDatas = ParseJsonUtil.getList(jsonArray, WorkPointData.class);
						JSONObject leaveParams;
							leaveParams = new JSONObject();
							leaveParams.put("begin_time", clickDate);
							leaveParams.put("end_time", clickDate);
							// Only the first page of at most 20 leave records covering the single
							// clicked day is requested.
							leaveParams.put("limit", 20);
							leaveParams.put("page", 1);
							postToServer(API.GET_LEAVE_URL, leaveParams, GET_LEAVE_DATA, null);
			
					} else {
						MessageUtil
								.showMsg(this, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_LEAVE_DATA:
				try {
					String status_code = jsonObject.getString("status_code");
					if (status_code.equals("00")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						mWorkLeaves = ParseJsonUtil.getList(jsonArray, WorkLeave.class);
						
						// The screen opens if either list has entries; it only says there is no
						// data when both are null or empty.
						if((mPointDatas != null && mPointDatas.size() != 0) ||  (mWorkLeaves != null && mWorkLeaves.size() != 0)) {
							Intent intent = new Intent();
							// The lists are cast to Serializable so they fit the Intent extra; the
							// cast succeeds only if the list ParseJsonUtil returns implements
							// Serializable.
							intent.putExtra("pointdata", (Serializable)mPointDatas);
							intent.putExtra("leavedata", (Serializable)mWorkLeaves);
							intent.putExtra("date", clickDate);
							HRUtils.openActivityWithData(intent, this, WorkDayDetailActivity.class);
						} else {
							MessageUtil.showMsg(this,"当前日期下没有数据");
						}
						
					} else {
						MessageUtil
								.showMsg(this, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		} else {
			handleException(classSimpleName);
		}

	}

	/**
	 * 获取当前显示月份的考勤数据
	 */

	private void getDailyData() {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			// The user id comes from the app-wide logged-in user, which must be set before this
			// screen loads.
			jsonObject.put("user_id", HRApp.mSysUser.id);
			jsonObject.put("work_yearmonth", this.date);
			postToServer(API.GET_WORKDAY_DATA_URL, jsonObject, GET_WORKDAY_DATA,
					null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成相对当前月偏移 month 个月的日历（6周共42天）
	 */
	private List<CalendarItem> initCalendar(int month) {
		List<CalendarItem> calendarItems = new ArrayList<CalendarItem>();
		// The calendar starts on the device's current date and time.
		Calendar calendarToDay = Calendar.getInstance();
		if (month == 0) {
			today = calendarToDay.get(Calendar.YEAR)
					+ "-"
					+ Utils.LeftPad_Tow_Zero(calendarToDay
							.get(Calendar.MONTH) + 1)
					+ "-"
					+ Utils.LeftPad_Tow_Zero(calendarToDay.get(Calendar.DATE));
			LogUtil.showLog(TAG, "今天+++" + today);
		}
		// The day of the month is read before the month shift, so it is still today's day when
		// isCurrentDay is checked.
		int currentDay = calendarToDay.get(Calendar.DATE);
		calendarToDay.add(Calendar.MONTH, month);
		int currentMonth = calendarToDay.get(Calendar.MONTH);
		int currentYear = calendarToDay.get(Calendar.YEAR);
		// Moving to the 1st gives its weekday, with Sunday 1 up to Saturday 7, which decides how
		// many leading days from the previous month are shown.
		calendarToDay.set(Calendar.DATE, 1);
		int currentWeek = calendarToDay.get(Calendar.DAY_OF_WEEK);
		for (int i = 1; i <= 42; i++) {
			if (i == 1) {
				// The first cell goes back (weekday − 1) days so the grid starts on a Sunday; for
				// example, if the 1st is a Wednesday (4), it goes back 3 days. Each later cell
				// then moves forward one day, giving 42 cells.
				calendarToDay.add(Calendar.DAY_OF_MONTH, 1 - currentWeek);
			} else {
				calendarToDay.add(Calendar.DAY_OF_MONTH, 1);
			}
			CalendarItem item = new CalendarItem();
			item.year = calendarToDay.get(Calendar.YEAR);
			item.month = calendarToDay.get(Calendar.MONTH);
			// Calendar.MONTH is zero-based, so comparing raw values is enough here; the 42-day
			// window only reaches into the two neighbouring months, so matching the month also
			// means matching the year.
			if (item.month == currentMonth) {
				item.isCurrentMonth = true;
			} else {
				item.isCurrentMonth = false;
			}

			item.day = calendarToDay.get(Calendar.DATE);
			if (month == 0 && item.day == currentDay && item.isCurrentMonth) {
				item.isCurrentDay = true;
			} else {
				item.isCurrentDay = false;
			}
			// The month gets +1 and both month and day are padded to two digits, giving the
			// "yyyy-MM-dd" form used as the key when matching server records.
			item.duty_date = item.year + "-"
					+ Utils.LeftPad_Tow_Zero(item.month + 1) + "-"
					+ Utils.LeftPad_Tow_Zero(item.day);
			calendarItems.add(item);
		}

		// date and the header label are set here as a side effect, so every caller builds the
		// calendar before it calls getDailyData.
		date = currentYear + "-" + Utils.LeftPad_Tow_Zero(currentMonth + 1);
		mCalendarDate.setText(currentYear + "年"
				+ Utils.LeftPad_Tow_Zero(currentMonth + 1) + "月");
		return calendarItems;
	}

}
