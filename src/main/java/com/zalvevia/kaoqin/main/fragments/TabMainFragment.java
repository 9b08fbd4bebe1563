package com.zalvevia.kaoqin.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.main.activities.EditAttendanceRuleList;
import com.zalvevia.kaoqin.main.adapter.MainAppAdapter;
import com.zalvevia.kaoqin.main.app.HRApp;
import com.zalvevia.kaoqin.main.base.BaseFragment;
import com.zalvevia.kaoqin.main.entity.MainAppEntity;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.view.CircleAvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：头像、姓名和应用九宫格
 */
public class TabMainFragment extends BaseFragment {

    public List<MainAppEntity> mainAppEntityList = new ArrayList<MainAppEntity>();
    public MainAppAdapter appAdapter;
    /**
     * MainActivity only asks for the to-do counts while this is true, and clears it; it is set
     * again whenever an app is opened, so the counts are fetched on the way back.
     */
    public boolean refreshTodo = true;

    private CircleAvatarView mHeadImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_main, container, false);
        mHeadImage = (CircleAvatarView) rootView.findViewById(R.id.iv_main_head_image);
        ((TextView) rootView.findViewById(R.id.tv_main_user_name)).setText(HRApp.mSysUser.user_name);
        ((TextView) rootView.findViewById(R.id.tv_main_tenant_name)).setText(HRApp.mSysUser.tenant_name);
        displayImage(HRApp.mSysUser.head_image);

        initApps();
        appAdapter = new MainAppAdapter(getActivity(), mainAppEntityList);
        GridView gridView = (GridView) rootView.findViewById(R.id.gv_main_apps);
        gridView.setAdapter(appAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainAppEntity entity = mainAppEntityList.get(position);
                if (entity.appClass != null) {
                    refreshTodo = true;
                    HRUtils.openActivity(getActivity(), entity.appClass);
                }
            }
        });
        return rootView;
    }

    /**
     * 应用列表，补足空白格使每行三个
     */
    private void initApps() {
        mainAppEntityList.clear();
        if (HRApp.mSysUser.isAdmin != null && HRApp.mSysUser.isAdmin == 1) {
            addApp("考勤规则", null, R.drawable.app_attendance_rule, EditAttendanceRuleList.class);
        }
        while (mainAppEntityList.size() % 3 != 0) {
            addApp(null, null, -1, null);
        }
    }

    private void addApp(String appName, String appNameCode, int drawableResId, Class appClass) {
        MainAppEntity entity = new MainAppEntity();
        entity.appName = appName;
        entity.appNameCode = appNameCode;
        entity.drawableResId = drawableResId;
        entity.appClass = appClass;
        mainAppEntityList.add(entity);
    }

    /**
     * 个人资料页修改头像后刷新头像
     */
    public void updateImage(Intent data) {
        if (data.getBooleanExtra("UPDATE_IMAGE", false)) {
            displayImage(data.getStringExtra("IMAGE_URL"));
        }
    }

    private void displayImage(String imageUri) {
        if (TextUtils.isEmpty(imageUri)) {
            mHeadImage.setImageResource(R.drawable.pic_default_head);
        } else {
            imageLoader.displayImage(imageUri, mHeadImage, options);
        }
    }
}
