/*
 * Hosts the app's home screen: four bottom tabs, each backed by a fragment that is created on
 * first selection and afterwards only hidden or shown inside a single transaction. onCreate
 * enables push, opens the first tab, uploads earlier logs, fetches push settings once, updates the
 * "more" badge and starts a worker thread that later hands the device token to the main-thread
 * handler. Every server reply returns through handleServerData and is dispatched by its request
 * code. The chat tab appears only after the IM connection succeeds, using the user's stored token
 * or one fetched from the server. Exiting logs the exit, deletes the cached user and contacts
 * files and ends the process.
 */
package com.zalvevia.kaoqin.main.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.ActivityUtil;
import com.zalvevia.kaoqin.common.utils.DateUtil;
import com.zalvevia.kaoqin.common.utils.FileUtil;
import com.zalvevia.kaoqin.common.utils.LogUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.NetUtil;
import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.Consts;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.db.HRDB;
import com.zalvevia.kaoqin.main.entity.MainAppEntity;
import com.zalvevia.kaoqin.main.entity.WorkContacts;
import com.zalvevia.kaoqin.main.entity.WorkLog;
import com.zalvevia.kaoqin.main.fragments.ChatFragment;
import com.zalvevia.kaoqin.main.fragments.MoreFragment;
import com.zalvevia.kaoqin.main.fragments.TabContactsFragment;
import com.zalvevia.kaoqin.main.fragments.TabMainFragment;
import com.zalvevia.kaoqin.main.util.MyPushIntentService;
import com.zalvevia.kaoqin.main.util.PostLogUtil;
import com.zalvevia.kaoqin.main.view.BadgeView;
import com.zalvevia.kaoqin.main.widget.CommonDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the four tab containers registered in initViews send their
 * clicks to onClick.
 */
public class MainActivity extends HRBaseActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request codes 1 to 4 are the cases handleServerData dispatches on; MSG_GET_DEVICE_TOKEN is a
     * Handler message id, a separate numbering.
     */
    private static final int REQUEST_CODE_GET_PUSH_SETTING = 1;
    private ImageView mBtnCheck, mBtnChat, mBtnOffice, mBtnMore;
    private TextView mTvCheck, mTvChat, mTvOffice, mTvMore;
    private BadgeView mBvMain, mBvChat, mBvContact, mBvMore;
    /**
     * These names double as SharedPreferences keys and as the setting_name values matched in the
     * push-setting reply; WeiBoRiBao also serves as the "already fetched" marker in
     * initMessageSetting.
     */
    private static final String WeiBoRiBao = "WeiBoRiBao";
    private static final String KaoQinShenPi = "KaoQinShenPi";
    private static final String QingJiaShenPi = "QingJiaShenPi";
    private static final String FeiYongShenPi = "FeiYongShenPi";
    private static final String GongGaoTongZhi = "GongGaoTongZhi";
    private static final String WeiZhiCaiJi = "WeiZhiCaiJi";
    /**
     * Online config parameter key read through MobclickAgent.getConfigParams in umengUpdate.
     */
    private static final String UPGRADE_MODE = "upgrade_mode";

    private static final int REQUEST_CODE_GET_CONTACTS = 2;
    private static final int REQUEST_CODE_GET_IM_TOKEN = 3;
    private static final int REQUEST_CODE_TODO = 4;
    private static final int MSG_GET_DEVICE_TOKEN = 1000;
    /**
     * Written by the worker thread started in onCreate and read on the main thread in
     * reportDeviceInfo, which fetches the ID again if it is still empty.
     */
    private String device_token;
    private ChatFragment mChatFragment;
    private MoreFragment mMoreFragment;
    private TabMainFragment mainFragment;
    private TabContactsFragment contactsFragment;

    /**
     * Set only by the connectIM callbacks; decides whether tab 1 shows the chat fragment at once
     * or first starts a connection.
     */
    private boolean isIMConnected;

    /**
     * Bound to the main looper, so reportDeviceInfo runs on the UI thread even though the message
     * comes from a worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_DEVICE_TOKEN:
                    reportDeviceInfo();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The inherited push agent is enabled and given its intent service before any other setup.
        mPushAgent.enable();
        mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
        // initViews must run before setTabSelection, because clearSelectStatus and the tab cases
        // recolor the views it looks up.
        initViews();
        setTabSelection(0);
        uploadLog();
        initMessageSetting();
        refreshTabMore();

        // The registration ID read here may be empty; after a 5000 ms sleep the message is sent
        // even if the sleep was interrupted, and reportDeviceInfo retries the lookup when the ID
        // is empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                device_token = UmengRegistrar.getRegistrationId(MainActivity.this);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_GET_DEVICE_TOKEN);
            }
        }).start();
        umengUpdate();
    }

    /**
     * Allows update checks on any network, runs both update and forceUpdate, then reads the
     * upgrade_mode online parameter to decide whether declining the update dialog ends the app.
     */
    private void umengUpdate() {
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.forceUpdate(this);
        String upgrade_mode = MobclickAgent.getConfigParams(this, UPGRADE_MODE);
        LogUtil.eLog(TAG, "===upgrade_mode===" + upgrade_mode);
        // Only the exact value "1" installs the listener; any other value keeps the default dialog
        // behavior.
        if (upgrade_mode.equals("1")) {// 强制升级
            UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
                @Override
                public void onClick(int status) {
                    // Status 5 returns without action; every other button status runs exitApp,
                    // which also logs the exit and deletes the cached user and contacts files.
                    switch (status) {
                        case 5:
                            break;
                        default:
                            MainActivity.this.exitApp();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Uploads the local log rows of yesterday and every earlier day, on the first launch of a
     * later day; postLocalLogs deletes them once the upload succeeds, so a failed one is sent again.
     */
    private void uploadLog() {
        //上传前一天及更早的日志，上传成功后删除
        Calendar cal = Calendar.getInstance();//使用日历类
        cal.add(Calendar.DATE, -1);

        // Date key format must match what exitApp writes with "yyyy-MM-dd", e.g. launching on 2
        // March queries rows stored under the previous day's string or an earlier one.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(cal.getTime());
        // An empty or null result returns before any network call, so nothing is posted on a day
        // with no stored rows.
        List<WorkLog> workLogs = HRDB.getInstance(this).queryData(date);
        if (workLogs == null || workLogs.size() == 0) {
            return;
        }
        PostLogUtil.postLocalLogs(this, workLogs, date);
    }

    /**
     * The click listener goes on the container layouts, while the image and text views are only
     * recolored. The attendance ids feed the chat fields and the office ids the contacts fragment.
     * All four badges start hidden.
     */
    private void initViews() {
        findViewById(R.id.ll_tab_check).setOnClickListener(this);
        findViewById(R.id.ll_tab_attendance).setOnClickListener(this);
        findViewById(R.id.ll_tab_office).setOnClickListener(this);
        findViewById(R.id.ll_tab_more).setOnClickListener(this);

        mBtnCheck = (ImageView) findViewById(R.id.btn_tab_check);
        mBtnChat = (ImageView) findViewById(R.id.btn_tab_attendance);
        mBtnOffice = (ImageView) findViewById(R.id.btn_tab_office);
        mBtnMore = (ImageView) findViewById(R.id.btn_tab_more);
        mTvCheck = (TextView) findViewById(R.id.tv_tab_check);
        mTvChat = (TextView) findViewById(R.id.tv_tab_attendance);
        mTvOffice = (TextView) findViewById(R.id.tv_tab_office);
        mTvMore = (TextView) findViewById(R.id.tv_tab_more);

        mBvMain = (BadgeView) findViewById(R.id.bv_check);
        mBvMain.hide();
        mBvChat = (BadgeView) findViewById(R.id.bv_chat);
        mBvChat.hide();
        mBvContact = (BadgeView) findViewById(R.id.bv_office);
        mBvContact.hide();
        mBvMore = (BadgeView) findViewById(R.id.bv_more);
        mBvMore.hide();
    }

    /**
     * Maps each container id to a tab index: 0 main, 1 chat, 2 contacts, 3 more.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_tab_check:
                setTabSelection(0);
                break;
            case R.id.ll_tab_attendance:
                setTabSelection(1);
                break;
            case R.id.ll_tab_office:
                setTabSelection(2);
                break;
            case R.id.ll_tab_more:
                setTabSelection(3);
                break;
            default:
                break;
        }
    }

    /**
     * Resets every tab's look, hides every existing fragment, then adds or shows the chosen one in
     * the same transaction. Fragments are tagged with their class's simple name, and
     * handleServerData relies on that tag to find the main fragment. An index outside 0 to 3
     * commits with all fragments hidden.
     */
    private void setTabSelection(int index) {
        clearSelectStatus();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                mBtnCheck.setBackgroundResource(R.drawable.tab_check_pressed_new);
                mTvCheck.setTextColor(getResources().getColor(
                        R.color.tab_text_pressed));
                // Lazy creation: the first selection adds the fragment under its tag; later
                // selections only show the same instance.
                if (mainFragment == null) {
                    mainFragment = new TabMainFragment();
                    transaction.add(R.id.main_content, mainFragment, TabMainFragment.class.getSimpleName());
                } else {
                    transaction.show(mainFragment);
                }
                break;
            // Unlike the other cases, no tab is highlighted here unless IM is already connected;
            // otherwise every fragment is already hidden, so the content area stays empty until
            // connectIM's success callback commits its own transaction.
            case 1:
                // The cached contacts file is fetched only when missing; exitApp deletes it, so
                // the first chat selection after a restart fetches it again.
                File contacts = new File(Consts.USER_FILE_PATH(this), "contacts");
                if (contacts == null || !contacts.exists()) {//如果文件不存在
                    getContacts();
                }
                if (isIMConnected) {
                    showChatFragment(transaction);
                } else {
                    // With no stored token, getIMToken asks the server, and the
                    // REQUEST_CODE_GET_IM_TOKEN reply then calls connectIM.
                    if (TextUtils.isEmpty(HRApp.mSysUser.rc_token)) {
                        getIMToken();
                    } else {
                        connectIM(HRApp.mSysUser.rc_token);
                    }
                }
                break;
            case 2:
                mBtnOffice.setBackgroundResource(R.drawable.tab_office_pressed_new);
                mTvOffice.setTextColor(getResources().getColor(R.color.tab_text_pressed));
                if (contactsFragment == null) {
                    contactsFragment = new TabContactsFragment();
                    transaction.add(R.id.main_content, contactsFragment, TabContactsFragment.class.getSimpleName());
                } else {
                    transaction.show(contactsFragment);
                }
                break;
            case 3:
                mBtnMore.setBackgroundResource(R.drawable.tab_more_pressed_new);
                mTvMore.setTextColor(getResources().getColor(
                        R.color.tab_text_pressed));
                if (mMoreFragment == null) {
                    mMoreFragment = new MoreFragment();
                    transaction.add(R.id.main_content, mMoreFragment, MoreFragment.class.getSimpleName());
                } else {
                    transaction.show(mMoreFragment);
                }
                break;
            default:
                break;
        }
        // One commit applies the hides and the add or show together, so two fragments are never
        // visible at once.
        transaction.commit();
    }

    /**
     * 将所有的底部导航栏都恢复为正常,方便设置选中的为高亮
     */
    private void clearSelectStatus() {
        mBtnCheck.setBackgroundResource(R.drawable.tab_check_normal);
        mTvCheck.setTextColor(getResources().getColor(R.color.tab_text_normal));
        mBtnChat.setBackgroundResource(R.drawable.tab_chat_normal);
        mTvChat.setTextColor(getResources().getColor(R.color.tab_text_normal));
        mBtnOffice.setBackgroundResource(R.drawable.tab_office_normal);
        mTvOffice.setTextColor(getResources().getColor(R.color.tab_text_normal));
        mBtnMore.setBackgroundResource(R.drawable.tab_more_normal);
        mTvMore.setTextColor(getResources().getColor(R.color.tab_text_normal));
    }

    /**
     * 隐藏全部
     *
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Null checks are needed because fragments exist only after their tab has been selected
        // once.
        if (mainFragment != null) {
            transaction.hide(mainFragment);
        }
        if (mMoreFragment != null) {
            transaction.hide(mMoreFragment);
        }
        if (mChatFragment != null) {
            transaction.hide(mChatFragment);
        }
        if (contactsFragment != null) {
            transaction.hide(contactsFragment);
        }
    }

    @Override
    protected void onResume() {
        // Without a network, each resume builds a new dialog offering to exit or open wireless
        // settings; with one, refreshMessage(false) sends the to-do request only if the main
        // fragment has set its refreshTodo flag.
        super.onResume();
        if (!NetUtil.isNetworkAvailable(this)) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("提示")
                    .setMessage(Consts.NETIPS)
                    .setPositiveButton("退出应用",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    ActivityUtil.exitApp();
                                }
                            })
                    .setNegativeButton("设置网络",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    NetUtil.goWirelessSettings(MainActivity.this);
                                }
                            }).create().show();
        } else {
            refreshMessage(false);
        }
    }

    @Override
    public void handleServerData(JSONObject result, String className, final Boolean success, int requestCode) {
        if (success) {
            switch (requestCode) {
                case REQUEST_CODE_GET_PUSH_SETTING:
                    LogUtil.eLog(TAG, result.toString());
                    try {
                        String status_code = result.getString("status_code");
                        // Only status_code "00" is processed; any other code leaves the stored
                        // settings untouched.
                        if (status_code.equals("00")) {
                            // Each data item's setting_name is compared with all nine keys, and a
                            // match stores setting_value as an int. Since initMessageSetting
                            // checks only WeiBoRiBao, this request repeats on every launch until a
                            // WeiBoRiBao entry has been stored.
                            String[] keys = new String[]{WeiBoRiBao, "KaoQinHeDui", KaoQinShenPi, "WoDeQingJia", QingJiaShenPi, "FeiYongBaoXiao", FeiYongShenPi, GongGaoTongZhi, WeiZhiCaiJi};
                            int keyLength = keys.length;
                            JSONArray data = result.getJSONArray("data");
                            int length = data.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                for (int j = 0; j < keyLength; j++) {
                                    if (jsonObject.getString("setting_name").equals(keys[j])) {
                                        PreferencesUtil.setValue(keys[j], jsonObject.getInt("setting_value"));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CODE_GET_CONTACTS:
                    try {
                        String status_code = result.getString("status_code");
                        if (status_code.equals("00")) {
                            JSONArray jsonArray = result.getJSONArray("data");
                            // An empty or unparsable list returns from handleServerData without
                            // writing. Otherwise the list is written on a background thread to the
                            // "contacts" file that tab 1 checks and exitApp deletes.
                            final ArrayList<WorkContacts> list = (ArrayList) ParseJsonUtil.getList(jsonArray, WorkContacts.class);
                            if (list == null || list.size() == 0) {
                                return;
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    FileUtil.saveObjectToFile(list, Consts.USER_FILE_PATH(MainActivity.this), "contacts");
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CODE_GET_IM_TOKEN:
                    try {
                        String status_code = result.getString("status_code");
                        if (status_code.equals("00")) {
                            JSONObject data = result.getJSONObject("data");
                            String token = data.getString("token");
                            // The token itself is never logged, only a mask showing whether it was
                            // empty.
                            LogUtil.eLog(TAG, "token========" + (TextUtils.isEmpty(token) ? "" : "******"));
                            connectIM(token);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // No status_code check here. The badge shows the sum of all num values: items
                // {name A, num 2} and {name B, num 3} give "5" and the map A to 2, B to 3. A
                // repeated name adds both counts to the total, but the map keeps only the later
                // one.
                case REQUEST_CODE_TODO:
                    try {
                        Map<String, Integer> todoMap = new HashMap<>();
                        int mainNum = 0;
                        JSONArray array = result.getJSONArray("data");
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = array.getJSONObject(i);
                            int num = object.getInt("num");
                            String name = object.getString("name");
                            todoMap.put(name, num);
                            mainNum += num;
                        }

                        if (mainNum == 0) {
                            mBvMain.hide();
                        } else {
                            mBvMain.setText(String.valueOf(mainNum));
                            mBvMain.show();
                        }
                        TabMainFragment mainFragment = (TabMainFragment) getSupportFragmentManager().findFragmentByTag(TabMainFragment.class.getSimpleName());
                        if (mainFragment != null) {
                            if (mainFragment.mainAppEntityList != null && mainFragment.appAdapter != null) {
                                for (MainAppEntity appEntity : mainFragment.mainAppEntityList) {
                                    if (todoMap.containsKey(appEntity.appNameCode)) {
                                        appEntity.todoNum = todoMap.get(appEntity.appNameCode);
                                    }
                                }
                                mainFragment.appAdapter.refresh(mainFragment.mainAppEntityList);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } else {
            handleException(className);
        }
    }

    /**
     * Sends the token with device type ANDROID under request code -1000, which matches no case, so
     * a successful reply is not processed further.
     */
    private void reportDeviceInfo() {
        LogUtil.eLog(TAG, "reportDeviceInfo");
        if (TextUtils.isEmpty(device_token)) {
            device_token = UmengRegistrar.getRegistrationId(this);
        }
        try {
            LogUtil.eLog(TAG, "device_token === " + device_token);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_token", device_token);
            jsonObject.put("device_type", "ANDROID");
            postToServer(API.REPORTE_DEVICE_INFO, jsonObject, -1000, "正在提交信息...");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getContacts() {
        LogUtil.eLog(TAG, "getContacts 获取联系人");
        // No parameters are sent; the reply is handled under REQUEST_CODE_GET_CONTACTS.
        postParams(API.GET_CONTACTS_URL, null, REQUEST_CODE_GET_CONTACTS, null);
    }

    private void getIMToken() {
        LogUtil.eLog(TAG, "getIMToken 获取token");
        try {
            JSONObject jsonObject = new JSONObject();
            // The IM user id is built from tenant_id and mobile joined with +, and the user name
            // is sent as the display name.
            jsonObject.put("userId", HRApp.mSysUser.tenant_id + HRApp.mSysUser.mobile);
            jsonObject.put("name", HRApp.mSysUser.user_name);
            LogUtil.eLog(TAG, "getIMToken 获取token" + jsonObject.toString());
            postToServer(API.GET_IM_TOKEN, jsonObject, REQUEST_CODE_GET_IM_TOKEN, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog that both callbacks dismiss. On success the flag is set and a fresh
     * transaction highlights and shows the chat tab, because setTabSelection committed without it.
     * On error the flag stays false, so the next tap on tab 1 tries again.
     */
    private void connectIM(String token) {
        LogUtil.eLog(TAG, "登录的token" + (TextUtils.isEmpty(token) ? "" : "******"));
        final ProgressDialog dialog = new ProgressDialog(MainActivity.this);
        dialog.setMessage("正在连接...");
        dialog.show();
        try {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    isIMConnected = true;
                    clearSelectStatus();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    hideFragments(transaction);
                    showChatFragment(transaction);
                    transaction.commit();
                }

                @Override
                public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    isIMConnected = false;
                    MessageUtil.showMsg(MainActivity.this, "消息登录失败,请重试");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stages the chat fragment on the given transaction; the caller must commit it.
     */
    private void showChatFragment(FragmentTransaction transaction) {
        mBtnChat.setBackgroundResource(R.drawable.tab_chat_pressed_new);
        mTvChat.setTextColor(getResources().getColor(
                R.color.tab_text_pressed));
        if (mChatFragment == null) {
            mChatFragment = new ChatFragment();
            transaction.add(R.id.main_content, mChatFragment, ChatFragment.class.getSimpleName());
        } else {
            transaction.show(mChatFragment);
        }
    }

    /**
     * Back never leaves the activity directly; only the dialog's OK button runs exitApp.
     */
    @Override
    public void onBackPressed() {
        CommonDialog exitDialog = new CommonDialog(this);
        exitDialog.setTitle("提示");
        exitDialog.setMessage("确定退出" + getResources().getString(R.string.app_name) + "?");
        exitDialog.setOnOKClickListener(new CommonDialog.onOKClickListener() {
            @Override
            public void onOKClick() {
                exitApp();
            }
        });
        exitDialog.show();
    }

    /**
     * Records the exit remotely, then stores a local row keyed by today's "yyyy-MM-dd" date, which
     * a later day's uploadLog picks up. It then deletes the cached user and contacts files and
     * tells analytics before ending the process.
     */
    private void exitApp() {
        PostLogUtil.doPostlogSingle(this, PostLogUtil.TYPE_EXIT, DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss"));
        HRDB.getInstance(this).insertData("退出", "退出软件", DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss"), DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd"));
        File file = new File(Consts.USER_FILE_PATH(this), "user");
        if (file != null && file.exists()) {//如果文件存在
            file.delete();
        }
        File contacts = new File(Consts.USER_FILE_PATH(this), "contacts");
        if (contacts != null && contacts.exists()) {//如果文件存在
            contacts.delete();
        }
        MobclickAgent.onKillProcess(this);
        ActivityUtil.exitApp();
    }

    private void initMessageSetting() {
        // -1 is the "never stored" default, so any stored WeiBoRiBao value, even 0, skips the
        // request.
        int weibo = PreferencesUtil.getInt(WeiBoRiBao, -1);
        if (weibo != -1) {
            return;
        }
        postParams(API.GET_PUSH_SETTING, null, REQUEST_CODE_GET_PUSH_SETTING, null);
    }

    public void refreshMessage(boolean push) {
        // The to-do request runs on a push, or while the main fragment has set refreshTodo, and the
        // flag is cleared first so repeated resumes do not send duplicate requests.
        if (mainFragment != null && (push || mainFragment.refreshTodo)) {
            mainFragment.refreshTodo = false;
            // If no refresh_time is stored, the current time in "yyyy-MM-dd HH:mm:ss" form is sent
            // instead.
            String refresh_time = PreferencesUtil.getString("refresh_time");
            if (TextUtils.isEmpty(refresh_time)) {
                refresh_time = DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss");
            }
            try {
                JSONObject requestJson = new JSONObject();
                requestJson.put("refresh_time", refresh_time);
                postToServer(API.GET_TODO_TIPS, requestJson, REQUEST_CODE_TODO, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The "more" badge hides only when the help, welfare and shop keys have all been stored; if
     * any one still returns the -1 default, the badge is shown.
     */
    public void refreshTabMore() {
        int newHelp = PreferencesUtil.getInt("help", -1);
        int newWelfare = PreferencesUtil.getInt("welfare", -1);
        int newShop = PreferencesUtil.getInt("shop", -1);
        if (newHelp != -1 && newWelfare != -1 && newShop != -1) {
            mBvMore.hide();
        } else {
            mBvMore.show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The HRDB instance is closed after the activity's own teardown.
        HRDB.getInstance(this).close();
    }
}
