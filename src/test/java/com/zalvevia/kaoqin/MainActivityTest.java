/*
 * Checks MainActivity after a login. Each bottom-tab click must show its fragment and hide the
 * previous one. Pressing back must ask for confirmation, then log the exit on the server, delete
 * the stored user file and finish the activity.
 */
package com.zalvevia.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.zalvevia.kaoqin.main.Consts;
import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.fragments.ChatFragment;
import com.zalvevia.kaoqin.main.fragments.MoreFragment;
import com.zalvevia.kaoqin.main.fragments.TabContactsFragment;
import com.zalvevia.kaoqin.main.fragments.TabMainFragment;
import com.zalvevia.kaoqin.server.KaoqinServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

public class MainActivityTest extends AppTestSupport {

    /**
     * Answers the fragment tagged with the type's simple name only while it is visible, else null.
     * That lets it serve both as a wait condition and as an assertion that a tab is hidden.
     */
    private static Fragment shown(MainActivity main, Class<?> type) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    @Test
    public void theFourTabsSwitch() {
        final MainActivity main = loginToMain();

        // Tab ids don't match fragment names: ll_tab_office shows TabContactsFragment and
        // ll_tab_attendance shows ChatFragment.
        main.findViewById(R.id.ll_tab_office).performClick();
        idleUntil(() -> shown(main, TabContactsFragment.class) != null);
        assertFalse(main.getSupportFragmentManager().findFragmentByTag(TabMainFragment.class.getSimpleName()).isVisible());

        main.findViewById(R.id.ll_tab_more).performClick();
        idleUntil(() -> shown(main, MoreFragment.class) != null);

        main.findViewById(R.id.ll_tab_attendance).performClick();
        idleUntil(() -> shown(main, ChatFragment.class) != null);

        main.findViewById(R.id.ll_tab_check).performClick();
        idleUntil(() -> shown(main, TabMainFragment.class) != null);
        assertTrue(shown(main, ChatFragment.class) == null);
    }

    @Test
    public void backAsksAndExitIsLogged() {
        MainActivity main = loginToMain();
        // The user file must exist after login, so its absence at the end proves that the exit
        // removed it.
        File userFile = new File(Consts.USER_FILE_PATH(main), "user");
        assertTrue(userFile.exists());

        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_dialog_common_message)).getText().toString().startsWith("确定退出"));
        dialog.findViewById(R.id.btn_dialog_common_ok).performClick();

        // The exit log arrives after the dialog's OK, so the test waits for a second entry after
        // the login one and then reads the last entry.
        idleUntil(() -> KaoqinServer.logsOf(STAFF).size() >= 2);
        List<JSONObject> logs = KaoqinServer.logsOf(STAFF);
        assertEquals("退出软件", logs.get(logs.size() - 1).optString("content"));
        assertFalse(userFile.exists());
        assertTrue(main.isFinishing());
    }
}
