package com.zalvevia.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.main.activities.BulletinBoardActivity;
import com.zalvevia.kaoqin.main.activities.BulletinBoardDetail;
import com.zalvevia.kaoqin.main.activities.LoginActivity;
import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.activities.ReimbursementBrowser;
import com.zalvevia.kaoqin.main.activities.TripReimbursementActivity;
import com.zalvevia.kaoqin.main.activities.TripReimbursementApproveActivity;
import com.zalvevia.kaoqin.main.fragments.TabMainFragment;
import com.zalvevia.kaoqin.server.KaoqinServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Expense claims (费用报销, 费用审批) and notices (公告通知), from the home grid. */
public class ExpenseTest extends AppTestSupport {

    private static final String LEADER = "13800000001";

    @Test
    public void aClaimIsFiledListsAsWaitingAndIsCalledBack() throws Exception {
        TripReimbursementActivity claims = openApp(login(STAFF).get(), "费用报销", TripReimbursementActivity.class);
        ReimbursementBrowser page = fileClaim(claims, "出差北京交通费", "356.5");
        idleUntil(page::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());

        ListView list = claims.findViewById(R.id.lv_reimbursement_list);
        claims.onRefresh();
        idleUntil(() -> rows(list) == 1);
        assertEquals("出差北京交通费", text(list, 1, R.id.tv_reimbursement_content));
        assertEquals("待审批", text(list, 1, R.id.tv_reimbursement_status));

        list.performItemClick(null, 1, 0);
        ReimbursementBrowser detail = follow(claims, ReimbursementBrowser.class);
        assertTrue(page(detail).contains("<td>出差北京交通费</td>"));
        Button undo = detail.findViewById(R.id.btn_reibursement_browser_right);
        assertEquals("撤消", undo.getText().toString());
        undo.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(detail::isFinishing);
        claims.onRefresh();
        idleUntil(() -> rows(list) == 0);
    }

    @Test
    public void theLeaderApprovesAndTheClaimantSeesItApproved() throws Exception {
        ReimbursementBrowser page = fileClaim(openApp(login(STAFF).get(), "费用报销", TripReimbursementActivity.class),
                "客户招待餐费", "480");
        idleUntil(page::isFinishing);

        MainActivity leader = login(LEADER).get();
        idleUntil(() -> "1".equals(badge(leader, "费用审批")));
        TripReimbursementApproveActivity approvals = openApp(leader, "费用审批", TripReimbursementApproveActivity.class);
        ListView list = approvals.findViewById(R.id.lv_reimbursement_list);
        idleUntil(() -> rows(list) == 1);
        assertEquals("张伟", text(list, 1, R.id.tv_reimbursement_username));
        list.performItemClick(null, 1, 0);
        ReimbursementBrowser detail = follow(approvals, ReimbursementBrowser.class);
        Button handle = detail.findViewById(R.id.btn_reibursement_browser_right);
        assertEquals("处理", handle.getText().toString());
        handle.performClick();
        submit(detail, new JSONObject().put("approval_result", "同意").put("approval_idea", "同意报销"));
        idleUntil(detail::isFinishing);

        TripReimbursementActivity mine = openApp(login(STAFF).get(), "费用报销", TripReimbursementActivity.class);
        settle(); // the waiting tab's first load answers before the other tab is asked for
        mine.findViewById(R.id.rb_reibursement_agree).performClick();
        ListView approved = mine.findViewById(R.id.lv_reimbursement_list);
        idleUntil(() -> rows(approved) == 1);
        assertEquals("同意", text(approved, 1, R.id.tv_reimbursement_status));
    }

    @Test
    public void aNoticeOpensAndIsMarkedRead() {
        ActivityController<MainActivity> home = login(STAFF);
        idleUntil(() -> "2".equals(badge(home.get(), "公告通知")));
        BulletinBoardActivity board = openApp(home.get(), "公告通知", BulletinBoardActivity.class);
        ListView list = board.findViewById(R.id.lv_bulletions);
        idleUntil(() -> rows(list) == 2);
        assertEquals("关于国庆节放假安排的通知", text(list, 1, R.id.bulletin_title));
        assertEquals("未读", text(list, 1, R.id.bulletin_has_read));

        list.performItemClick(null, 1, 0);
        BulletinBoardDetail detail = follow(board, BulletinBoardDetail.class);
        WebView web = detail.findViewById(R.id.wv_bulletin_detail);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("国庆节10月1日至8日放假"));

        board.onRefresh();
        idleUntil(() -> "已读".equals(text(list, 1, R.id.bulletin_has_read)));
        home.pause().resume();
        idleUntil(() -> "1".equals(badge(home.get(), "公告通知")));
    }

    @Test
    public void anIncompleteClaimIsRefused() throws Exception {
        ReimbursementBrowser page = fileClaim(openApp(login(STAFF).get(), "费用报销", TripReimbursementActivity.class),
                "", "20");
        idleUntil(() -> "请填写事由、金额和日期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
    }

    @Test
    public void aClaimWaitsForALeaderOnly() throws Exception {
        ReimbursementBrowser page = fileClaim(openApp(login(STAFF).get(), "费用报销", TripReimbursementActivity.class),
                "办公用品", "88");
        idleUntil(page::isFinishing);

        TripReimbursementApproveActivity approvals = openApp(login("13800000004").get(), "费用审批",
                TripReimbursementApproveActivity.class);
        ListView list = approvals.findViewById(R.id.lv_reimbursement_list);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(0, rows(list));
    }

    private static ActivityController<MainActivity> login(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, KaoqinServer.tenantName(), mobile);
        return Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup();
    }

    /** Taps the home grid entry with this name and opens the screen it starts. */
    private static <T extends Activity> T openApp(MainActivity main, String name, Class<T> type) {
        GridView grid = main.findViewById(R.id.gv_main_apps);
        int position = app(main, name);
        grid.performItemClick(null, position, position);
        return follow(main, type);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The to-do badge of a home grid entry as drawn, "" when hidden. */
    private static String badge(MainActivity main, String name) {
        GridView grid = main.findViewById(R.id.gv_main_apps);
        TextView badge = grid.getAdapter().getView(app(main, name), null, grid).findViewById(R.id.bv_todo_num);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private static int app(MainActivity main, String name) {
        TabMainFragment home = (TabMainFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TabMainFragment.class.getSimpleName());
        for (int i = 0; i < home.mainAppEntityList.size(); i++) {
            if (name.equals(home.mainAppEntityList.get(i).appName)) {
                return i;
            }
        }
        throw new AssertionError("no app " + name);
    }

    /** Taps 申请 and submits the claim page with these fields. */
    private static ReimbursementBrowser fileClaim(TripReimbursementActivity claims, String title, String money)
            throws Exception {
        claims.findViewById(R.id.btn_reibursement_apply).performClick();
        ReimbursementBrowser page = follow(claims, ReimbursementBrowser.class);
        submit(page, new JSONObject().put("title", title).put("money", money).put("cost_datetime", "2025-10-09")
                .put("memo", ""));
        return page;
    }

    /**
     * Does what the page the screen shows does when its submit link is tapped: its fields (the
     * typed ones, which it must have, and its hidden ones) go as percent-encoded JSON after js-call://.
     */
    private static void submit(Activity screen, JSONObject typed) throws Exception {
        WebView web = screen.findViewById(R.id.wv_reibursement_browser);
        String html = page(screen);
        assertTrue(html.contains("href=\"js-call://\""));
        for (Iterator<String> keys = typed.keys(); keys.hasNext(); ) {
            assertTrue(html.contains("name=\"" + keys.next() + "\""));
        }
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
        while (hidden.find()) {
            typed.put(hidden.group(1), hidden.group(2));
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js-call://" + URLEncoder.encode(typed.toString(), "UTF-8"));
    }

    /** The page the browser screen shows, as the server serves it. */
    private static String page(Activity screen) throws Exception {
        WebView web = screen.findViewById(R.id.wv_reibursement_browser);
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The data rows of a list (its pull and load-more rows left out). */
    private static int rows(ListView list) {
        int rows = 0;
        for (int i = 0; i < list.getCount(); i++) {
            rows += list.getItemAtPosition(i) == null ? 0 : 1;
        }
        return rows;
    }

    /** The text the list row at this position shows in the view with this id. */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
