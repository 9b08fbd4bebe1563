/*
 * Drives the admin and gathering screens end to end under Robolectric. Each test logs in through
 * AppTestSupport's helpers, opens a screen from the home grid, acts on its views, and checks both
 * the text of the list rows and what KaoqinServer holds afterwards. Robolectric does not launch
 * the activities a click starts, so the tests build them from the recorded intent and pass results
 * back by hand. Checks that depend on a reply wait in idleUntil first.
 */
package com.zalvevia.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.main.activities.AccountUnbindActivity;
import com.zalvevia.kaoqin.main.activities.FaceApprovalActivity;
import com.zalvevia.kaoqin.main.activities.FaceApprovalDetailActivity;
import com.zalvevia.kaoqin.main.activities.FaceCheckActivity;
import com.zalvevia.kaoqin.main.activities.GatherPointActivity;
import com.zalvevia.kaoqin.main.activities.GatherPointDetailActivity;
import com.zalvevia.kaoqin.main.activities.LoginActivity;
import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.fragments.TabMainFragment;
import com.zalvevia.kaoqin.server.KaoqinServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

/** The admin's face review (人脸审核) and device unbinding (账号解绑), and location gathering (位置采集). */
public class AdminGatherTest extends AppTestSupport {

    /**
     * Mobile used to log in as the administrator, the account that sees the review and unbinding
     * entries on the home grid.
     */
    private static final String ADMIN = "13800000002";
    /** 刘洋: his face waits for review and he has two gathering tasks in the seed. */
    private static final String LIU = "13800000004";

    @After
    public void clearLocation() {
        // Two tests feed a location through this system property; clearing it after each test
        // keeps it from reaching the next one.
        System.clearProperty("kaoqin.location");
    }

    /** Taps the home grid's entry with this name and opens the screen it starts. */
    private static <T extends Activity> ActivityController<T> tap(MainActivity main, String name, Class<T> screen) {
        GridView grid = main.findViewById(R.id.gv_main_apps);
        int position = app(main, name);
        // The click targets the grid child at the entry's position, so the entry must be among the
        // grid's laid-out children.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Robolectric records a started activity instead of launching it, so the recorded intent
        // is built into the screen here.
        return Robolectric.buildActivity(screen, nextStarted(main)).setup();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter, with no view to reuse, independent of which rows
        // the ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void anAdminGrantsAFaceFromItsDetailAndDeniesOneInline() throws Exception {
        FaceApprovalActivity review = openApp(loginToMain(ADMIN), "人脸审核", FaceApprovalActivity.class);
        ListView list = (ListView) review.findViewById(R.id.contacts_lvconcacts);
        // The list shows six contacts. A row's text runs section letter, name, status, then the
        // button labels, and the letter shows only on the first row of a section.
        idleUntil(() -> rowTexts(list).size() == 6);
        assertTrue(rowTexts(list).contains("刘洋 待认证 通过 拒绝"));
        int bar = review.findViewById(R.id.sidrbar).getLeft();
        // The side bar must lie to the right of the list without overlapping it.
        assertTrue(bar > 0 && list.getRight() <= bar);

        review.findViewById(R.id.header_tv_select_status).performClick();
        // The status filter opens as a popup window; picking the pending entry leaves two rows and
        // sets the header to that status.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.face_status_approving).performClick();
        idleUntil(() -> rowTexts(list).size() == 2);
        assertEquals(Arrays.asList("C 陈静 待认证 通过 拒绝", "L 刘洋 待认证 通过 拒绝"), rowTexts(list));
        assertEquals("待认证", ((TextView) review.findViewById(R.id.header_tv_select_status)).getText().toString());

        row(list, 1).findViewById(R.id.iv_face_image).performClick();
        Intent opened = nextStarted(review);
        FaceApprovalDetailActivity detail = Robolectric.buildActivity(FaceApprovalDetailActivity.class, opened).setup().get();
        detail.findViewById(R.id.btn_face_grant).performClick();
        idleUntil(detail::isFinishing);
        // The review screen does not get the result by itself, so the detail's result code and
        // intent are passed back by hand.
        shadowOf(review).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // After a grant, the row shows the granted status and no longer offers the two buttons.
        assertEquals("L 刘洋 认证通过", rowTexts(list).get(1));

        review.findViewById(R.id.header_tv_select_status).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.face_status_not_commit).performClick();
        // Picking face_status_not_commit brings all six rows back.
        idleUntil(() -> rowTexts(list).size() == 6);
        row(list, 0).findViewById(R.id.btn_face_deny).performClick();
        // The deny has to produce its toast, and the server record of the first row's user has to
        // hold face_auth_status "2".
        idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()) && "2".equals(KaoqinServer.faceOf("13800000005").optString("face_auth_status")));
        assertEquals(Arrays.asList("C 陈静 认证未通过", "L 李娜 未提交认证", "刘洋 认证通过"), rowTexts(list).subList(0, 3));
        // The earlier grant stays on the server as "1".
        assertEquals("1", KaoqinServer.faceOf(LIU).getString("face_auth_status"));
    }

    @Test
    public void aRowReusedForAUserWithoutAPhotoOpensNoOnesPhoto() {
        FaceApprovalActivity review = openApp(loginToMain(ADMIN), "人脸审核", FaceApprovalActivity.class);
        ListView list = (ListView) review.findViewById(R.id.contacts_lvconcacts);
        idleUntil(() -> rowTexts(list).size() == 6);
        // Row 0's view is passed as the view to reuse for row 1, whose user has no photo; tapping
        // the photo must then start no activity.
        View reused = list.getAdapter().getView(1, row(list, 0), list); // 陈静's row, with a photo, for 李娜
        reused.findViewById(R.id.iv_face_image).performClick();
        assertNull(shadowOf(review).getNextStartedActivity());
    }

    /** Makes this phone another device: another Wi-Fi MAC, and no device id kept from a login. */
    private static void anotherPhone() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A MAC unlike the one the first login sent makes this phone a different device to the
        // server.
        shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        PreferencesUtil.removeKey("info");
    }

    @Test
    public void anAdminUnbindsADeviceAndTheUserLogsInFromAnother() throws Exception {
        // The first login binds the staff account to this phone, so the login below is refused.
        loginToMain(STAFF);
        anotherPhone();
        LoginActivity refused = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(refused, KaoqinServer.tenantName(), STAFF);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该账号已绑定其他设备,请联系管理员解绑", ShadowToast.getTextOfLatestToast());

        AccountUnbindActivity unbind = openApp(loginToMain(ADMIN), "账号解绑", AccountUnbindActivity.class);
        ListView list = (ListView) unbind.findViewById(R.id.contacts_lvconcacts);
        idleUntil(() -> rowTexts(list).size() == 6);
        ((TextView) unbind.findViewById(R.id.filter_edit)).setText("张");
        assertEquals(Arrays.asList("Z 张伟 13800000003 解绑"), rowTexts(list));
        row(list, 0).findViewById(R.id.btn_account_unbind).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 解除手机绑定
        idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // The unbind removes device_id from the user's record on the server.
        assertFalse(KaoqinServer.userByMobile(STAFF).has("device_id"));

        loginToMain(STAFF);
        // The next login binds the new MAC as device_id.
        assertEquals("0a:1b:2c:3d:4e:5f", KaoqinServer.userByMobile(STAFF).getString("device_id"));
    }

    @Test
    public void aContactWithAnEmptyNameIsListedUnderHash() throws Exception {
        AccountUnbindActivity unbind = openApp(loginToMain(ADMIN), "账号解绑", AccountUnbindActivity.class);
        ListView list = (ListView) unbind.findViewById(R.id.contacts_lvconcacts);
        idleUntil(() -> rowTexts(list).size() == 6);
        // Feeds a reply straight into the screen, as if it came from the server: a user with an
        // empty name plus one user from the seed.
        unbind.handleServerData(new JSONObject("{status_code:'00',data:[{user_id:9,user_name:'',mobile:'13800000009'},"
                + "{user_id:3,user_name:'张伟',mobile:'13800000003'}]}"), null, true, 0);
        // The nameless contact sorts after the letters under "#", and its empty name leaves two
        // spaces in the row text.
        assertEquals(Arrays.asList("Z 张伟 13800000003 解绑", "#  13800000009 解绑"), rowTexts(list));
    }

    @Test
    public void aGatheringTaskOpensOnTheMapAtMyLocationAndStoresThePoint() throws Exception {
        // Fake location given as latitude, longitude and address; the map screen shows this
        // address and stores this point.
        System.setProperty("kaoqin.location", "39.915,116.41,北京市东城区王府井大街1号");
        ActivityController<GatherPointActivity> controller = tap(loginToMain(LIU), "位置采集", GatherPointActivity.class);
        GatherPointActivity tasks = controller.get();
        ListView list = (ListView) tasks.findViewById(R.id.lv_gather_point);
        idleUntil(() -> rowTexts(list).size() == 2);
        assertEquals("采集名称:城东仓库 创建时间:2025-09-25 09:00:00", rowTexts(list).get(0));

        list.performItemClick(row(list, 0), 0, 0);
        // Clicking a task records an intent for the map screen, which is built here.
        GatherPointDetailActivity map = Robolectric.buildActivity(GatherPointDetailActivity.class, nextStarted(tasks)).setup().get();
        TextView address = (TextView) map.findViewById(R.id.tv_gather_address);
        idleUntil(() -> address.getText().length() > 0);
        assertEquals("北京市东城区王府井大街1号", address.getText().toString());
        MapView view = (MapView) ((ViewGroup) map.findViewById(R.id.rl_gather_maplayout)).getChildAt(0);
        // The map is centred on the given latitude.
        assertEquals(39.915, view.getMap().getMapStatus().target.latitude, 1e-9);
        map.findViewById(R.id.btn_gather).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("位置采集成功"));

        JSONObject stored = KaoqinServer.gathers().get(0);
        // The point is stored with point_x as longitude and point_y as latitude, together with the
        // address, and only on the first task.
        assertEquals(116.41, stored.getDouble("point_x"), 1e-9);
        assertEquals(39.915, stored.getDouble("point_y"), 1e-9);
        assertEquals("北京市东城区王府井大街1号", stored.getString("address"));
        assertFalse(KaoqinServer.gathers().get(1).has("point_x"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_common_tips_close).performClick();
        // Closing the success dialog finishes the map screen.
        assertTrue(map.isFinishing());
        // Resuming the task list reloads it; the gathered task drops out, leaving one row.
        controller.pause().resume();
        idleUntil(() -> rowTexts(list).equals(Arrays.asList("采集名称:客户现场 创建时间:2025-09-26 14:30:00")));
    }

    @Test
    public void theOpenGatheringTasksShowAsTheEntrysCount() {
        MainActivity main = loginToMain(LIU);
        // The entry's badge shows the number of open tasks, two for LIU.
        idleUntil(() -> "2".equals(badge(main, "位置采集")));
    }

    @Test
    public void aGrantedFaceLetsItsUserCheckInByFace() {
        FaceApprovalActivity review = openApp(loginToMain(ADMIN), "人脸审核", FaceApprovalActivity.class);
        ListView list = (ListView) review.findViewById(R.id.contacts_lvconcacts);
        idleUntil(() -> rowTexts(list).size() == 6);
        // Grants from the list row itself rather than from the detail screen.
        row(list, rowTexts(list).indexOf("刘洋 待认证 通过 拒绝")).findViewById(R.id.btn_face_grant).performClick();
        idleUntil(() -> "1".equals(KaoqinServer.faceOf(LIU).optString("face_auth_status")));

        System.setProperty("kaoqin.location", "39.910452,116.404977,北京市东城区东长安街1号");
        FaceCheckActivity face = openApp(loginToMain(LIU), "人脸打卡", FaceCheckActivity.class);
        // With the face granted, the face check screen reaches its scanning layout.
        idleUntil(() -> face.findViewById(R.id.rl_face_scan_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void staffHaveNoAdminEntriesAndTheServerRefusesThemTheList() {
        TabMainFragment home = home(loginToMain(STAFF));
        // None of a staff login's home entries is one of the two admin entries.
        for (int i = 0; i < home.mainAppEntityList.size(); i++) {
            assertFalse(Arrays.asList("人脸审核", "账号解绑").contains(home.mainAppEntityList.get(i).appName));
        }
        // Opening the unbinding screen directly still asks the server, which answers with a
        // no-permission toast.
        Robolectric.buildActivity(AccountUnbindActivity.class).setup();
        idleUntil(() -> "没有管理员权限".equals(ShadowToast.getTextOfLatestToast()));
    }
}
