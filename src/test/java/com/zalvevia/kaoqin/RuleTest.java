/*
 * Tests the admin's attendance-rule screens: the rule list, the rule form and the day, holiday,
 * map, address search, department and router screens the form opens. Robolectric builds each
 * screen separately, so open() records which screen and intent opened it, and closed() passes a
 * finished screen's result back to that opener. Together they stand in for the usual result flow.
 * Rule changes are checked on the list rows, on a reopened form and in the rules KaoqinServer
 * stores. The current position and the searchable places come from system properties that @Before
 * sets and @After clears.
 */
package com.zalvevia.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zalvevia.kaoqin.main.activities.EditAttendanceRuleList;
import com.zalvevia.kaoqin.main.activities.EditAttendanceRule_Date;
import com.zalvevia.kaoqin.main.activities.EditAttendanceRule_Department;
import com.zalvevia.kaoqin.main.activities.EditAttendanceRule_Holiday;
import com.zalvevia.kaoqin.main.entity.AttendanceRuleDepartment;
import com.zalvevia.kaoqin.main.entity.AttendanceRuleDate;
import com.zalvevia.kaoqin.main.entity.MainAppEntity;
import com.zalvevia.kaoqin.server.KaoqinServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Attendance rules, from the admin's grid entry "考勤规则". */
public class RuleTest extends AppTestSupport {

    private static final String ADMIN = "13800000002";
    private static final String PLACE = "北京市海淀区中关村大街27号";
    /** Each open screen: the screen that opened it and the intent it was opened with. */
    private final Map<Activity, Object[]> openedBy = new HashMap<>();

    @Before
    public void places() {
        System.setProperty("kaoqin.location", "39.915,116.404,北京市东城区王府井大街");
        // Entries are separated by ";" and each is written as "lat,lng,address"; the first one is
        // PLACE, which the address search test finds.
        System.setProperty("kaoqin.places", "39.983424,116.322056," + PLACE + ";39.909652,116.404177,北京市东城区东长安街1号");
    }

    @After
    public void noPlaces() {
        System.clearProperty("kaoqin.location");
        System.clearProperty("kaoqin.places");
    }

    /** The admin taps "考勤规则" on the home grid; the list has loaded the stored rules. */
    private EditAttendanceRuleList rules() {
        // Waits until the adapter exists and shows as many rows as KaoqinServer has rules, so row
        // positions are stable before a test taps them.
        EditAttendanceRuleList list = openApp(loginToMain(ADMIN), "考勤规则", EditAttendanceRuleList.class);
        idleUntil(() -> rows(list, R.id.lv_edit_attendance_rule_list) != null
                && rows(list, R.id.lv_edit_attendance_rule_list).getCount() == KaoqinServer.rules().size());
        return list;
    }

    /** The screen the action on the parent opens. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity parent, Runnable action) {
        // The action has to start exactly one screen from the parent; nextStarted reads the intent
        // it sent.
        action.run();
        Intent intent = nextStarted(parent);
        try {
            // The cast is unchecked: if the caller expects a different type, the
            // ClassCastException happens where the result is used.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T screen = Robolectric.buildActivity(type, intent).setup().get();
            // Records the opener and the exact intent so that closed() can deliver the result as a
            // reply to this request.
            openedBy.put(screen, new Object[] {parent, intent});
            return screen;
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is checked, so it is wrapped to keep the helper free of
            // throws clauses.
            throw new RuntimeException(e);
        }
    }

    private <T extends Activity> T open(Activity parent, int id) {
        return open(parent, () -> parent.findViewById(id).performClick());
    }

    /** The screen has closed: its result goes back to the screen that opened it. */
    private void closed(Activity screen) {
        // A result can only be read once the screen has finished.
        idleUntil(screen::isFinishing);
        // Only screens opened through open() are in the map; any other screen has no entry here.
        Object[] parent = openedBy.get(screen);
        // Passing the original intent lets the opener match the result to the request it made.
        shadowOf((Activity) parent[0]).receiveResult((Intent) parent[1], shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    private static ListAdapter rows(Activity screen, int listId) {
        ListAdapter adapter = ((ListView) screen.findViewById(listId)).getAdapter();
        // With header views the list's adapter is a wrapper; unwrapping it makes position 0 the
        // first real row.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static View row(Activity screen, int listId, int position) {
        // A null convertView makes the adapter inflate a fresh row for the position.
        return rows(screen, listId).getView(position, null, (ListView) screen.findViewById(listId));
    }

    private static void tapRow(Activity screen, int listId, int position) {
        AbsListView list = (AbsListView) screen.findViewById(listId);
        // performItemClick counts header rows, so they are added to the position. With one header,
        // data row 2 is clicked at position 3.
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        list.performItemClick(null, position + headers, 0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void pickTime(Activity form, int row, int hour, int minute) {
        form.findViewById(row).performClick();
        // Tapping a time row shows a TimePickerDialog, which is then the latest dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The positive button hands the updated time to the form.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the scanned router with this address on the router screen. */
    private static void tapRouter(Activity routers, String address) {
        RecyclerView list = (RecyclerView) routers.findViewById(R.id.rv_mac_address_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The loop goes on after a match, so every row showing the address is clicked.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            if (text(holder.itemView, R.id.tv_item_edit_attendance_rule_router_address).equals(address)) {
                holder.itemView.performClick();
            }
        }
    }

    @Test
    public void anAdminCreatesARuleThatListsAndReopensAsSaved() throws Exception {
        EditAttendanceRuleList list = rules();
        // The header's right button on the list opens a blank form for a new rule.
        Activity form = open(list, R.id.header_btn_right);
        pickTime(form, R.id.ll_edit_attendance_rule_shangban, 8, 30);
        pickTime(form, R.id.ll_edit_attendance_rule_xiaban, 17, 30);
        type(form, R.id.et_edit_attendance_rule_chidao, "5");
        type(form, R.id.et_edit_attendance_rule_zaotui, "10");
        type(form, R.id.et_edit_attendance_rule_name, "研发中心");
        type(form, R.id.et_edit_attendance_rule_range, "150");

        Activity days = open(form, R.id.ll_edit_attendance_rule_date);
        // Row 5 is 六: rows start at 一, as row 2 holds 三 in aOneDayRuleOpensItsDays. The saved rule
        // lists 一 to 六, so 一 to 五 were already ticked.
        tapRow(days, R.id.lv_edit_attendance_rule_date, 5);
        days.onBackPressed();
        // Back press finishes the day screen; closed() then hands its ticks to the form.
        closed(days);

        Activity holidays = open(form, R.id.ll_edit_attendance_rule_holiday);
        idleUntil(() -> rows(holidays, R.id.lv_edit_attendance_rule_date) != null);
        // Taps the first four holiday rows; the saved rule ends up with holiday_id "5", shown as
        // 国庆节 when reopened.
        for (int i = 0; i < 4; i++) {
            tapRow(holidays, R.id.lv_edit_attendance_rule_date, i);
        }
        holidays.onBackPressed();
        closed(holidays);

        Activity map = open(form, R.id.ll_edit_attendance_rule_address);
        // The map first shows the address from kaoqin.location.
        idleUntil(() -> text(map, R.id.tv_edit_attendance_rule_address_address).equals("北京市东城区王府井大街"));
        ViewGroup mapLayout = (ViewGroup) map.findViewById(R.id.rl_edit_attendance_rule_address_mapView);
        ((MapView) mapLayout.getChildAt(0)).getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.95, 116.35)));
        // With no place at these coordinates, the address line shows them as "lat,lng".
        idleUntil(() -> text(map, R.id.tv_edit_attendance_rule_address_address).equals("39.95,116.35"));
        Activity search = open(map, R.id.et_edit_attendance_rule_address);
        type(search, R.id.et_edit_attendance_rule_address_search, "中关村");
        // Only PLACE among kaoqin.places contains "中关村", so exactly one result is expected.
        idleUntil(() -> rows(search, R.id.lv_edit_attendance_rule_address_search).getCount() == 1);
        tapRow(search, R.id.lv_edit_attendance_rule_address_search, 0);
        closed(search);
        // Picking the result moves the map to PLACE.
        idleUntil(() -> text(map, R.id.tv_edit_attendance_rule_address_address).equals(PLACE));
        map.findViewById(R.id.btn_edit_attendance_rule_address_confirm).performClick();
        closed(map);

        Activity departments = open(form, R.id.ll_edit_attendance_rule_department);
        idleUntil(() -> rows(departments, R.id.lv_edit_attendance_rule_department) != null);
        // Ticks the first department, which is saved as 总经办 with organ_id "1".
        row(departments, R.id.lv_edit_attendance_rule_department, 0)
                .findViewById(R.id.iv_item_edit_attendance_department_selected).performClick();
        departments.onBackPressed();
        closed(departments);

        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Two scanned routers; only the one at 5180 MHz is picked below.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("RD-Office", "a0:b1:c2:d3:e4:f7", "", -50, 5180),
                ShadowScanResult.newInstance("Guest", "11:22:33:44:55:66", "", -70, 2412)));
        Activity routers = open(form, R.id.ll_edit_attendance_rule_router_address);
        idleUntil(() -> ((RecyclerView) routers.findViewById(R.id.rv_mac_address_list)).getAdapter() != null);
        // The screen shows each address in uppercase without colons, so the first router is found
        // as A0B1C2D3E4F7.
        tapRouter(routers, "A0B1C2D3E4F7");
        routers.onBackPressed();
        closed(routers);

        form.findViewById(R.id.header_btn_right).performClick();
        closed(form);
        // The list held two rules before this one, so the new one is row 2.
        idleUntil(() -> rows(list, R.id.lv_edit_attendance_rule_list).getCount() == 3);
        View listed = row(list, R.id.lv_edit_attendance_rule_list, 2);
        assertEquals("总经办", text(listed, R.id.tv_rule_list_department));
        assertEquals("每周一,二,三,四,五,六", text(listed, R.id.tv_rule_list_date));
        // The two characters between the times are ideographic spaces and must match exactly.
        assertEquals("上班:08:30　　下班:17:30", text(listed, R.id.tv_rule_list_time));
        assertEquals(PLACE, text(listed, R.id.tv_rule_list_address));
        assertEquals("A0B1C2D3E4F7", text(listed, R.id.tv_rule_list_mac_address));
        JSONObject stored = KaoqinServer.rules().get(2);
        assertEquals("1", stored.getString("organ_id"));
        assertEquals("5", stored.getString("holiday_id"));
        // The place entry is "lat,lng,address", and the rule stores longitude as point_x and
        // latitude as point_y.
        assertEquals("116.322056", stored.getJSONObject("work_point").getString("point_x"));
        assertEquals("39.983424", stored.getJSONObject("work_point").getString("point_y"));

        // Tapping the row opens the stored rule in the form.
        Activity reopened = open(list, () -> tapRow(list, R.id.lv_edit_attendance_rule_list, 2));
        idleUntil(() -> text(reopened, R.id.tv_edit_attendance_rule_shangban).equals("08:30"));
        View shown = reopened.getWindow().getDecorView();
        assertEquals("17:30", text(shown, R.id.tv_edit_attendance_rule_xiaban));
        assertEquals("5", text(shown, R.id.et_edit_attendance_rule_chidao));
        assertEquals("10", text(shown, R.id.et_edit_attendance_rule_zaotui));
        assertEquals("每周一,二,三,四,五,六", text(shown, R.id.tv_edit_attendance_rule_date));
        assertEquals("国庆节", text(shown, R.id.tv_edit_attendance_rule_holiday));
        assertEquals("研发中心", text(shown, R.id.et_edit_attendance_rule_name));
        assertEquals(PLACE, text(shown, R.id.tv_edit_attendance_rule_address));
        assertEquals("150", text(shown, R.id.et_edit_attendance_rule_range));
        assertEquals("总经办", text(shown, R.id.tv_edit_attendance_rule_department));
        assertEquals("A0B1C2D3E4F7", text(shown, R.id.tv_edit_attendance_rule_router_address));

        // The rule's own department, its chip removed, can be chosen again.
        Activity own = open(reopened, R.id.ll_edit_attendance_rule_department);
        idleUntil(() -> rows(own, R.id.lv_edit_attendance_rule_department) != null);
        ((ViewGroup) own.findViewById(R.id.ll_edit_attendance_rule_department_selected)).getChildAt(0).performClick();
        // Once unchosen, 总经办 appears as a plain row with no "(已设置)" suffix.
        assertEquals("总经办", text(row(own, R.id.lv_edit_attendance_rule_department, 0), R.id.tv_item_edit_attendance_department));
    }

    @Test
    public void editedTimesAreKeptAndADeletedRuleLeavesTheList() throws Exception {
        EditAttendanceRuleList list = rules();
        // Row 1 is a stored rule whose start time is 09:30.
        Activity form = open(list, () -> tapRow(list, R.id.lv_edit_attendance_rule_list, 1));
        idleUntil(() -> text(form, R.id.tv_edit_attendance_rule_shangban).equals("09:30"));
        pickTime(form, R.id.ll_edit_attendance_rule_shangban, 10, 0);
        pickTime(form, R.id.ll_edit_attendance_rule_xiaban, 19, 0);
        form.findViewById(R.id.header_btn_right).performClick();
        closed(form);
        // The list row is refreshed with the new times after the form closes.
        idleUntil(() -> text(row(list, R.id.lv_edit_attendance_rule_list, 1), R.id.tv_rule_list_time).equals("上班:10:00　　下班:19:00"));
        JSONObject kept = KaoqinServer.rules().get(1);
        assertEquals("10:00", kept.getJSONObject("work_class").getString("come_time"));
        // The department and the router are kept unchanged by a time-only edit.
        assertEquals("2", kept.getString("organ_id"));
        assertEquals("B0C1D2E3F4A5", kept.getJSONObject("work_point").getString("router_mac_address"));

        Activity again = open(list, () -> tapRow(list, R.id.lv_edit_attendance_rule_list, 1));
        idleUntil(() -> text(again, R.id.tv_edit_attendance_rule_shangban).equals("10:00"));
        again.findViewById(R.id.tv_edit_attendance_rule_delete).performClick();
        closed(again);
        // Deleting closes the form, and the list reloads with one rule.
        idleUntil(() -> rows(list, R.id.lv_edit_attendance_rule_list).getCount() == 1);
        assertEquals(1, KaoqinServer.rules().size());
        // The remaining rule is the one for all members.
        assertEquals("全部成员", text(row(list, R.id.lv_edit_attendance_rule_list, 0), R.id.tv_rule_list_department));

        Activity last = open(list, () -> tapRow(list, R.id.lv_edit_attendance_rule_list, 0));
        last.findViewById(R.id.tv_edit_attendance_rule_delete).performClick();
        closed(last);
        // Deleting the last rule leaves a list with zero rows.
        idleUntil(() -> rows(list, R.id.lv_edit_attendance_rule_list).getCount() == 0);
    }

    /** The seed's rule for all members keeps them after a look into a sub-level, and its routers when the scan finds none. */
    @Test
    public void allMembersAndStoredRoutersStayAsTheyAre() {
        EditAttendanceRuleList list = rules();
        Activity form = open(list, () -> tapRow(list, R.id.lv_edit_attendance_rule_list, 0));
        // Row 0 is the rule whose department reads 全部成员.
        idleUntil(() -> text(form, R.id.tv_edit_attendance_rule_department).equals("全部成员"));
        Activity top = open(form, R.id.ll_edit_attendance_rule_department);
        idleUntil(() -> rows(top, R.id.lv_edit_attendance_rule_department) != null);
        // Tapping a top-level department opens the level below it, a second screen of the same
        // class.
        Activity children = open(top, () -> tapRow(top, R.id.lv_edit_attendance_rule_department, 0));
        children.onBackPressed();
        closed(children);
        // Back from the top level without a change; its result is read directly on the next line.
        top.onBackPressed();
        // What the form shows as 全部成员 (closed() would take this for the sub-level's request: same screen class).
        assertTrue(shadowOf(top).getResultIntent().getBooleanExtra("ALL_DEPARTMENT", false));

        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // An empty scan result, so the router screen finds no routers.
        shadowOf(wifi).setScanResults(new ArrayList<>());
        Activity routers = open(form, R.id.ll_edit_attendance_rule_router_address);
        // The broadcast makes the router screen handle the empty scan.
        routers.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        settle();
        routers.onBackPressed();
        closed(routers);
        // The form still shows the rule's two stored routers, comma-separated.
        String[] kept = text(form, R.id.tv_edit_attendance_rule_router_address).split(",");
        Arrays.sort(kept); // the screen lists them in no set order
        assertEquals(Arrays.asList("A0B1C2D3E4F5", "A0B1C2D3E4F6"), Arrays.asList(kept));
    }

    @Test
    public void onlyAnAdminsGridHasTheRules() {
        boolean found = false;
        // Passes if any grid entry of the admin is "考勤规则"; found is built up with |=.
        for (MainAppEntity entry : home(loginToMain(ADMIN)).mainAppEntityList) {
            found |= "考勤规则".equals(entry.appName);
        }
        assertTrue(found);
        for (MainAppEntity entry : home(loginToMain(STAFF)).mainAppEntityList) {
            // The staff grid must have no entry by that name.
            assertFalse("考勤规则".equals(entry.appName));
        }
    }

    @Test
    public void aDepartmentWithAnotherRuleCannotBeChosen() {
        EditAttendanceRuleList list = rules();
        Activity form = open(list, R.id.header_btn_right);
        Activity top = open(form, R.id.ll_edit_attendance_rule_department);
        idleUntil(() -> rows(top, R.id.lv_edit_attendance_rule_department) != null);
        // Opens the level below the first top-level department.
        Activity children = open(top, () -> tapRow(top, R.id.lv_edit_attendance_rule_department, 0));
        idleUntil(() -> rows(children, R.id.lv_edit_attendance_rule_department) != null);
        View tech = row(children, R.id.lv_edit_attendance_rule_department, 0);
        // A department that another rule already uses is marked "(已设置)" and cannot be ticked, as
        // its select icon is hidden.
        assertEquals("技术部(已设置)", text(tech, R.id.tv_item_edit_attendance_department));
        assertEquals(View.INVISIBLE, tech.findViewById(R.id.iv_item_edit_attendance_department_selected).getVisibility());
        // The next department, which no rule uses, shows its plain name.
        assertEquals("行政部", text(row(children, R.id.lv_edit_attendance_rule_department, 1), R.id.tv_item_edit_attendance_department));
    }

    /** The form hands a saved one-day rule to the date screen as days with no name. */
    @Test
    public void aOneDayRuleOpensItsDays() {
        // Logs in as the admin before the date screen is built directly from an intent.
        loginToMain(ADMIN);
        AttendanceRuleDate wednesday = new AttendanceRuleDate();
        // Only id and short_name are set; the day has no full name.
        wednesday.id = 2;
        wednesday.short_name = "三";
        Intent intent = new Intent().putExtra("DATE", new ArrayList<>(Arrays.asList(wednesday)));
        Activity days = Robolectric.buildActivity(EditAttendanceRule_Date.class, intent).setup().get();
        for (int i = 0; i < 7; i++) {
            View ticked = row(days, R.id.lv_edit_attendance_rule_date, i).findViewById(R.id.iv_item_edit_attendance_rule_date);
            // Only row 2, which holds id 2 (三), is ticked; the other six rows are not.
            assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, ticked.getVisibility());
        }
    }

    /** A new rule's "all holidays" stays when the screen is left before its list has loaded. */
    @Test
    public void allHolidaysStayWhenLeftBeforeTheyLoad() {
        Activity form = open(rules(), R.id.header_btn_right);
        form.findViewById(R.id.ll_edit_attendance_rule_holiday).performClick();
        Intent asked = nextStarted(form);
        // create() alone leaves the screen not started, so its holiday list has not loaded when
        // back is pressed.
        Activity early = Robolectric.buildActivity(EditAttendanceRule_Holiday.class, asked).create().get();
        early.onBackPressed();
        // The result is handed back by hand because closed() only knows screens opened through
        // open().
        shadowOf(form).receiveResult(asked, shadowOf(early).getResultCode(), shadowOf(early).getResultIntent());
        Activity holidays = open(form, R.id.ll_edit_attendance_rule_holiday);
        idleUntil(() -> rows(holidays, R.id.lv_edit_attendance_rule_date) != null);
        View first = row(holidays, R.id.lv_edit_attendance_rule_date, 0);
        // The first holiday is still ticked after the early exit, so the default of all holidays
        // was kept.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_item_edit_attendance_rule_date).getVisibility());
    }

    /** A level with no departments below it still lets a chosen department's chip go. */
    @Test
    public void aChipGoesOnALevelWithNoDepartments() {
        loginToMain(ADMIN);
        AttendanceRuleDepartment tech = new AttendanceRuleDepartment();
        tech.id = 2;
        tech.organ_name = "技术部";
        HashMap<Integer, AttendanceRuleDepartment> chosen = new HashMap<>();
        chosen.put(2, tech);
        // ORGAN_ID 2 opens the level under 技术部, which has no departments below it; the chosen map
        // is keyed by department id.
        Intent intent = new Intent().putExtra("ORGAN_ID", 2).putExtra("DEPARTMENT", chosen);
        Activity level = Robolectric.buildActivity(EditAttendanceRule_Department.class, intent).setup().get();
        // Lets the level finish loading before its chip is tapped.
        settle();
        ViewGroup chips = (ViewGroup) level.findViewById(R.id.ll_edit_attendance_rule_department_selected);
        chips.getChildAt(0).performClick();
        // Tapping the only chip leaves none.
        assertEquals(0, chips.getChildCount());
    }
}
