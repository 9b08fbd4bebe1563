package com.zalvevia.kaoqin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zalvevia.kaoqin.common.utils.ActivityUtil;
import com.zalvevia.kaoqin.main.activities.LoginActivity;
import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.server.KaoqinServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the server replacement on loopback, a fresh user each test, and the
 * bounded waits for replies that come back on the HTTP threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestSupport {

    protected static final String STAFF = "13800000003";

    @Before
    public void startServer() {
        KaoqinServer.useIn();
        KaoqinServer.reset();
        HRApp.mSysUser = null;
    }

    /** Closes the screens the test left open: the app keeps them in a static list that outlives the test. */
    @After
    public void closeScreens() {
        ActivityUtil.exitApp();
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for a while without expecting anything. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next screen the activity opens. */
    protected static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void splashDelay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Types a tenant and mobile into the login screen and taps login. */
    protected static void typeLogin(LoginActivity login, String tenant, String mobile) {
        ((EditText) login.findViewById(R.id.et_username)).setText(tenant);
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs the staff member in through the login screen and opens the main screen it leads to. */
    protected static MainActivity loginToMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, KaoqinServer.tenantName(), STAFF);
        Intent main = nextStarted(login);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }
}
