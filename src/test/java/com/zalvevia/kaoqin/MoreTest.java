package com.zalvevia.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.activities.UserInfoActivity;
import com.zalvevia.kaoqin.main.fragments.MoreFragment;
import com.zalvevia.kaoqin.server.KaoqinServer;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreTest extends AppTestSupport {

    /** Logs in and opens the More tab; answers its view. */
    private static android.view.View moreTab(MainActivity main) {
        main.findViewById(R.id.ll_tab_more).performClick();
        final Fragment[] more = new Fragment[1];
        idleUntil(() -> (more[0] = main.getSupportFragmentManager().findFragmentByTag(MoreFragment.class.getSimpleName())) != null
                && more[0].getView() != null);
        return more[0].getView();
    }

    /** Whether the image view shows a picture whose centre is red. */
    private static boolean showsRed(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    @Test
    public void changeTheAvatar() throws Exception {
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);

        MainActivity main = loginToMain();
        moreTab(main).findViewById(R.id.tv_more_profile).performClick();
        Intent profile = nextStarted(main);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
        idleUntil(() -> "张伟".contentEquals(((TextView) info.findViewById(R.id.tv_userinfo_name)).getText()));

        info.findViewById(R.id.iv_userinfo_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_take_photo).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, null);

        Intent cropIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        shadowOf(info).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        idleUntil(() -> !KaoqinServer.userByMobile(STAFF).optString("head_image").isEmpty()
                && showsRed((ImageView) info.findViewById(R.id.iv_userinfo_photo)));
        String url = KaoqinServer.userByMobile(STAFF).getString("head_image");
        assertTrue(url.startsWith(KaoqinServer.baseUrl() + "files/head/"));

        info.onBackPressed();
        shadowOf(main).receiveResult(profile, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        idleUntil(() -> showsRed((ImageView) main.findViewById(R.id.iv_main_head_image)));
    }
}
