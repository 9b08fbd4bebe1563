/*
 * Shows one month of attendance as a 42-cell calendar grid, lets the user swipe or press a button
 * to change month, and fetches per-day results for the month shown. Each month change goes through
 * initCalendar, which rebuilds the cells and sets the year-month string that getDailyData then
 * posts. The reply is merged into the adapter's cells by duty_date. Tapping a day of the displayed
 * month starts two requests in a row, check records and then leave records for that day, and both
 * replies arrive in handleServerData, keyed by request code. The detail screen opens only after
 * the second reply, carrying both lists and the day.
 */
package com.zalvevia.kaoqin.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalvevia.kaoqin.main.activities.WorkDayDetailActivity;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.base.BaseFragment;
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

public class AttendanceFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request codes passed to postToServer and matched in handleServerData; a successful
     * GET_CHECK_DATA reply sends the GET_LEAVE_DATA request.
     */
    private static final int GET_WORKDAY_DATA=1;
    private static final int GET_CHECK_DATA=2;
    private static final int GET_LEAVE_DATA=3;

    private TextView mCalendarDate;
    private View calendarView;// 每月日历view
    private ViewFlipper flipper;
    private GridView calednar;//每天的日期
    /**
     * Month offset from the current month: 0 is this month, +1 next, -1 previous; swipes change it
     * and the today button resets it.
     */
    private int index=0;
    /**
     * Current day as a year-month-day string, set only when initCalendar runs with offset 0; the
     * first call does so before any reply compares against it.
     */
    private String today;
    private CalendarAdapter calendarAdapter;
    private GestureDetector myGestureDetector;
    /**
     * Year-month of the displayed month, written by initCalendar and sent as work_yearmonth, so
     * initCalendar must run before each getDailyData.
     */
    private String date;
    /**
     * Day last tapped; read again when the check reply builds the leave request and when the leave
     * reply opens the detail screen.
     */
    private String clickDate;
    /**
     * Check records from the last check reply, kept until the leave reply arrives so both lists
     * can be sent together.
     */
    private List<WorkPointData>mPointDatas;
    private List<WorkLeave>mWorkLeaves;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_attendance, container, false);
        initViews(v);
        return v;
    }


    private void initViews(View v) {
        v.findViewById(R.id.btn_calendar_today).setOnClickListener(this);
        // mCalendarDate must be found before initCalendarViews runs, because initCalendar writes
        // the month label into it.
        mCalendarDate = (TextView) v.findViewById(R.id.tv_calendar_date);
        flipper= (ViewFlipper) v.findViewById(R.id.calendar_fliper);

        initCalendarViews();
    }


    private void initCalendarViews() {
        // A single calendar view is inflated once and reused: each month change removes it from
        // the flipper, refills the adapter and adds it back.
        calendarView = LayoutInflater.from(getActivity()).inflate(R.layout.calendar_view, null);
        GridView week= (GridView) calendarView.findViewById(R.id.week);
        WeekAdapter weekAdapter=new WeekAdapter(getActivity());
        week.setAdapter(weekAdapter);
        calednar= (GridView) calendarView.findViewById(R.id.calendar);
         // initCalendar(0) here also sets today and date, which the getDailyData call below and
         // the first workday reply rely on.
         calendarAdapter=new CalendarAdapter(getActivity(),initCalendar(index));
        calednar.setAdapter(calendarAdapter);
        flipper.addView(calendarView);
        getDailyData();
        myGestureDetector=new GestureDetector(getActivity(), new MyGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean flag=false;//不拦截触摸事件
                // A horizontal drag of more than 120 pixels counts as a swipe. A finger moving
                // left (start X greater) shows the next month and a finger moving right shows the
                // previous one; smaller moves return false.
                if (e1.getX()-e2.getX()> 120) {
                    flipper.removeAllViews();
                    index++;
                    calendarAdapter.refreshData(initCalendar(index));
                    flipper.addView(calendarView);
                    flipper.showNext();
                    getDailyData();
                    flag=true;
                } else if (e1.getX() - e2.getX() < -120) {
                    flipper.removeAllViews();
                    index--;
                    calendarAdapter.refreshData(initCalendar(index));
                    flipper.addView(calendarView);
                    flipper.showPrevious();
                    getDailyData();
                    flag=true;
                }
                return flag;
            }
        });
        //日期点击监听
        calednar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GridView gridView= (GridView) parent;
                CalendarItem workDay= (CalendarItem) gridView.getItemAtPosition(position);
                // Cells that pad the grid from neighbouring months are ignored; only days of the
                // displayed month query the server.
                if (workDay.isCurrentMonth) {
                    clickDate= workDay.duty_date;
                    try {
                        JSONObject jsonObject=new JSONObject();
                        jsonObject.put("work_datetime",clickDate);
                        postToServer(API.QUERY_CHECK_URL,jsonObject,GET_CHECK_DATA,null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //用来监听日历手势
        calednar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every touch on the grid; its onFling above returns true only
                // for a month-changing swipe.
                return myGestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_calendar_today:
                flipper.removeAllViews();
                // Going back to offset 0 also refreshes today inside initCalendar.
                index = 0;
                calendarAdapter.refreshData(initCalendar(index));
                flipper.addView(calendarView);
                flipper.showNext();
                getDailyData();
                break;
        }
    }

    @Override
    public void handleServerData(JSONObject jsonObject,String classSimpleName,Boolean isSuccess, int requestCode) {
        if (isSuccess) {
            switch (requestCode) {
                case GET_WORKDAY_DATA:
                    try {
                        String status_code = jsonObject.getString("status_code");
                        // A status_code of "00" is the success case for every reply here; anything
                        // else shows the server's message field.
                        if (status_code.equals("00")) {
                            JSONArray jsonArray=jsonObject.getJSONArray("data");
                            // An empty month leaves the freshly built cells unmarked, including
                            // the rest labels below.
                            if (jsonArray==null||jsonArray.length()==0){
                               return;
                            }
                            List<CalendarItem>workDays=ParseJsonUtil.getList(jsonArray,CalendarItem.class);
                            // Returned days are indexed by duty_date so each grid cell is matched
                            // with one lookup; a repeated date keeps the last entry.
                            Map<String,Object> workDayMap=new HashMap<String, Object>();
                            for (CalendarItem workDay:workDays) {
                                workDayMap.put(workDay.duty_date,workDay);
                            }
                            CalendarAdapter adapter= (CalendarAdapter) calednar.getAdapter();
                            List<CalendarItem>days=adapter.getCalendars();
                            // Walks all 42 cells, including those from neighbouring months, which
                            // get results only if the server returned their dates.
                            for (int i=0;i<days.size();i++) {
                                CalendarItem day=days.get(i);
                                String key=day.duty_date;
                                if (workDayMap.containsKey(key)) {
                                 CalendarItem workDay= (CalendarItem) workDayMap.get(key);
                                    day.come_result=workDay.come_result;
                                    day.go_result=workDay.go_result;
                                }else  if (day.isCurrentMonth){
                                        if (DateUtil.isBefore(day.duty_date,today,"yyyy-MM-dd")){
                                            day.come_result=this.getResources().getString(R.string.xiuxi);
                                            day.go_result=this.getResources().getString(R.string.xi);
                                        }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            MessageUtil.showMsg(getActivity(),jsonObject.getString("message"));
                        }
                    } catch  (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_CHECK_DATA:
                    try {
                        String status_code = jsonObject.getString("status_code");
                        if (status_code.equals("00")) {
                            JSONArray jsonArray=jsonObject.getJSONArray("data");
                            mPointDatas= ParseJsonUtil.getList(jsonArray,WorkPointData.class);
                            JSONObject leaveParams=new JSONObject();
                            leaveParams.put("begin_time",clickDate);
                            leaveParams.put("end_time",clickDate);
                            // limit 20 and page 1 ask for only the first 20 leave records of that
                            // day.
                            leaveParams.put("limit",20);
                            leaveParams.put("page",1);
                            postToServer(API.GET_LEAVE_URL,leaveParams,GET_LEAVE_DATA,null);
                        } else {
                            MessageUtil.showMsg(getActivity(),jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_LEAVE_DATA:
                    try {
                        String status_code = jsonObject.getString("status_code");
                       if (status_code.equals("00")){
                           JSONArray jsonArray=jsonObject.getJSONArray("data");
                           mWorkLeaves= ParseJsonUtil.getList(jsonArray,WorkLeave.class);
                           // && binds tighter than ||, so the screen opens when either list is
                           // non-empty; if both are empty or null, a no-data message is shown
                           // instead.
                           if (mPointDatas!=null&&mPointDatas.size()!=0||mWorkLeaves!=null&&mWorkLeaves.size()!=0){
                               Intent i=new Intent();
                               i.putExtra("pointdata", (Serializable) mPointDatas);
                               i.putExtra("leavedata", (Serializable) mWorkLeaves);
                               i.putExtra("date",clickDate);
                               HRUtils.openActivityWithData(i,getActivity(),WorkDayDetailActivity.class);
                           }else {
                               MessageUtil.showMsg(getActivity(),"当前日期下没有数据");
                           }
                       }else {
                           MessageUtil.showMsg(getActivity(),jsonObject.getString("message"));
                       }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
        }else{
            // A failed request, whatever its code, is handed to the base class with the class
            // name.
            handleException(classSimpleName);
        }
    }


    /**
     * Posts the signed-in user's id with the year-month held in date; the reply is merged into
     * whatever cells the adapter holds when it arrives.
     */
    private void getDailyData() {
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("user_id",HRApp.mSysUser.id);
            jsonObject.put("work_yearmonth",date);
            postToServer(API.GET_WORKDAY_DATA_URL,jsonObject,GET_WORKDAY_DATA,null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds 6 weeks × 7 days = 42 cells, starting on the Sunday on or before the 1st of the month
     * jumpMonth months from now. It also updates date and the month label as side effects.
     */
    private List<CalendarItem> initCalendar(int jumpMonth){
        List<CalendarItem>  calendars=new ArrayList<>();
        Calendar calendar=Calendar.getInstance();
        if (jumpMonth==0){
            today=calendar.get(Calendar.YEAR)+"-"+ Utils.LeftPad_Tow_Zero(calendar.get(Calendar.MONTH) +1)+"-"+Utils.LeftPad_Tow_Zero(calendar.get(Calendar.DAY_OF_MONTH));
            LogUtil.showLog(TAG, "今天+++" + today);
        }
        // Captured before the month shift, so isCurrentDay below matches this day number in
        // whichever month is displayed.
        int currentDay=calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.add clamps the day when the target month is shorter, so a 31st moved into a
        // 30-day month lands on the 30th; the day is reset to 1 right after, so only the month
        // matters.
        calendar.add(Calendar.MONTH, jumpMonth);   //跳到要显示的月份
        int month = calendar.get(Calendar.MONTH);   //得到当前好月份
        int year = calendar.get(Calendar.YEAR);       //得到当前的年份
        calendar.set(Calendar.DAY_OF_MONTH, 1);    //将当前的日期设为1号
        int week = calendar.get(Calendar.DAY_OF_WEEK); //获取1号是星期几

        for (int j = 1; j <= 42; j++) {
            if (j==1) {
                // DAY_OF_WEEK counts Sunday as 1, so adding 1 - week steps back to the Sunday that
                // starts the row. If the 1st is a Wednesday (4), the grid starts 3 days earlier,
                // cells 1-3 come from the previous month and cell 4 is the 1st; if the 1st is a
                // Sunday, nothing moves.
                calendar.add(Calendar.DAY_OF_MONTH, 1 - week);
            }else {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            CalendarItem calendarItem=new CalendarItem();
            calendarItem.year=calendar.get(Calendar.YEAR);
            calendarItem.month = calendar.get(Calendar.MONTH);
            if (calendarItem.month == month) {
                calendarItem.isCurrentMonth = true;
            } else {
                calendarItem.isCurrentMonth = false;
            }
            calendarItem.day = calendar.get(Calendar.DAY_OF_MONTH);
            if (calendarItem.day==currentDay&&calendarItem.isCurrentMonth){
                calendarItem.isCurrentDay=true;
            }else {
                calendarItem.isCurrentDay=false;
            }
            // Calendar.MONTH counts from 0, hence the +1; this string is the key matched against
            // the server's duty_date.
            calendarItem.duty_date=calendarItem.year+"-"+Utils.LeftPad_Tow_Zero(calendarItem.month+1)+"-"+Utils.LeftPad_Tow_Zero(calendarItem.day);
            calendars.add(calendarItem);
        }
        // year and month were read after the shift, so date names the displayed month even when
        // the grid starts in the previous one.
        date=year+"-"+Utils.LeftPad_Tow_Zero(month+1);
        mCalendarDate.setText(date);
        return calendars;
    }


}
