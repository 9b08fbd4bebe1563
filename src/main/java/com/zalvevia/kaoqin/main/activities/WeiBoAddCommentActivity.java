/*
 * Lets the user write a comment on the post whose dynamic_id came in the starting intent, and
 * sends it with postToServer. The reply arrives in handleServerData. A "00" status sets a result
 * asking the caller to reload and closes the screen, while pressing back returns a result saying
 * no reload is needed.
 */
package com.zalvevia.kaoqin.main.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.util.HRUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiBoAddCommentActivity extends HRBaseActivity{
	private static final int REQUEST_CODE_ADD_COMMENT=1;
	private EditText mContent;
	private int dynamic_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comment);
		initHeader("发评论");
		// Without the extra the id is -1, and it is sent as-is.
		dynamic_id=getIntent().getIntExtra("dynamic_id", -1);
		mContent=(EditText)findViewById(R.id.et_add_comment_content);
		findViewById(R.id.btn_add_comment).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String content=mContent.getText().toString().trim();
				// Whitespace-only input trims to empty and stops here with a prompt; no request
				// goes out.
				if(TextUtils.isEmpty(content)){
					MessageUtil.showMsg(WeiBoAddCommentActivity.this, "请输入评论内容");					
				}else{
					try {
						JSONObject object=new JSONObject();
						object.put("dynamic_id", dynamic_id);
						object.put("content", content);
						postToServer(API.ADD_WEIBO_COMMENT, object, REQUEST_CODE_ADD_COMMENT, null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			}
			
		});
		
	}

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
		if(isSuccess){
			if(requestCode==REQUEST_CODE_ADD_COMMENT){
				try {
					String status_code=jsonObject.getString("status_code");
					String message=jsonObject.getString("message");
					// The server's message is shown for any status, so the user sees its text on
					// failure too.
					MessageUtil.showMsg(this, message);
					// Only status 00 closes the screen; any other status keeps the typed text for
					// another try.
					if(status_code.equals("00")){
						Intent intent=new Intent();
						// The result extra is named "REFRESH" here and in onBackPressed, the name
						// the caller reads.
						intent.putExtra("REFRESH", true);
						setResult(Activity.RESULT_OK, intent);
						HRUtils.closeActivity(this);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		}else{
			handleException(classSimpleName);
		}
		
	}
	@Override
	public void onBackPressed() {
		Intent intent=new Intent();
		// Back still returns a non-null intent, so a caller gets data rather than null, and
		// REFRESH false tells it not to reload.
		intent.putExtra("REFRESH", false);
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
	}

}
