/*
 * Shows a non-cancelable, near full-screen dialog that loads a fixed remote HTML page into a
 * WebView and closes only through its OK button.
 */
package com.zalvevia.kaoqin.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.ScreenUtil;

public class WelfareIntroductionDialog extends Dialog {

	public WelfareIntroductionDialog(Context context) {
		super(context, R.style.common_dialog_style);
		View layout = LayoutInflater.from(context).inflate(
				R.layout.dialog_welfare_introduction, null);
		WebView wvIntroduction = (WebView) layout
				.findViewById(R.id.wv_welfare_introduction);
		wvIntroduction
				.loadUrl("http://static.attendance.example/welfare_introduction.html");
		layout.findViewById(R.id.btn_dialog_welfare_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		setContentView(layout);
		WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
		mLayoutParams.gravity = Gravity.CENTER;
		// The screen size minus fixed pixel margins; a 720 x 1280 screen, for example, gives a 660
		// x 1120 dialog.
		mLayoutParams.width = ScreenUtil.getWidth(context) - 60;
		mLayoutParams.height = ScreenUtil.getHigh(context) - 160;
		getWindow().setAttributes(mLayoutParams);
		// The back key and outside taps do nothing, so the OK button's dismiss is the only way to
		// close it.
		this.setCancelable(false);
	}
}
