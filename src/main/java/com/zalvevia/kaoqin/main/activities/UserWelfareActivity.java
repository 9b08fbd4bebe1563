/*
 * Shows the user's discount code, or an apply button when there is none, and lets the user share
 * the code. onCreate binds the views and posts a request for the current code. handleServerData
 * receives the reply from either that request or a later apply request and, on status "00", fills
 * the code text and calls ShareUtil.registerApp with a share URL that ends in the code. The share
 * buttons check only whether mWelfareInfo is visible before sharing, so that visibility also marks
 * that registerApp has run.
 */
package com.zalvevia.kaoqin.main.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.MessageUtil;
import com.zalvevia.kaoqin.main.API;
import com.zalvevia.kaoqin.main.base.HRBaseActivity;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.util.ShareUtil;
import com.zalvevia.kaoqin.main.widget.WelfareIntroductionDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWelfareActivity extends HRBaseActivity implements
		View.OnClickListener {

	/**
	 * 分享内容
	 */
	private static final String SHARE_CONTENT = "定位考勤、微信考勤、二维码考勤、WIFI考勤、NFC考勤等多种打卡方式，四周考勤APP，让考勤更简单、管理更方便，欢迎您使用！";
	/**
	 * 分享标题
	 */
	private static final String SHARE_TITLE = "2016年大优惠，使用我的折扣码，还能享受9折咯，快来试试吧！";
	/**
	 * 分享的URL
	 */
	private static final String SHARE_URL = "http://cdn.example/discountCodeShare.html?code=";

	/**
	 * 服务请求
	 */
	private static final int REQUEST_CODE_GET_WELFARE = 0;
	/**
	 * handleServerData switches on these codes to tell the two replies apart, so the two values
	 * must stay distinct.
	 */
	private static final int REQUEST_CODE_REQUEST_WELFARE = 1;

	private TextView mWelfareInfo;
	private TextView mWelfareRequest;
	/**
	 * Holds the header's right button rather than a text field; it is shown once a code exists and
	 * made INVISIBLE, which keeps its layout space, when there is none.
	 */
	private TextView mWelfareDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_welfare);
		initViews();
		// Runs after initViews because the reply handler writes into the views that initViews
		// looks up.
		getWelfareInfo();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		mWelfareRequest = (TextView) findViewById(R.id.tv_welfare_request);
		mWelfareInfo = (TextView) findViewById(R.id.tv_welfare_info);
		mWelfareDetail = (TextView) findViewById(R.id.header_btn_right);
		mWelfareDetail.setOnClickListener(this);

		findViewById(R.id.header_btn_left).setOnClickListener(this);
		findViewById(R.id.tv_welfare_rule).setOnClickListener(this);
		findViewById(R.id.tv_welfare_introduction).setOnClickListener(this);
		findViewById(R.id.tv_share_qq).setOnClickListener(this);
		findViewById(R.id.tv_share_qzone).setOnClickListener(this);
		findViewById(R.id.tv_share_wechat).setOnClickListener(this);
		findViewById(R.id.tv_share_wxcircle).setOnClickListener(this);

		mWelfareRequest.setOnClickListener(this);
		mWelfareInfo.setOnClickListener(this);
	}

	/**
	 * 获取折扣码信息
	 */
	private void getWelfareInfo() {
		// Sends no parameters; the reply comes back through handleServerData with
		// REQUEST_CODE_GET_WELFARE.
		postParams(API.MY_DISCOUNT_CODE, null, REQUEST_CODE_GET_WELFARE, null);
	}

	/**
	 * 申请折扣码
	 */
	private void requestWelfare() {
		postParams(API.REQUEST_DISCOUNT_CODE, null,
				REQUEST_CODE_REQUEST_WELFARE, null);
	}

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName,
			Boolean isSuccess, int requestCode) {
		if (isSuccess) {
			switch (requestCode) {
			case REQUEST_CODE_GET_WELFARE: {
				try {
					// Only status "00" changes the screen here; any other status leaves the views
					// as they were, with no message.
					if (jsonObject.getString("status_code").equals("00")) {
						JSONObject object = jsonObject
								.getJSONObject("data");
						// The presence of the discount_code key decides between showing the code
						// and showing the apply button.
						if (object.has("discount_code")) {
							/** 显示折扣码信息 */
							mWelfareInfo.setVisibility(View.VISIBLE);
							mWelfareRequest.setVisibility(View.GONE);
							mWelfareDetail.setVisibility(View.VISIBLE);
							String discount_money = object
									.getString("discount_money");
							// getString turns a JSON null into the text "null", so a code ABC with
							// no reward yet shows "折扣码:ABC" and then "总奖励(元):￥0" on the next line.
							if (discount_money.equals("null")) {
								discount_money = "0";
							}
							discount_code = object.getString("discount_code");
							mWelfareInfo.setText("折扣码:" + discount_code
									+ "\n总奖励(元):￥" + discount_money);
							// Must run before any share button is used; the shares read what is
							// registered here.
							ShareUtil.registerApp(this, SHARE_TITLE,
									SHARE_URL + discount_code, SHARE_CONTENT);
						} else {
							/** 显示折扣码申请界面 */
							showIntroductionDialog();
							// A user without a code gets the introduction dialog every time this
							// screen loads.
							mWelfareRequest.setVisibility(View.VISIBLE);
							mWelfareInfo.setVisibility(View.GONE);
							mWelfareDetail.setVisibility(View.INVISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			case REQUEST_CODE_REQUEST_WELFARE: {
				try {
					if (jsonObject.getString("status_code").equals("00")) {
						JSONObject object = jsonObject
								.getJSONObject("data");
						MessageUtil.showMsg(this, "申请成功");
						mWelfareInfo.setVisibility(View.VISIBLE);
						mWelfareRequest.setVisibility(View.GONE);
						mWelfareDetail.setVisibility(View.VISIBLE);
						String discount_money = object
								.getString("discount_money");
						if (discount_money.equals("null")) {
							discount_money = "0";
						}
						discount_code = object.getString("discount_code");
						mWelfareInfo.setText("折扣码:" + discount_code
								+ "\n总奖励(元):￥" + discount_money);
						/** 注册分享 */
						ShareUtil.registerApp(this, SHARE_TITLE, SHARE_URL
								+ discount_code, SHARE_CONTENT);
					} else {
						// On a failed apply request, shows the server's own message text and
						// leaves the apply button in place.
						MessageUtil.showMsg(this,
								jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			}
		} else {
			// A transport-level failure goes to the base class handler for either request code.
			handleException(classSimpleName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 返回 */
		case R.id.header_btn_left: {
			onBackPressed();
			break;
		}
		/** 查看奖励详情 */
		case R.id.header_btn_right: {
			// The header button and the code text both open the same detail screen.
			HRUtils.openActivity(this, UserWelfareDetailActivity.class);
			break;
		}
		/** 折扣介绍 */
		case R.id.tv_welfare_introduction: {
			showIntroductionDialog();
			break;

		}
		/** 奖励规则 */
		case R.id.tv_welfare_rule: {
			HRUtils.openActivity(this, UserWelfareRuleActivity.class);
			break;
		}
		/** 申请折扣码 */
		case R.id.tv_welfare_request: {
			// Logs an analytics event before the apply request is sent.
			MobclickAgent.onEvent(this,"event_welfare_request");
			requestWelfare();
			break;
		}
		/** 折扣码信息 */
		case R.id.tv_welfare_info: {
			HRUtils.openActivity(this, UserWelfareDetailActivity.class);
			break;
		}
		/** 分享给QQ好友 */
		case R.id.tv_share_qq: {
			// mWelfareInfo is made visible only alongside registerApp, so a hidden info view means
			// there is nothing to share yet.
			if (mWelfareInfo.getVisibility() == View.VISIBLE) {
				MobclickAgent.onEvent(this,"event_welfare_share");
				ShareUtil.doShareToQQ(this);
			}else {
				MessageUtil.showMsg(this,"分享失败,请先申请折扣码");
			}
			break;
		}
		/** 分享到QQ空间 */
		case R.id.tv_share_qzone: {
			if (mWelfareInfo.getVisibility() == View.VISIBLE) {
				MobclickAgent.onEvent(this,"event_welfare_share");
				ShareUtil.doShareToQzone(this);
			}else {
				MessageUtil.showMsg(this,"分享失败,请先申请折扣码");
			}
			break;
		}
		/** 分享到微信 */
		case R.id.tv_share_wechat: {
			if (mWelfareInfo.getVisibility() == View.VISIBLE) {
				MobclickAgent.onEvent(this,"event_welfare_share");
				// The wechat button passes false and the wxcircle button passes true.
				ShareUtil.doShareToWX(false);
			}else {
				MessageUtil.showMsg(this,"分享失败,请先申请折扣码");
			}
			break;
		}
		/** 分享到朋友圈 */
		case R.id.tv_share_wxcircle: {
			if (mWelfareInfo.getVisibility() == View.VISIBLE) {
				MobclickAgent.onEvent(this,"event_welfare_share");
				ShareUtil.doShareToWX(true);
			}else {
				MessageUtil.showMsg(this,"分享失败,请先申请折扣码");
			}
			break;
		}
		}
	}

	/**
	 * 用户的折扣码
	 */
	private String discount_code;

	/**
	 * 显示福利介绍对话框
	 */
	private void showIntroductionDialog() {
		// Creates a new dialog on every call instead of reusing one.
		WelfareIntroductionDialog dialog = new WelfareIntroductionDialog(this);
		dialog.show();
	}
}
