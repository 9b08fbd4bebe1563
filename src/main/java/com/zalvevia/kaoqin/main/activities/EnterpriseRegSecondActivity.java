/*
 * Second registration step: it takes the RegEnterprise built in step one, prefills the login name
 * with the phone, and checks login name, password and optional email locally. It then posts the
 * login name and email to the server. On a "00" reply it copies name, email and password into the
 * same RegEnterprise and opens the third step. Inputs are locked while the request is pending and
 * unlocked on any failure. A checkbox switches the password between masked and plain text.
 */
package com.zalvevia.kaoqin.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.Utils;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.RegEnterprise;
import com.zalvevia.kaoqin.main.http.HandleException;
import com.zalvevia.kaoqin.main.util.HRUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业注册第二步
 */
public class EnterpriseRegSecondActivity extends HRBaseActivity {
    private EditText mName,mPwd,mEmail;
    private CheckBox mShowPwd;
    private static final int REQUEST_CODE_VERIFY = 0x00;
    /**
     * Must arrive as the "INFO" extra, because onCreate reads its phone immediately.
     */
    private RegEnterprise mRegEnterprise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_reg_second);
        initHeader("企业管理员账号");
        mRegEnterprise = (RegEnterprise) getIntent().getSerializableExtra("INFO");
        mName = (EditText) findViewById(R.id.et_reg_enterprise_second_name);
        // The phone from step one is the default login name, and the user can edit it.
        mName.setText(mRegEnterprise.phone);
        mPwd = (EditText) findViewById(R.id.et_reg_enterprise_second_pwd);
        mEmail = (EditText) findViewById(R.id.et_reg_enterprise_second_mail);
        findViewById(R.id.btn_reg_enterprise_second_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mName.getText().toString().trim();
                if(TextUtils.isEmpty(name)){
                    MessageUtil.showMsg(EnterpriseRegSecondActivity.this,"请输入用户名");
                }else{
                    String pwd = mPwd.getText().toString().trim();
                    // The trimmed password needs at least 6 characters, so "abc12" is rejected.
                    if(TextUtils.isEmpty(pwd) || pwd.length() < 6){
                        MessageUtil.showMsg(EnterpriseRegSecondActivity.this,"请输入密码或您的密码太短");
                    }else{
                        String email = mEmail.getText().toString().trim();
                        // Email is optional: empty passes, and anything non-empty must satisfy
                        // Utils.isEmailValid.
                        if(!TextUtils.isEmpty(email) && !Utils.isEmailValid(email)){
                            MessageUtil.showMsg(EnterpriseRegSecondActivity.this,"请检查邮箱格式");
                        }else{
                            // Locked until the reply; every failure branch in handleServerData
                            // re-enables all three.
                            mName.setEnabled(false);
                            mPwd.setEnabled(false);
                            mEmail.setEnabled(false);
                            JSONObject object = new JSONObject();
                            try {
                                // Only login name and email are checked here. The password stays
                                // on the device until step three sends the full payload.
                                object.put("login_name",name);
                                object.put("email",email);
                                postToServer(API.VERIFY_ENTERPRISE_INFO_TWO, object,
                                        REQUEST_CODE_VERIFY,null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        mShowPwd = (CheckBox) findViewById(R.id.btn_reg_enterprise_second_show);
        mShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text, and unchecked masks it again.
                if (isChecked) {
                    mPwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    mPwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
            }
        });
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int what) {
        // Unlike step one, a transport failure here also re-enables the inputs before the tip
        // dialog is shown.
        if (isSuccess) {
            try {
                String status_code = jsonObject.getString("status_code");
                if (status_code.equals("00")) {
                    switch (what) {
                        case REQUEST_CODE_VERIFY:
                            String name = mName.getText().toString().trim();
                            String email = mEmail.getText().toString().trim();
                            String pwd = mPwd.getText().toString().trim();
                            // Values are read again at reply time; the fields were locked, so they
                            // match what was checked.
                            mRegEnterprise.login_name = name;
                            mRegEnterprise.email = email;
                            mRegEnterprise.password = pwd;
                            Intent intent = new Intent();
                            intent.putExtra("INFO",mRegEnterprise);
                            HRUtils.openActivityWithData(intent, EnterpriseRegSecondActivity.this,
                                    EnterpriseRegThirdActivity.class);
                            break;
                    }
                } else {
                    mName.setEnabled(true);
                    mPwd.setEnabled(true);
                    mEmail.setEnabled(true);
                    String message = jsonObject.getString("message");
                    MessageUtil.showMsg(EnterpriseRegSecondActivity.this, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mName.setEnabled(true);
            mPwd.setEnabled(true);
            mEmail.setEnabled(true);
            HandleException.showTipDialog(this, classSimpleName, null);
        }
    }
}
