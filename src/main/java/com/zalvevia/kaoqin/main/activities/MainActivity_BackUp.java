/*
 * Runs the app's main screen: a slide-out menu drawer around four tab fragments, with server calls
 * whose replies come back through handleServerData and are routed by request code. On create it
 * loads the saved user from disk, reports the push device token, asks for gather-point info to set
 * the red dots, and uploads older local log rows. The scan button first fetches the user's check
 * points, then tests the check tab's current location against them before opening the QR scan
 * screen. The message tab needs an IM connection: a stored token connects at once, otherwise a
 * token is requested and the connection is made when it arrives, and the chat fragment appears
 * only after a successful connect. The flows share the static mSysUser, the points list, point_id
 * and the flags isGetPointsSuccess, isCheckFreedom and isIMConnected.
 */
package com.zalvevia.kaoqin.main.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.db.ParseJsonUtil;
import com.zalvevia.kaoqin.common.utils.ActivityUtil;
import com.zalvevia.kaoqin.common.utils.BitmapUtil;
import com.zalvevia.kaoqin.common.utils.DateUtil;
import com.zalvevia.kaoqin.common.utils.DesUtil;
import com.zalvevia.kaoqin.common.utils.FileUtil;
import com.zalvevia.kaoqin.common.utils.LogUtil;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.common.utils.NetUtil;
import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.common.utils.ScreenUtil;
import com.zalvevia.kaoqin.common.utils.Utils;
import com.zalvevia.kaoqin.common.view.menudrawer.MenuDrawer;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.Consts;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.db.HRDB;
import com.zalvevia.kaoqin.main.entity.SysUser;
import com.zalvevia.kaoqin.main.entity.WorkContacts;
import com.zalvevia.kaoqin.main.entity.WorkLog;
import com.zalvevia.kaoqin.main.entity.WorkPoint;
import com.zalvevia.kaoqin.main.fragments.ChatFragment;
import com.zalvevia.kaoqin.main.fragments.CheckFragment;
import com.zalvevia.kaoqin.main.fragments.MoreFragment;
import com.zalvevia.kaoqin.main.fragments.OfficeFragment;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.util.PostLogUtil;
import com.zalvevia.kaoqin.main.widget.CommonDialog;
import com.zalvevia.kaoqin.main.widget.ShareDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity_BackUp extends HRBaseActivity implements View.OnClickListener {

	private static final String TAG = MainActivity_BackUp.class.getSimpleName();
	private static final int UPDATE_HEAD_IMAGE = 1000;// 更改头像请求码
	/**
	 * Codes 0-3 and 5 tag postToServer calls so handleServerData can route each reply;
	 * UPDATE_HEAD_IMAGE instead tags the result coming back from UserInfoActivity.
	 */
	private static final int REQUEST_CODE_GET_CHECK_POINT = 0;
	private static final int REQUEST_CODE_GET_GATHER_POINT = 1;
	private static final int REQUEST_CODE_GET_CONTACTS = 2;
	private static final int REQUEST_CODE_GET_IM_TOKEN = 3;
	private static final int REQUEST_CODE_LOGIN = 5;

	/**
	 * Set true only by a check-point reply with status "00"; while it stays true the scan button
	 * reuses the cached points and does not fetch them again.
	 */
	private boolean isGetPointsSuccess;// 是否成功获取考勤点标志位

	private TextView mUser;// 用户名
	private ImageView mHeadPhoto;// 头像

	private MenuDrawer mMenuDrawer;// SlideMenu

	/** 打卡 */
	private ImageView mBtnCheck;
	/** 消息 */
	private ImageView mBtnChat;
	/** 办公 */
	private ImageView mBtnOffice;
	/** 更多 */
	private ImageView mBtnMore;
	/** 打卡字体 */
	private TextView mTvCheck;
	/** 消息字体 */
	private TextView mTvChat;
	/** 办公字体 */
	private TextView mTvOffice;
	/** 更多字体 */
	private TextView mTvMore;
	/** 标题 */
	private TextView mHeaderTitle;

	private MoreFragment mMoreFragment;
	private CheckFragment mCheckFragment;
	private ChatFragment mChatFragment;
	private OfficeFragment mOfficeFragment;

	/**
	 * Filled by the check-point reply and cleared at the start of each getWorkPoints, so a refetch
	 * replaces the list rather than appending duplicates.
	 */
	private ArrayList<WorkPoint> points = new ArrayList<WorkPoint>();
	/**
	 * Holds the id of the point the user was last found inside, or -1 after a miss; it is sent to
	 * the scan screen only when the range check passes.
	 */
	private int point_id = -1;

	/**
	 * True when the server returns an empty point list, which makes the scan screen skip the range
	 * check.
	 */
	private boolean isCheckFreedom;// 随意打卡标志位
	/**
	 * Static, so every instance shares it; loaded from user.dat in onCreate and reloaded in the
	 * message tab if it has become null.
	 */
	public static SysUser mSysUser = null;
	private ImageView mMenuRedPoint;// 菜单栏红点
	private ImageView mGatherPointRedPoint; // 考勤点红点
	/**
	 * Changed only by the connectIM callbacks; while true the message tab shows the chat fragment
	 * without connecting again.
	 */
	private boolean isIMConnected;// IM是否连接成功标志位
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only logs whether push is enabled; nothing else depends on this branch.
		if(mPushAgent.isEnabled()){
			LogUtil.eLog("MainActivity＝＝＝＝＝＝", "启用推送功能");
		}else{
			LogUtil.eLog("MainActivity＝＝＝＝＝＝", "停用推送功能");
		}
		//获取用户信息
		mSysUser = (SysUser) FileUtil.loadObjectFromFile(Consts.USER_FILE_PATH+"user.dat");
		
		// The drawer must be attached before initViews: it installs activity_main and the menu
		// layout, and only then can findViewById reach the tab and menu views. mSysUser is loaded
		// first so initViews can show the name and head image.
		initMenuDrawer();
		initViews();
		
		//初始化fragment
		int index = getIntent().getIntExtra("tabindex", 0);
		// The tab comes from the launching intent and defaults to 0, the check tab; onNewIntent
		// repeats this for later intents.
		setTabSelection(index);
		
		// Its reply carries request code -1000, which matches no case in handleServerData, so a
		// success is ignored and only a failure reaches handleException.
		reporteDeviceInfo();
		// 获取考勤点信息
		postToServer(API.GET_GATHER_POINT_INFO_URL, null, REQUEST_CODE_GET_GATHER_POINT, null);
		
		//上传前一天的日志
		uploadLog();
	}


	/**
	 * 上传前一天及更早的日志
	 */
	private void uploadLog() {
		// One day is subtracted through Calendar, so on the first of a month the date rolls back
		// to the last day of the previous month.
		Calendar cal=Calendar.getInstance();
		cal.add(Calendar.DATE,-1); 
		// Formatted as yyyy-MM-dd, the same pattern onBackPressed uses for the date column of the
		// rows it inserts.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
		String date = sdf.format(cal.getTime());
		// Rows from yesterday and every earlier day are sent.
		List<WorkLog> workLogs = HRDB.getInstance(this).queryData(date);
		if(null != workLogs && workLogs.size() != 0){
			// The rows are deleted from the database once the upload succeeds.
			PostLogUtil.postLocalLogs(this,workLogs,date);
		}
	}


	/**
	 * 初始化slidingmenu
	 */
	private void initMenuDrawer() {
		mMenuDrawer = MenuDrawer.attach(this, 1);
		mMenuDrawer.setContentView(R.layout.activity_main);
		mMenuDrawer.setMenuView(R.layout.menu_scrollview);
		// The menu is three quarters of the screen width, e.g. a 1080 px wide screen gives an 810
		// px menu.
		mMenuDrawer.setMenuSize((ScreenUtil.getWidth(this)*3)/4);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Both the content layout and the menu layout are searched here, since the drawer holds
		// both.
		mMenuRedPoint = (ImageView)findViewById(R.id.iv_slidemenu_tip);//菜单栏小红点
		
		findViewById(R.id.bt_show_slide_menu).setOnClickListener(this);//显示侧滑菜单
		findViewById(R.id.bt_actionbar_scan).setOnClickListener(this);//签到扫描按钮
		
		mHeaderTitle = (TextView) findViewById(R.id.main_tv_title);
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
		
		mUser = (TextView) findViewById(R.id.tv_slidemenu_username);//用户名
		if(null != mSysUser){
			mUser.setText("欢迎您，"+mSysUser.user_name);
		}
		
		//考勤点小红点
		mGatherPointRedPoint = (ImageView) findViewById(R.id.iv_gatherpoint_tip);
		
		mHeadPhoto = (ImageView) findViewById(R.id.iv_head_icon);
		mHeadPhoto.setOnClickListener(this);
		// With no user or no head URL the load is skipped and the layout's own image stays.
		String head_url = null != mSysUser ? mSysUser.head_image : null;
		if(!TextUtils.isEmpty(head_url)){
			imageLoader.displayImage(head_url, mHeadPhoto, options,
					new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri,
						View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri,
						View view, FailReason failReason) {
					// A failed load falls back to the default head; a finished load is shown with
					// rounded corners through cornerBitmap.
					mHeadPhoto.setImageResource(R.drawable.pic_default_head);
				}
				@Override
				public void onLoadingComplete(String imageUri,
						View view, Bitmap loadedImage) {
					((ImageView) view).setImageBitmap(BitmapUtil.cornerBitmap(loadedImage));
				}
				@Override
				public void onLoadingCancelled(String imageUri,
						View view) {
				}
			});
		}
		
		findViewById(R.id.tv_slidemenu_profile).setOnClickListener(this);//个人资料
		findViewById(R.id.tv_slidemenu_contacts).setOnClickListener(this);//通讯录
		findViewById(R.id.tv_slidemenu_bulletin).setOnClickListener(this);//公告栏
		findViewById(R.id.tv_slidemenu_gatherpoint).setOnClickListener(this);//历史考勤
		findViewById(R.id.tv_slidemenu_message).setOnClickListener(this);//消息
		findViewById(R.id.tv_slidemenu_share).setOnClickListener(this);//分享
		findViewById(R.id.tv_slidemenu_setting).setOnClickListener(this);//设置
		findViewById(R.id.tv_slidemenu_feedback).setOnClickListener(this);//意见反馈
		findViewById(R.id.tv_slidemenu_about).setOnClickListener(this);//关于我们
	}

	/**
	 * 请求获取考勤点信息
	 */
	private void getWorkPoints() {
		// Cleared before the request so the reply's addAll starts from an empty list; with no user
		// nothing is sent and isGetPointsSuccess keeps its old value.
		points.clear();
		if (mSysUser != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("user_id", mSysUser.id);
				jsonObject.put("point_type", "APP");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestParams params = new RequestParams();
			params.put("params", jsonObject.toString());
			// The reply arrives in handleServerData under REQUEST_CODE_GET_CHECK_POINT, which
			// opens the scan screen on success.
			postToServer(API.GET_CHECK_POINT_URL, params,
					REQUEST_CODE_GET_CHECK_POINT, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_show_slide_menu://显示slide menu
			// Opening the menu hides the menu's red dot; the gather-point dot inside stays until
			// that entry is tapped.
			if(mMenuRedPoint.getVisibility() == View.VISIBLE){
				mMenuRedPoint.setVisibility(View.INVISIBLE);//隐藏菜单栏小红点
			}
			mMenuDrawer.openMenu();
			break;
		case R.id.bt_actionbar_scan://扫描
			// A first tap fetches the points and the success reply itself calls toQrCodeActivity,
			// so one tap is enough; later taps go straight to the scan screen.
			if (isGetPointsSuccess) {
				toQrCodeActivity();
			} else {
				getWorkPoints();
			}
			break;
		case R.id.ll_tab_check://打卡
			setTabSelection(0);
			break;
		case R.id.ll_tab_attendance://消息
			setTabSelection(1);
			break;
		case R.id.ll_tab_office://办公
			setTabSelection(2);
			break;
		case R.id.ll_tab_more://更多
			setTabSelection(3);
			break;
		// The head icon and the profile entry both use UPDATE_HEAD_IMAGE, so onActivityResult can
		// log in again and refresh the head after either.
		case R.id.iv_head_icon://打开用户详情
			Intent intent = new Intent(this, UserInfoActivity.class);
			startActivityForResult(intent, UPDATE_HEAD_IMAGE);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.tv_slidemenu_profile://用户详情
			Intent profileIntent = new Intent(this, UserInfoActivity.class);
			startActivityForResult(profileIntent, UPDATE_HEAD_IMAGE);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.tv_slidemenu_contacts://通讯录
			HRUtils.openActivity(this, ContactsActivity.class);
			break;
		case R.id.tv_slidemenu_bulletin://公告栏
			HRUtils.openActivity(this, BulletinBoardActivity.class);
			break;
		case R.id.tv_slidemenu_gatherpoint: //历史考勤
			// Hides only the gather-point dot; the menu dot was already hidden when the menu was
			// opened.
			if(mGatherPointRedPoint.getVisibility() == View.VISIBLE){
				mGatherPointRedPoint.setVisibility(View.INVISIBLE);
			}
			HRUtils.openActivity(this, GatherPointActivity.class);
			break;
		case R.id.tv_slidemenu_share: //分享
			ShareDialog dialog = new ShareDialog(this);
			dialog.show();
			break;
		case R.id.tv_slidemenu_setting: //设置
			HRUtils.openActivity(this, SettingActivity.class);
			break;
		case R.id.tv_slidemenu_feedback: //意见反馈
			HRUtils.openActivity(this, FeedBackActivity.class);
			break;
		case R.id.tv_slidemenu_about: //关于我们
			HRUtils.openActivity(this, AboutActivity.class);
			break;
		}
	}

	/**
	 * 设置Tab页选中状态
	 * 
	 * @param index
	 */
	private void setTabSelection(int index) {
		// Resets every tab highlight, hides every fragment created so far, then adds the chosen
		// one the first time (under its tag) or shows it, and commits once. The tags let
		// toQrCodeActivity find the check fragment by "CheckFragment".
		clearSelectStatus();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		hideFragments(transaction);
		// An index outside 0-3 matches no case, so every fragment stays hidden and no tab is
		// highlighted.
		switch (index) {
		case 0://打卡
			mHeaderTitle.setText("打卡");
			mBtnCheck.setBackgroundResource(R.drawable.tab_check_pressed_new);
			mTvCheck.setTextColor(getResources().getColor(R.color.tab_text_pressed));
			if (mCheckFragment == null) {
				mCheckFragment = new CheckFragment();
				transaction.add(R.id.main_content, mCheckFragment, "CheckFragment");
			} else {
				transaction.show(mCheckFragment);
			}
			break;
		case 1://消息
			// Contacts are requested only while the cached file is absent; a non-empty reply
			// writes the file, so later visits skip the request.
			File contacts = new File(Consts.USER_FILE_PATH,"contacts");
			if(null == contacts || !contacts.exists()){
				getContacts();//获取联系人
			}
			// This case does not highlight the tab itself: showChatFragment does, either here or
			// later in the connect callback with its own transaction. Until a connect succeeds,
			// the transaction below commits with every fragment hidden.
			if(isIMConnected){//已连接
				showChatFragment(transaction);//显示ChatFragment
			}else{
				//用户登陆时保存
				if(mSysUser == null){
					// The user is reloaded from disk in case the static field was cleared. If the
					// file is missing the session has expired and the user goes back to login.
					mSysUser = (SysUser) FileUtil.loadObjectFromFile(Consts.USER_FILE_PATH+"user.dat");
					if(mSysUser == null){
						MessageUtil.showMsg(this,"会话已过期,请重新登录");
						HRUtils.openActivityAndClose(this, LoginActivity.class);
						// The break leaves the switch, and the transaction below still commits
						// while the login screen replaces this one.
						break;
					}
				}
				// With no stored token a token is requested and connectIM runs from its reply;
				// otherwise the stored token is used directly.
				if(TextUtils.isEmpty(mSysUser.rc_token)){//如果没有获取到token，获取token并连接
					getIMToken();
				}else{//已获取到token,直接连接
					connectIM(mSysUser.rc_token);
				}
			}
			break;
		case 2://办公
			mHeaderTitle.setText("办公");
			mBtnOffice.setBackgroundResource(R.drawable.tab_office_pressed_new);
			mTvOffice.setTextColor(getResources().getColor(R.color.tab_text_pressed));
			if (mOfficeFragment == null) {
				mOfficeFragment = new OfficeFragment();
				transaction.add(R.id.main_content, mOfficeFragment, "OfficeFragment");
			} else {
				transaction.show(mOfficeFragment);
			}
			break;
		case 3://更多
			mHeaderTitle.setText("更多");
			mBtnMore.setBackgroundResource(R.drawable.tab_more_pressed_new);
			mTvMore.setTextColor(getResources().getColor(R.color.tab_text_pressed));
			if (mMoreFragment == null) {
				mMoreFragment = new MoreFragment();
				transaction.add(R.id.main_content, mMoreFragment, "MoreFragment");
			} else {
				transaction.show(mMoreFragment);
			}
			break;
		}
		transaction.commit();
	}

	/**
	 * 清除掉所有的选中状态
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
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * 
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments already created are hidden; a null one has not been added to the manager
		// yet.
		if (mCheckFragment != null) {
			transaction.hide(mCheckFragment);
		}
		if (mMoreFragment != null) {
			transaction.hide(mMoreFragment);
		}
		if (mChatFragment != null) {
			transaction.hide(mChatFragment);
		}
		if (mOfficeFragment != null) {
			transaction.hide(mOfficeFragment);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//判断是否联网
		if (!NetUtil.isNetworkAvailable(this)) {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
			.setTitle("提示").setMessage(Consts.NETIPS)
			.setPositiveButton("退出应用", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ActivityUtil.exitApp();
				}
			}).setNegativeButton("设置网络", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					NetUtil.goWirelessSettings(MainActivity_BackUp.this);
				}
			}).create().show();
		}
	}

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName,
			Boolean isSuccess, int requestCode) {
		// Any failed request, whatever its code, goes to handleException with the caller's class
		// name instead of the switch.
		if (isSuccess) {
			switch (requestCode) {
			case REQUEST_CODE_GET_CHECK_POINT:// 解析获取考勤点信息
				try {
					// "00" is the success status; any other status resets the flag and shows the
					// server's message.
					if (jsonObject.getString("status_code").equals("00")) {
						isGetPointsSuccess = true;
						JSONArray array = jsonObject.getJSONArray("data");
						// An empty list switches to free check mode and leaves points empty;
						// otherwise the parsed points are appended to the list cleared by
						// getWorkPoints.
						if (array.length() == 0) {
							isCheckFreedom = true;
						} else {
							isCheckFreedom = false;
							points.addAll(ParseJsonUtil.getList(array,
									WorkPoint.class));
						}
						// After a successful fetch the scan flow goes on at once with the new
						// points.
						toQrCodeActivity();
					} else {
						isGetPointsSuccess = false;
						MessageUtil.showMsg(this,
								jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_CODE_GET_GATHER_POINT: //获取考勤点信息
				try {
					if(jsonObject.getString("status_code").equals("00")){
						JSONArray array = jsonObject.getJSONArray("data");
						// Both red dots are shown exactly when the data array is non-empty; a
						// status other than "00" leaves them as they were.
						if(null == array || array.length() == 0){
							mGatherPointRedPoint.setVisibility(View.INVISIBLE);
							mMenuRedPoint.setVisibility(View.INVISIBLE);
						}else{
							mGatherPointRedPoint.setVisibility(View.VISIBLE);
							mMenuRedPoint.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_CODE_GET_CONTACTS://获取联系人
				try {
					if(jsonObject.getString("status_code").equals("00")){
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// The list is written on a background thread; an empty list is not saved,
						// so the next visit to the message tab asks for contacts again.
						final ArrayList<WorkContacts> list = (ArrayList<WorkContacts>) ParseJsonUtil.getList(jsonArray, WorkContacts.class);
						if(null != list && list.size() != 0){ //保存到文件
							new Thread(new Runnable() {
								@Override
								public void run() {
									FileUtil.saveObjectToFile(list, Consts.USER_FILE_PATH, "contacts");
								}
							}).start();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_CODE_GET_IM_TOKEN://获取IM token
				try {
					if(jsonObject.getString("status_code").equals("00")){
						// The token is used at once and is not written into mSysUser, so a later
						// visit to the message tab without a connection requests a fresh one.
						String token = jsonObject.getJSONObject("data").getString("token");
						LogUtil.eLog(TAG, "token========received");
						//连接IM
						connectIM(token);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_CODE_LOGIN://登陆
				try {
					// The reply of the silent login from onActivityResult: user.dat is replaced
					// with the returned user and the head image is loaded again; the static
					// mSysUser is not reassigned here.
					if (jsonObject.getString("status_code").equals("00")) {
						JSONObject object = jsonObject.getJSONObject("data");
						try {//如果文件存在，删除文件
							// The old file is deleted before the new user is saved under the same
							// name.
							File file = new File(Consts.USER_FILE_PATH,"user.dat");
							if(null != file && file.exists()){
								file.delete();
							}
							SysUser sysUser = (SysUser) ParseJsonUtil.getObject(object, SysUser.class);
							FileUtil.saveObjectToFile(sysUser, Consts.USER_FILE_PATH, "user.dat");
							//更新头像
							String head_url = sysUser.head_image;
							if(!TextUtils.isEmpty(head_url)){
								imageLoader.displayImage(head_url, mHeadPhoto, options,
										new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
									}
									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										mHeadPhoto.setImageResource(R.drawable.pic_default_head);
									}
									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										((ImageView) view).setImageBitmap(BitmapUtil.cornerBitmap(loadedImage));
									}
									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}

		} else {
			handleException(classSimpleName);
		}
	}

	/**
	 * 根据用户经纬度计算距离
	 * 
	 * @param userLatLng 用户经纬度
	 * @param points 打卡点经纬度
	 */
	private boolean calculateDistance(LatLng userLatLng,
			List<WorkPoint> points) {
		// Returns true for the first point whose straight-line distance from the user is strictly
		// below that point's distance, and records its id. point_y is read as latitude and point_x
		// as longitude. Each miss resets point_id to -1, and an empty list returns false and
		// leaves point_id unchanged.
		boolean canCheckIn = false;
		LatLng pointLatlng = null;
		for (WorkPoint point : points) {
			pointLatlng = new LatLng(Double.parseDouble(point.point_y),
					Double.parseDouble(point.point_x));
			double distance = DistanceUtil.getDistance(userLatLng, pointLatlng);
			LogUtil.showLog(TAG, "计算坐标点距离=====" + distance);
			LogUtil.showLog(TAG, "服务器返回距离=====" + point.distance);
			// The radius is cut to an int, e.g. a radius of 150.9 becomes 150: a computed distance
			// of 149.6 passes, while 150.0 fails because the test is strict.
			if (distance < point.distance.intValue()) {
				canCheckIn = true;
				point_id = point.id;
				break;
			}
			point_id = -1;
		}
		return canCheckIn;
	}

	/**
	 * 跳转打卡页面
	 */
	private void toQrCodeActivity() {
		// Found by the tag that setTabSelection gives the check fragment when it first adds it.
		CheckFragment checkFragment = (CheckFragment) getSupportFragmentManager().
				findFragmentByTag("CheckFragment");
		// The location comes from the check tab; if it was never opened, it is opened to locate.
		if (checkFragment == null) {
			setTabSelection(0);
			MessageUtil.showMsg(this, "系统正在定位中...");
			return;
		}
		Intent qrCodeIntent = new Intent(this, QRCodeScanActivity.class);
		// mSysUser is dereferenced without a check: the points request that leads here needs it.
		qrCodeIntent.putExtra("isLeader", mSysUser.isLeader);
		
		// In free mode only isFreedom is set; isNormal and point_id are left out of the intent.
		if (isCheckFreedom) {//帐号跟考勤点没有关系
			qrCodeIntent.putExtra("isFreedom", true);
		} else {
			qrCodeIntent.putExtra("isFreedom", false);
			
			//判断是否在打卡范围
			LatLng userLatLng = new LatLng(checkFragment.mLatitude,
					checkFragment.mLongitude);
			// Uses the check fragment's last known latitude and longitude; point_id is passed only
			// when a point is in range.
			if (calculateDistance(userLatLng, points)) {
				qrCodeIntent.putExtra("isNormal", true);
				qrCodeIntent.putExtra("point_id", point_id);
			} else {
				qrCodeIntent.putExtra("isNormal", false);
			}
		}
		// 传递经纬度
		qrCodeIntent.putExtra("longitude", checkFragment.mLongitude);
		qrCodeIntent.putExtra("latitude", checkFragment.mLatitude);
		qrCodeIntent.putExtra("address", checkFragment.mAddress);
		startActivity(qrCodeIntent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	
	/**
	 * 上报友盟device token
	 */
	private void reporteDeviceInfo() {
		LogUtil.eLog(TAG, "reporteDeviceInfo");
		try {
			// The token comes from the Umeng registrar and is sent with the device type as the
			// params field.
			String device_token = UmengRegistrar.getRegistrationId(this);
			LogUtil.eLog(TAG, "device_token === " + device_token);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("device_token", device_token);
			jsonObject.put("device_type", "ANDROID");
			RequestParams params = new RequestParams();
			params.put("params", jsonObject.toString());
			postToServer(API.REPORTE_DEVICE_INFO, params, -1000, "正在提交信息...");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取联系人
	 */
	private void getContacts(){
		LogUtil.eLog(TAG, "getContacts 获取联系人");
		// No params are sent; the reply is handled under REQUEST_CODE_GET_CONTACTS.
		postToServer(API.GET_CONTACTS_URL, null, REQUEST_CODE_GET_CONTACTS, null);
	}
	
	/**
	 * 请求IM token
	 */
	private void getIMToken(){
		LogUtil.eLog(TAG, "getIMToken 获取token");
		try {
			JSONObject jsonObject = new JSONObject();
			// The IM user id is built from the user's tenant_id and mobile, and the display name
			// is the user name.
			jsonObject.put("userId", mSysUser.tenant_id+mSysUser.mobile);
			jsonObject.put("name", mSysUser.user_name);
			RequestParams params = new RequestParams();
			params.put("params", jsonObject.toString());
			LogUtil.eLog(TAG, "getIMToken 获取token"+jsonObject.toString());
			postToServer(API.GET_IM_TOKEN, params, REQUEST_CODE_GET_IM_TOKEN, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 连接IM
	 * @param token
	 */
	private void connectIM(String token){
		// The progress dialog is dismissed in both the success and the error callback.
		final ProgressDialog dialog = new ProgressDialog(MainActivity_BackUp.this);
		dialog.setMessage("正在连接...");
		dialog.show();
		try {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				//连接成功
				@Override
				public void onSuccess(String userId) {
					// Success repeats what setTabSelection does for the chat tab, with its own
					// transaction, because the earlier transaction has already been committed.
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}
					isIMConnected = true;
					//显示消息页
					clearSelectStatus();
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					hideFragments(transaction);
					showChatFragment(transaction);
					transaction.commit();
				}
				//连接失败
				@Override
				public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}
					// A failure clears the flag, so the next visit to the message tab tries to
					// connect again.
					isIMConnected = false;
					MessageUtil.showMsg(MainActivity_BackUp.this, "消息登录失败,请重试");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示ChatFragment
	 * @param transaction
	 */
	private void showChatFragment(FragmentTransaction transaction){
		// Only sets the header, highlights the chat tab and adds or shows the fragment; the caller
		// must clear the other highlights, hide the other fragments and commit.
		mHeaderTitle.setText("消息");
		mBtnChat.setBackgroundResource(R.drawable.tab_chat_pressed_new);
		mTvChat.setTextColor(getResources().getColor(R.color.tab_text_pressed));
		if (mChatFragment == null) {
			mChatFragment = new ChatFragment();
			transaction.add(R.id.main_content, mChatFragment, "ChatFragment");
		} else {
			transaction.show(mChatFragment);
		}
	}

	@Override
	public void onBackPressed() {
		int drawerState = mMenuDrawer.getDrawerState();
		// 8: 菜单已打开, 4: 菜单正在打开
		if (drawerState != 8 && drawerState != 4) {
			CommonDialog exitDialog = new CommonDialog(this);
			exitDialog.setTitle("提示");
			exitDialog.setMessage("确定退出" + getResources().getString(R.string.app_name) + "?");
			// On OK the exit is posted to the server and stored as a local log row, then the user
			// and contacts files are deleted and the process is ended through the analytics agent
			// and exitApp.
			exitDialog.setOnOKClickListener(new CommonDialog.onOKClickListener() {

				@Override
				public void onOKClick() {
					PostLogUtil.doPostlogSingle(MainActivity_BackUp.this, PostLogUtil.TYPE_EXIT, DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss"));
					HRDB.getInstance(MainActivity_BackUp.this).insertData("退出", "退出软件", DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd HH:mm:ss"), DateUtil.getCurrentSysDateOrTime("yyyy-MM-dd"));
					
					//清除用户和联系人文件
					File file = new File(Consts.USER_FILE_PATH,"user.dat");
					if(null != file && file.exists()){
						file.delete();
					}
					File contacts = new File(Consts.USER_FILE_PATH,"contacts");
					if(null != contacts && contacts.exists()){
						contacts.delete();
					}
					MobclickAgent.onKillProcess(MainActivity_BackUp.this);
					ActivityUtil.exitApp();
				}
			});
			exitDialog.show();
		} else {
			mMenuDrawer.closeMenu();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.eLog(TAG, "onNewIntent refresh......");
		
		//初始化fragment
		int index = intent.getIntExtra("tabindex", 0);
		setTabSelection(index);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from UserInfoActivity whose HEADIMAGE extra is true triggers the
		// silent login.
		if(requestCode == UPDATE_HEAD_IMAGE && resultCode == RESULT_OK ){
			boolean isUpdate = data.getBooleanExtra("HEADIMAGE", false);
			if(isUpdate){
				try {
					// Enterprise name and mobile are kept encrypted in preferences under "ep" and
					// "mn"; they are decrypted with DesUtil and sent to LOGIN_URL with the MAC
					// address as device_id, and the reply goes to the REQUEST_CODE_LOGIN case.
					String enterprise = PreferencesUtil.getString("ep");
					String mobile = PreferencesUtil.getString("mn");
					String deviceid = Utils.getMacAddress(this);
					enterprise = DesUtil.decrypt(enterprise, "DES_KEY_PLACEHOLDER");
					mobile = DesUtil.decrypt(mobile, "DES_KEY_PLACEHOLDER");
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("tenant_name", enterprise);
					jsonObject.put("mobile", mobile);
					jsonObject.put("device_id", deviceid);
					RequestParams params = new RequestParams();
					params.put("params", jsonObject.toString());
					postToServer(API.LOGIN_URL, params, REQUEST_CODE_LOGIN, "正在提交信息...");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
