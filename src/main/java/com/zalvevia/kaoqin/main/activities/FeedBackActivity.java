/*
 * Sends trimmed free-text feedback to the server as the "ideas" field. A "00" reply shows a
 * thank-you dialog whose close button finishes the screen, any other status shows the server
 * message, and transport failures go to handleException.
 */
package com.zalvevia.kaoqin.main.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.widget.CommonTipsDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends HRBaseActivity implements View.OnClickListener {

	/**
	 * This is the only request sent, so handleServerData does not check requestCode.
	 */
	private static final int REQUEST_CODE_COMMIT = 0;
	private static final String TITLE = "意见反馈";

	private EditText mFeedBackContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initHeader(TITLE);
		mFeedBackContent = (EditText) findViewById(R.id.et_feedback_content);
		findViewById(R.id.btn_feedback_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_feedback_commit:
				// Trimming makes whitespace-only input count as empty, so it is rejected before
				// any request is sent.
				String content = mFeedBackContent.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					MessageUtil.showMsg(this, "请先输入反馈内容再提交");
					break;
				}
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ideas", content);
					postToServer(API.COMMIT_FEEDBACK_URL, jsonObject, REQUEST_CODE_COMMIT, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
		if (isSuccess) {
			try {
				if (jsonObject.getString("status_code").equals("00")) {
					// The screen closes only from this dialog's close callback, so the user sees
					// the thanks first.
					CommonTipsDialog dialog = new CommonTipsDialog(this);
					dialog.setTitle("成功");
					dialog.setMessage("非常感谢您的反馈意见");
					dialog.setOnCloseClickListener(new CommonTipsDialog.onCloseClickListener() {
						@Override
						public void onCloseClick() {
							HRUtils.closeActivity(FeedBackActivity.this);
						}
					});
					dialog.show();
				} else {
					MessageUtil.showMsg(this, jsonObject.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			handleException(classSimpleName);
		}
	}
}
