/*
 * Shows nine checkboxes for push-message categories and restores each one's state from
 * preferences, where 1 means enabled. Every toggle stores the new 1 or 0 value locally and posts
 * it to the server. initViews pairs each checkbox with the key at the same index in keys, so the
 * two arrays must stay in the same order. onCheckedChanged maps each view id back to that index by
 * hand, and savePushSetting sends one small JSON body per change.
 */
package com.zalvevia.kaoqin.main.activities;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息推送设置页面
 *
 */
public class SettingMessageActivity extends HRBaseActivity implements CompoundButton.OnCheckedChangeListener {
    private CheckBox mWBRB;
    private CheckBox mKQHD;
    private CheckBox mKQSP;
    private CheckBox mWDQJ;
    private CheckBox mQJSP;
    private CheckBox mFYBX;
    private CheckBox mFYSP;
    private CheckBox mGGTZ;
    private CheckBox mWZCJ;

    /**
     * Preference keys, also sent as server setting names, index-aligned with the checkbox array in
     * initViews and with the fixed indices used in onCheckedChanged. keys.length drives the
     * restore loop, so any added key needs a checkbox at the same position or the loop indexes
     * past the checkbox array.
     */
    private String[] keys = new String[]{"WeiBoRiBao", "KaoQinHeDui", "KaoQinShenPi", "WoDeQingJia", "QingJiaShenPi", "FeiYongBaoXiao", "FeiYongShenPi", "GongGaoTongZhi", "WeiZhiCaiJi"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_message);

        initHeader("消息通知");

        initViews();
    }

    private void initViews() {
        mWBRB = (CheckBox) findViewById(R.id.cb_setting_message_wbrb);
        mKQHD = (CheckBox) findViewById(R.id.cb_setting_message_kqhd);
        mKQSP = (CheckBox) findViewById(R.id.cb_setting_message_kqsp);
        mWDQJ = (CheckBox) findViewById(R.id.cb_setting_message_wdqj);
        mQJSP = (CheckBox) findViewById(R.id.cb_setting_message_qjsp);
        mFYBX = (CheckBox) findViewById(R.id.cb_setting_message_fybx);
        mFYSP = (CheckBox) findViewById(R.id.cb_setting_message_fysp);
        mGGTZ = (CheckBox) findViewById(R.id.cb_setting_message_ggtz);
        mWZCJ = (CheckBox) findViewById(R.id.cb_setting_message_wzcj);
        // Order must match keys: checkBoxes[i] is bound to keys[i], for example mGGTZ at index 7
        // with "GongGaoTongZhi".
        CheckBox[] checkBoxes = new CheckBox[]{mWBRB, mKQHD, mKQSP, mWDQJ, mQJSP, mFYBX, mFYSP, mGGTZ, mWZCJ};
        int length = keys.length;
        for (int i = 0; i < length; i++) {
            // The listener is registered before the state is restored, so any setChecked below
            // that changes a box's state also runs onCheckedChanged.
            checkBoxes[i].setOnCheckedChangeListener(this);
            // Only a stored 1 counts as enabled; any other stored int leaves the box unchecked.
            if (PreferencesUtil.getInt(keys[i]) == 1) {
                checkBoxes[i].setChecked(true);
            } else {
                checkBoxes[i].setChecked(false);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case turns the checked state into 1 or 0, saves it under the matching key and posts
        // it; ids not listed here are ignored.
        switch (buttonView.getId()) {
            case R.id.cb_setting_message_wbrb:  //微薄日报
                int WBRB = isChecked ? 1 : 0;
                // The local value is written before the request and does not depend on its
                // outcome.
                PreferencesUtil.setValue(keys[0], WBRB);
                savePushSetting(keys[0], WBRB);
                break;
            case R.id.cb_setting_message_kqhd:  //考勤核对
                int KQHD = isChecked ? 1 : 0;
                PreferencesUtil.setValue(keys[1], KQHD);
                savePushSetting(keys[1], KQHD);
                break;
            case R.id.cb_setting_message_kqsp:  //考勤审批
                int KQSP = isChecked ? 1 : 0;
                PreferencesUtil.setValue(keys[2], KQSP);
                savePushSetting(keys[2], KQSP);
                break;
            case R.id.cb_setting_message_wdqj:  //我的请假
                int WDQJ = isChecked ? 1 : 0;
                PreferencesUtil.setValue(keys[3], WDQJ);
                savePushSetting(keys[3], WDQJ);
                break;
            case R.id.cb_setting_message_qjsp:  //请假审批
                int QJSP = isChecked ? 1 : 0;
                PreferencesUtil.setValue(keys[4], QJSP);
                savePushSetting(keys[4], QJSP);
                break;
            case R.id.cb_setting_message_fybx:  //费用报销
                int FYBX = isChecked ? 1 : 0;
                PreferencesUtil.setValue(keys[5], FYBX);
                savePushSetting(keys[5], FYBX);
                break;
            case R.id.cb_setting_message_fysp:  //费用审批
                int FYSP = isChecked ? 1 : 0;
                PreferencesUtil.setValue(keys[6], FYSP);
                savePushSetting(keys[6], FYSP);
                break;
            case R.id.cb_setting_message_ggtz:  //公告通知
                int GGTZ = isChecked ? 1 : 0;
                PreferencesUtil.setValue(keys[7], GGTZ);
                savePushSetting(keys[7], GGTZ);
                break;
            case R.id.cb_setting_message_wzcj:  //位置采集
                int WZCJ = isChecked ? 1 : 0;
                PreferencesUtil.setValue(keys[8], WZCJ);
                savePushSetting(keys[8], WZCJ);
                break;
        }
    }

    /**
     * 保存推送设置
     */
    private void savePushSetting(String name, int value) {
        // For example, unchecking 公告通知 sends {"setting_name":"GongGaoTongZhi","setting_value":0}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("setting_name", name);
            jsonObject.put("setting_value", value);
            // This class has no handleServerData override, so the reply to this post is not acted
            // on here.
            postToServer(API.SAVE_PUSH_SETTING, jsonObject, -1, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
