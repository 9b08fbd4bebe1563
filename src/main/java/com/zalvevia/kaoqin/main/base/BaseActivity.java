package com.zalvevia.kaoqin.main.base;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.util.HRUtils;

/**
 * Base of every screen: tints the status bar, wires the common header and prepares the image
 * loader options.
 */
public class BaseActivity extends FragmentActivity {

	private static final String DEFAULT_STATUS_BAR_COLOR = "#3F7FD9";

	/**
	 * Status bar colour such as "#888888"; a subclass sets it before calling super.onCreate.
	 * Null gives the default colour.
	 */
	protected String statusBarColor;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	protected DisplayImageOptions options;

	/**
	 * The header's right button (R.id.header_btn_right); set by initHeader, hidden or shown by the
	 * screen itself.
	 */
	protected TextView mRightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStatusBarColor needs API 21. Older systems keep their own bar.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			// The colour only shows when the window draws the bar background itself and is not
			// translucent.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// Color.parseColor throws on a string it cannot read, such as one without "#".
			window.setStatusBarColor(Color.parseColor(statusBarColor == null ? DEFAULT_STATUS_BAR_COLOR : statusBarColor));
		}
		// RGB_565 uses 2 bytes a pixel instead of 4, EXACTLY scales to the view's size, and images
		// fade in over 300 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
	}

	/**
	 * Sets the header title; the header's back button acts like the back key. Call after
	 * setContentView.
	 */
	protected void initHeader(String title) {
		((TextView) findViewById(R.id.header_tv_title)).setText(title);
		// Null when the layout has no right button.
		mRightButton = (TextView) findViewById(R.id.header_btn_right);
		findViewById(R.id.header_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Back closes the screen with the slide-out animation.
	 */
	@Override
	public void onBackPressed() {
		// Replaces the default finish, so every screen leaves with the same animation.
		HRUtils.closeActivity(this);
	}
}
