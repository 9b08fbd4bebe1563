/*
 * Shows the seven weekdays as a toggle list and returns the chosen days to the caller under the
 * "DATE" extra when back is pressed. initData reads the incoming list and builds one
 * AttendanceRuleDate per weekday, with an id equal to its index in the name arrays. It mirrors the
 * selection into selectedDatesMap, keyed by id. Row clicks flip an item's selected flag and add it
 * to or remove it from the map, and onBackPressed turns the map's values into the result list. The
 * adapter only renders the flags; the map decides the result.
 */
package com.zalvevia.kaoqin.main.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.AttendanceRuleDate;
import com.zalvevia.kaoqin.main.util.HRUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上下班日期
 * 
 */
public class EditAttendanceRule_Date extends HRBaseActivity {
	private ListView mListView;
	// 日期数据
	private List<AttendanceRuleDate> attendanceRuleDateList;

	/**
	 * Index i in this array and in attendanceDates_short, and the id of each generated row, all
	 * refer to the same weekday, from 0 for Monday to 6 for Sunday.
	 */
	private String[] attendanceDates = { "每周一", "每周二", "每周三", "每周四", "每周五", "每周六",
			"每周日" };
	private String[] attendanceDates_short = { "一", "二", "三", "四", "五", "六", "日" };
	private DateAdapter dateAdapter;

	private ArrayList<AttendanceRuleDate> selectedDates;// 外部已经选择的日期
	private Map<Integer, AttendanceRuleDate> selectedDatesMap;// 内部选择的日期
	/**
	 * True when the caller passed no days or only the single "工作日" entry; Monday to Friday then
	 * start selected.
	 */
	private boolean isJustWorkDay = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_attendance_rule_date);
		initHeader("日期");

		mListView = (ListView) findViewById(R.id.lv_edit_attendance_rule_date);
		initData();

		dateAdapter = new DateAdapter(attendanceRuleDateList,
				EditAttendanceRule_Date.this);
		mListView.setAdapter(dateAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				AttendanceRuleDate dt = (AttendanceRuleDate) parent
						.getItemAtPosition(position);
				// Flips the row's own object; putting it under its id replaces any incoming object
				// with that id, so each id appears at most once in the map.
				dt.selected = !dt.selected;
				if (dt.selected) {
					selectedDatesMap.put(dt.id, dt);
				} else {
					selectedDatesMap.remove(dt.id);
				}
				dateAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initData() {
		// 获取已选择的日期
		selectedDates = (ArrayList<AttendanceRuleDate>) getIntent()
				.getSerializableExtra("DATE");
		// Example: a single entry named "工作日" counts as no explicit choice, while a list with ids
		// 2 and 4 selects Wednesday and Friday.
		if (selectedDates == null
				|| (selectedDates.size() == 1 && "工作日"
						.equals(selectedDates.get(0).name))) {
			// 界面没有选择日期
			isJustWorkDay = true;
			if (selectedDates == null) {
				selectedDates = new ArrayList<AttendanceRuleDate>();
			}
		} else {
			// 界面选择日期（每周某天）
			isJustWorkDay = false;
		}

		// 根据已选日期，生成Map选择集合
		selectedDatesMap = new HashMap<Integer, AttendanceRuleDate>();
		if (!isJustWorkDay) {// 界面选择日期（每周某天）
			for (AttendanceRuleDate ard : selectedDates) {
				// Keyed by id, so duplicate ids in the incoming list collapse to one entry; the
				// stored values are the incoming objects, not the rows built below.
				selectedDatesMap.put(ard.id, ard);
			}
		}
		attendanceRuleDateList = new ArrayList<AttendanceRuleDate>();
		AttendanceRuleDate attendanceRuleDate;
		int length = attendanceDates.length;
		if (isJustWorkDay) {
			for (int i = 0; i < length; i++) {
				attendanceRuleDate = new AttendanceRuleDate();
				attendanceRuleDate.id = i;
				attendanceRuleDate.name = attendanceDates[i];
				attendanceRuleDate.short_name = attendanceDates_short[i];
				// Rows 0 to 4 (Monday to Friday) are pre-selected and also put in the map, so they
				// are returned even if left untouched.
				if (i < 5) {// 默认选择工作日
					attendanceRuleDate.selected = true;
					selectedDatesMap.put(attendanceRuleDate.id,
							attendanceRuleDate);
				}
				attendanceRuleDateList.add(attendanceRuleDate);
			}
		} else {
			for (int i = 0; i < length; i++) {
				attendanceRuleDate = new AttendanceRuleDate();
				attendanceRuleDate.id = i;
				attendanceRuleDate.name = attendanceDates[i];
				attendanceRuleDate.short_name = attendanceDates_short[i];
				// Only the id is matched; names in the incoming list are not compared with the
				// arrays.
				if (selectedDatesMap.containsKey(i)) {
					attendanceRuleDate.selected = true;
				}
				attendanceRuleDateList.add(attendanceRuleDate);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Refills the list read from the intent (or the empty one made in initData), which drops
		// the old "工作日" entry. Example: start from workdays, untick Friday (id 4), and the result
		// holds the four objects with ids 0 to 3.
		selectedDates.clear();
		for (Map.Entry<Integer, AttendanceRuleDate> entry : selectedDatesMap
				.entrySet()) {
			selectedDates.add(entry.getValue());
		}
		Intent intent = new Intent();
		intent.putExtra("DATE", selectedDates);
		// Back always reports RESULT_OK together with the rebuilt list.
		setResult(RESULT_OK, intent);
		HRUtils.closeActivity(this);
	}

	private class DateAdapter extends BaseAdapter {
		private List<AttendanceRuleDate> attendanceRuleDates;
		private LayoutInflater inflater;

		public DateAdapter(List<AttendanceRuleDate> attendanceRuleDates,
				Context context) {
			this.attendanceRuleDates = attendanceRuleDates;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return this.attendanceRuleDates.size();
		}

		@Override
		public Object getItem(int position) {
			return this.attendanceRuleDates.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the weekday id, because rows are added in id order.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = inflater.inflate(
					R.layout.item_edit_attendance_rule_date, parent, false);
			AttendanceRuleDate ruleDate = attendanceRuleDates.get(position);
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_item_edit_attendance_rule_date);
			ImageView iv_isChoosed = (ImageView) convertView
					.findViewById(R.id.iv_item_edit_attendance_rule_date);
			// 数据填充
			if (ruleDate != null) {
				tv_name.setText(ruleDate.name);
				// The selected flag only controls the tick's visibility; INVISIBLE keeps the
				// image's space, so the text does not shift.
				if (ruleDate.selected) {
					iv_isChoosed.setVisibility(View.VISIBLE);
				} else {
					iv_isChoosed.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
	}
}
