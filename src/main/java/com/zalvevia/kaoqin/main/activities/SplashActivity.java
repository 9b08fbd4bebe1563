/*
 * Launch screen that waits two seconds, then tries to log in with credentials saved from an
 * earlier login, or else sends the user to LoginActivity. autoLogin reads the encrypted enterprise
 * name, mobile number and device id from preferences, decrypts them with DesUtil and posts them to
 * the login API under REQUEST_CODE_LOGIN. The reply comes back through handleServerData. On status
 * "00" it logs the login, inserts a row through HRDB, builds the SysUser kept in HRApp.mSysUser,
 * saves it to a file and opens MainActivity. Failure paths show a message and open LoginActivity,
 * or show an error dialog that closes this screen.
 */
package com.zalvevia.kaoqin.main.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.DateUtil;
import com.zalvevia.kaoqin.common.utils.DesUtil;
import com.zalvevia.kaoqin.common.utils.FileUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.NetUtil;
import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.common.utils.Utils;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.Consts;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.db.HRDB;
import com.zalvevia.kaoqin.main.entity.SysUser;
import com.zalvevia.kaoqin.main.http.HandleException;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.util.PostLogUtil;
import com.zalvevia.kaoqin.main.widget.CommonTipsDialog;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 *
 */
public class SplashActivity extends HRBaseActivity {
    public static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Passed to postToServer in autoLogin and matched in handleServerData to route the login
     * reply.
     */
    private static final int REQUEST_CODE_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusBarColor = "#E2E4FB";
        super.onCreate(savedInstanceState);

        //设置友盟更新
        MobclickAgent.updateOnlineConfig(this);
        AnalyticsConfig.enableEncrypt(true);
        MobclickAgent.openActivityDurationTrack(false);

        setContentView(R.layout.activity_splash);

        //两秒后执行逻辑
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetUtil.isNetworkAvailable(SplashActivity.this)) {
                    autoLogin();
                } else {
                    MessageUtil.showMsg(SplashActivity.this, "网络不可用");
                    HRUtils.openActivityAndClose(SplashActivity.this, LoginActivity.class);
                }
            }
        }, 2000);
    }

    /**
     * 是否自动登录
     */
    private void autoLogin() {
        //如果检测企业名称和手机号都有记录,需要再次判断info字段是否有mac信息
        String enterprise = PreferencesUtil.getString("ep");   // 取得所存入的
        String mobile = PreferencesUtil.getString("mn");
        String mac = PreferencesUtil.getString("info");

        // Auto-login needs both enterprise and mobile saved; if either is empty the user goes to
        // LoginActivity.
        if (!TextUtils.isEmpty(enterprise) && !TextUtils.isEmpty(mobile)) {
            try {
                // A stored device id under "info" is encrypted and gets decrypted below; when it
                // is absent, the address is read from the device instead and sent as read.
                if (TextUtils.isEmpty(mac)) {
                    //如果本地为空，重新获取mac
                    mac = Utils.getMacAddress(this);
                    // An empty or all-zero address is treated as failure to read the device.
                    // Closing the dialog is the way on to LoginActivity, and the return stops the
                    // login request from being sent.
                    if (TextUtils.isEmpty(mac) || mac.equals("00:00:00:00:00:00")) {
                        //获取设备信息失败
                        CommonTipsDialog dialog = new CommonTipsDialog(this);
                        dialog.setTitle("提示");
                        dialog.setMessage("无法获取设备信息,请在权限管理软件允许'打开WIFI'或者手动打开WIFI(无需联网)后重试。");
                        dialog.setOnCloseClickListener(new CommonTipsDialog.onCloseClickListener() {
                            @Override
                            public void onCloseClick() {
                                HRUtils.openActivityAndClose(SplashActivity.this, LoginActivity.class);
                            }
                        });
                        dialog.show();
                        return;
                    }
                } else {
                    mac = DesUtil.decrypt(mac, "com.zalvevia.kaoqin");
                }
                //解密
                enterprise = DesUtil.decrypt(enterprise, "com.zalvevia.kaoqin");
                mobile = DesUtil.decrypt(mobile, "com.zalvevia.kaoqin");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tenant_name", enterprise);
                jsonObject.put("mobile", mobile);
                jsonObject.put("device_id", mac);

                // The reply arrives in handleServerData with requestCode REQUEST_CODE_LOGIN.
                postToServer(API.LOGIN_URL, jsonObject, REQUEST_CODE_LOGIN, "正在提交信息...");
            } catch (Exception e) {
                e.printStackTrace();
                MessageUtil.showMsg(this, "自动登录失败,请手动进行登录");
                HRUtils.openActivityAndClose(this, LoginActivity.class);
            }
        } else {    //跳转
            HRUtils.openActivityAndClose(this, LoginActivity.class);
        }
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:    //正常登录
                if (isSuccess) {
                    try {
                        // Only status_code "00" counts as success; any other code shows the
                        // server's message, opens LoginActivity and closes this screen.
                        if (jsonObject.getString("status_code").equals("00")) {
                            //记录登陆时间并保存
                            PostLogUtil.doPostlogSingle(this, PostLogUtil.TYPE_LOGIN_SUCCESS, DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss"));

                            HRDB.getInstance(this).insertData("登录", "登录成功", DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss"),
                                    DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd"));

                            // A success reply must carry both data and user_param objects, since
                            // getJSONObject throws when either is missing.
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONObject userParam = jsonObject.getJSONObject("user_param");
                            try {
                                // HRApp.mSysUser is a static field, so every screen reading it
                                // sees the user parsed here, or null if parsing returned nothing.
                                HRApp.mSysUser = (SysUser) ParseJsonUtil.getObject(data, SysUser.class);

                                if (HRApp.mSysUser != null) {
                                    // The two optional user_param fields override the parsed
                                    // user's values only when the reply contains them.
                                    if (userParam.has("must_take_picture"))
                                        HRApp.mSysUser.must_take_picture = userParam.getString("must_take_picture");
                                    if (userParam.has("work_type"))
                                        HRApp.mSysUser.work_type = userParam.getString("work_type");

                                    // The user is written to a file before MainActivity starts.
                                    FileUtil.saveObjectToFile(HRApp.mSysUser, Consts.USER_FILE_PATH(this), "user");
                                    Utils.startActivity(this, MainActivity.class);
                                } else {
                                    MessageUtil.showMsg(this, "自动登录失败,请手动进行登录");
                                    Utils.startActivity(this, LoginActivity.class);
                                }
                                // finish runs after either branch, so the splash is removed once
                                // MainActivity or LoginActivity has been started; the fade
                                // animations apply to that transition.
                                finish();
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            MessageUtil.showMsg(this, jsonObject.getString("message"));
                            Utils.startActivity(this, LoginActivity.class);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed request shows the error dialog only while the activity is not
                    // finishing, so no dialog is opened over a screen that is already closing.
                    if (!isFinishing()) {
                        //异常处理
                        HandleException.showTipDialog(this, classSimpleName, new HandleException.OnclickListener() {
                            @Override
                            public void onClick(int which) {
                                //点击之后关闭页面
                                finish();
                            }
                        });
                    }
                }
                break;
        }
    }
}
