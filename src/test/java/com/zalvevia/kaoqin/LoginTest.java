/*
 * Drives the login screen under Robolectric and checks both the screens it leads to and what
 * KaoqinServer records. A successful login must land on a visible home tab, store a device_id on
 * the server's user entry and write a first log entry. An empty field, an unknown mobile and a
 * reply that is a page rather than login data must each leave the login screen open with no other
 * activity started.
 */
package com.zalvevia.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.activities.LoginActivity;
import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.fragments.TabMainFragment;
import com.zalvevia.kaoqin.server.KaoqinServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestSupport {

    @Test
    public void loginOpensTheHomeTab() {
        MainActivity main = loginToMain();

        // The home fragment is looked up by a tag equal to its simple class name, the same scheme
        // MainActivityTest.shown relies on. A missing fragment would make the cast yield null and
        // fail at isVisible.
        TabMainFragment home = (TabMainFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TabMainFragment.class.getSimpleName());
        assertTrue(home.isVisible());
        assertEquals("张伟", ((TextView) home.getView().findViewById(R.id.tv_main_user_name)).getText().toString());
        // Login must both add a device_id to STAFF's server entry and make the login record the
        // first log (index 0) for STAFF.
        assertTrue(KaoqinServer.userByMobile(STAFF).has("device_id"));
        assertEquals("登录", KaoqinServer.logsOf(STAFF).get(0).optString("operate_module"));
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The tenant is filled and the mobile left empty, so a single empty field is enough to
        // trigger the check.
        typeLogin(login, KaoqinServer.tenantName(), "");
        settle();

        assertEquals("企业信息和手机号均不能为空", ShadowToast.getTextOfLatestToast());
        // Because no activity started and no device_id was stored, the check must have stopped the
        // login before anything reached the server.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(KaoqinServer.userByMobile(STAFF).has("device_id"));
    }

    @Test
    public void anUnknownMobileShowsTheServerMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, KaoqinServer.tenantName(), "13912345678");
        // The toast only appears once the server has answered, so the test waits for it instead of
        // settling once.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("企业或手机号不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The screen stays open with its login button visible, so the user can try again.
        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
    }

    @Test
    public void aLoginReplyThatIsAPageShowsAMessage() {
        // LOGIN_URL is a mutable static. Pointing it at a page under the same base URL makes the
        // reply something other than login data. The finally block restores it so that later tests
        // in the same JVM log in normally.
        String url = API.LOGIN_URL;
        API.LOGIN_URL = API.HTTP_BASE_URL + "api/app/leave/detail.html";
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            typeLogin(login, KaoqinServer.tenantName(), STAFF);
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("当前网络环境稍差,请重试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            API.LOGIN_URL = url;
        }
    }
}
