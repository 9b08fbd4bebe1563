/*
 * Drives the attendance calendar and the approval list through real screens against the loopback
 * server. Each test seeds check-ins or leave through check() and KaoqinServer.addLeave, then logs
 * in with the AppTestSupport helpers, opens a home grid entry and reads what the adapters draw.
 * The private helpers find a date's cell by scanning the CalendarAdapter's items for a matching
 * duty_date, then tap it or read it, and they count list rows while skipping null items. Results
 * that arrive over HTTP are awaited with idleUntil, so each assertion reads adapter views only
 * after the awaited state has appeared.
 */
package com.zalvevia.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.main.activities.AttendanceApproveActivity;
import com.zalvevia.kaoqin.main.activities.AttendanceCheckActivity;
import com.zalvevia.kaoqin.main.activities.AttendanceCheckBrowser;
import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.activities.WorkDayDetailActivity;
import com.zalvevia.kaoqin.main.view.calendar.adapter.CalendarAdapter;
import com.zalvevia.kaoqin.server.KaoqinServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

/** The attendance calendar (考勤核对) and the attendance approval (考勤审批), from the home grid. */
public class AttendanceTest extends AppTestSupport {

    /** At 研发中心 (radius 200 m), the work point of 技术部's rule, and about 1.2 km from 公司总部. */
    private static final String[] INSIDE = {"39.984124", "116.322856"}, OUTSIDE = {"39.920000", "116.404177"};

    @Test
    public void theCalendarShowsTheMonthsResultsAndOpensADay() throws Exception {
        // 张伟 (技术部: 09:30 + 15 min, 18:30 - 15 min, Monday to Friday) last month
        LocalDate monday = LocalDate.now().minusMonths(1).with(TemporalAdjusters.firstInMonth(DayOfWeek.MONDAY)).plusWeeks(1);
        // monday is the first Monday of last month plus a week, which puts it on day 8 to 14. The
        // Sunday before it and the Thursday after it therefore stay in last month. For example, a
        // first Monday on the 3rd gives the 10th, and the cells used run from the 9th to the 13th.
        // Both of these checks are inside the range and fall before 09:30 and after 18:30, so both
        // read 正常.
        check(STAFF, monday + " 09:20:00", INSIDE);
        check(STAFF, monday + " 18:40:00", INSIDE);
        // 10:05 is past 09:30 + 15 = 09:45 and 17:50 is before 18:30 - 15 = 18:15, so Tuesday
        // reads late and early.
        check(STAFF, monday.plusDays(1) + " 10:05:00", INSIDE);
        check(STAFF, monday.plusDays(1) + " 17:50:00", INSIDE);
        // Thursday has only a morning check, and it is made outside the range.
        check(STAFF, monday.plusDays(3) + " 09:00:00", OUTSIDE);
        // Wednesday's approved leave spans the whole working day, so both of its cells read 请假.
        KaoqinServer.addLeave(STAFF, new JSONObject().put("leave_name", "事假").put("begin_time", monday.plusDays(2) + " 09:00")
                .put("end_time", monday.plusDays(2) + " 18:30").put("time_length", "1").put("cause", "家中有事")
                .put("approval_status", "同意"));

        AttendanceCheckActivity calendar = openApp(loginToMain(STAFF), "考勤核对", AttendanceCheckActivity.class);
        TextView title = calendar.findViewById(R.id.tv_calendar_date);
        // Kept so the title can be compared after swiping back to this month.
        String thisMonth = title.getText().toString();
        GridView grid = calendar.findViewById(R.id.calendar);
        // A rightward swipe from x 100 to x 600 moves the calendar to the previous month, as the
        // title check below shows.
        swipe(grid, 100, 600);
        assertEquals(monday.format(DateTimeFormatter.ofPattern("yyyy年MM月")), title.getText().toString());
        // minusMonths clamps the day when last month is shorter, for example the 31st to the 30th,
        // so the position lookup still finds a cell.
        assertFalse(((CalendarAdapter) grid.getAdapter()).getItem(position(grid, LocalDate.now().minusMonths(1))).isCurrentDay);
        // The month's results come from the server after the swipe, so this waits for the first
        // cell before the other cells are read synchronously.
        idleUntil(() -> "正常".equals(cell(grid, monday, R.id.tv_come_result)));
        assertEquals("正常", cell(grid, monday, R.id.tv_go_result));
        assertEquals("迟到 早退", cell(grid, monday.plusDays(1), R.id.tv_come_result) + " " + cell(grid, monday.plusDays(1), R.id.tv_go_result));
        assertEquals("请假 请假", cell(grid, monday.plusDays(2), R.id.tv_come_result) + " " + cell(grid, monday.plusDays(2), R.id.tv_go_result));
        assertEquals("缺卡", cell(grid, monday.plusDays(3), R.id.tv_come_result)); // waiting for approval: it does not count yet
        // Sunday falls outside the Monday-to-Friday rule.
        assertEquals("休息", cell(grid, monday.minusDays(1), R.id.tv_come_result));

        tap(grid, monday);
        WorkDayDetailActivity day = follow(calendar, WorkDayDetailActivity.class);
        // The two records are Monday's two checks. A day without leave hides the leave section.
        assertEquals(2, ((ListView) day.findViewById(R.id.lv_points_data)).getCount());
        assertEquals(View.GONE, day.findViewById(R.id.ll_leaves).getVisibility());
        tap(grid, monday.plusDays(2));
        ListView leaves = follow(calendar, WorkDayDetailActivity.class).findViewById(R.id.lv_leave_data);
        assertEquals(1, leaves.getCount());
        assertEquals("事假", text(leaves, 0, R.id.item_query_leave_type));

        // The leftward swipe returns to this month, where today's cell is flagged as the current
        // day.
        swipe(grid, 600, 100);
        assertEquals(thisMonth, title.getText().toString());
        assertTrue(((CalendarAdapter) grid.getAdapter()).getItem(position(grid, LocalDate.now())).isCurrentDay);
    }

    @Test
    public void theLeaderApprovesACheckOutsideTheRange() throws Exception {
        String today = LocalDate.now().toString();
        // Checking outside the range leaves a pending record, which gives the leader a badge of 1.
        check(STAFF, today + " 08:55:00", OUTSIDE);
        MainActivity leader = loginToMain(LEADER);
        idleUntil(() -> "1".equals(badge(leader, "考勤审批")));
        AttendanceApproveActivity approvals = openApp(leader, "考勤审批", AttendanceApproveActivity.class);
        ListView list = approvals.findViewById(R.id.lv_attendance_approve);
        idleUntil(() -> rows(list) == 1);
        // The record is read at adapter position 1; rows() counts only the non-null items.
        assertEquals("张伟", text(list, 1, R.id.tv_item_checkrecord_name));
        assertEquals("待审批", text(list, 1, R.id.tv_item_checkrecord_status));

        list.performItemClick(null, 1, 0);
        Intent opened = nextStarted(approvals);
        AttendanceCheckBrowser browser = Robolectric.buildActivity(AttendanceCheckBrowser.class, opened).setup().get();
        TextView handle = browser.findViewById(R.id.btn_reibursement_browser_right);
        assertEquals("处理", handle.getText().toString());
        handle.performClick();
        WebView web = browser.findViewById(R.id.wv_reibursement_browser);
        // The WebView renders nothing here, so the page is fetched from the server directly to
        // check its form defaults.
        String page = fetch(shadowOf(web).getLastLoadedUrl());
        assertTrue(page.contains("name=\"approval_result\" value=\"同意\"") && page.contains("考勤日期 " + today));
        JSONObject form = new JSONObject().put("id", KaoqinServer.checksOf(STAFF).get(0).getInt("id"))
                .put("approval_result", "同意").put("approval_idea", "外出拜访客户");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js-call://" + URLEncoder.encode(form.toString(), "UTF-8"));
        idleUntil(browser::isFinishing);
        // Robolectric does not route results between screens, so the browser's result is delivered
        // by hand. The approval list then reloads and becomes empty.
        shadowOf(approvals).receiveResult(opened, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        idleUntil(() -> rows(list) == 0);

        // Stores an earlier refresh_time before the staff member logs in; the wait below expects a
        // badge of 1 on 考勤核对.
        PreferencesUtil.setValue("refresh_time", "2025-09-01 00:00:00");
        MainActivity staff = loginToMain(STAFF);
        idleUntil(() -> "1".equals(badge(staff, "考勤核对")));
        AttendanceCheckActivity calendar = openApp(staff, "考勤核对", AttendanceCheckActivity.class);
        tap(calendar.findViewById(R.id.calendar), LocalDate.now());
        ListView records = follow(calendar, WorkDayDetailActivity.class).findViewById(R.id.lv_points_data);
        assertEquals("同意", text(records, 0, R.id.tv_item_checkrecord_status));
        // The approved record shows the decision, and its time line begins with the approver's
        // name.
        assertTrue(text(records, 0, R.id.tv_item_checkrecord_time).startsWith("王建国 于"));
    }

    @Test
    public void aCheckWaitsForTheHeadOfItsOwnDepartment() throws Exception {
        // The pending check belongs to another department, so it reaches 13800000002 but not the
        // leader.
        check("13800000005", LocalDate.now() + " 08:55:00", OUTSIDE); // 陈静 of 行政部, headed by 李娜
        MainActivity head = loginToMain("13800000002");
        idleUntil(() -> "1".equals(badge(head, "考勤审批")));
        ListView list = openApp(loginToMain(LEADER), "考勤审批", AttendanceApproveActivity.class).findViewById(R.id.lv_attendance_approve);
        // Waiting for the adapter first keeps the zero count from being read before the list has
        // loaded.
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(0, rows(list));
    }

    @Test
    public void aDayWithNothingOpensNoDetail() {
        AttendanceCheckActivity calendar = openApp(loginToMain(STAFF), "考勤核对", AttendanceCheckActivity.class);
        // The first day of the month has no seeded data, so tapping it raises a toast and opens no
        // screen.
        tap(calendar.findViewById(R.id.calendar), LocalDate.now().withDayOfMonth(1));
        idleUntil(() -> "当前日期下没有数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void check(String mobile, String time, String[] place) throws Exception {
        // work_y takes the latitude (place[0]) and work_x the longitude (place[1]), matching the
        // order of INSIDE and OUTSIDE.
        KaoqinServer.addCheck(mobile, time, new JSONObject().put("work_y", place[0]).put("work_x", place[1])
                .put("work_address", "北京市东城区").put("work_type", "ANDROID_APP").put("memo", "无"));
    }

    /** A finger drawn across the calendar from x to x. */
    private static void swipe(GridView grid, float from, float to) {
        // All three events share the down time t and keep y at 200. The move is at the midpoint,
        // and the events are 40 ms apart.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, to, 200, 0));
    }

    private static int position(GridView grid, LocalDate date) {
        int i = 0;
        // Compares each item's duty_date with LocalDate's yyyy-MM-dd text and stops at the first
        // match.
        while (!((CalendarAdapter) grid.getAdapter()).getItem(i).duty_date.equals(date.toString())) {
            i++;
        }
        return i;
    }

    private static void tap(GridView grid, LocalDate date) {
        int position = position(grid, date);
        // The position doubles as the item id.
        grid.performItemClick(null, position, position);
    }

    private static String cell(GridView grid, LocalDate date, int id) {
        // Builds a fresh view with a null convertView, so the text is what the adapter would draw
        // now.
        return ((TextView) grid.getAdapter().getView(position(grid, date), null, grid).findViewById(id)).getText().toString();
    }

    /** The data rows of a list (its pull and load-more rows left out). */
    private static int rows(ListView list) {
        int rows = 0;
        for (int i = 0; i < list.getCount(); i++) {
            // Null items are the list's non-data rows.
            rows += list.getItemAtPosition(i) == null ? 0 : 1;
        }
        return rows;
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
