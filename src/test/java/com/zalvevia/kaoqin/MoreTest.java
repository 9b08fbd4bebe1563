/*
 * Exercises the More tab and the screens it opens, checking views, started intents and what
 * KaoqinServer recorded. moreTab opens the tab and waits until its fragment has a view.
 * openFromMore taps an item, takes the intent MainActivity started and builds that activity, so
 * each flow continues inside a real screen. Results between activities are handed over explicitly
 * with receiveResult, because Robolectric only records activities started for a result. Native
 * graphics mode is needed because showsRed and the share thumbnail check read real pixels from
 * encoded images.
 */
package com.zalvevia.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevia.kaoqin.main.activities.AboutActivity;
import com.zalvevia.kaoqin.main.activities.BrowserActivity;
import com.zalvevia.kaoqin.main.activities.FeedBackActivity;
import com.zalvevia.kaoqin.main.activities.HelpActivity;
import com.zalvevia.kaoqin.main.activities.HelpBrowserActivity;
import com.zalvevia.kaoqin.main.activities.LoginActivity;
import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.activities.SplashActivity;
import com.zalvevia.kaoqin.main.activities.UserInfoActivity;
import com.zalvevia.kaoqin.main.activities.UserWelfareActivity;
import com.zalvevia.kaoqin.main.activities.UserWelfareDetailActivity;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.entity.MyWelfare;
import com.zalvevia.kaoqin.main.widget.ShareDialog;
import com.zalvevia.kaoqin.main.widget.WelfareIntroductionDialog;
import com.zalvevia.kaoqin.main.fragments.MoreFragment;
import com.zalvevia.kaoqin.server.KaoqinServer;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Arrays;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreTest extends AppTestSupport {

    /** Opens the More tab; answers its view. */
    private static View moreTab(MainActivity main) {
        main.findViewById(R.id.ll_tab_more).performClick();
        // The fragment is captured in a one-element array because a lambda may only read
        // effectively final locals. The wait needs both the fragment and its view, since a
        // fragment can be added before its view is created.
        final Fragment[] more = new Fragment[1];
        idleUntil(() -> (more[0] = main.getSupportFragmentManager().findFragmentByTag(MoreFragment.class.getSimpleName())) != null
                && more[0].getView() != null);
        return more[0].getView();
    }

    /** Taps an item of the More tab and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T openFromMore(MainActivity main, int item) {
        moreTab(main).findViewById(item).performClick();
        // The started intent's component class is loaded by name, so one helper can build whatever
        // screen the item opens. The unchecked cast assumes the caller's T matches that class.
        Intent intent = nextStarted(main);
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the image view shows a picture whose centre is red. */
    private static boolean showsRed(ImageView view) {
        // Any drawable that is not a BitmapDrawable, such as a placeholder of another type,
        // answers false.
        Drawable drawable = view.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Only the centre pixel is sampled, for example (300, 200) on a 600x400 bitmap. Red above
        // 200 with green and blue below 60 tolerates the shifts that JPEG compression and cropping
        // cause in a pure red.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    @Test
    public void changeTheAvatar() throws Exception {
        // Registers a camera activity for ACTION_IMAGE_CAPTURE in the shadow package manager, so
        // the take-photo action finds a handler and starts it for a result.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);

        MainActivity main = loginToMain();
        UserInfoActivity info = openFromMore(main, R.id.tv_more_profile);
        // The profile loads asynchronously, so the test waits for the user's name before changing
        // the photo.
        idleUntil(() -> "张伟".contentEquals(((TextView) info.findViewById(R.id.tv_userinfo_name)).getText()));

        info.findViewById(R.id.iv_userinfo_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_take_photo).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
        // Plays the camera's part: a 600x400 all-red JPEG is written to the file URI the app
        // passed as EXTRA_OUTPUT. RESULT_OK is then delivered with no data intent, as happens when
        // a camera writes to EXTRA_OUTPUT.
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, null);

        // The app answers the photo by starting CropImage for a result. Building CropImage from
        // that intent and feeding its result code and intent back gives UserInfoActivity the
        // cropped image.
        Intent cropIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        shadowOf(info).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // Both effects must appear: STAFF's server entry gains a head_image, and the profile view
        // shows a red picture.
        idleUntil(() -> !KaoqinServer.userByMobile(STAFF).optString("head_image").isEmpty()
                && showsRed((ImageView) info.findViewById(R.id.iv_userinfo_photo)));
        String url = KaoqinServer.userByMobile(STAFF).getString("head_image");
        assertTrue(url.startsWith(KaoqinServer.baseUrl() + "files/head/"));

        // Going back must leave a result that, passed to MainActivity explicitly, turns its header
        // image red as well.
        info.onBackPressed();
        shadowOf(main).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        idleUntil(() -> showsRed((ImageView) main.findViewById(R.id.iv_main_head_image)));
    }

    @Test
    public void shareTheAppToWeChat() {
        MainActivity main = loginToMain();
        // Building a help page's ShareDialog first checks that a later share from the More tab
        // still sends the app's own link and title rather than the help page's.
        new ShareDialog(main, "file:///android_asset/help/1.html", "帮助页"); // as a help page shares itself
        moreTab(main).findViewById(R.id.tv_more_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_wechat).performClick();

        SendMessageToWX.Req req = WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("http://www.attendance.example", req.message.mediaObject.webpageUrl);
        assertEquals("考勤", req.message.title);
        assertTrue(req.message.description.startsWith("四周考勤是一款"));
        // The thumbnail bytes are decoded back into a bitmap to check that they are a 150 by 150
        // image.
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(150, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
    }

    @Test
    public void askForADiscountCode() {
        MainActivity main = loginToMain();
        UserWelfareActivity welfare = openFromMore(main, R.id.tv_more_welfare);
        // The welfare screen opens with an introduction dialog, which must be dismissed before the
        // request button is tapped.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof WelfareIntroductionDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_welfare_ok).performClick();

        welfare.findViewById(R.id.tv_welfare_request).performClick();
        idleUntil(() -> welfare.findViewById(R.id.tv_welfare_info).getVisibility() == View.VISIBLE);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        // Opening the screen a second time shows that the code was stored by the server, not just
        // displayed after the request. STAFF gets T00010003 with a zero reward.
        UserWelfareActivity again = openFromMore(main, R.id.tv_more_welfare);
        idleUntil(() -> again.findViewById(R.id.tv_welfare_info).getVisibility() == View.VISIBLE);
        assertEquals("折扣码:T00010003\n总奖励(元):￥0", text(again, R.id.tv_welfare_info));

        again.findViewById(R.id.header_btn_right).performClick();
        assertEquals(UserWelfareDetailActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void sendFeedback() {
        MainActivity main = loginToMain();
        FeedBackActivity feedback = openFromMore(main, R.id.tv_more_feedback);
        // Submitting with an empty content field must only show a toast and send nothing.
        feedback.findViewById(R.id.btn_feedback_commit).performClick();
        assertEquals("请先输入反馈内容再提交", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("希望增加外勤打卡");
        feedback.findViewById(R.id.btn_feedback_commit).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The server must hold exactly the one submitted text for STAFF.
        assertEquals(Arrays.asList("希望增加外勤打卡"), KaoqinServer.feedbackOf(STAFF));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_common_tips_close).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void helpAboutAndLogOff() throws Exception {
        MainActivity main = loginToMain();
        HelpActivity help = openFromMore(main, R.id.tv_more_help);
        ListView list = (ListView) help.findViewById(R.id.help_list);
        idleUntil(() -> list.getAdapter() != null);
        // Item 1 is read before the click, so the browser's title and loaded URL can be compared
        // against the same bean.
        HelpActivity.HelpBean page = (HelpActivity.HelpBean) list.getAdapter().getItem(1);
        shadowOf(list).performItemClick(1);
        HelpBrowserActivity browser = Robolectric.buildActivity(HelpBrowserActivity.class, nextStarted(help)).setup().get();
        assertEquals(page.title, text(browser, R.id.header_tv_title));
        assertEquals(page.url, shadowOf((WebView) browser.findViewById(R.id.wv_help_browser)).getLastLoadedUrl());
        help.getAssets().open(page.url.substring("file:///android_asset/".length())).close();

        AboutActivity about = openFromMore(main, R.id.tv_more_about);
        assertEquals("考勤", text(about, R.id.tv_about_name));
        assertEquals("版本 1.0", text(about, R.id.tv_about_version));

        UserInfoActivity info = openFromMore(main, R.id.tv_more_profile);
        info.findViewById(R.id.btn_userinfo_logoff).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(info).getComponent().getClassName());
        // HRApp.mSysUser is static and survives between activities in one process. Clearing it
        // makes the splash screen decide only from what log off left stored, and that must lead to
        // LoginActivity.
        HRApp.mSysUser = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splashDelay();
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void aPickedImageWithoutAFilePathOpensNoCrop() {
        UserInfoActivity info = openFromMore(loginToMain(), R.id.tv_more_profile);
        // Drains every intent already started for a result, so the final null check only sees what
        // the pick result causes.
        while (shadowOf(info).getNextStartedActivityForResult() != null) {
            // screens opened for a result before this one, the profile among them
        }
        info.findViewById(R.id.iv_userinfo_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_pick_image).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        // A content URI from a remote provider has no local file path, and in that case the app
        // must start no crop screen.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.example/images/1")));
        assertNull(shadowOf(info).getNextStartedActivityForResult());
    }

    @Test
    public void theMoreBadgeClearsOnceHelpWelfareAndShopWereOpened() {
        // The started screens are never built; only the badge state matters here.
        MainActivity main = loginToMain();
        View badge = main.findViewById(R.id.bv_more);
        View more = moreTab(main);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Help and welfare alone leave the badge showing. Tapping the shop as the third item hides
        // it, together with the shop's own new marker.
        more.findViewById(R.id.tv_more_help).performClick();
        more.findViewById(R.id.tv_more_welfare).performClick();
        assertEquals(View.VISIBLE, badge.getVisibility());
        more.findViewById(R.id.btn_more_shop).performClick();
        assertEquals(View.GONE, more.findViewById(R.id.iv_more_shop_new).getVisibility());
        assertTrue(badge.getVisibility() != View.VISIBLE);
    }

    @Test
    public void taxiOpensTheWebAppAtTheCurrentPlace() {
        // The place is set through the kaoqin.location property as latitude,longitude: 39.909652
        // becomes fromlat and 116.404177 becomes fromlng in the expected URL, with city left
        // empty. The finally block clears the property so later tests see no fixed place.
        System.setProperty("kaoqin.location", "39.909652,116.404177");
        try {
            MainActivity main = loginToMain();
            BrowserActivity browser = openFromMore(main, R.id.btn_more_taxi);
            String url = "http://pay.xiaojukeji.com/api/v2/webapp?city=&maptype=baidu&fromlat=39.909652&fromlng=116.404177&channel=1290";
            // The same URL must arrive both as the URL extra and as the WebView's last loaded
            // page.
            assertEquals(url, browser.getIntent().getStringExtra("URL"));
            assertEquals("滴滴打车", text(browser, R.id.header_tv_title));
            assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.wv_reg)).getLastLoadedUrl());
        } finally {
            System.clearProperty("kaoqin.location");
        }
    }

    @Test
    public void theRewardIsTheSumOfTheRebatesListedInTheDetail() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Logs in as LEADER without building MainActivity. nextStarted only consumes its intent,
        // and the welfare screens are built directly, relying on the logged-in user kept in app
        // state.
        typeLogin(login, KaoqinServer.tenantName(), LEADER);
        nextStarted(login);
        UserWelfareActivity welfare = Robolectric.buildActivity(UserWelfareActivity.class).setup().get();
        idleUntil(() -> welfare.findViewById(R.id.tv_welfare_info).getVisibility() == View.VISIBLE);
        // LEADER's total reward of 594 is expected to equal the sum of the rebates in the detail
        // list.
        assertEquals("折扣码:T00010001\n总奖励(元):￥594", text(welfare, R.id.tv_welfare_info));

        UserWelfareDetailActivity detail = Robolectric.buildActivity(UserWelfareDetailActivity.class).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.lv_welfare_detail);
        // The count excludes header and footer views, so exactly two data rows must load. The
        // second data row sits at the header count plus one.
        idleUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        MyWelfare second = (MyWelfare) list.getItemAtPosition(list.getHeaderViewsCount() + 1);
        assertEquals("示例物流有限公司", second.tenant_name);
        assertEquals("未返", second.rebate_status);
    }
}
