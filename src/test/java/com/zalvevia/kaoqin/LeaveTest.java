/*
 * Walks leave requests through the app's own screens: the form on MyLeaveActivity, the list and
 * detail of one's own leaves, and the approval and copy tabs of LeaveApproveActivity. Each step
 * clicks a view, waits with dialog or idleUntil for the dialog or toast it should produce, and
 * answers it; server state is checked through KaoqinServer.leaves. fileLeave chains fillForm and
 * commit into the single filed leave that most tests start from. pickTime sets the date-time
 * wheels by index. Lists are read through rows and row, which skip header and footer views and
 * join a row's visible texts.
 */
package com.zalvevia.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.activities.AboutLeaveDetailActivity;
import com.zalvevia.kaoqin.main.activities.LeaveApproveActivity;
import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.activities.MyLeaveActivity;
import com.zalvevia.kaoqin.main.activities.QueryLeaveActivity;
import com.zalvevia.kaoqin.main.view.datetime.wheelview.WheelView;
import com.zalvevia.kaoqin.main.widget.ApproveDialog;
import com.zalvevia.kaoqin.main.widget.DateTimeDialog;
import com.zalvevia.kaoqin.main.widget.LeaveReasonDialog;
import com.zalvevia.kaoqin.main.widget.LeaveReviewDialog;
import com.zalvevia.kaoqin.main.widget.SelectApproveStatusDialog;
import com.zalvevia.kaoqin.main.widget.SelectCopierDialog;
import com.zalvevia.kaoqin.main.widget.SelectLeaveLeaderDialog;
import com.zalvevia.kaoqin.main.widget.SelectLeaveTypeDialog;
import com.zalvevia.kaoqin.server.KaoqinServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LeaveTest extends AppTestSupport {

    /**
     * Signs in as the leader chosen at picker row LI.
     */
    private static final String SECOND_LEADER = "13800000002";
    private static final int WANG = 0, LI = 1; // rows of the leader picker

    @Test
    public void applyForLeave() {
        MyLeaveActivity form = openApp(loginToMain(STAFF), "我的请假", MyLeaveActivity.class);
        fillForm(form, "2025-10-13 09:00", "2025-10-13 18:00", "8");

        // Committing without a leader is refused before any request: the toast appears at once
        // and, after settling, the server holds no leave.
        form.findViewById(R.id.bt_leave_commit).performClick();
        assertEquals("请选择审批领导", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(KaoqinServer.leaves().isEmpty());

        commit(form, WANG);
        // A successful commit clears the form, seen here on the leave type field.
        assertEquals("", text(form, R.id.tv_leave_type));
        JSONObject leave = KaoqinServer.leaves().get(0);
        // Reads the stored leave back field by field, joined by spaces, covering both what the
        // form sent and the waiting status and approver the server set.
        assertEquals("事假 2025-10-13 09:00 2025-10-13 18:00 8 家中有事 待审批 王建国", leave.optString("leave_name") + " "
                + leave.optString("begin_time") + " " + leave.optString("end_time") + " " + leave.optString("time_length") + " "
                + leave.optString("cause") + " " + leave.optString("approval_status") + " " + leave.optString("approval_name"));
    }

    @Test
    public void hoursThatAreNoNumberAreRefused() {
        MyLeaveActivity form = openApp(loginToMain(STAFF), "我的请假", MyLeaveActivity.class);
        // A lone dot is not a number, so the hours check stops the commit.
        fillForm(form, "2025-10-13 09:00", "2025-10-13 18:00", ".");
        form.findViewById(R.id.bt_leave_commit).performClick();
        assertEquals("请输入正确的请假时长", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myLeavesShowItWaitingAndUndoTakesItBack() throws Exception {
        MyLeaveActivity form = fileLeave(WANG);
        QueryLeaveActivity mine = myLeaves(form);
        // row joins the first data row's visible texts, so the check holds whatever else the row
        // shows.
        assertTrue(row(mine, R.id.lv_list_leave, 0).contains("事假 待审批 2025-10-13 09:00"));

        AboutLeaveDetailActivity detail = detail(mine);
        String url = shadowOf((WebView) detail.findViewById(R.id.wv_copy_detail)).getLastLoadedUrl();
        // The detail URL carries the leave id as {id:1}, with only the braces percent-encoded.
        assertEquals(API.HTTP_BASE_URL + "api/app/leave/detail.html?params=%7Bid:1%7D", url);
        // The page is fetched again from the server to read its status cell.
        assertTrue(fetch(url).contains("<td>待审批</td>"));
        detail.findViewById(R.id.header_btn_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(detail::isFinishing);

        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已撤消", KaoqinServer.leaves().get(0).optString("approval_status"));
        assertTrue(row(myLeaves(form), R.id.lv_list_leave, 0).contains("已撤消"));

        // A second detail screen built from the same intent still offers undo, so undoing an
        // already withdrawn leave has to be refused by the server.
        AboutLeaveDetailActivity stale = Robolectric.buildActivity(AboutLeaveDetailActivity.class, detail.getIntent()).setup().get();
        stale.findViewById(R.id.header_btn_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "请假单已撤消,不能撤消".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLeaderPassesItOnAndTheNextApproves() {
        fileLeave(WANG);
        LeaveApproveActivity wang = openApp(loginToMain(LEADER), "请假审批", LeaveApproveActivity.class);
        assertTrue(row(wang, R.id.lv_approve_list, 0).contains("张伟 家中有事"));
        ApproveDialog approve = goApprove(wang);
        // Checking the pass-on box opens the leader picker; row LI is chosen and then shown on the
        // approval dialog.
        approve.findViewById(R.id.cb_dialog_approve_select_leader).performClick();
        pick(dialog(SelectLeaveLeaderDialog.class), R.id.lv_select_leave_leader, LI);
        assertEquals("李娜", text(approve, R.id.tv_dialog_approve_leader));
        save(approve, "同意,请李娜复核");
        // Passing the leave on keeps it in approval (审批中) instead of deciding it.
        idleUntil(() -> row(wang, R.id.lv_approve_list, 0).contains("审批中"));

        LeaveApproveActivity li = openApp(loginToMain(SECOND_LEADER), "请假审批", LeaveApproveActivity.class);
        // The second leader saves with an empty idea, which is accepted and decides the leave as
        // 同意.
        save(goApprove(li), "");
        idleUntil(() -> row(li, R.id.lv_approve_list, 0).contains("同意"));

        // The claimant's own list then shows the final status.
        assertTrue(row(myLeaves(openApp(loginToMain(STAFF), "我的请假", MyLeaveActivity.class)), R.id.lv_list_leave, 0).contains("事假 同意"));
    }

    @Test
    public void aCopiedUserSeesItAndMarksItRead() {
        fileLeave(WANG);
        ApproveDialog approve = goApprove(openApp(loginToMain(LEADER), "请假审批", LeaveApproveActivity.class));
        approve.findViewById(R.id.cb_dialog_approve_copy_leader).performClick();
        SelectCopierDialog copiers = dialog(SelectCopierDialog.class);
        ListView list = copiers.findViewById(R.id.lv_select_leave_leader);
        // The copier row for LI is built and checked, then the same view is handed back as
        // convertView for row WANG. The rebinding must clear the box, so a recycled row never
        // shows another user's choice.
        View liRow = list.getAdapter().getView(LI, null, list);
        ((CheckBox) liRow.findViewById(R.id.cb_item_select_copier_select)).setChecked(true);
        assertFalse(((CheckBox) list.getAdapter().getView(WANG, liRow, list).findViewById(R.id.cb_item_select_copier_select)).isChecked());
        copiers.findViewById(R.id.bt_copier_ok).performClick();
        save(approve, "");

        LeaveApproveActivity li = openApp(loginToMain(SECOND_LEADER), "请假审批", LeaveApproveActivity.class);
        // Switches the second leader's screen to the copy tab.
        li.findViewById(R.id.leave_approve_rb_copy).performClick();
        idleUntil(() -> row(li, R.id.lv_copy_list, 0).contains("张伟的事假申请 2025-10-13 09:00 至 2025-10-13 18:00"));
        assertTrue(row(li, R.id.lv_copy_list, 0).endsWith("未读"));

        ListView copies = li.findViewById(R.id.lv_copy_list);
        // The first data row sits after the list's headers, so the click is at
        // getHeaderViewsCount().
        copies.performItemClick(null, copies.getHeaderViewsCount(), 0);
        assertEquals(AboutLeaveDetailActivity.class.getName(), nextStarted(li).getComponent().getClassName());
        // Opening the copy marks it read, and the list then shows that.
        idleUntil(() -> row(li, R.id.lv_copy_list, 0).endsWith("已读"));
    }

    @Test
    public void theDateRangeNeedsBothDaysAndFindsOnlyLeavesOnThem() {
        QueryLeaveActivity mine = myLeaves(fileLeave(WANG));
        pickTime(mine, R.id.btn_query_leave_start_date, "2025-10-14");
        // With only a start date the query is refused locally.
        mine.findViewById(R.id.leave_header_btn_right).performClick();
        assertEquals("请选择结束日期", ShadowToast.getTextOfLatestToast());

        pickTime(mine, R.id.btn_query_leave_end_date, "2025-10-20");
        mine.findViewById(R.id.leave_header_btn_right).performClick();
        // A range that misses the leave's day finds nothing.
        idleUntil(() -> "未查询到相关数据".equals(ShadowToast.getTextOfLatestToast()));

        // Moving the start to the leave's day brings the one leave into range.
        pickTime(mine, R.id.btn_query_leave_start_date, "2025-10-13");
        mine.findViewById(R.id.leave_header_btn_right).performClick();
        idleUntil(() -> rows(mine.findViewById(R.id.lv_list_leave)) == 1);
    }

    @Test
    public void theStatusFilterSplitsWaitingFromDecided() {
        fileLeave(WANG);
        LeaveApproveActivity wang = openApp(loginToMain(LEADER), "请假审批", LeaveApproveActivity.class);
        // Approving first leaves nothing in the waiting state.
        save(goApprove(wang), "");
        idleUntil(() -> row(wang, R.id.lv_approve_list, 0).contains("同意"));

        wang.findViewById(R.id.btn_approve_status).performClick();
        // Status row 0 is 未审批, and its filter drops the decided leave; row 1 brings the leave
        // back.
        pick(dialog(SelectApproveStatusDialog.class), R.id.dialog_select_approve_status_lv_approve_status, 0);
        idleUntil(() -> rows(wang.findViewById(R.id.lv_approve_list)) == 0);
        // The chosen status becomes the button's text.
        assertEquals("未审批", text(wang, R.id.btn_approve_status));

        wang.findViewById(R.id.btn_approve_status).performClick();
        pick(dialog(SelectApproveStatusDialog.class), R.id.dialog_select_approve_status_lv_approve_status, 1);
        idleUntil(() -> rows(wang.findViewById(R.id.lv_approve_list)) == 1);
    }

    @Test
    public void undoIsRefusedOnceTheLeaderHasDecided() {
        QueryLeaveActivity mine = myLeaves(fileLeave(WANG));
        ListView list = mine.findViewById(R.id.lv_list_leave);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // Kept from while the leave was still waiting, so the detail screen built later still
        // offers undo.
        Intent whileWaiting = nextStarted(mine);
        save(goApprove(openApp(loginToMain(LEADER), "请假审批", LeaveApproveActivity.class)), "");

        // Signs the claimant back in, so the undo is sent as that user.
        loginToMain(STAFF);
        AboutLeaveDetailActivity detail = Robolectric.buildActivity(AboutLeaveDetailActivity.class, whileWaiting).setup().get();
        detail.findViewById(R.id.header_btn_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "请假单已同意,不能撤消".equals(ShadowToast.getTextOfLatestToast()));
        // The refused screen stays open and the stored status is unchanged.
        assertFalse(detail.isFinishing());
        assertEquals("同意", KaoqinServer.leaves().get(0).optString("approval_status"));
    }

    @Test
    public void aRecreatedApprovalScreenShowsOneTabAtATime() {
        MainActivity main = loginToMain(LEADER);
        main.<android.widget.GridView>findViewById(R.id.gv_main_apps).performItemClick(null, app(main, "请假审批"), 0);
        // Built from the intent of the grid tap, so recreate() can destroy and rebuild this same
        // screen.
        ActivityController<LeaveApproveActivity> screen = Robolectric.buildActivity(LeaveApproveActivity.class, nextStarted(main)).setup();
        screen.get().findViewById(R.id.leave_approve_rb_copy).performClick();
        settle();
        screen.recreate();
        settle();
        // After recreation only the first tab's view is visible; the copy tab selected before is
        // not also left showing.
        assertEquals("[true, false]", shown(screen.get().findViewById(R.id.leave_approve_content)));
        screen.get().findViewById(R.id.leave_approve_rb_copy).performClick();
        settle();
        // Selecting the copy tab then hides the first view and shows the second.
        assertEquals("[false, true]", shown(screen.get().findViewById(R.id.leave_approve_content)));
    }

    /** Which of the tabs' fragment views the container shows. */
    private static String shown(ViewGroup content) {
        // One entry per child of the container, so [true, false] means only the first child is
        // visible.
        List<Boolean> shown = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            shown.add(content.getChildAt(i).getVisibility() == View.VISIBLE);
        }
        return shown.toString();
    }

    @Test
    public void theGridCountsLeavesInApprovalAndWhatWaitsForTheLeader() {
        fileLeave(WANG);
        MainActivity zhang = loginToMain(STAFF);
        // The claimant's 我的请假 badge counts their waiting leave.
        idleUntil(() -> "1".equals(badge(zhang, "我的请假")));
        MainActivity wang = loginToMain(LEADER);
        idleUntil(() -> "1".equals(badge(wang, "请假审批")));
        // The leader has filed nothing, so their own 我的请假 badge is empty.
        assertEquals("", badge(wang, "我的请假"));
    }

    // ---- helpers: the app's own screens, driven as a user would

    private static MyLeaveActivity fileLeave(int leader) {
        MyLeaveActivity form = openApp(loginToMain(STAFF), "我的请假", MyLeaveActivity.class);
        // Times and hours are fixed; only the chosen leader varies.
        fillForm(form, "2025-10-13 09:00", "2025-10-13 18:00", "8");
        commit(form, leader);
        return form;
    }

    /** Type 事假, the reason, the two times and the hours. */
    private static void fillForm(MyLeaveActivity form, String begin, String end, String hours) {
        form.findViewById(R.id.tv_leave_type).performClick();
        // Row 0 of the type picker is 事假, as applyForLeave checks.
        pick(dialog(SelectLeaveTypeDialog.class), R.id.lv_select_leave_type, 0);
        form.findViewById(R.id.tv_leave_reason).performClick();
        LeaveReasonDialog reason = dialog(LeaveReasonDialog.class);
        ((EditText) reason.findViewById(R.id.et_dialog_reason)).setText("家中有事");
        // The reason is typed into its own dialog and saved before the times are picked.
        reason.findViewById(R.id.btn_dialog_save).performClick();
        pickTime(form, R.id.tv_leave_start_date, begin);
        pickTime(form, R.id.tv_leave_end_date, end);
        ((EditText) form.findViewById(R.id.et_leave_time_length)).setText(hours);
    }

    /** Picks the leader, commits and confirms the review. */
    private static void commit(MyLeaveActivity form, int leader) {
        form.findViewById(R.id.tv_leave_leader).performClick();
        // The row is WANG or LI.
        pick(dialog(SelectLeaveLeaderDialog.class), R.id.lv_select_leave_leader, leader);
        form.findViewById(R.id.bt_leave_commit).performClick();
        // The review dialog shown after commit must be confirmed before anything is sent, and the
        // wait ends on the success toast.
        dialog(LeaveReviewDialog.class).findViewById(R.id.btn_dialog_save).performClick();
        idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static QueryLeaveActivity myLeaves(MyLeaveActivity form) {
        form.findViewById(R.id.btn_myleaves).performClick();
        // Builds the screen from the intent that the button started.
        QueryLeaveActivity mine = Robolectric.buildActivity(QueryLeaveActivity.class, nextStarted(form)).setup().get();
        // Returns only once the list has loaded at least one leave.
        idleUntil(() -> rows(mine.findViewById(R.id.lv_list_leave)) > 0);
        return mine;
    }

    private static AboutLeaveDetailActivity detail(QueryLeaveActivity mine) {
        ListView list = mine.findViewById(R.id.lv_list_leave);
        // Clicks the first data row, after any headers.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        return Robolectric.buildActivity(AboutLeaveDetailActivity.class, nextStarted(mine)).setup().get();
    }

    /** Taps 去审批 on the leader's first row. */
    private static ApproveDialog goApprove(LeaveApproveActivity screen) {
        ListView list = screen.findViewById(R.id.lv_approve_list);
        idleUntil(() -> rows(list) > 0);
        // Builds the first data row and taps its 去审批 view, relying on the click listener the
        // adapter attaches in getView.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.item_work_approve_goapproval).performClick();
        return dialog(ApproveDialog.class);
    }

    private static void save(ApproveDialog approve, String idea) {
        ((EditText) approve.findViewById(R.id.et_dialog_approve_reason)).setText(idea);
        approve.findViewById(R.id.btn_dialog_save).performClick();
        // Waits for success, then clears the toasts so a later wait for the same text cannot match
        // this one.
        idleUntil(() -> "审批成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T dialog(Class<T> type) {
        // Waits until the newest dialog is of this type and showing; that isInstance check is what
        // makes the cast below hold.
        idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    private static void pick(Dialog dialog, int listId, int row) {
        ListView list = dialog.findViewById(listId);
        // Positions are used directly as row indexes, so these dialog lists must have no header
        // rows.
        list.performItemClick(null, row, 0);
    }

    /** Turns the wheels of the date(-time) picker to "yyyy-MM-dd[ HH:mm]" and saves. */
    private static void pickTime(Activity screen, int fieldId, String time) {
        screen.findViewById(fieldId).performClick();
        DateTimeDialog picker = dialog(DateTimeDialog.class);
        List<WheelView> wheels = new ArrayList<>();
        // Wheels are gathered in view-tree order, which must run year, month, day, hour, minute
        // for the offsets to line up.
        findWheels(picker.getWindow().getDecorView(), wheels);
        String[] parts = time.split("[- :]");
        // Offsets turn each part into its wheel index: years count from 1990, months and days from
        // 1, hours and minutes from 0. For example, month 10 becomes item 9, day 13 item 12 and
        // hour 09 item 9. A date without a time splits into three parts, so only the first three
        // wheels turn.
        int[] offsets = {1990, 1, 1, 0, 0};
        for (int i = 0; i < parts.length; i++) {
            wheels.get(i).setCurrentItem(Integer.parseInt(parts[i]) - offsets[i]);
        }
        picker.findViewById(R.id.btn_dialog_save).performClick();
        // The field must show exactly the string that was asked for.
        assertEquals(time, text(screen, fieldId));
    }

    private static void findWheels(View view, List<WheelView> wheels) {
        // A WheelView's own children are not searched.
        if (view instanceof WheelView) {
            wheels.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findWheels(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Data rows of a SuperListView (its pull header and load-more footer left out). */
    private static int rows(ListView list) {
        // Header and footer views are included in the adapter's count; for example, a count of 3
        // with one header and one footer is one data row. A list with no adapter yet counts as
        // zero.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The visible texts of a list row as shown, joined by spaces. */
    private static String row(Activity screen, int listId, int row) {
        ListView list = screen.findViewById(listId);
        // Waits until the row exists, so callers can read a list that is still loading.
        idleUntil(() -> rows(list) > row);
        StringBuilder texts = new StringBuilder();
        // The view is built fresh from the adapter, for the data row at this index after the
        // headers.
        collect(list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list), texts);
        // Each text is prefixed by a space, so trimming drops the leading one; visible texts A and
        // B give "A B".
        return texts.toString().trim();
    }

    private static void collect(View view, StringBuilder texts) {
        // An invisible or gone view is skipped together with all its children, so hidden labels
        // never reach the row text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
