package com.zalvevia.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.common.utils.ActivityUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.activities.LoginActivity;
import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.fragments.TabMainFragment;
import com.zalvevia.kaoqin.server.KaoqinServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the server replacement on loopback, a fresh user each test, and the
 * bounded waits for replies that come back on the HTTP threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestSupport {

    /** 张伟 of 技术部, whose rule is at 研发中心. */
    protected static final String STAFF = "13800000003";
    /** 王建国, head of 总经办, whose rule (全部成员) is at 公司总部. */
    protected static final String LEADER = "13800000001";

    @Before
    public void startServer() {
        // Each test starts from the seed data.
        KaoqinServer.useIn();
        KaoqinServer.reset();
        // mSysUser is static, so the user logged in by the previous test would otherwise still be
        // set.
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
            // Replies come back on HTTP threads and are posted to the main looper, which is PAUSED
            // and runs them only when idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // This check comes after the condition, so a condition that holds at the last moment
            // still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Gives the HTTP threads time to post their replies between two idles.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for a while without expecting anything. */
    protected static void settle() {
        // Twenty rounds of 25 ms, about half a second. Use it where a test asserts that nothing
        // happened, since there is no condition to wait for.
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
        // getNextStartedActivity takes the intent off the queue, so the one it returns must be
        // kept. The array lets the lambda store it.
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void splashDelay() {
        // Advances the paused looper's clock by two seconds and runs what falls due, with no real
        // waiting.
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
        return loginToMain(STAFF);
    }

    /** Logs this mobile in through the login screen and opens the main screen it leads to. */
    protected static MainActivity loginToMain(String mobile) {
        return mainController(mobile).get();
    }

    /** As loginToMain(mobile), for a test that pauses and resumes the main screen. */
    protected static ActivityController<MainActivity> mainController(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, KaoqinServer.tenantName(), mobile);
        // The main screen is built from the intent the login screen started, so it gets whatever
        // extras the login passed.
        return Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup();
    }

    protected static TabMainFragment home(MainActivity main) {
        // The home fragment is found by its tag, its class's simple name.
        return (TabMainFragment) main.getSupportFragmentManager().findFragmentByTag(TabMainFragment.class.getSimpleName());
    }

    /** The position of the home grid's entry with this name. */
    protected static int app(MainActivity main, String name) {
        TabMainFragment home = home(main);
        for (int i = 0; i < home.mainAppEntityList.size(); i++) {
            if (name.equals(home.mainAppEntityList.get(i).appName)) {
                return i;
            }
        }
        throw new AssertionError("no app " + name);
    }

    /** Taps the home grid's entry with this name and opens the screen it starts. */
    protected static <T extends Activity> T openApp(MainActivity main, String name, Class<T> type) {
        GridView grid = main.findViewById(R.id.gv_main_apps);
        int position = app(main, name);
        // No view is passed; only the position picks the entry.
        grid.performItemClick(null, position, position);
        return follow(main, type);
    }

    /** Opens the screen the activity starts next, which must be of this type. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        // Fails early when the tap opened some other screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The to-do badge of a home grid entry as drawn, "" when hidden. */
    protected static String badge(MainActivity main, String name) {
        GridView grid = main.findViewById(R.id.gv_main_apps);
        // A fresh view from the adapter, drawn from the entry's current data rather than read off
        // the screen.
        TextView badge = grid.getAdapter().getView(app(main, name), null, grid).findViewById(R.id.bv_todo_num);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The texts of each row of the list, a row's visible TextViews joined by spaces. */
    protected static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<>();
        // Before the adapter is set, the result is an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // trim drops the space text() leaves after the last TextView.
            rows.add(text(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    /** The visible TextViews in the view, each text followed by a space. */
    protected static String text(View view) {
        // A hidden or gone view adds nothing, nor do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Always one space after the text, even an empty one, which is how double spaces
            // appear between fields.
            return ((TextView) view).getText() + " ";
        }
        String text = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += text(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    /** What the server serves at this address. */
    protected static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The same, as text. */
    protected static String fetch(String url) throws Exception {
        return new String(download(url), StandardCharsets.UTF_8);
    }

    /** Taps a check-in button while check-ins go to an address the server does not serve, and waits until it can be tapped again. */
    protected static void tapWhileCheckInsFail(View button) {
        String url = API.CHECK_URL;
        // A path the server does not serve, so the check-in fails.
        API.CHECK_URL = API.HTTP_BASE_URL + "api/none.json";
        try {
            button.performClick();
            idleUntil(button::isClickable);
        } finally {
            // Restored in finally: CHECK_URL is static, and a timed-out wait would otherwise leave
            // later tests posting to the dead address.
            API.CHECK_URL = url;
        }
    }
}
