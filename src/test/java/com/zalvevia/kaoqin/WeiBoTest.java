/*
 * Robolectric tests of the work-log feed. They post a report with a leader, photo and location to
 * KaoqinServer, comment on and praise a post, keep photos across a recreation, filter posts by
 * leader, and check the home grid badge. Robolectric only records activities started for result,
 * so each test builds the target activity from the recorded intent and later hands its result back
 * with receiveResult. idleUntil polls through the asynchronous loads. The location used when
 * adding a post comes from the "kaoqin.location" system property, which is cleared after each
 * test.
 */
package com.zalvevia.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.activities.WeiBoActivity;
import com.zalvevia.kaoqin.main.activities.WeiBoAddActivity;
import com.zalvevia.kaoqin.main.activities.WeiBoAddCommentActivity;
import com.zalvevia.kaoqin.main.activities.WeiBoDetailActivity;
import com.zalvevia.kaoqin.main.entity.MainAppEntity;
import com.zalvevia.kaoqin.main.entity.WorkWeiBo;
import com.zalvevia.kaoqin.server.KaoqinServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WeiBoTest extends AppTestSupport {

    @After
    public void noLocation() {
        // Clearing the property keeps the fixed location from reaching later tests.
        System.clearProperty("kaoqin.location");
    }

    /**
     * Finds the home grid entry by its app name. It throws AssertionError if the entry is absent,
     * so the test fails with a clear message.
     */
    private static MainAppEntity workLog(MainActivity main) {
        for (MainAppEntity entity : home(main).mainAppEntityList) {
            if ("工作日志".equals(entity.appName)) {
                return entity;
            }
        }
        throw new AssertionError("no 工作日志 on the home grid");
    }

    /** Taps 工作日志 on the home grid and waits for the feed's first page. */
    private static WeiBoActivity openFeed(MainActivity main) {
        WeiBoActivity feed = openApp(main, "工作日志", WeiBoActivity.class);
        // The feed loads its first page asynchronously, so the helper waits until at least one
        // post is listed.
        idleUntil(() -> posts(feed).size() > 0);
        return feed;
    }

    /**
     * Collects only WorkWeiBo items and skips other adapter items. A null adapter gives an empty
     * list, so callers can poll before the list is filled.
     */
    private static List<WorkWeiBo> posts(WeiBoActivity feed) {
        ListView list = (ListView) feed.findViewById(R.id.lv_weibo);
        List<WorkWeiBo> posts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof WorkWeiBo) {
                posts.add((WorkWeiBo) list.getItemAtPosition(i));
            }
        }
        return posts;
    }

    /** The feed's row for the post at this index, as the list draws it. */
    private static View row(WeiBoActivity feed, int index) {
        ListView list = (ListView) feed.findViewById(R.id.lv_weibo);
        // Position 0 of the adapter is not a post, so post index i sits at position i + 1. A fresh
        // view is built with no recycled view.
        return list.getAdapter().getView(index + 1, null, list);
    }

    /** The popup menu the screen shows last. */
    private static View popup() {
        // Reads the latest PopupWindow recorded by the application shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aReportWithAPhotoGoesToTheChosenLeaderAndHeadsTheFeed() throws Exception {
        // The third comma-separated part of this value is the address that the add screen and the
        // feed row are expected to show.
        System.setProperty("kaoqin.location", "39.909652,116.404177,北京市东城区东长安街1号");
        WeiBoActivity feed = openFeed(loginToMain(STAFF));
        feed.findViewById(R.id.header_btn_add_weibo).performClick();
        // The popup's log entry starts WeiBoAddActivity for result, and the test builds that
        // activity from the recorded intent.
        popup().findViewById(R.id.pop_add_log).performClick();
        Intent addIntent = shadowOf(feed).getNextStartedActivityForResult().intent;
        WeiBoAddActivity add = Robolectric.buildActivity(WeiBoAddActivity.class, addIntent).setup().get();
        settle();

        // Validation runs in order: an empty text is refused first, and a missing leader second.
        add.findViewById(R.id.header_btn_add_weibo_commit).performClick();
        assertEquals("请先输入日报内容", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_add_weibo_content)).setText("完成考勤报表导出");
        add.findViewById(R.id.header_btn_add_weibo_commit).performClick();
        assertEquals("请选择领导", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.btn_add_weibo_leader).performClick();
        // The leader list loads asynchronously, so the test waits until a dialog exists.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog leaders = ShadowDialog.getLatestDialog();
        ListView leaderList = (ListView) leaders.findViewById(R.id.lv_select_leave_leader);
        View leaderRow = leaderList.getAdapter().getView(0, null, leaderList);
        assertEquals("王建国", text(leaderRow, R.id.tv_item_select_copier_name));
        ((CheckBox) leaderRow.findViewById(R.id.cb_item_select_copier_select)).setChecked(true);
        leaders.findViewById(R.id.bt_copier_ok).performClick();
        assertEquals("王建国", text(add, R.id.btn_add_weibo_leader));

        add.findViewById(R.id.btn_add_weibo_image).performClick();
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a 60×40 PNG at the camera's EXTRA_OUTPUT path, so a real file exists when the
        // capture result arrives.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent());
        LinearLayout photos = (LinearLayout) add.findViewById(R.id.ll_add_weibo_photos_layout);
        // The thumbnail is added asynchronously, and exactly one ImageView is expected.
        idleUntil(() -> photos.getChildCount() == 1 && photos.getChildAt(0) instanceof ImageView);

        add.findViewById(R.id.btn_add_weibo_location).performClick();
        idleUntil(() -> text(add, R.id.tv_add_weibo_location).equals("北京市东城区东长安街1号"));
        add.findViewById(R.id.header_btn_add_weibo_commit).performClick();
        idleUntil(add::isFinishing);
        assertEquals("日报发送成功", ShadowToast.getTextOfLatestToast());

        // The newest stored post is the last in the server list. The chosen leader is stored by
        // id, and the image by a key the server can resolve to a kept file.
        JSONObject stored = KaoqinServer.posts().get(KaoqinServer.posts().size() - 1);
        assertEquals("[1]", stored.getJSONArray("leaders").toString());
        String key = stored.getJSONArray("images").getString(0);
        assertNotNull(KaoqinServer.file(key));

        // Passing the add screen's result back makes the feed reload, so the new post heads the
        // list.
        shadowOf(feed).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idleUntil(() -> posts(feed).get(0).content.equals("完成考勤报表导出"));
        View row = row(feed, 0);
        assertEquals("日报", text(row, R.id.weibo_type));
        assertEquals("北京市东城区东长安街1号", text(row, R.id.weibo_address));
        // The feed builds the image URL from the server base URL, "files/" and the stored key.
        assertEquals(KaoqinServer.baseUrl() + "files/" + key, posts(feed).get(0).images[0]);
        ImageView photo = (ImageView) row.findViewById(R.id.image_one);
        idleUntil(() -> photo.getVisibility() == View.VISIBLE && photo.getDrawable() != null);
    }

    @Test
    public void aCommentShowsInTheDetailAndTheFeedAndAPraiseIsTakenBack() throws Exception {
        WeiBoActivity feed = openFeed(loginToMain(STAFF));
        assertEquals("分享", posts(feed).get(1).type);
        ListView list = (ListView) feed.findViewById(R.id.lv_weibo);
        // Post index 1 is drawn at adapter position 2, hence the position and id of 2.
        list.performItemClick(row(feed, 1), 2, 2);
        Intent detailIntent = shadowOf(feed).getNextStartedActivityForResult().intent;
        WeiBoDetailActivity detail = Robolectric.buildActivity(WeiBoDetailActivity.class, detailIntent).setup().get();
        ListView comments = (ListView) detail.findViewById(R.id.lv_weibo_detail_comments);
        // In the detail list, position 0 is the post, position 1 is a TextView listing who praised
        // it, and comments start at position 2.
        View post = comments.getAdapter().getView(0, null, comments);
        TextView praises = (TextView) comments.getAdapter().getView(1, null, comments);
        idleUntil(() -> praises.getText().toString().equals("李娜 觉得很赞"));
        assertEquals("本周五下午三点全员大扫除,请各部门提前整理好办公区。", text(post, R.id.weibo_content));

        post.findViewById(R.id.weibo_add_comments).performClick();
        Intent commentIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        WeiBoAddCommentActivity add = Robolectric.buildActivity(WeiBoAddCommentActivity.class, commentIntent).setup().get();
        ((EditText) add.findViewById(R.id.et_add_comment_content)).setText("收到,准时参加");
        add.findViewById(R.id.btn_add_comment).performClick();
        idleUntil(add::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        shadowOf(detail).receiveResult(commentIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Three items means the post, the praise line and the one new comment.
        idleUntil(() -> comments.getAdapter().getCount() == 3);
        View comment = comments.getAdapter().getView(2, null, comments);
        assertEquals("张伟", text(comment, R.id.tv_comment_user_name));
        assertEquals("收到,准时参加", text(comment, R.id.tv_comment_content));
        // The post view built earlier now shows a comment count of 1.
        assertEquals("1", text(post, R.id.weibo_add_comments));

        // Praise toggles. The first click adds the logged-in user's id (3) after the existing 2,
        // and the second click removes it again.
        post.findViewById(R.id.weibo_add_praise).performClick();
        idleUntil(() -> praises.getText().toString().equals("李娜、张伟 觉得很赞"));
        assertEquals("[2,3]", KaoqinServer.posts().get(0).getJSONArray("praised_by").toString());
        post.findViewById(R.id.weibo_add_praise).performClick();
        idleUntil(() -> praises.getText().toString().equals("李娜 觉得很赞"));
        assertEquals("[2]", KaoqinServer.posts().get(0).getJSONArray("praised_by").toString());
        assertEquals("1", text(post, R.id.weibo_add_praise));

        // The back button sets the detail screen's result, and handing it to the feed updates the
        // comment and praise counts on row 1.
        detail.findViewById(R.id.header_btn_left).performClick();
        shadowOf(feed).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("1", text(row(feed, 1), R.id.weibo_add_comments));
        assertEquals("1", text(row(feed, 1), R.id.weibo_add_praise));
    }

    @Test
    public void photosSurviveARecreationAndAGalleryPickWithoutAFileIsRefused() throws Exception {
        loginToMain(STAFF);
        // The add screen is built directly with the share type, so no feed is involved.
        ActivityController<WeiBoAddActivity> add = Robolectric.buildActivity(WeiBoAddActivity.class,
                new Intent().putExtra("weibo_type", WeiBoAddActivity.WEIBO_TYPE_SHARE)).setup();
        add.get().findViewById(R.id.btn_add_weibo_image).performClick();
        // For this screen the image button opens a dialog that offers either picking an image or
        // taking a photo.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_pick_image).performClick();
        Intent pick = shadowOf(add.get()).getNextStartedActivityForResult().intent;
        // A content URI with no readable image behind it is refused with a toast, and no photo is
        // added.
        shadowOf(add.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("无法读取所选图片", ShadowToast.getTextOfLatestToast());

        add.get().findViewById(R.id.btn_add_weibo_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_take_photo).performClick();
        Intent camera = shadowOf(add.get()).getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(add.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idleUntil(() -> ((LinearLayout) add.get().findViewById(R.id.ll_add_weibo_photos_layout)).getChildAt(0) instanceof ImageView);
        Bundle state = new Bundle();
        // Saves the state from the live controller and builds a new activity from it with the same
        // intent. The photo must come back and be laid out, which is what the width check proves.
        add.saveInstanceState(state);
        WeiBoAddActivity again = Robolectric.buildActivity(WeiBoAddActivity.class, add.get().getIntent()).setup(state).get();
        LinearLayout photos = (LinearLayout) again.findViewById(R.id.ll_add_weibo_photos_layout);
        idleUntil(() -> photos.getChildCount() == 1 && photos.getChildAt(0) instanceof ImageView && photos.getChildAt(0).getWidth() > 0);
    }

    @Test
    public void aReportIsSeenByTheLeaderItWentToUnderHisFilterAndNotByOtherStaff() {
        WeiBoActivity feed = openFeed(loginToMain(LEADER));
        // Under the default filter the leader sees two posts.
        assertEquals(2, posts(feed).size());
        TextView type = (TextView) feed.findViewById(R.id.header_tv_select_wbtype);
        type.performClick();
        // The subordinate-log filter leaves only the staff member's post, and the header shows the
        // filter's name.
        popup().findViewById(R.id.weibo_type_staff_log).performClick();
        idleUntil(() -> posts(feed).size() == 1);
        assertEquals("下属日报", type.getText().toString());
        assertEquals("张伟", posts(feed).get(0).user_name);

        // Another staff login sees only the leader's post, not the report sent to the leader.
        List<WorkWeiBo> staffSees = posts(openFeed(loginToMain("13800000004")));
        assertEquals(1, staffSees.size());
        assertEquals("王建国", staffSees.get(0).user_name);
    }

    @Test
    public void theWorkLogBadgeCountsOthersNewPostsUntilTheFeedIsLeft() {
        // With the refresh time set in the past, the leader's work-log badge counts 1 once the
        // home grid has loaded.
        PreferencesUtil.setValue("refresh_time", "2025-09-01 00:00:00");
        ActivityController<MainActivity> main = mainController(LEADER);
        idleUntil(() -> workLog(main.get()).todoNum == 1);

        WeiBoActivity feed = openFeed(main.get());
        feed.findViewById(R.id.header_btn_left).performClick();
        // After the feed is visited and left, pausing and resuming the main screen recounts, and
        // the badge drops to 0.
        main.pause().resume();
        idleUntil(() -> workLog(main.get()).todoNum == 0);
    }
}
