/*
 * First registration step: it checks the enterprise name, short name and phone on the server, then
 * has the SMS SDK send a code and counts down 60 seconds on the resend button. A background thread
 * lowers TOTAL_SECOND once a second and posts to mHandler, which relabels the button on the UI
 * thread. SmsContent watches the SMS provider for unread messages from one sender and fills the
 * code field from them. Pressing next submits the code to SMSSDK, and mEventHandler opens the
 * second step with a RegEnterprise only after a successful submission. onCreate registers the
 * observer and event handler, and onDestroy unregisters them.
 */
package com.zalvevia.kaoqin.main.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.framework.utils.R;

import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.entity.RegEnterprise;
import com.zalvevia.kaoqin.main.http.HandleException;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业注册第一步
 */
public class EnterpriseRegActivity extends HRBaseActivity {
    /**
     * The name, short name and phone fields are disabled once the server check is posted, and
     * re-enabled only when the reply has a status other than "00".
     */
    private EditText mEnterpriseName, mEnterpriseShortName, mPhone, mVerifyCode;
    private Button mGetVerifyCode;
    private CheckBox mAgreement;
    /**
     * Passed with the phone number to both SMSSDK calls, for requesting and for submitting a code.
     */
    private static final String COUNTRY_CODE = "86";
    /**
     * Both constants are 0, but they travel on separate channels: one is a Handler message id, the
     * other a request id echoed back as `what` in handleServerData.
     */
    private static final int REFRESH_BUTTON = 0x00;
    private static final int REQUEST_CODE_VERIFY = 0x00;
    /**
     * Seconds left before a resend is allowed. getVerifyCode resets it to 60, the countdown thread
     * lowers it by one per second and mHandler reads it on the UI thread.
     */
    private int TOTAL_SECOND = 60;
    private static final String AGREEMENT_URL = "http://agreement.example/userAgreement.html";
    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs it, here
     * the activity's main thread, so handleMessage can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_BUTTON:
                    // At 0 the button is re-enabled and gets its original label back; otherwise it
                    // shows the seconds left, e.g. "59s后重发" after the first tick.
                    if (TOTAL_SECOND == 0) {
                        mGetVerifyCode.setEnabled(true);
                        mGetVerifyCode.setText("获取验证码");
                    } else {
                        mGetVerifyCode.setText(TOTAL_SECOND + "s后重发");
                    }
                    break;
            }
        }
    };
    /**
     * SDK callback for code events. All work is posted through runOnUiThread so that views and the
     * Toast are used on the UI thread.
     */
    private EventHandler mEventHandler = new EventHandler(){
        @Override
        public void afterEvent(final int event, final int result, final Object data) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        // Only a completed code submission moves the flow on; completed get-code
                        // and supported-country events do nothing here.
                        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                            // The fields are read again at callback time. They were disabled when
                            // the server check was posted, so normally they still hold the checked
                            // values.
                            String enterpriseName = mEnterpriseName.getText().toString().trim();
                            String shortName = mEnterpriseShortName.getText().toString().trim();
                            String phone = mPhone.getText().toString().trim();
                            RegEnterprise regEnterprise = new RegEnterprise();
                            regEnterprise.enterprise_name = enterpriseName;
                            regEnterprise.short_name = shortName;
                            regEnterprise.phone = phone;
                            Intent intent = new Intent();
                            // Sent under the key "INFO", which the second step reads back with
                            // getSerializableExtra and casts to RegEnterprise.
                            intent.putExtra("INFO", regEnterprise);
                            HRUtils.openActivityWithData(intent, EnterpriseRegActivity.this, EnterpriseRegSecondActivity.class);
                        } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {

                        } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {

                        }
                    } else {
                        ((Throwable) data).printStackTrace();
                        // On any non-complete result, data is treated as a Throwable. The fixed
                        // toast is always shown, and the SDK's own network-error string is shown
                        // too when the lookup finds it (id above 0).
                        int resId = R.getStringRes(EnterpriseRegActivity.this, "smssdk_network_error");
                        Toast.makeText(EnterpriseRegActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                        if (resId > 0) {
                            Toast.makeText(EnterpriseRegActivity.this, resId, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zalvevia.kaoqin.R.layout.activity_enterprise_reg);
        initHeader("输入企业信息");
        mSmsContent = new SmsContent(new Handler());
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
                true, mSmsContent);
        // Paired with unregisterEventHandler in onDestroy; dropping either one breaks the pairing.
        SMSSDK.registerEventHandler(mEventHandler);
        initViews();
        initEvent();
    }

    private void initViews() {
        mEnterpriseName = (EditText) findViewById(com.zalvevia.kaoqin.R.id.et_reg_enterprise_name);
        mEnterpriseShortName = (EditText) findViewById(com.zalvevia.kaoqin.R.id.et_reg_enterprise_short_name);
        mPhone = (EditText) findViewById(com.zalvevia.kaoqin.R.id.et_reg_enterprise_phone);
        mVerifyCode = (EditText) findViewById(com.zalvevia.kaoqin.R.id.et_reg_enterprise_verify_code);
        mGetVerifyCode = (Button) findViewById(com.zalvevia.kaoqin.R.id.btn_reg_enterprise_verify_code);
        mAgreement = (CheckBox) findViewById(com.zalvevia.kaoqin.R.id.cb_reg_enterprise_agreement);
    }

    private void initEvent() {
        // Checks run in order: name, short name, then phone (not empty and passing
        // StringUtil.isMobileNO). The first failure shows a message and stops. No SMS is requested
        // here; that waits for the server reply in handleServerData.
        findViewById(com.zalvevia.kaoqin.R.id.btn_reg_enterprise_verify_code).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String enterpriseName = mEnterpriseName.getText().toString().trim();
                        String shortName = mEnterpriseShortName.getText().toString().trim();
                        String phone = mPhone.getText().toString().trim();
                        if (TextUtils.isEmpty(enterpriseName)) {
                            MessageUtil.showMsg(EnterpriseRegActivity.this, "请输入企业名称");
                        } else if (TextUtils.isEmpty(shortName)) {
                            MessageUtil.showMsg(EnterpriseRegActivity.this, "请输入企业简称");
                        } else if (TextUtils.isEmpty(phone) || !StringUtil.isMobileNO(phone)) {
                            MessageUtil.showMsg(EnterpriseRegActivity.this, "请输入正确的手机号");
                        } else {
                            // Locks the inputs so that the values the server checks are the ones
                            // later sent to SMSSDK and carried into the next step.
                            mEnterpriseName.setEnabled(false);
                            mEnterpriseShortName.setEnabled(false);
                            mPhone.setEnabled(false);
                            JSONObject object = new JSONObject();
                            try {
                                // The short name is sent as tenant_code and the phone as mobile.
                                object.put("tenant_name", enterpriseName);
                                object.put("tenant_code", shortName);
                                object.put("mobile", phone);
                                postToServer(API.VERIFY_ENTERPRISE_INFO_ONE, object, REQUEST_CODE_VERIFY, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        // Requires a non-empty code and a checked agreement box. It then submits the code with the
        // phone currently in mPhone, and the outcome arrives in mEventHandler, not here.
        findViewById(com.zalvevia.kaoqin.R.id.btn_reg_enterprise_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhone.getText().toString().trim();
                String code = mVerifyCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    MessageUtil.showMsg(EnterpriseRegActivity.this, "请输入验证码");
                } else if (!mAgreement.isChecked()) {
                    MessageUtil.showMsg(EnterpriseRegActivity.this, "请同意四周考勤用户协议");
                } else {
                    SMSSDK.submitVerificationCode(COUNTRY_CODE, phone, code);
                }
            }
        });
        findViewById(com.zalvevia.kaoqin.R.id.tv_reg_enterprise_agreement).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // BrowserActivity receives the page title and address as the TITLE and URL
                        // extras.
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", "用户协议");
                        intent.putExtra("URL", AGREEMENT_URL);
                        HRUtils.openActivityWithData(intent, EnterpriseRegActivity.this,
                                BrowserActivity.class);
                    }
                });
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int what) {
        // A transport failure shows HandleException's tip dialog and leaves the fields disabled. A
        // missing status_code or message raises JSONException, which is only printed.
        if (isSuccess) {
            try {
                String status_code = jsonObject.getString("status_code");
                if (status_code.equals("00")) {
                    switch (what) {
                        case REQUEST_CODE_VERIFY:
                            // The code is requested only after the server accepts name, short name
                            // and phone.
                            String phone = mPhone.getText().toString().trim();
                            getVerifyCode(phone);
                            MessageUtil.showMsg(EnterpriseRegActivity.this, "验证码已发送");
                            break;
                    }
                } else {
                    mEnterpriseName.setEnabled(true);
                    mEnterpriseShortName.setEnabled(true);
                    mPhone.setEnabled(true);
                    String message = jsonObject.getString("message");
                    MessageUtil.showMsg(EnterpriseRegActivity.this, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            HandleException.showTipDialog(this, classSimpleName, null);
        }
    }

    /**
     * Each call asks SMSSDK for a code, disables the button and starts a new countdown thread over
     * the shared TOTAL_SECOND.
     */
    private void getVerifyCode(String phone) {
        SMSSDK.getVerificationCode(COUNTRY_CODE, phone);
        mGetVerifyCode.setEnabled(false);
        TOTAL_SECOND = 60;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starting from 60, this makes 60 one-second steps. The message sent at 0
                // re-enables the button. An interrupted sleep skips that turn's decrement, and the
                // loop tries again.
                while (TOTAL_SECOND > 0) {
                    try {
                        Thread.sleep(1000);
                        TOTAL_SECOND = TOTAL_SECOND - 1;
                        mHandler.sendEmptyMessage(REFRESH_BUTTON);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both registrations made in onCreate.
        getContentResolver().unregisterContentObserver(mSmsContent);
        SMSSDK.unregisterEventHandler(mEventHandler);
    }

    //================短信拦截自动填值===================
    /**
     * 解析短信内容的观察者
     */
    private SmsContent mSmsContent;

    /**
     * 从短信中获取验证码
     *
     * @return 验证码
     */
    private String getDynamicPassword(String str) {
        // Matches exactly four digits that have no digit on either side. In "code 1234 ref 56789",
        // "1234" matches, while no four-digit run inside "56789" qualifies. The loop keeps the
        // last match and returns "" when there is none.
        Pattern continuousNumberPattern = Pattern.compile("(?<![0-9])([0-9]{4})(?![0-9])");
        Matcher m = continuousNumberPattern.matcher(str);
        String dynamicPassword = "";
        while (m.find()) {
            // Each match is also printed to standard output.
            System.out.print(m.group());
            dynamicPassword = m.group();
        }
        return dynamicPassword;
    }

    /**
     * Content observer that fills the verification code field from newly arrived SMS.
     */
    class SmsContent extends ContentObserver {

        private Cursor mCursor = null;

        public SmsContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Selects only unread inbox messages from one fixed sender address, newest first by
            // descending _id.
            mCursor = getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"_id", "address", "read", "body"},
                    " address=? and read=?", new String[]{"10690032980066", "0"}, "_id desc");
            if (mCursor != null && mCursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("read", "1");
                // Moves from before the first row to row 0, so only the newest matching message is
                // parsed.
                mCursor.moveToNext();
                int bodyColumn = mCursor.getColumnIndex("body");
                String messageBody = mCursor.getString(bodyColumn);
                mVerifyCode.setText(getDynamicPassword(messageBody));
            }
            // Closed on every call where the query returned a cursor, including an empty one.
            if (mCursor != null) {
                mCursor.close();
            }
        }
    };
}
