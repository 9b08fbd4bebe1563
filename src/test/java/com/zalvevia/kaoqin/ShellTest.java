package com.zalvevia.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.Consts;
import com.zalvevia.kaoqin.main.activities.BulletinBoardActivity;
import com.zalvevia.kaoqin.main.activities.LoginActivity;
import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.activities.SettingActivity;
import com.zalvevia.kaoqin.main.activities.SettingMessageActivity;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.db.HRDB;
import com.zalvevia.kaoqin.main.fragments.ChatFragment;
import com.zalvevia.kaoqin.main.fragments.MoreFragment;
import com.zalvevia.kaoqin.main.fragments.TabMainFragment;
import com.zalvevia.kaoqin.server.KaoqinServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

public class ShellTest extends AppTestSupport {

    /**
     * Fragments are found by the tag of their simple class name; this is null until the fragment
     * is added and its view made.
     */
    private static View fragmentView(MainActivity main, Class<?> type) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return fragment == null ? null : fragment.getView();
    }

    /** The text of a badge, or null while it is hidden. */
    private static String badge(View badge) {
        // Returning null for a hidden badge lets assertNull tell a hidden badge from one with
        // empty text.
        return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : null;
    }

    /** The grid cell of the home tab that is labelled appName. */
    private static View cell(MainActivity main, String appName) {
        // The grid has child views only after it is laid out, so the looper is run briefly before
        // its cells are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        GridView grid = fragmentView(main, TabMainFragment.class).findViewById(R.id.gv_main_apps);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (appName.equals(((TextView) cell.findViewById(R.id.tv_app_name)).getText().toString())) {
                return cell;
            }
        }
        // Failing with the label makes a missing cell show which one was expected, rather than
        // ending in a null pointer.
        throw new AssertionError("no cell " + appName);
    }

    /** Opens 设置 from the More tab. */
    static SettingActivity openSetting(MainActivity main) {
        main.findViewById(R.id.ll_tab_more).performClick();
        // The More tab's fragment is added later on the main looper, so its view is not there
        // straight after the click.
        idleUntil(() -> fragmentView(main, MoreFragment.class) != null);
        fragmentView(main, MoreFragment.class).findViewById(R.id.tv_more_setting).performClick();
        // Robolectric does not launch started activities, so the settings screen is built from the
        // intent the main screen started.
        return Robolectric.buildActivity(SettingActivity.class, nextStarted(main)).setup().get();
    }

    @Test
    public void todoCountsShowOnTheTabAndTheirGridEntries() {
        MainActivity main = loginToMain();
        idleUntil(() -> "2".equals(badge(main.findViewById(R.id.bv_check))));

        assertEquals("2", badge(cell(main, "公告通知").findViewById(R.id.bv_todo_num)));
        assertNull(badge(cell(main, "请假审批").findViewById(R.id.bv_todo_num)));
    }

    @Test
    public void aPushPostsANotificationThatOpensItsScreenAndRefreshesTheCounts() {
        MainActivity main = loginToMain();
        idleUntil(() -> "2".equals(badge(main.findViewById(R.id.bv_check))));
        // Marking notice 1 read on the server is what makes the refresh after the push bring the
        // counts from 2 down to 1.
        KaoqinServer.readNotice("1", STAFF);

        // The push payload is JSON under the body extra; its custom field names the push type that
        // picks the screen to open.
        Intent message = new Intent().putExtra("body",
                "{\"body\":{\"title\":\"公告通知\",\"text\":\"办公区网络升级公告\",\"custom\":\"GongGaoTongZhi\"}}");
        Robolectric.buildService(PushAgent.getInstance(main).getPushIntentServiceClass(), message).create().startCommand(0, 1);
        NotificationManager manager = main.getSystemService(NotificationManager.class);
        idleUntil(() -> shadowOf(manager).getNotification(8) != null);

        Notification notification = shadowOf(manager).getNotification(8);
        assertEquals("办公区网络升级公告", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BulletinBoardActivity.class.getName(), tap.getComponent().getClassName());
        idleUntil(() -> "1".equals(badge(main.findViewById(R.id.bv_check))));
        assertEquals("1", badge(cell(main, "公告通知").findViewById(R.id.bv_todo_num)));
    }

    @Test
    public void pushSettingsAreFetchedShownAndSaved() {
        SettingActivity setting = openSetting(loginToMain());
        setting.findViewById(R.id.setting_message_notify).performClick();
        SettingMessageActivity settings = Robolectric.buildActivity(SettingMessageActivity.class, nextStarted(setting)).setup().get();
        CheckBox notices = settings.findViewById(R.id.cb_setting_message_ggtz);
        assertTrue(notices.isChecked());
        // Settling first lets the fetched settings land, so they cannot overwrite the click that
        // follows.
        settle();

        notices.performClick();
        // Unchecking saves 0 both in the preferences and on the server.
        idleUntil(() -> PreferencesUtil.getInt("GongGaoTongZhi") == 0 && KaoqinServer.pushSettingOf(STAFF, "GongGaoTongZhi") == 0);

        // With the preferences cleared, the 0 seen after logging in again can only have come from
        // the server; untouched types stay 1.
        PreferencesUtil.clearAll();
        loginToMain();
        idleUntil(() -> PreferencesUtil.getInt("GongGaoTongZhi") == 0);
        assertEquals(1, PreferencesUtil.getInt("WeiBoRiBao"));
    }

    @Test
    public void theDeviceTokenIsReportedForTheUser() {
        MainActivity main = loginToMain();
        String token = UmengRegistrar.getRegistrationId(main);
        idleUntil(() -> KaoqinServer.deviceOf(STAFF) != null && token.equals(KaoqinServer.deviceOf(STAFF).optString("device_token")));
        assertEquals("ANDROID", KaoqinServer.deviceOf(STAFF).optString("device_type"));
    }

    @Test
    public void yesterdaysLocalLogIsUploadedAndRemovedOnStart() {
        Calendar cal = Calendar.getInstance();
        // The yyyy-MM-dd day string is the key that insertData stores a log row under and
        // queryData reads it back by.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(cal.getTime());
        cal.add(Calendar.DATE, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(cal.getTime());
        HRDB.getInstance(RuntimeEnvironment.getApplication()).insertData("退出", "退出软件", yesterday + " 18:00:00", yesterday);

        MainActivity main = loginToMain();
        idleUntil(() -> KaoqinServer.logsOf(STAFF).stream().anyMatch(e -> e.optString("operate_type").equals("本地")));

        JSONObject uploaded = KaoqinServer.logsOf(STAFF).stream().filter(e -> e.optString("operate_type").equals("本地")).findFirst().get();
        assertEquals(yesterday + " 18:00:00", uploaded.optString("operate_time"));
        // queryData returns null once a day has no rows left, while today's rows, such as the
        // login, stay.
        idleUntil(() -> HRDB.getInstance(main).queryData(yesterday) == null);
        assertTrue(HRDB.getInstance(main).queryData(today).stream().anyMatch(l -> l.content.equals("登录成功")));
    }

    @Test
    public void anEarlierDaysLocalLogIsUploadedTooAndThenRemoved() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -3);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(cal.getTime());
        HRDB.getInstance(RuntimeEnvironment.getApplication()).insertData("退出", "退出软件", day + " 18:00:00", day);

        MainActivity main = loginToMain();
        idleUntil(() -> KaoqinServer.logsOf(STAFF).stream().anyMatch(e -> e.optString("operate_time").equals(day + " 18:00:00")));
        idleUntil(() -> HRDB.getInstance(main).queryData(day) == null);
    }

    /** A contacts reply that is a page ends the loading with a message. */
    @Test
    public void aContactsReplyThatIsAPageShowsAMessage() {
        // GET_CONTACTS_URL is a static field, so it is restored in finally; otherwise later tests
        // in the same run would fetch contacts from the page.
        String url = API.GET_CONTACTS_URL;
        MainActivity main = loginToMain();
        // Clearing old dialogs stops one left from the login from satisfying the wait below.
        ShadowAlertDialog.reset();
        // This address answers with a page instead of contacts data.
        API.GET_CONTACTS_URL = API.HTTP_BASE_URL + "api/app/leave/detail.html";
        try {
            main.findViewById(R.id.ll_tab_office).performClick();
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "当前网络环境稍差,请重试。".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        } finally {
            API.GET_CONTACTS_URL = url;
        }
    }

    @Test
    public void aRefusedChatConnectShowsTheMessage() {
        MainActivity main = loginToMain();
        // With the user removed from the server, the chat login is refused and the chat fragment
        // is never added.
        KaoqinServer.removeUser(STAFF);

        main.findViewById(R.id.ll_tab_attendance).performClick();
        idleUntil(() -> "消息登录失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(fragmentView(main, ChatFragment.class));
    }

    @Test
    public void aScreenReloadsTheLostUserFromItsFile() {
        MainActivity main = loginToMain();
        // Only the in-memory user is cleared; the screen must read it back from the user file and
        // stay open.
        HRApp.mSysUser = null;

        SettingActivity setting = openSetting(main);
        assertEquals(STAFF, HRApp.mSysUser.mobile);
        assertFalse(setting.isFinishing());
    }

    @Test
    public void withoutTheUserFileAScreenSendsBackToLogin() {
        MainActivity main = loginToMain();
        // With the user file gone as well, the screen shows the expiry toast, starts the login
        // screen and finishes both activities.
        new File(Consts.USER_FILE_PATH(main), "user").delete();
        HRApp.mSysUser = null;

        SettingActivity setting = openSetting(main);
        assertEquals("会话已过期,请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theUpdateCheckOffersNothingAndTheAppGoesOn() {
        // The property is cleared in finally so no later test in the same run sees this upgrade
        // mode.
        System.setProperty("kaoqin.umeng.upgrade_mode", "1");
        try {
            MainActivity main = loginToMain();
            settle();
            assertFalse(main.isFinishing());
            assertTrue(fragmentView(main, TabMainFragment.class).isShown());
        } finally {
            System.clearProperty("kaoqin.umeng.upgrade_mode");
        }
    }
}
