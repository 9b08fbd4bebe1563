/*
 * Covers expense claims and notices. Claims are filed, withdrawn and approved on
 * ReimbursementBrowser screens, whose forms are HTML pages loaded from the test server. The
 * WebView does not run those pages, so submit fetches the page again, checks that it has the
 * fields and the js-call link, and hands the WebViewClient the URL the link would produce. Lists
 * are refreshed through onRefresh, counted with rows and read at position 1, the first data row
 * after the pull header. Grid badges confirm the counts the home screen shows.
 */
package com.zalvevia.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.main.activities.BulletinBoardActivity;
import com.zalvevia.kaoqin.main.activities.BulletinBoardDetail;
import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.activities.ReimbursementBrowser;
import com.zalvevia.kaoqin.main.activities.TripReimbursementActivity;
import com.zalvevia.kaoqin.main.activities.TripReimbursementApproveActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Expense claims (费用报销, 费用审批) and notices (公告通知), from the home grid. */
public class ExpenseTest extends AppTestSupport {

    @Test
    public void aClaimIsFiledListsAsWaitingAndIsCalledBack() throws Exception {
        TripReimbursementActivity claims = openApp(loginToMain(STAFF), "费用报销", TripReimbursementActivity.class);
        ReimbursementBrowser page = fileClaim(claims, "出差北京交通费", "356.5");
        // The page finishes only after the server has accepted the claim.
        idleUntil(page::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());

        ListView list = claims.findViewById(R.id.lv_reimbursement_list);
        // The new claim is looked for only after an explicit refresh.
        claims.onRefresh();
        idleUntil(() -> rows(list) == 1);
        assertEquals("出差北京交通费", text(list, 1, R.id.tv_reimbursement_content));
        assertEquals("待审批", text(list, 1, R.id.tv_reimbursement_status));

        list.performItemClick(null, 1, 0);
        ReimbursementBrowser detail = follow(claims, ReimbursementBrowser.class);
        // The detail HTML is fetched from the server, so this checks the page as served rather
        // than anything in the WebView.
        assertTrue(page(detail).contains("<td>出差北京交通费</td>"));
        Button undo = detail.findViewById(R.id.btn_reibursement_browser_right);
        // For one's own waiting claim the right button offers 撤消. Confirming with the dialog's
        // positive button withdraws the claim, and the refreshed list is then empty.
        assertEquals("撤消", undo.getText().toString());
        undo.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(detail::isFinishing);
        claims.onRefresh();
        idleUntil(() -> rows(list) == 0);
    }

    @Test
    public void theLeaderApprovesAndTheClaimantSeesItApproved() throws Exception {
        ReimbursementBrowser page = fileClaim(openApp(loginToMain(STAFF), "费用报销", TripReimbursementActivity.class),
                "客户招待餐费", "480");
        idleUntil(page::isFinishing);

        MainActivity leader = loginToMain(LEADER);
        // The leader's grid badge counts the one claim waiting for them.
        idleUntil(() -> "1".equals(badge(leader, "费用审批")));
        TripReimbursementApproveActivity approvals = openApp(leader, "费用审批", TripReimbursementApproveActivity.class);
        ListView list = approvals.findViewById(R.id.lv_reimbursement_list);
        idleUntil(() -> rows(list) == 1);
        assertEquals("张伟", text(list, 1, R.id.tv_reimbursement_username));
        list.performItemClick(null, 1, 0);
        ReimbursementBrowser detail = follow(approvals, ReimbursementBrowser.class);
        Button handle = detail.findViewById(R.id.btn_reibursement_browser_right);
        // For the approver the same button reads 处理 and opens the approval form, which is
        // submitted with its own fields.
        assertEquals("处理", handle.getText().toString());
        handle.performClick();
        submit(detail, new JSONObject().put("approval_result", "同意").put("approval_idea", "同意报销"));
        idleUntil(detail::isFinishing);

        TripReimbursementActivity mine = openApp(loginToMain(STAFF), "费用报销", TripReimbursementActivity.class);
        settle(); // the waiting tab's first load answers before the other tab is asked for
        // The approved claim is listed under the agree tab, not the waiting one.
        mine.findViewById(R.id.rb_reibursement_agree).performClick();
        ListView approved = mine.findViewById(R.id.lv_reimbursement_list);
        idleUntil(() -> rows(approved) == 1);
        assertEquals("同意", text(approved, 1, R.id.tv_reimbursement_status));
    }

    @Test
    public void aNoticeOpensAndIsMarkedRead() {
        // The controller is kept so the home screen can be paused and resumed below to reload its
        // badges.
        ActivityController<MainActivity> home = mainController(STAFF);
        // Both seeded notices start unread.
        idleUntil(() -> "2".equals(badge(home.get(), "公告通知")));
        BulletinBoardActivity board = openApp(home.get(), "公告通知", BulletinBoardActivity.class);
        ListView list = board.findViewById(R.id.lv_bulletions);
        idleUntil(() -> rows(list) == 2);
        assertEquals("关于国庆节放假安排的通知", text(list, 1, R.id.bulletin_title));
        assertEquals("未读", text(list, 1, R.id.bulletin_has_read));

        list.performItemClick(null, 1, 0);
        BulletinBoardDetail detail = follow(board, BulletinBoardDetail.class);
        WebView web = detail.findViewById(R.id.wv_bulletin_detail);
        // The notice body is loaded as data rather than from a URL, so the start of that data is
        // compared.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("国庆节10月1日至8日放假"));

        // Once the detail has been opened, a refresh shows the row as read.
        board.onRefresh();
        idleUntil(() -> "已读".equals(text(list, 1, R.id.bulletin_has_read)));
        // Resuming the home screen refetches the badge, now one lower.
        home.pause().resume();
        idleUntil(() -> "1".equals(badge(home.get(), "公告通知")));
    }

    @Test
    public void anIncompleteClaimIsRefused() throws Exception {
        // An empty title is refused on the client with a toast, and the page stays open.
        ReimbursementBrowser page = fileClaim(openApp(loginToMain(STAFF), "费用报销", TripReimbursementActivity.class),
                "", "20");
        idleUntil(() -> "请填写事由、金额和日期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
    }

    @Test
    public void aClaimWaitsForALeaderOnly() throws Exception {
        ReimbursementBrowser page = fileClaim(openApp(loginToMain(STAFF), "费用报销", TripReimbursementActivity.class),
                "办公用品", "88");
        idleUntil(page::isFinishing);

        // This user is not the claimant's leader, so the claim must not appear among their
        // approvals.
        TripReimbursementApproveActivity approvals = openApp(loginToMain("13800000004"), "费用审批",
                TripReimbursementApproveActivity.class);
        ListView list = approvals.findViewById(R.id.lv_reimbursement_list);
        // Waiting for the adapter first makes the zero a loaded result rather than a list that has
        // not answered yet.
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(0, rows(list));
    }

    /** Taps 申请 and submits the claim page with these fields. */
    private static ReimbursementBrowser fileClaim(TripReimbursementActivity claims, String title, String money)
            throws Exception {
        claims.findViewById(R.id.btn_reibursement_apply).performClick();
        ReimbursementBrowser page = follow(claims, ReimbursementBrowser.class);
        // Every claim uses the same date and an empty memo; only the title and money vary.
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
        // Fails if the page lacks the submit link or any typed field, so a changed form shows up
        // here.
        assertTrue(html.contains("href=\"js-call://\""));
        for (Iterator<String> keys = typed.keys(); keys.hasNext(); ) {
            assertTrue(html.contains("name=\"" + keys.next() + "\""));
        }
        // Hidden inputs must be written exactly as type, then name, then value. Each match is
        // added to the JSON and replaces a typed value of the same name; for example,
        // type="hidden" name="id" value="7" adds "id":"7".
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
        while (hidden.find()) {
            typed.put(hidden.group(1), hidden.group(2));
        }
        // URLEncoder percent-encodes the JSON and writes a space as +. For example, {"a":"b c"}
        // becomes %7B%22a%22%3A%22b+c%22%7D.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js-call://" + URLEncoder.encode(typed.toString(), "UTF-8"));
    }

    /** The page the browser screen shows, as the server serves it. */
    private static String page(Activity screen) throws Exception {
        WebView web = screen.findViewById(R.id.wv_reibursement_browser);
        // Reads the HTML by fetching the WebView's last loaded URL again.
        return fetch(shadowOf(web).getLastLoadedUrl());
    }

    /** The data rows of a list (its pull and load-more rows left out). */
    private static int rows(ListView list) {
        int rows = 0;
        for (int i = 0; i < list.getCount(); i++) {
            // A header or footer added with null data has a null item and is not counted.
            rows += list.getItemAtPosition(i) == null ? 0 : 1;
        }
        return rows;
    }

    /** The text the list row at this position shows in the view with this id. */
    private static String text(ListView list, int position, int id) {
        // Builds a fresh row view for the position, so the text is what the adapter binds now,
        // whether or not that row is on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
