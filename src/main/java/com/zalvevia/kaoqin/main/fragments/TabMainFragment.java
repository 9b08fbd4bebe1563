/*
 * Builds the home tab from HRApp.mSysUser: the avatar, the user and tenant names, and a grid of
 * app shortcuts. initApps fills mainAppEntityList, which the grid adapter shares and the click
 * handler indexes by position. Admin users get three more entries, and blank entries pad the list
 * to a multiple of three. Opening an app sets refreshTodo for the host activity, and updateImage
 * lets the host pass back a new avatar URL after the profile screen changes it.
 */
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
import com.zalvevia.kaoqin.main.activities.AccountUnbindActivity;
import com.zalvevia.kaoqin.main.activities.AttendanceApproveActivity;
import com.zalvevia.kaoqin.main.activities.AttendanceCheckActivity;
import com.zalvevia.kaoqin.main.activities.BulletinBoardActivity;
import com.zalvevia.kaoqin.main.activities.EditAttendanceRuleList;
import com.zalvevia.kaoqin.main.activities.FaceApprovalActivity;
import com.zalvevia.kaoqin.main.activities.FaceCheckActivity;
import com.zalvevia.kaoqin.main.activities.GatherPointActivity;
import com.zalvevia.kaoqin.main.activities.GoCheckActivity;
import com.zalvevia.kaoqin.main.activities.LeaveApproveActivity;
import com.zalvevia.kaoqin.main.activities.MyLeaveActivity;
import com.zalvevia.kaoqin.main.activities.NewQRCodeCheckActivity;
import com.zalvevia.kaoqin.main.activities.TripReimbursementActivity;
import com.zalvevia.kaoqin.main.activities.TripReimbursementApproveActivity;
import com.zalvevia.kaoqin.main.activities.WeiBoActivity;
import com.zalvevia.kaoqin.main.activities.WifiCheckActivity;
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

    /**
     * Shared by reference with appAdapter and the click handler, so its order is the grid's order.
     */
    public List<MainAppEntity> mainAppEntityList = new ArrayList<MainAppEntity>();
    public MainAppAdapter appAdapter;
    /**
     * On a resume MainActivity only asks for the to-do counts while this is true, and clears it;
     * it is set again whenever an app is opened, so the counts are fetched on the way back.
     */
    public boolean refreshTodo = true;

    private CircleAvatarView mHeadImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_main, container, false);
        // Must be found before displayImage runs below.
        mHeadImage = (CircleAvatarView) rootView.findViewById(R.id.iv_main_head_image);
        ((TextView) rootView.findViewById(R.id.tv_main_user_name)).setText(HRApp.mSysUser.user_name);
        ((TextView) rootView.findViewById(R.id.tv_main_tenant_name)).setText(HRApp.mSysUser.tenant_name);
        // HRApp.mSysUser must be non-null by now; this method reads it without a check.
        displayImage(HRApp.mSysUser.head_image);

        // Runs before the adapter is built; it clears the list first, so a recreated view does not
        // double the entries.
        initApps();
        appAdapter = new MainAppAdapter(getActivity(), mainAppEntityList);
        GridView gridView = (GridView) rootView.findViewById(R.id.gv_main_apps);
        gridView.setAdapter(appAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainAppEntity entity = mainAppEntityList.get(position);
                // Blank padding cells have a null appClass, so tapping them does nothing.
                if (entity.appClass != null) {
                    // Set before the app opens, so the to-do counts are fetched when the user
                    // comes back.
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
        addApp("考勤打卡", null, R.drawable.app_go_check, GoCheckActivity.class);
        addApp("考勤核对", "KaoQinHeDui", R.drawable.app_attendance_check, AttendanceCheckActivity.class);
        addApp("考勤审批", "KaoQinShenPi", R.drawable.app_attendance_approve, AttendanceApproveActivity.class);
        addApp("我的请假", "WoDeQingJia", R.drawable.app_my_leave, MyLeaveActivity.class);
        addApp("请假审批", "QingJiaShenPi", R.drawable.app_leave_approve, LeaveApproveActivity.class);
        addApp("费用报销", "FeiYongBaoXiao", R.drawable.app_expense, TripReimbursementActivity.class);
        addApp("费用审批", "FeiYongShenPi", R.drawable.app_expense_approve, TripReimbursementApproveActivity.class);
        addApp("工作日志", "WeiBoRiBao", R.drawable.app_work_log, WeiBoActivity.class);
        addApp("公告通知", "GongGaoTongZhi", R.drawable.app_notice, BulletinBoardActivity.class);
        addApp("位置采集", "WeiZhiCaiJi", R.drawable.app_gather, GatherPointActivity.class);
        addApp("扫码打卡", null, R.drawable.app_qrcode_check, NewQRCodeCheckActivity.class);
        addApp("WiFi打卡", null, R.drawable.app_wifi_check, WifiCheckActivity.class);
        addApp("人脸打卡", null, R.drawable.app_face_check, FaceCheckActivity.class);
        // isAdmin is a boxed value: the null check comes first because unboxing null would throw,
        // and only the value 1 adds the admin entries.
        if (HRApp.mSysUser.isAdmin != null && HRApp.mSysUser.isAdmin == 1) {
            addApp("考勤规则", null, R.drawable.app_attendance_rule, EditAttendanceRuleList.class);
            addApp("人脸审核", null, R.drawable.app_face_approval, FaceApprovalActivity.class);
            addApp("账号解绑", null, R.drawable.app_account_unbind, AccountUnbindActivity.class);
        }
        // 13 entries get two blanks to make 15; with the three admin entries, 16 get two blanks to
        // make 18.
        while (mainAppEntityList.size() % 3 != 0) {
            // A null name, drawable -1 and null class mark a blank cell.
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
        // Only when the profile screen reports UPDATE_IMAGE; data must not be null.
        if (data.getBooleanExtra("UPDATE_IMAGE", false)) {
            displayImage(data.getStringExtra("IMAGE_URL"));
        }
    }

    private void displayImage(String imageUri) {
        // A null or empty URL shows the default head picture instead of loading one.
        if (TextUtils.isEmpty(imageUri)) {
            mHeadImage.setImageResource(R.drawable.pic_default_head);
        } else {
            imageLoader.displayImage(imageUri, mHeadImage, options);
        }
    }
}
