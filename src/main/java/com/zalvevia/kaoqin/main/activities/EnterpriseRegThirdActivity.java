/*
 * Final registration step: it collects a contact name and posts it together with every field
 * gathered in the first two steps. On success it tries an automatic login, using the MAC address
 * from Utils.getMacAddress as device id. If no usable id is found, a dialog sends the user to
 * LoginActivity instead. A successful login reply becomes a SysUser, which is stored in HRApp and
 * saved to file before MainActivity opens. Two request codes tell the registration and login
 * replies apart in handleServerData.
 */
package com.zalvevia.kaoqin.main.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.ActivityUtil;
import com.zalvevia.kaoqin.common.utils.FileUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.Utils;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.Consts;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.RegEnterprise;
import com.zalvevia.kaoqin.main.entity.SysUser;
import com.zalvevia.kaoqin.main.http.HandleException;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.widget.CommonTipsDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业注册第三步
 */
public class EnterpriseRegThirdActivity extends HRBaseActivity {
    private EditText mName;
    /**
     * Request ids echoed back as `what`, so a single callback can tell the registration reply from
     * the login reply.
     */
    private static final int REQUEST_CODE_VERIFY = 0x00;
    private static final int REQUEST_CODE_LOGIN = 0x01;
    private RegEnterprise mRegEnterprise;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_reg_third);
        initHeader("用户信息");
        mRegEnterprise = (RegEnterprise) getIntent().getSerializableExtra("INFO");
        mName = (EditText) findViewById(R.id.et_reg_enterprise_third_name);
        findViewById(R.id.btn_reg_enterprise_third_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mName.getText().toString().trim();
                if(TextUtils.isEmpty(name)){
                    MessageUtil.showMsg(EnterpriseRegThirdActivity.this,"请输入联系人姓名");
                }else{
                    JSONObject object = new JSONObject();
                    try {
                        // Sends the full registration: enterprise fields from step one, account
                        // fields from step two, and the contact name as user_name.
                        object.put("tenant_name",mRegEnterprise.enterprise_name);
                        object.put("tenant_code",mRegEnterprise.short_name);
                        object.put("mobile",mRegEnterprise.phone);
                        object.put("login_name",mRegEnterprise.login_name);
                        object.put("password",mRegEnterprise.password);
                        object.put("email",mRegEnterprise.email);
                        object.put("user_name",name);
                        postToServer(API.VERIFY_ENTERPRISE_INFO_THREE, object,
                                REQUEST_CODE_VERIFY,null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int what) {
        if (isSuccess) {
            try {
                String status_code = jsonObject.getString("status_code");
                if (status_code.equals("00")) {
                    switch (what) {
                        case REQUEST_CODE_VERIFY:
                            MessageUtil.showMsg(this, "恭喜您注册成功~自动登录...");
                            // An empty or all-zero address counts as unavailable, and no login is
                            // attempted.
                            String device_id = Utils.getMacAddress(this);
                            if (TextUtils.isEmpty(device_id) ||
                                    device_id.equals("00:00:00:00:00:00")) {
                                CommonTipsDialog dialog = new CommonTipsDialog(this);
                                dialog.setTitle("提示");
                                dialog.setMessage("无法获取设备信息,请在权限管理软件中打开四周考勤访问地理位置权限。" +
                                        "设置后使用企业简称和手机号进行登录。");
                                // Closing the dialog opens the login screen and finishes this
                                // activity.
                                dialog.setOnCloseClickListener(new CommonTipsDialog.onCloseClickListener() {
                                    @Override
                                    public void onCloseClick() {
                                        HRUtils.openActivity(EnterpriseRegThirdActivity.this,
                                                LoginActivity.class);
                                        EnterpriseRegThirdActivity.this.finish();
                                    }
                                });
                                dialog.show();
                            } else {
                                try {
                                    JSONObject param = new JSONObject();
                                    // Login sends the full enterprise name, the phone and the
                                    // device id, and shows a progress message while the request
                                    // runs.
                                    param.put("tenant_name", mRegEnterprise.enterprise_name);
                                    param.put("mobile", mRegEnterprise.phone);
                                    param.put("device_id", device_id);
                                    postToServer(API.LOGIN_URL, param, REQUEST_CODE_LOGIN, "正在提交信息...");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case REQUEST_CODE_LOGIN:
                            // This call sits outside the inner try, so a missing "data" object
                            // ends in the outer JSONException catch and is only printed.
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            try {
                                SysUser user = (SysUser) ParseJsonUtil.getObject(dataObject, SysUser.class);
                                // The user is set in HRApp before being saved to file. The other
                                // activities are then closed, MainActivity is opened, and this one
                                // finishes, in that order.
                                HRApp.mSysUser = user;
                                FileUtil.saveObjectToFile(user, Consts.USER_FILE_PATH(this), "user");
                                ActivityUtil.closeActivitiesWithoutThis(this);
                                HRUtils.openActivity(this, MainActivity.class);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                } else {
                    // Any non-"00" status only shows the server's message. The contact field is
                    // never disabled in this step, so there is nothing to re-enable.
                    String message = jsonObject.getString("message");
                    MessageUtil.showMsg(EnterpriseRegThirdActivity.this, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            HandleException.showTipDialog(this, classSimpleName, null);
        }
    }
}
