package com.zalvevia.kaoqin.main.app;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.provider.Settings;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalvevia.kaoqin.common.utils.LogUtil;
import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.main.entity.SysUser;

/**
 * Application: holds the logged-in user and the check-in feedback settings for the whole process.
 */
public class HRApp extends Application {

	/**
	 * The logged-in user; null until login or until a screen restores it from the user file.
	 */
	public static SysUser mSysUser;

	/**
	 * Check-in feedback switches, saved by SettingActivity as "on"/"off" under "vibrator" and
	 * "audio"; on unless switched off.
	 */
	public static boolean isVibrator = true;
	public static boolean isAudio = true;

	public static Vibrator mVibrator;

	/**
	 * The check-in sound: the phone's default notification sound. A player that cannot load it
	 * (no sound set, or no media support) stays silent rather than null.
	 */
	public static MediaPlayer mPlayer;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before the getString calls below read the settings.
		PreferencesUtil.init(this);
		// Any stored value other than "off", including none, leaves the switch on.
		isVibrator = !"off".equals(PreferencesUtil.getString("vibrator"));
		isAudio = !"off".equals(PreferencesUtil.getString("audio"));

		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(this, Settings.System.DEFAULT_NOTIFICATION_URI);
			// Prepared once at start-up, so the sound can play later without waiting.
			mPlayer.prepare();
		} catch (Exception e) {
			LogUtil.eLog("HRApp", "check-in sound: " + e);
		}

		// Initialised once for the process. BaseActivity's imageLoader uses this configuration.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
