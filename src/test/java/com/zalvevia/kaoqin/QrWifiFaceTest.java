/*
 * Drives the QR, Wi-Fi and face check-in screens under Robolectric and checks both what each
 * screen shows or speaks and what KaoqinServer stored. QR tests hand code text straight to the
 * reader view and then wait on SpeechSynthesizer.lastText or the result view. That text is either
 * decoded from the image KaoqinServer serves or made up. Each test starts with the kaoqin.location
 * property set by @Before and with lastText cleared. A test that needs another position overwrites
 * the property, and @After removes it. Wi-Fi tests set the shadow WifiManager's state and scan
 * results before opening the screen; face tests wait for the scan layout before tapping the
 * picture button.
 */
package com.zalvevia.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.QRCodeReaderView;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.iflytek.cloud.SpeechSynthesizer;
import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.activities.FaceCheckActivity;
import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.activities.NewQRCodeCheckActivity;
import com.zalvevia.kaoqin.main.activities.WifiCheckActivity;
import com.zalvevia.kaoqin.server.KaoqinServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

public class QrWifiFaceTest extends AppTestSupport {

    /** About 110 m from the work point 公司总部 (radius 300 m). */
    private static final String INSIDE = "39.910452,116.404977,北京市东城区东长安街1号";
    /** The seed's user with an approved face. */
    private static final String FACE_USER = "13800000006";

    @Before
    public void atTheWorkPoint() {
        // Runs before every test; the face tests replace this value with their own point
        // afterwards, so the order of @Before and the test body matters.
        System.setProperty("kaoqin.location", INSIDE);
        // lastText is static and so outlives a test; clearing it here means a wait on lastText !=
        // null only ends on speech from the current test.
        SpeechSynthesizer.lastText = null;
    }

    @After
    public void clearLocation() {
        // Cleared so that test classes running later do not inherit a position.
        System.clearProperty("kaoqin.location");
    }

    /** What a phone's camera reads off the company code the server serves. */
    private static String scanCompanyCode() throws Exception {
        // Fetches the same image the app shows from KaoqinServer over HTTP. ImageIO.read returns
        // null for data it cannot read, and that would fail at the next line.
        BufferedImage image = ImageIO.read(new URL(KaoqinServer.baseUrl() + "api/tenant/qrcode/image.json"));
        // getRGB fills a row-major ARGB array with scansize equal to the width. For a 240×240
        // image that is 57,600 ints, with pixel (x, y) at y*240+x, which is the layout
        // RGBLuminanceSource expects.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        // HybridBinarizer turns the luminance into black and white for QRCodeReader. decode throws
        // if no code is found, so the calling test fails rather than scanning empty text.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
    }

    private static NewQRCodeCheckActivity scan(String text) {
        // Always scans as STAFF, so the tests that use this check that user's stored check-ins.
        NewQRCodeCheckActivity qr = openApp(loginToMain(STAFF), "扫码打卡", NewQRCodeCheckActivity.class);
        // Lets pending work on the freshly opened screen finish before the scan tab is tapped.
        settle();
        // The scan tab has to be shown first so that the reader view is the one in use when text
        // is handed to it.
        qr.findViewById(R.id.show_qrcode_scan).performClick();
        ((QRCodeReaderView) qr.findViewById(R.id.qrdecoderview)).decoded(text);
        return qr;
    }

    /** Taps the code tab and the scan tab, which starts the scanner again, and lets it read the text. */
    private static void rescan(NewQRCodeCheckActivity qr, String text) {
        qr.findViewById(R.id.show_qrcode_image).performClick();
        qr.findViewById(R.id.show_qrcode_scan).performClick();
        ((QRCodeReaderView) qr.findViewById(R.id.qrdecoderview)).decoded(text);
    }

    /** The staff member's 扫码打卡 screen, for a test that stops or closes it. */
    private static ActivityController<NewQRCodeCheckActivity> qrScreen() {
        // Unlike openApp, this keeps the ActivityController so a test can pause, stop, restart or
        // destroy the screen itself.
        MainActivity main = loginToMain(STAFF);
        ((GridView) main.findViewById(R.id.gv_main_apps)).performItemClick(null, app(main, "扫码打卡"), 0);
        // Builds the screen from the intent MainActivity started after the grid tap; setup() takes
        // it through create, start and resume.
        return Robolectric.buildActivity(NewQRCodeCheckActivity.class, nextStarted(main)).setup();
    }

    /** The threads now running code of the QR screen (its clock). */
    private static Set<Thread> clocks() {
        Set<Thread> clocks = new HashSet<>();
        // getAllStackTraces is a snapshot, so a thread that is briefly outside the screen's code
        // is missed; callers therefore poll with idleUntil instead of checking once.
        Thread.getAllStackTraces().forEach((thread, frames) -> {
            for (StackTraceElement frame : frames) {
                // The prefix match also catches nested and anonymous classes such as
                // NewQRCodeCheckActivity$1, whose names begin with the outer name. A thread with
                // several matching frames is still added only once, because the result is a set.
                if (frame.getClassName().startsWith(NewQRCodeCheckActivity.class.getName())) {
                    clocks.add(thread);
                }
            }
        });
        return clocks;
    }

    /** The latest message dialog, once there is one (not the Wi-Fi search's progress dialog). */
    private static AlertDialog alert() {
        // ProgressDialog is a subclass of AlertDialog, so the second check is what skips the Wi-Fi
        // search's progress dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // The shadow returns a CharSequence, so it is turned into a String for assertEquals and
        // startsWith.
        return shadowOf(dialog).getMessage().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    @Test
    public void theCompanyCodeShowsAndScanningItChecksIn() throws Exception {
        // Logs in as LEADER, so the check-in asserted below is looked up under that user and not
        // under STAFF.
        NewQRCodeCheckActivity qr = openApp(loginToMain(LEADER), "扫码打卡", NewQRCodeCheckActivity.class);
        ImageView code = (ImageView) qr.findViewById(R.id.iv_new_qrcode_image);
        // The code image arrives asynchronously; the width can only be read once a BitmapDrawable
        // has been set.
        idleUntil(() -> code.getDrawable() instanceof BitmapDrawable);
        assertEquals(240, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
        // Lets the image load finish before switching to the scan tab.
        settle();

        qr.findViewById(R.id.show_qrcode_scan).performClick();
        ((QRCodeReaderView) qr.findViewById(R.id.qrdecoderview)).decoded(scanCompanyCode());
        idleUntil(() -> text(qr.getWindow().getDecorView(), R.id.qrcode_result).length() > 0);
        // The result starts with the user's name followed by a newline.
        assertTrue(text(qr.getWindow().getDecorView(), R.id.qrcode_result).startsWith("王建国\n"));
        assertEquals("王建国打卡成功", SpeechSynthesizer.lastText);
        // get(0) throws if nothing was stored, which also fails the test.
        JSONObject stored = KaoqinServer.checksOf(LEADER).get(0);
        assertEquals("QRCODE", stored.getString("work_type"));
        assertEquals("正常", stored.getString("status"));
    }

    @Test
    public void anUnknownCodeGetsTheServersMessage() {
        NewQRCodeCheckActivity qr = scan("http://example.invalid/qrcode?t=T0001&v=0000000000");
        // Waits for any speech at all; the next line then checks that it was the server's
        // rejection message.
        idleUntil(() -> SpeechSynthesizer.lastText != null);
        assertEquals("无效的考勤二维码,请扫描本企业的二维码", SpeechSynthesizer.lastText);
        // An empty result view together with no stored check shows that the rejected code changed
        // nothing.
        assertEquals("", text(qr.getWindow().getDecorView(), R.id.qrcode_result));
        assertTrue(KaoqinServer.checksOf(STAFF).isEmpty());
    }

    @Test
    public void aScanWithinFiveMinutesWaitsAndALaterOneChecksInAgain() throws Exception {
        String code = scanCompanyCode();
        NewQRCodeCheckActivity qr = scan(code);
        // The first scan has to finish before the second; lastText was null before it.
        idleUntil(() -> SpeechSynthesizer.lastText != null);
        rescan(qr, code);
        // lastText is already set by the first scan, so waiting on this prefix is what tells the
        // second scan's reply apart.
        idleUntil(() -> SpeechSynthesizer.lastText.startsWith("您已打卡成功,请"));
        // Stores "ct" as a time 600000 ms back, which is 10 minutes and more than the five minutes
        // in the test's name. SimpleDateFormat uses the default time zone, so this value matches
        // one formatted the same way.
        PreferencesUtil.setValue("ct", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 600000)));
        rescan(qr, code);
        // A second stored check-in shows that the scan after the backdated "ct" was accepted.
        idleUntil(() -> KaoqinServer.checksOf(STAFF).size() == 2);
    }

    @Test
    public void aClockInThatCannotBeSentCanBeScannedAgain() throws Exception {
        String code = scanCompanyCode();
        // API.QRCODE_CHECK_URL is a static field shared by every test, so its value is kept in
        // order to restore it.
        String url = API.QRCODE_CHECK_URL;
        // Points check-ins at another path so that the first clock-in cannot be sent.
        API.QRCODE_CHECK_URL = API.HTTP_BASE_URL + "code/work/none.json";
        NewQRCodeCheckActivity qr;
        try {
            qr = scan(code);
            // The camera previewing again shows the scanner restarted after the failed send.
            idleUntil(() -> ((QRCodeReaderView) qr.findViewById(R.id.qrdecoderview)).getCameraManager().isPreviewing());
        } finally {
            // Restored in finally so that a timeout in the wait cannot leave later tests on the
            // changed path.
            API.QRCODE_CHECK_URL = url;
        }
        ((QRCodeReaderView) qr.findViewById(R.id.qrdecoderview)).decoded(code);
        // Exactly one stored check-in means the failed attempt left nothing behind.
        idleUntil(() -> KaoqinServer.checksOf(STAFF).size() == 1);
    }

    @Test
    public void theResultIsSpokenAfterTheScreenComesBack() {
        // Sends the screen to the background and back before any scan, so the speech tested below
        // comes after a restart.
        ActivityController<NewQRCodeCheckActivity> screen = qrScreen().pause().stop().restart().resume();
        settle();
        screen.get().findViewById(R.id.show_qrcode_scan).performClick();
        ((QRCodeReaderView) screen.get().findViewById(R.id.qrdecoderview)).decoded("http://example.invalid/qrcode?t=T0001&v=0");
        idleUntil(() -> "无效的考勤二维码,请扫描本企业的二维码".equals(SpeechSynthesizer.lastText));
    }

    @Test
    public void theClockEndsWithTheScreen() {
        // Threads already running the screen's code, for example from earlier tests, are the
        // baseline.
        Set<Thread> before = clocks();
        ActivityController<NewQRCodeCheckActivity> screen = qrScreen();
        // Opening the screen has to add at least one such thread before its end can be tested.
        idleUntil(() -> clocks().size() > before.size());
        screen.pause().stop().destroy();
        // Passes once every thread still found in the screen's code was already in the baseline.
        idleUntil(() -> before.containsAll(clocks()));
    }

    @Test
    public void aRouterInRangeChecksInOverWifi() throws Exception {
        wifi().setWifiEnabled(true);
        // One scanned router with a signal level of -50 at 2412 MHz. Its lowercase,
        // colon-separated address is expected back in uppercase without colons.
        shadowOf(wifi()).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("KQ-Office", "a0:b1:c2:d3:e4:f6", "", -50, 2412)));
        WifiCheckActivity check = openApp(loginToMain(LEADER), "WiFi打卡", WifiCheckActivity.class);
        RecyclerView list = (RecyclerView) check.findViewById(R.id.rv_mac_address_list);
        idleUntil(() -> list.getAdapter() != null);
        RecyclerView.Adapter adapter = list.getAdapter();
        // There are two rows although only one router was scanned; the second stands for a router
        // not in range.
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder[] rows = new RecyclerView.ViewHolder[2];
        // Holders are created and bound directly for each position, so row views can be read
        // without laying out the list.
        for (int i = 0; i < 2; i++) {
            rows[i] = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(rows[i], i);
        }
        assertEquals("KQ-Office(范围内)", text(rows[0].itemView, R.id.item_wifi_ssid));
        assertEquals("A0B1C2D3E4F6", text(rows[0].itemView, R.id.item_wifi_mac_address));
        assertEquals("不在范围内", text(rows[1].itemView, R.id.item_wifi_ssid));
        // The check button of the out-of-range row is disabled.
        assertFalse(rows[1].itemView.findViewById(R.id.item_wifi_check).isEnabled());
        // Lets outstanding work finish before the in-range row's check button is tapped.
        settle();

        rows[0].itemView.findViewById(R.id.item_wifi_check).performClick();
        assertTrue(message(alert()).startsWith("王建国打卡成功\n打卡时间:"));
        JSONObject stored = KaoqinServer.checksOf(LEADER).get(0);
        assertEquals("WIFI", stored.getString("work_type"));
        assertEquals("A0B1C2D3E4F6", stored.getString("work_mac_address"));
        // The stored check-in carries work point id 1.
        assertEquals(1, stored.getInt("point_id"));
    }

    @Test
    public void withWifiOffTheScreenAsksToTurnItOn() {
        wifi().setWifiEnabled(false);
        WifiCheckActivity check = openApp(loginToMain(STAFF), "WiFi打卡", WifiCheckActivity.class);
        AlertDialog dialog = alert();
        assertEquals("您的设备没有打开无线网络(WIFI),请打开后使用该功能。", message(dialog));
        // The negative button on the Wi-Fi prompt closes the screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(check::isFinishing);
        // No adapter shows that no router list was built with Wi-Fi off.
        assertNull(((RecyclerView) check.findViewById(R.id.rv_mac_address_list)).getAdapter());
    }

    @Test
    public void anUnregisteredUserRegistersAFaceThatWaitsForReview() throws Exception {
        FaceCheckActivity face = openApp(loginToMain(STAFF), "人脸打卡", FaceCheckActivity.class);
        View screen = face.getWindow().getDecorView();
        // The tip is filled in asynchronously once the user's face status is known.
        idleUntil(() -> text(screen, R.id.tv_error_tips).length() > 0);
        assertEquals("您还没有进行面容注册，请先注册。", text(screen, R.id.tv_error_tips));
        assertEquals("立即注册", text(screen, R.id.tv_face_authentication));

        // The same view that shows "立即注册" starts registration.
        face.findViewById(R.id.tv_face_authentication).performClick();
        face.findViewById(R.id.btn_face_take_picture).performClick();
        idleUntil(() -> text(screen, R.id.tv_error_tips).equals("您的面容注册正在等待审核，请稍等。"));
        JSONObject stored = KaoqinServer.faceOf(STAFF);
        // "0" is the status stored for a face that is waiting for review, matching the tip awaited
        // above.
        assertEquals("0", stored.getString("face_auth_status"));
        assertTrue(stored.getString("image").endsWith(".JPEG"));
        // The image named in the record must also exist as a file on KaoqinServer.
        assertNotNull(KaoqinServer.file(stored.getString("image")));
        assertTrue(stored.getString("face_gid").startsWith("wfrkq00010003"));
    }

    @Test
    public void anApprovedUserChecksInByFace() throws Exception {
        System.setProperty("kaoqin.location", "39.984124,116.322856,北京市海淀区中关村大街27号"); // 研发中心, 技术部's point
        FaceCheckActivity face = openApp(loginToMain(FACE_USER), "人脸打卡", FaceCheckActivity.class);
        // The picture button is only tapped once the scan layout is visible.
        idleUntil(() -> face.findViewById(R.id.rl_face_scan_layout).getVisibility() == View.VISIBLE);
        settle();

        face.findViewById(R.id.btn_face_take_picture).performClick();
        assertTrue(message(alert()).startsWith("打卡成功\n打卡时间："));
        List<JSONObject> checks = KaoqinServer.checksOf(FACE_USER);
        assertEquals("FACE", checks.get(0).getString("work_type"));
        assertEquals("正常", checks.get(0).getString("status"));
        // Exactly one image is attached to the face check-in.
        assertEquals(1, checks.get(0).getJSONArray("images").length());
    }

    @Test
    public void aFaceCheckInThatCannotBeSentCanBeTakenAgain() {
        System.setProperty("kaoqin.location", "39.984124,116.322856,北京市海淀区中关村大街27号");
        FaceCheckActivity face = openApp(loginToMain(FACE_USER), "人脸打卡", FaceCheckActivity.class);
        View button = face.findViewById(R.id.btn_face_take_picture);
        idleUntil(() -> face.findViewById(R.id.rl_face_scan_layout).getVisibility() == View.VISIBLE);
        settle();
        // Then a plain tap must still take a picture that stores exactly one check-in.
        tapWhileCheckInsFail(button);
        button.performClick();
        idleUntil(() -> KaoqinServer.checksOf(FACE_USER).size() == 1);
    }
}
