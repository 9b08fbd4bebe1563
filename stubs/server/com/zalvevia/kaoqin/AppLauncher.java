package com.zalvevia.kaoqin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvevia.kaoqin.main.activities.LoginActivity;
import com.zalvevia.kaoqin.main.activities.SplashActivity;
import com.zalvevia.kaoqin.server.KaoqinServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Stands in for the phone: starts the server replacement, launches the app's launcher activity
 * and follows every screen the app opens, printing each one (its class and the texts on it), and
 * saves a PNG of the last one under target/screens/. With the system properties tenant and mobile
 * it types them into the login screen and taps login.
 *
 * mvn -q test -Dtest=AppLauncher -Dtenant=测试企业 -Dmobile=13800000003
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppLauncher {
	/** Real time without a new screen before the launcher stops; MainActivity reports its device token after 5 s. */
	private static final long QUIET_MS = 8000;
	private static final long MAX_MS = 180000;
	private static final int WIDTH = 1080;
	private static final int HEIGHT = 1920;

	private int toastsSeen;
	private int dialogsSeen;

	@Test
	public void launch() throws Exception {
		System.out.println("server: " + KaoqinServer.useIn());
		String tenant = System.getProperty("tenant");
		String mobile = System.getProperty("mobile");
		ShadowLooper looper = shadowOf(getMainLooper());

		Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
		String shown = printScreen(current);
		try {
			// the splash screen waits 2 s before it logs in or opens the login screen
			looper.idleFor(Duration.ofSeconds(2));
			boolean typed = false;
			long end = System.currentTimeMillis() + MAX_MS;
			long quietUntil = System.currentTimeMillis() + QUIET_MS;
			while (System.currentTimeMillis() < quietUntil && System.currentTimeMillis() < end) {
				looper.idleFor(Duration.ofMillis(100));
				printToastsAndDialogs();
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next == null) {
					Thread.sleep(50);
					continue;
				}
				quietUntil = System.currentTimeMillis() + QUIET_MS;
				if (next.getComponent() == null) {
					System.out.println("-- the app asked for an outside screen: " + next);
					continue;
				}
				current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
				looper.idleFor(Duration.ofMillis(100));
				shown = printScreen(current);
				if (current instanceof LoginActivity && !typed && tenant != null && mobile != null) {
					typed = true;
					((EditText) current.findViewById(R.id.et_username)).setText(tenant);
					((EditText) current.findViewById(R.id.et_phone)).setText(mobile);
					System.out.println("-- typed " + tenant + " / " + mobile + ", tapping login");
					current.findViewById(R.id.btn_login).performClick();
				}
			}
			printToastsAndDialogs();
			if (!texts(current).equals(shown)) {
				System.out.println("-- the last screen now reads:");
				printScreen(current);
			}
		} finally {
			saveScreen(current);
		}
	}

	/** Prints the activity's class and visible texts; answers the texts. */
	private String printScreen(Activity activity) {
		String texts = texts(activity);
		System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
		System.out.print(texts);
		return texts;
	}

	private String texts(Activity activity) {
		View root = activity.getWindow().getDecorView();
		layout(root);
		StringBuilder out = new StringBuilder();
		collectTexts(root, out);
		return out.toString();
	}

	private void printToastsAndDialogs() {
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
		for (int i = dialogsSeen; i < dialogs.size(); i++) {
			Dialog dialog = dialogs.get(i);
			if (dialog.isShowing() && dialog.getWindow() != null) {
				StringBuilder out = new StringBuilder();
				collectTexts(dialog.getWindow().getDecorView(), out);
				System.out.print("-- dialog " + dialog.getClass().getSimpleName() + ":\n" + out);
			}
		}
		dialogsSeen = dialogs.size();
	}

	private static void collectTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			String text = textView.getText() == null ? "" : textView.getText().toString().trim();
			if (text.isEmpty() && view instanceof EditText && textView.getHint() != null) {
				text = "(" + textView.getHint() + ")";
			}
			if (!text.isEmpty()) {
				String kind = view instanceof EditText ? "EditText" : view instanceof Button ? "Button" : "Text";
				out.append("   [").append(kind).append("] ").append(text.replace('\n', ' ')).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), out);
			}
		}
	}

	private static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, WIDTH, HEIGHT);
	}

	private static void saveScreen(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		layout(root);
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved: " + file.getAbsolutePath());
	}
}
