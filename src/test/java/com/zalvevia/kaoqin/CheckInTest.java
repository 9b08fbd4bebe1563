/*
 * Tests the check-in screen end to end. openCheckIn puts a "latitude,longitude,address" string in
 * the kaoqin.location system property, logs in and opens 考勤打卡, which then shows that place as its
 * fix. The tests take photos through a faked camera, tap the check button, and compare the
 * CheckStatusDialog with what KaoqinServer stored. Other tests follow a check-in into its map, the
 * record list with its photos, detail page, track and month picker, and into the photo browser.
 * clearLocation removes the property after every test, so each test sets its own place.
 */
package com.zalvevia.kaoqin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.zalvevia.kaoqin.main.activities.AttendanceCheckBrowser;
import com.zalvevia.kaoqin.main.activities.CheckRecordListActivity;
import com.zalvevia.kaoqin.main.activities.CheckRecordMapActivity;
import com.zalvevia.kaoqin.main.activities.GoCheckActivity;
import com.zalvevia.kaoqin.main.activities.GoCheckMapActivity;
import com.zalvevia.kaoqin.main.activities.ImageBrowserActivity;
import com.zalvevia.kaoqin.main.activities.ImageRecordActivity;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.entity.WorkPoint;
import com.zalvevia.kaoqin.main.view.datetime.wheelview.WheelView;
import com.zalvevia.kaoqin.main.widget.CheckStatusDialog;
import com.zalvevia.kaoqin.server.KaoqinServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CheckInTest extends AppTestSupport {

    /** About 110 m from the work point 公司总部 (radius 300 m), and about 1.2 km from it. */
    private static final String INSIDE = "39.910452,116.404977,北京市东城区东长安街1号";
    /**
     * Same form as INSIDE: latitude, longitude, address.
     */
    private static final String OUTSIDE = "39.920000,116.404177,北京市东城区景山前街4号";

    @After
    public void clearLocation() {
        // System properties live for the whole JVM, so a place left here would leak into the next
        // test.
        System.clearProperty("kaoqin.location");
    }

    /** Logs in, opens 考勤打卡 on the home grid at this place and waits for the first fix. */
    private static GoCheckActivity openCheckIn(String mobile, String location) {
        System.setProperty("kaoqin.location", location);
        GoCheckActivity check = openApp(loginToMain(mobile), "考勤打卡", GoCheckActivity.class);
        // The check button turns clickable only after the first fix arrives.
        idleUntil(() -> check.findViewById(R.id.btn_check_sure).isClickable());
        return check;
    }

    /** Taps the camera button, lets the camera write a picture, and waits for its thumbnail. */
    private static void takePhoto(GoCheckActivity check) throws Exception {
        ViewGroup photos = (ViewGroup) check.findViewById(R.id.ll_check_photos_layout);
        // The count before the tap serves both to tint the new picture and as the target of the
        // wait below.
        int before = photos.getChildCount();
        check.findViewById(R.id.iv_check_take_photo).performClick();
        // No camera app runs here, so the test writes a PNG itself at the path of the output Uri
        // the screen asked for.
        Intent camera = shadowOf(check).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        // The red channel is 40 times the earlier photo count, 0 for the first and 40 for the
        // second, so no two pictures are identical.
        picture.eraseColor(Color.rgb(40 * before, 120, 200));
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No data intent is passed: the screen reads the picture from the output Uri it chose.
        shadowOf(check).receiveResult(camera, Activity.RESULT_OK, null);
        idleUntil(() -> photos.getChildCount() == before + 1);
    }

    /** The intent as the other screen gets it on a phone, through a Parcel: it shares no list with the sender. */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel is rewound before reading so the intent is rebuilt from its start.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static CheckStatusDialog tapCheck(GoCheckActivity check) {
        check.findViewById(R.id.btn_check_sure).performClick();
        // The dialog opens only after the server replies, so this waits for it.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckStatusDialog);
        return (CheckStatusDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The rows of the record list, without its pull-to-refresh header and load-more footer; -1 before any. */
    private static int records(ListView rows) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) rows.getAdapter();
        // The wrapped adapter's count leaves out the header and footer. The -1 tells "not loaded
        // yet" apart from an empty list.
        return adapter == null ? -1 : adapter.getWrappedAdapter().getCount();
    }

    private static BaiduMap mapIn(Activity activity, int layoutId) {
        // The map view is the first child of the given layout.
        return ((MapView) ((ViewGroup) activity.findViewById(layoutId)).getChildAt(0)).getMap();
    }

    @Test
    public void checkInAtTheWorkPointWithTwoPhotos() throws Exception {
        GoCheckActivity before = openCheckIn(LEADER, INSIDE);
        assertEquals("北京市东城区东长安街1号", ((TextView) before.findViewById(R.id.tv_check_myaddress)).getText().toString());
        assertEquals(View.GONE, before.findViewById(R.id.ll_check_error_layout).getVisibility());
        takePhoto(before);
        takePhoto(before);

        // The phone turns: the screen is rebuilt from what it saved, its two thumbnails shown again.
        Bundle saved = new Bundle();
        // Saving, finishing and rebuilding with the saved bundle reproduces a rotation.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(before, saved);
        before.finish();
        GoCheckActivity check = Robolectric.buildActivity(GoCheckActivity.class, before.getIntent()).setup(saved).get();
        idleUntil(() -> check.findViewById(R.id.btn_check_sure).isClickable());
        ViewGroup thumbnails = (ViewGroup) check.findViewById(R.id.ll_check_photos_layout);
        assertEquals(2, thumbnails.getChildCount());
        // A nonzero width shows that the restored thumbnail was laid out, not merely added.
        assertTrue(thumbnails.getChildAt(1).getWidth() > 0);

        CheckStatusDialog dialog = tapCheck(check);
        assertEquals("打卡成功", text(dialog, R.id.dialog_check_status_tv_status));
        assertEquals("北京市东城区东长安街1号", text(dialog, R.id.dialog_check_status_tv_address));

        List<JSONObject> checks = KaoqinServer.checksOf(LEADER);
        assertEquals(1, checks.size());
        JSONObject stored = checks.get(0);
        assertEquals("正常", stored.getString("status"));
        // Point 1 is the point of the leader's rule. A distance between 50 and 300 m agrees with
        // INSIDE lying about 110 m away within a 300 m radius.
        assertEquals(1, stored.getInt("point_id"));
        assertTrue(stored.getLong("distance") > 50 && stored.getLong("distance") < 300);
        // The time in the dialog is the server's stored time.
        assertEquals(stored.getString("work_datetime"), text(dialog, R.id.dialog_check_status_tv_time));
        assertEquals(2, stored.getJSONArray("images").length());
        assertTrue(KaoqinServer.file("checkin/1/2.JPEG").length > 0);

        // A successful check vibrates for 200 ms.
        assertEquals(200, shadowOf(HRApp.mVibrator).getMilliseconds());
        dialog.findViewById(R.id.dialog_check_status_btn_ok).performClick();
        assertTrue(check.isFinishing());
    }

    @Test
    public void outsideTheRadiusTheCheckWaitsForApproval() throws Exception {
        GoCheckActivity check = openCheckIn(STAFF, OUTSIDE);
        assertEquals(View.VISIBLE, check.findViewById(R.id.ll_check_error_layout).getVisibility());

        CheckStatusDialog dialog = tapCheck(check);
        // The distance stored for OUTSIDE is over 1000 m.
        assertEquals("打卡成功,不在考勤范围内,待审批", text(dialog, R.id.dialog_check_status_tv_status));
        JSONObject stored = KaoqinServer.checksOf(STAFF).get(0);
        assertEquals("待审批", stored.getString("status"));
        assertTrue(stored.getLong("distance") > 1000);
    }

    @Test
    public void aMemberIsJudgedByThePointOfHisRule() throws Exception {
        // INSIDE is near 公司总部, but the staff member's rule uses point 2, so the same place counts
        // as out of range.
        CheckStatusDialog dialog = tapCheck(openCheckIn(STAFF, INSIDE));
        assertEquals("打卡成功,不在考勤范围内,待审批", text(dialog, R.id.dialog_check_status_tv_status));
        assertEquals(2, KaoqinServer.checksOf(STAFF).get(0).getInt("point_id"));
    }

    @Test
    public void aCheckInThatCannotBeSentCanBeTriedAgain() {
        GoCheckActivity check = openCheckIn(STAFF, INSIDE);
        View button = check.findViewById(R.id.btn_check_sure);
        // The first tap goes to an unserved address and stores nothing. The button turns clickable
        // again, and the retry stores exactly one check.
        tapWhileCheckInsFail(button);
        tapCheck(check);
        assertEquals(1, KaoqinServer.checksOf(STAFF).size());
    }

    @Test
    public void aWorkPointWithoutIdOrRadiusGoesThroughAParcel() {
        // Only address is set, so id and distance start empty; distance comes back null after the
        // round trip.
        WorkPoint point = new WorkPoint();
        point.address = "公司总部";
        Parcel parcel = Parcel.obtain();
        point.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WorkPoint read = WorkPoint.CREATOR.createFromParcel(parcel);
        assertNull(read.distance);
        assertEquals("公司总部", read.address);
    }

    @Test
    public void aPhotoIsRequiredWhenTheCompanySaysSo() {
        // This user must attach a photo. With none, the tap shows a toast and sends nothing;
        // settle() is used because no state change is awaited.
        GoCheckActivity check = openCheckIn("13800000004", INSIDE);
        check.findViewById(R.id.btn_check_sure).performClick();
        settle();

        assertEquals("您还没有拍照，请拍照后提交", ShadowToast.getTextOfLatestToast());
        assertTrue(KaoqinServer.checksOf("13800000004").isEmpty());
    }

    @Test
    public void theMapShowsMeAndTheWorkPoints() {
        GoCheckActivity check = openCheckIn(STAFF, INSIDE);
        check.findViewById(R.id.header_btn_right).performClick();
        GoCheckMapActivity map = Robolectric.buildActivity(GoCheckMapActivity.class, nextStarted(check)).setup().get();
        BaiduMap baiduMap = mapIn(map, R.id.rl_att_maplayout);
        // The location reaches the map asynchronously.
        idleUntil(() -> baiduMap.getLocationData() != null);

        assertEquals(39.910452, baiduMap.getLocationData().latitude, 1e-9);
        assertEquals(116.404977, baiduMap.getLocationData().longitude, 1e-9);
        assertEquals("北京市东城区东长安街1号", ((TextView) baiduMap.getInfoWindow().getView()).getText().toString());
        List<Overlay> markers = baiduMap.getOverlays();
        // The single marker sits at the staff member's rule point, not at 公司总部.
        assertEquals(1, markers.size());
        assertEquals(39.983424, ((Marker) markers.get(0)).getPosition().latitude, 1e-9);
        assertEquals(116.322056, ((Marker) markers.get(0)).getPosition().longitude, 1e-9);
    }

    @Test
    public void theDaysRecordsPageOpenTheirDetailPhotosAndTrack() throws Exception {
        GoCheckActivity check = openCheckIn(STAFF, INSIDE);
        takePhoto(check);
        tapCheck(check);
        // These twenty checks plus the one just made give 21 records. The list shows 20 at first,
        // and the load-more row brings the 21st.
        for (int i = 0; i < 20; i++) {
            KaoqinServer.addCheck(STAFF, new JSONObject().put("work_x", "116.4" + i).put("work_y", "39.9" + i)
                    .put("work_address", "外勤" + i).put("memo", "无"));
        }
        check.findViewById(R.id.header_btn_right).performClick();
        GoCheckMapActivity map = Robolectric.buildActivity(GoCheckMapActivity.class, nextStarted(check)).setup().get();
        map.findViewById(R.id.bt_ibCheckRecord).performClick();
        CheckRecordListActivity list = Robolectric.buildActivity(CheckRecordListActivity.class, nextStarted(map)).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_check_list);
        idleUntil(() -> records(rows) == 20);

        // The last adapter position is the load-more footer; clicking its view fetches the next
        // page.
        rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick();
        idleUntil(() -> records(rows) == 21);

        // Position 1 is the first record after the header, which here is the app's own check at
        // INSIDE.
        rows.performItemClick(null, 1, 0);
        AttendanceCheckBrowser browser = Robolectric.buildActivity(AttendanceCheckBrowser.class, nextStarted(list)).setup().get();
        String page = shadowOf((WebView) browser.findViewById(R.id.wv_reibursement_browser)).getLastLoadedUrl();
        assertTrue(fetch(page).contains("打卡地址: 北京市东城区东长安街1号"));

        View firstRow = rows.getAdapter().getView(1, null, rows);
        firstRow.findViewById(R.id.tv_item_checkrecord_image_num).performClick();
        Intent photos = nextStarted(list);
        ArrayList<String> urls = photos.getStringArrayListExtra("IMAGEURLS");
        // The photo URL serves exactly the bytes the server stored.
        assertArrayEquals(KaoqinServer.file("checkin/1/1.JPEG"), download(urls.get(0)));
        ImageRecordActivity viewer = Robolectric.buildActivity(ImageRecordActivity.class, photos).setup().get();
        assertEquals("1", ((TextView) viewer.findViewById(R.id.tv_image_total)).getText().toString());

        list.findViewById(R.id.checkrl_btn_headr_right).performClick();
        CheckRecordMapActivity track = Robolectric.buildActivity(CheckRecordMapActivity.class, nextStarted(list)).setup().get();
        List<Overlay> overlays = mapIn(track, R.id.rl_record_maplayout).getOverlays();
        // There are 22 overlays: the last is the track line through all 21 records, and the other
        // 21 come before it.
        assertEquals(22, overlays.size());
        assertEquals(21, ((Polyline) overlays.get(21)).getPoints().size());

        list.findViewById(R.id.checkrl_tv_headr_title).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) picker.findViewById(R.id.rl_picker_content);
        // The year wheel is nested three levels inside the picker content; moving it back one year
        // leaves a month with no records.
        WheelView year = (WheelView) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
        year.setCurrentItem(year.getCurrentItem() - 1);
        picker.findViewById(R.id.btn_dialog_save).performClick();
        idleUntil(() -> "未查询到相关数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, records(rows));
    }

    @Test
    public void deletingAPhotoBeforeSendingKeepsTheRest() throws Exception {
        GoCheckActivity check = openCheckIn(STAFF, INSIDE);
        takePhoto(check);
        takePhoto(check);
        ViewGroup thumbnails = (ViewGroup) check.findViewById(R.id.ll_check_photos_layout);
        // Tapping a thumbnail opens the photo browser with the screen's image paths.
        thumbnails.getChildAt(0).performClick();
        Intent opened = shadowOf(check).getNextStartedActivity();
        String first = opened.getStringArrayListExtra("imagesPaths").get(0);
        // delivered() gives the browser its own copy of the path list, as on a device, so the
        // deletion reaches the check screen only through the returned result.
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, delivered(opened)).setup().get();

        browser.findViewById(R.id.btn_image_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_common_ok).performClick();
        idleUntil(() -> "1".equals(((TextView) browser.findViewById(R.id.tv_image_total)).getText().toString()));
        browser.onBackPressed();
        // The browser's result is passed back by hand: the first photo's file is gone, one
        // thumbnail remains, and the check carries one image.
        shadowOf(check).receiveResult(opened, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());

        assertFalse(new File(first).exists());
        assertEquals(1, thumbnails.getChildCount());
        tapCheck(check);
        assertEquals(1, KaoqinServer.checksOf(STAFF).get(0).getJSONArray("images").length());
    }
}
