/*
 * Shows one employee's face image at full size and lets the approver grant or deny it. It is
 * started with the URL, ID and STATUS extras, and the grant and deny buttons respond only when
 * STATUS is "0". A button press posts the decision, and a "00" response returns RESULT_OK with
 * STATUS 1 or 2 to the caller and closes the screen.
 */
package com.zalvevia.kaoqin.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.view.photoview.PhotoView;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceApprovalDetailActivity extends HRBaseActivity implements View.OnClickListener {

    private PhotoView mPhotoView;
    /**
     * Set when a button is pressed and read in handleServerData to build the result returned to
     * the caller.
     */
    private int faceStatus = 0; // 1 通过 2 未通过
    private String user_id;
    
    private static final int REQUEST_CODE_FACE = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_approval_detail);
        initHeader("面容详情");
        
        mPhotoView = (PhotoView) findViewById(R.id.iv_face_image_detail);
        String status = getIntent().getStringExtra("STATUS"); // 0 待审批
        // A missing status or any value other than "0" hides both buttons, so only pending records
        // can be decided from this screen.
        if(!TextUtils.isEmpty(status) && status.equals("0")) {
            // 待审批
            findViewById(R.id.btn_face_grant).setOnClickListener(this);
            findViewById(R.id.btn_face_deny).setOnClickListener(this);
        } else {
            findViewById(R.id.btn_face_grant).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_face_deny).setVisibility(View.INVISIBLE);
        }
        

        user_id = getIntent().getStringExtra("ID");
        String mImageUrl = getIntent().getStringExtra("URL");
        // imageLoader and options are inherited from HRBaseActivity.
        imageLoader.displayImage(mImageUrl, mPhotoView, options);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_face_grant:
            submitResult(1, user_id);
            faceStatus = 1;
            break;
        case R.id.btn_face_deny:
            submitResult(2, user_id);
            faceStatus = 2;
            break;
        }
    }
    /**
     * 提交审核结果
     */
    private void submitResult(int status, String id) {
        JSONObject params = new JSONObject();
        try {
            params.put("auth_status", status);
            params.put("user_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postToServer(API.HANDLE_USER_FACE, params, REQUEST_CODE_FACE, null);
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String TAG, Boolean success, int requestCode) {
        if (success) {
            try {
                // A non-"00" code shows the server's message and keeps the screen open so the
                // approver can try again.
                if (jsonObject.getString("status_code").equals("00")) {
                    switch (requestCode) {
                    case REQUEST_CODE_FACE:
                        MessageUtil.showMsg(this, "操作成功");
                        Intent data = new Intent();
                        data.putExtra("STATUS", faceStatus);
                        // FaceApprovalActivity.onActivityResult reads this STATUS to update the
                        // row that was opened.
                        setResult(RESULT_OK, data);
                        finish();
                        break;
                    }
                } else {
                    MessageUtil.showMsg(this, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            handleException(TAG);
        }
    }
}
