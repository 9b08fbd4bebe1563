/*
 * Walks through company registration and the trial account screen by screen. Each screen is built
 * from the intent the previous one started, and the test types into its fields and taps its
 * buttons. Every controller opened through open() is recorded and destroyed after the test. The
 * SMS code that was sent is read from SMSSDK.lastCode, which is reset before each test, so null
 * means no code was asked for. Results are checked both on screen and in the users KaoqinServer
 * holds.
 */
package com.zalvevia.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvevia.kaoqin.main.activities.EnterpriseRegActivity;
import com.zalvevia.kaoqin.main.activities.EnterpriseRegSecondActivity;
import com.zalvevia.kaoqin.main.activities.EnterpriseRegThirdActivity;
import com.zalvevia.kaoqin.main.activities.LoginActivity;
import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.activities.TemporaryAccountActivity;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.fragments.TabMainFragment;
import com.zalvevia.kaoqin.server.KaoqinServer;

import cn.smssdk.SMSSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Company registration and the trial account, from the login screen's two links. */
public class RegistrationTest extends AppTestSupport {

    private static final String COMPANY = "星河科技有限公司";
    private static final String SHORT_NAME = "星河科技";
    private static final String MOBILE = "13700000001";
    /**
     * JUnit makes a new instance for each test, so this list only holds the current test's
     * screens.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void noCodeYet() {
        // lastCode is static; without this reset a code from an earlier test would satisfy the
        // waits and the null checks.
        SMSSDK.lastCode = null;
    }

    /** Destroyed, the screens stop hearing the SMSSDK callbacks of later tests. */
    @After
    public void destroyOpened() {
        for (ActivityController<?> controller : opened) {
            // Runs pause, stop and destroy in the order the activity lifecycle requires.
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume, so its views and listeners
        // exist on return.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Opens the screen behind one of the login screen's links. */
    private <T extends Activity> T fromLogin(int link, Class<T> type) {
        // A null intent leaves Robolectric to supply a default launch intent.
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(link).performClick();
        // The link opens its screen only through an intent, which is turned into a real activity
        // here.
        return open(type, nextStarted(login));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Fills in step one and asks for a code. */
    private static void companyDetails(EnterpriseRegActivity step1, String company, String mobile) {
        type(step1, R.id.et_reg_enterprise_name, company);
        type(step1, R.id.et_reg_enterprise_short_name, SHORT_NAME);
        // The short name is always SHORT_NAME; only the full name and the mobile vary between
        // tests.
        type(step1, R.id.et_reg_enterprise_phone, mobile);
        tap(step1, R.id.btn_reg_enterprise_verify_code);
    }

    private static String homeUserName(MainActivity main) {
        TabMainFragment home = (TabMainFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TabMainFragment.class.getSimpleName());
        // Asserting visibility checks that the home tab is the one shown, not only that the
        // fragment exists.
        assertTrue(home.isVisible());
        return ((TextView) home.getView().findViewById(R.id.tv_main_user_name)).getText().toString();
    }

    @Test
    public void aRegisteredCompanysAdminLandsOnTheHomeTab() {
        loginToMain(); // a user who logged off stays in HRApp.mSysUser
        EnterpriseRegActivity step1 = fromLogin(R.id.tv_login_reg, EnterpriseRegActivity.class);
        companyDetails(step1, COMPANY, MOBILE);
        // The code arrives asynchronously after the tap, so the test waits before typing it.
        idleUntil(() -> SMSSDK.lastCode != null);
        type(step1, R.id.et_reg_enterprise_verify_code, SMSSDK.lastCode);
        ((CheckBox) step1.findViewById(R.id.cb_reg_enterprise_agreement)).setChecked(true);
        tap(step1, R.id.btn_reg_enterprise_next);

        Activity step2 = open(EnterpriseRegSecondActivity.class, nextStarted(step1));
        // The mobile from step one comes through prefilled as the login name.
        assertEquals(MOBILE, ((EditText) step2.findViewById(R.id.et_reg_enterprise_second_name)).getText().toString());
        type(step2, R.id.et_reg_enterprise_second_pwd, "xinghe2025");
        type(step2, R.id.et_reg_enterprise_second_mail, "admin@xinghe.example");
        tap(step2, R.id.btn_reg_enterprise_second_next);

        Activity step3 = open(EnterpriseRegThirdActivity.class, nextStarted(step2));
        type(step3, R.id.et_reg_enterprise_third_name, "林晓");
        tap(step3, R.id.btn_reg_enterprise_third_next);

        MainActivity main = open(MainActivity.class, nextStarted(step3));
        assertEquals("林晓", homeUserName(main));
        assertEquals(COMPANY, HRApp.mSysUser.tenant_name);
        // The new company's users are looked up by the short name entered in step one.
        JSONObject admin = KaoqinServer.users(SHORT_NAME).get(0);
        assertEquals(1, admin.optInt("isAdmin"));
        assertEquals(MOBILE, admin.optString("login_name"));
        // Having a device_id shows the admin was logged in on this device.
        assertTrue(admin.has("device_id"));
    }

    @Test
    public void aWrongCodeGoesNoFurther() {
        EnterpriseRegActivity step1 = open(EnterpriseRegActivity.class, null);
        companyDetails(step1, COMPANY, MOBILE);
        idleUntil(() -> SMSSDK.lastCode != null);
        // Picks a code that differs from the one sent: if "1234" was sent it types "4321",
        // otherwise "1234".
        type(step1, R.id.et_reg_enterprise_verify_code, SMSSDK.lastCode.equals("1234") ? "4321" : "1234");
        ((CheckBox) step1.findViewById(R.id.cb_reg_enterprise_agreement)).setChecked(true);
        tap(step1, R.id.btn_reg_enterprise_next);

        idleUntil(() -> ShadowToast.showedToast("验证码错误"));
        // Settles after the toast so that any late navigation would show up in the next check.
        settle();
        assertNull(shadowOf(step1).getNextStartedActivity());
        assertTrue(KaoqinServer.users(COMPANY).isEmpty());
    }

    @Test
    public void aBadMobileAsksForNoCode() {
        EnterpriseRegActivity step1 = open(EnterpriseRegActivity.class, null);
        // A 10-digit number, one digit short of the 11 in MOBILE.
        companyDetails(step1, COMPANY, "1370000001");
        settle();

        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(SMSSDK.lastCode);
        // The phone field stays editable because no code request went out.
        assertTrue(step1.findViewById(R.id.et_reg_enterprise_phone).isEnabled());
    }

    @Test
    public void aCompanyNameTakenIsRefusedBeforeAnyCode() {
        EnterpriseRegActivity step1 = open(EnterpriseRegActivity.class, null);
        // Uses the name of the tenant KaoqinServer already has, so the name counts as taken.
        companyDetails(step1, KaoqinServer.tenantName(), MOBILE);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("该企业名称或简称已被注册", ShadowToast.getTextOfLatestToast());
        assertNull(SMSSDK.lastCode);
    }

    @Test
    public void theTrialLandsOnTheTrialTenantsHomeTab() {
        TemporaryAccountActivity trial = fromLogin(R.id.tv_login_experience, TemporaryAccountActivity.class);
        type(trial, R.id.et_temporary_phone, MOBILE);
        tap(trial, R.id.btn_temporary_verify_code);
        idleUntil(() -> SMSSDK.lastCode != null);
        type(trial, R.id.et_temporary_verify_code, SMSSDK.lastCode);
        tap(trial, R.id.btn_temporary_next);

        MainActivity main = open(MainActivity.class, nextStarted(trial));
        homeUserName(main);
        assertEquals("zalvevia", HRApp.mSysUser.tenant_code);
        // The logged-in mobile has to be one of the numbers in R.array.phones, not the one typed
        // in.
        assertTrue(Arrays.asList(main.getResources().getStringArray(R.array.phones)).contains(HRApp.mSysUser.mobile));
        // At least one trial user has a device_id, showing the trial logged this device in.
        assertTrue(KaoqinServer.users("zalvevia").stream().anyMatch(user -> user.has("device_id")));
    }

    @Test
    public void theTrialWithAWrongCodeDoesNotLogIn() {
        TemporaryAccountActivity trial = open(TemporaryAccountActivity.class, null);
        type(trial, R.id.et_temporary_phone, MOBILE);
        tap(trial, R.id.btn_temporary_verify_code);
        idleUntil(() -> SMSSDK.lastCode != null);
        type(trial, R.id.et_temporary_verify_code, SMSSDK.lastCode.equals("1234") ? "4321" : "1234");
        tap(trial, R.id.btn_temporary_next);

        idleUntil(() -> ShadowToast.showedToast("验证码错误"));
        settle();
        assertNull(shadowOf(trial).getNextStartedActivity());
        // No trial user has a device_id, so nothing was logged in.
        assertTrue(KaoqinServer.users("zalvevia").stream().noneMatch(user -> user.has("device_id")));
    }
}
