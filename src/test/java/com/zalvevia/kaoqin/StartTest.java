/*
 * Launches the splash screen and checks which activity it starts once the splash delay has passed.
 * The first start goes to login. A saved login goes straight to the main screen and rebuilds
 * HRApp.mSysUser. A saved value under "ep" that cannot be read sends the user back to login.
 */
package com.zalvevia.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.main.activities.LoginActivity;
import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.activities.SplashActivity;
import com.zalvevia.kaoqin.main.app.HRApp;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestSupport {

    @Test
    public void firstStartLeadsToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splashDelay();
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void nextStartLogsInWithTheSavedLogin() {
        loginToMain();
        // Clearing the session user makes the assertions below prove the splash rebuilt it from
        // the saved login.
        HRApp.mSysUser = null;

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splashDelay();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertNotNull(HRApp.mSysUser);
        assertEquals(STAFF, HRApp.mSysUser.mobile);
    }

    @Test
    public void aSavedLoginThatCannotBeReadLeadsToLogin() {
        loginToMain();
        HRApp.mSysUser = null;
        // Overwrites the saved value with text the splash cannot read.
        PreferencesUtil.setValue("ep", "abc");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splashDelay();
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
