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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.QRCodeReaderView;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.iflytek.cloud.SpeechSynthesizer;
import com.zalvevia.kaoqin.main.activities.FaceCheckActivity;
import com.zalvevia.kaoqin.main.activities.NewQRCodeCheckActivity;
import com.zalvevia.kaoqin.main.activities.WifiCheckActivity;
import com.zalvevia.kaoqin.server.KaoqinServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class QrWifiFaceTest extends AppTestSupport {

    /** About 110 m from the work point 公司总部 (radius 300 m). */
    private static final String INSIDE = "39.910452,116.404977,北京市东城区东长安街1号";
    /** The seed's user with an approved face. */
    private static final String FACE_USER = "13800000006";

    @Before
    public void atTheWorkPoint() {
        System.setProperty("kaoqin.location", INSIDE);
        SpeechSynthesizer.lastText = null;
    }

    @After
    public void clearLocation() {
        System.clearProperty("kaoqin.location");
    }

    /** What a phone's camera reads off the company code the server serves. */
    private static String scanCompanyCode() throws Exception {
        BufferedImage image = ImageIO.read(new URL(KaoqinServer.baseUrl() + "api/tenant/qrcode/image.json"));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
    }

    private static NewQRCodeCheckActivity scan(String text) {
        NewQRCodeCheckActivity qr = openApp(loginToMain(STAFF), "扫码打卡", NewQRCodeCheckActivity.class);
        settle();
        qr.findViewById(R.id.show_qrcode_scan).performClick();
        ((QRCodeReaderView) qr.findViewById(R.id.qrdecoderview)).decoded(text);
        return qr;
    }

    /** The latest message dialog, once there is one (not the Wi-Fi search's progress dialog). */
    private static AlertDialog alert() {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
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
        NewQRCodeCheckActivity qr = openApp(loginToMain(LEADER), "扫码打卡", NewQRCodeCheckActivity.class);
        ImageView code = (ImageView) qr.findViewById(R.id.iv_new_qrcode_image);
        idleUntil(() -> code.getDrawable() instanceof BitmapDrawable);
        assertEquals(240, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
        settle();

        qr.findViewById(R.id.show_qrcode_scan).performClick();
        ((QRCodeReaderView) qr.findViewById(R.id.qrdecoderview)).decoded(scanCompanyCode());
        idleUntil(() -> text(qr.getWindow().getDecorView(), R.id.qrcode_result).length() > 0);
        assertTrue(text(qr.getWindow().getDecorView(), R.id.qrcode_result).startsWith("王建国\n"));
        assertEquals("王建国打卡成功", SpeechSynthesizer.lastText);
        JSONObject stored = KaoqinServer.checksOf(LEADER).get(0);
        assertEquals("QRCODE", stored.getString("work_type"));
        assertEquals("正常", stored.getString("status"));
    }

    @Test
    public void anUnknownCodeGetsTheServersMessage() {
        NewQRCodeCheckActivity qr = scan("http://example.invalid/qrcode?t=T0001&v=0000000000");
        idleUntil(() -> SpeechSynthesizer.lastText != null);
        assertEquals("无效的考勤二维码,请扫描本企业的二维码", SpeechSynthesizer.lastText);
        assertEquals("", text(qr.getWindow().getDecorView(), R.id.qrcode_result));
        assertTrue(KaoqinServer.checksOf(STAFF).isEmpty());
    }

    @Test
    public void aRouterInRangeChecksInOverWifi() throws Exception {
        wifi().setWifiEnabled(true);
        shadowOf(wifi()).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("KQ-Office", "a0:b1:c2:d3:e4:f6", "", -50, 2412)));
        WifiCheckActivity check = openApp(loginToMain(LEADER), "WiFi打卡", WifiCheckActivity.class);
        RecyclerView list = (RecyclerView) check.findViewById(R.id.rv_mac_address_list);
        idleUntil(() -> list.getAdapter() != null);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder[] rows = new RecyclerView.ViewHolder[2];
        for (int i = 0; i < 2; i++) {
            rows[i] = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(rows[i], i);
        }
        assertEquals("KQ-Office(范围内)", text(rows[0].itemView, R.id.item_wifi_ssid));
        assertEquals("A0B1C2D3E4F6", text(rows[0].itemView, R.id.item_wifi_mac_address));
        assertEquals("不在范围内", text(rows[1].itemView, R.id.item_wifi_ssid));
        assertFalse(rows[1].itemView.findViewById(R.id.item_wifi_check).isEnabled());
        settle();

        rows[0].itemView.findViewById(R.id.item_wifi_check).performClick();
        assertTrue(message(alert()).startsWith("王建国打卡成功\n打卡时间:"));
        JSONObject stored = KaoqinServer.checksOf(LEADER).get(0);
        assertEquals("WIFI", stored.getString("work_type"));
        assertEquals("A0B1C2D3E4F6", stored.getString("work_mac_address"));
        assertEquals(1, stored.getInt("point_id"));
    }

    @Test
    public void withWifiOffTheScreenAsksToTurnItOn() {
        wifi().setWifiEnabled(false);
        WifiCheckActivity check = openApp(loginToMain(STAFF), "WiFi打卡", WifiCheckActivity.class);
        AlertDialog dialog = alert();
        assertEquals("您的设备没有打开无线网络(WIFI),请打开后使用该功能。", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(check::isFinishing);
        assertNull(((RecyclerView) check.findViewById(R.id.rv_mac_address_list)).getAdapter());
    }

    @Test
    public void anUnregisteredUserRegistersAFaceThatWaitsForReview() throws Exception {
        FaceCheckActivity face = openApp(loginToMain(STAFF), "人脸打卡", FaceCheckActivity.class);
        View screen = face.getWindow().getDecorView();
        idleUntil(() -> text(screen, R.id.tv_error_tips).length() > 0);
        assertEquals("您还没有进行面容注册，请先注册。", text(screen, R.id.tv_error_tips));
        assertEquals("立即注册", text(screen, R.id.tv_face_authentication));

        face.findViewById(R.id.tv_face_authentication).performClick();
        face.findViewById(R.id.btn_face_take_picture).performClick();
        idleUntil(() -> text(screen, R.id.tv_error_tips).equals("您的面容注册正在等待审核，请稍等。"));
        JSONObject stored = KaoqinServer.faceOf(STAFF);
        assertEquals("0", stored.getString("face_auth_status"));
        assertTrue(stored.getString("image").endsWith(".JPEG"));
        assertNotNull(KaoqinServer.file(stored.getString("image")));
        assertTrue(stored.getString("face_gid").startsWith("wfrkq00010003"));
    }

    @Test
    public void anApprovedUserChecksInByFace() throws Exception {
        System.setProperty("kaoqin.location", "39.984124,116.322856,北京市海淀区中关村大街27号"); // 研发中心, 技术部's point
        FaceCheckActivity face = openApp(loginToMain(FACE_USER), "人脸打卡", FaceCheckActivity.class);
        idleUntil(() -> face.findViewById(R.id.rl_face_scan_layout).getVisibility() == View.VISIBLE);
        settle();

        face.findViewById(R.id.btn_face_take_picture).performClick();
        assertTrue(message(alert()).startsWith("打卡成功\n打卡时间："));
        List<JSONObject> checks = KaoqinServer.checksOf(FACE_USER);
        assertEquals("FACE", checks.get(0).getString("work_type"));
        assertEquals("正常", checks.get(0).getString("status"));
        assertEquals(1, checks.get(0).getJSONArray("images").length());
    }
}
