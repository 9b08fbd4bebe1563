/*
 * Login screen that pre-fills saved credentials, sends a login request and, on success, stores the
 * user and opens the main screen. On startup it reads the enterprise and mobile values from
 * preferences, decrypts them and fills the inputs. Tapping login checks both fields, then works
 * out a device id, either decrypted from the cache or taken from the MAC address. It posts these
 * three values as JSON. The reply arrives in handleServerData, which re-encrypts and saves the
 * inputs and device id, builds the global SysUser and writes it to a file. The enterprise, mobile
 * and deviceId fields carry the submitted values from the request to that reply.
 */
package com.zalvevia.kaoqin.main.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.DateUtil;
import com.zalvevia.kaoqin.common.utils.DesUtil;
import com.zalvevia.kaoqin.common.utils.FileUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.common.utils.Utils;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.Consts;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.db.HRDB;
import com.zalvevia.kaoqin.main.entity.SysUser;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.util.PostLogUtil;
import com.zalvevia.kaoqin.main.widget.CommonTipsDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：登录
 */
public class LoginActivity extends HRBaseActivity implements View.OnClickListener{
    /**
     * Passed to postToServer and matched in handleServerData; this activity sends only this one
     * kind of request.
     */
    public static final int REQUEST_CODE_LOGIN = 1;
    private EditText mEnterpriseInfo;// 企业信息
    private EditText mPhoneNum;// 手机号
    private TextView mReg;// 注册
    private TextView mExp;// 体验
    /**
     * These three fields are set in onClick and login, then read again in handleServerData, where
     * they are encrypted and saved after a successful reply.
     */
    private String enterprise;// 企业信息
    private String mobile;// 手机号
    private String deviceId;// 设备id
    public static final String TAG = LoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        statusBarColor = "#888888";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    private void initViews() {
        mEnterpriseInfo = (EditText) findViewById(R.id.et_username);
        mPhoneNum = (EditText) findViewById(R.id.et_phone);
        // The "ep" and "mn" entries are written only after a successful login, so on a first run
        // both are empty and the inputs stay blank. If decryption throws, the stack trace is
        // printed and that input is left empty.
        String serializeEp = PreferencesUtil.getString("ep");
        String serializeMobile = PreferencesUtil.getString("mn");
        if (!TextUtils.isEmpty(serializeEp)) {
            try {
                mEnterpriseInfo.setText(DesUtil.decrypt(serializeEp, "com.zalvevia.kaoqin"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(serializeMobile)) {
            try {
                mPhoneNum.setText(DesUtil.decrypt(serializeMobile, "com.zalvevia.kaoqin"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        findViewById(R.id.btn_login).setOnClickListener(this);
        mReg = (TextView) findViewById(R.id.tv_login_reg);
        mReg.setOnClickListener(this);
        mExp = (TextView) findViewById(R.id.tv_login_experience);
        mExp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:// 登录
                // Trimming means input made only of spaces counts as empty and gets the warning
                // message instead of a request.
                enterprise = mEnterpriseInfo.getText().toString().trim();
                mobile = mPhoneNum.getText().toString().trim();
                if (!TextUtils.isEmpty(enterprise) && !TextUtils.isEmpty(mobile)) {
                    login();
                } else {
                    MessageUtil.showMsg(LoginActivity.this, "企业信息和手机号均不能为空");
                }
                break;
            case R.id.tv_login_reg:// 注册
                HRUtils.openActivity(LoginActivity.this, EnterpriseRegActivity.class);
                break;
            case R.id.tv_login_experience:// 体验
                HRUtils.openActivity(LoginActivity.this, TemporaryAccountActivity.class);
                break;
        }
    }

    // 执行登录
    private void login() {
        // The cached "info" value is the encrypted device id saved after an earlier successful
        // login. On a first login it is empty, so the MAC address is used instead.
        deviceId = PreferencesUtil.getString("info");// 从缓存中获取设备id
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Utils.getMacAddress(LoginActivity.this);
            // An empty or all-zero address means no usable device id. The dialog asks the user to
            // turn on WiFi, and no request is sent.
            if (TextUtils.isEmpty(deviceId) || deviceId.equals("00:00:00:00:00:00")) {
                CommonTipsDialog dialog = new CommonTipsDialog(LoginActivity.this);
                dialog.setTitle("提示");
                dialog.setMessage("无法获取设备信息,请在权限管理软件中允许'打开WIFI'或者手动打开WIFI(无需联网)后重试。");
                dialog.show();
                return;
            }
        } else {
            // If decryption throws, deviceId keeps the still-encrypted cached string, and that
            // string is what gets sent.
            try {
                deviceId = DesUtil.decrypt(deviceId, "com.zalvevia.kaoqin");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If building the JSON fails, the request is not posted and the user sees no message.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tenant_name", enterprise);
            jsonObject.put("mobile", mobile);
            jsonObject.put("device_id", deviceId);
            postToServer(API.LOGIN_URL, jsonObject, REQUEST_CODE_LOGIN, "正在提交信息...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                if (isSuccess) {
                    try {
                        // A status_code of "00" means success; any other code shows the server's
                        // message. A missing key throws JSONException, which the outer catch only
                        // prints.
                        if (jsonObject.getString("status_code").equals("00")) {// 登录成功
                            PostLogUtil.doPostlogSingle(this, PostLogUtil.TYPE_LOGIN_SUCCESS, DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss"));
                            HRDB.getInstance(LoginActivity.this).insertData("登录", "登录成功", DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss"), DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd"));
                            try {
                                // The three puts run in order, so if encryption throws on "ep",
                                // the "mn" and "info" entries are not updated for this login.
                                PreferencesUtil.setValue("ep", DesUtil.encrypt(enterprise, "com.zalvevia.kaoqin"));
                                PreferencesUtil.setValue("mn", DesUtil.encrypt(mobile, "com.zalvevia.kaoqin"));
                                PreferencesUtil.setValue("info", DesUtil.encrypt(deviceId, "com.zalvevia.kaoqin"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // If "data" or "user_param" is missing, a JSONException is thrown. The
                            // outer catch only prints it, so the user gets no feedback.
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONObject userParam = jsonObject.getJSONObject("user_param");
                            try {
                                // Values from user_param overwrite must_take_picture and work_type
                                // parsed from data, and only when those keys are present. A null
                                // parse result shows the retry message.
                                HRApp.mSysUser = (SysUser) ParseJsonUtil.getObject(data, SysUser.class);
                                if (HRApp.mSysUser != null) {
                                    if (userParam.has("must_take_picture")) {
                                        HRApp.mSysUser.must_take_picture = userParam.getString("must_take_picture");
                                    }
                                    if (userParam.has("work_type")) {
                                        HRApp.mSysUser.work_type = userParam.getString("work_type");
                                    }
                                    // The user is written to the file before MainActivity starts.
                                    // finish then removes this screen from the back stack.
                                    FileUtil.saveObjectToFile(HRApp.mSysUser, Consts.USER_FILE_PATH(LoginActivity.this), "user");
                                    Utils.startActivity(LoginActivity.this, MainActivity.class);
                                    finish();
                                } else {
                                    MessageUtil.showMsg(LoginActivity.this, "登录失败,请重试");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                MessageUtil.showMsg(LoginActivity.this, "登录失败,请重试");
                            }
                        } else {
                            MessageUtil.showMsg(LoginActivity.this, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed request is passed to the base class's handleException along with
                    // the class name it reported.
                    handleException(classSimpleName);
                }
                break;
        }
    }
}
