/*
 * Builds the "more" tab: a list of profile, share, settings, feedback, help, about and welfare
 * entries, two links to other attendance apps, and a row of buttons that open web pages in
 * BrowserActivity. initViews sets the "new" markers from stored preference flags and routes every
 * clickable view to onClick. onClick opens the matching screen; clearing a marker also saves its
 * flag and asks MainActivity to refresh the tab. The taxi button waits for a location fix from the
 * inherited location support before it builds its URL. A profile edit returns through
 * onActivityResult, which passes the data on to TabMainFragment.
 */
package com.zalvevia.kaoqin.main.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.zalvevia.kaoqin.R;
import com.zalvevia.kaoqin.common.utils.PreferencesUtil;
import com.zalvevia.kaoqin.main.activities.AboutActivity;
import com.zalvevia.kaoqin.main.activities.BrowserActivity;
import com.zalvevia.kaoqin.main.activities.FeedBackActivity;
import com.zalvevia.kaoqin.main.activities.HelpActivity;
import com.zalvevia.kaoqin.main.activities.MainActivity;
import com.zalvevia.kaoqin.main.activities.SettingActivity;
import com.zalvevia.kaoqin.main.activities.UserInfoActivity;
import com.zalvevia.kaoqin.main.activities.UserWelfareActivity;
import com.zalvevia.kaoqin.main.baidu.BDLocationFragment;
import com.zalvevia.kaoqin.main.util.HRUtils;
import com.zalvevia.kaoqin.main.widget.ShareDialog;
import com.umeng.analytics.MobclickAgent;

public class MoreFragment extends BDLocationFragment implements View.OnClickListener {

    // 一些第三方应用
    private static final String WETATHER_URL = "http://weather1.sina.cn/?vt=4";
    private static final String TRAFFIC_URL = "http://map.baidu.com/mobile/webapp/index/index#index/index/foo=bar/vt=map";
    private static final String PLAY_URL  = "http://lite.m.dianping.com/49vesQ7RRc";
    private static final String HOTEL_URL = "http://u.ctrip.com/union/CtripRedirect.aspx?TypeID=2&Allianceid=YOUR_ALLIANCE_ID&sid=YOUR_SID&OUID=&app=0101F00&jumpUrl=http://www.ctrip.com";

    // 应用名称
    private static final String WETATHER_TITLE = "天气预报";
    private static final String TRAFFIC_TITLE = "交通线路";
    private static final String PLAY_TITLE = "吃喝玩乐";
    private static final String HOTEL_TITLE = "酒店车票";
    /**
     * The taxi entry has no fixed URL constant; its link is built from the current coordinates by
     * getTaxiUrl.
     */
    private static final String TAXI_TITLE = "滴滴打车";
    private static final String MICRO_SHOP_TITLE = "微商城";
    private static final String MICRO_SHOP_URL = "http://shop.example/s/000000000?wfr=c";

    /**
     * Request code for UserInfoActivity; onActivityResult matches it to forward the returned data.
     */
    private static final int UPDATE_HEAD_IMAGE = 1000;

    /**
     * Markers shown while the help and welfare entries have never been opened; their state is kept
     * in the "help" and "welfare" preference flags.
     */
    private ImageView mNewHelp;
    private ImageView mNewWelfare;

	// 二维码考勤应用
	private static final String QRCODE_APP_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.zalvevia.qrcodecheck";
	// NFC考勤
	private static final String NFC_APP_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.zalvevia.nfc";
	/**
	 * Shop marker, handled the same way as the others under the "shop" flag.
	 */
	private ImageView mShopNew;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is not attached here (false) because the fragment manager adds it to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
        mNewHelp = (ImageView) view.findViewById(R.id.iv_more_help_new);
	    mNewWelfare = (ImageView) view.findViewById(R.id.iv_more_welfare_new);
		mShopNew = (ImageView) view.findViewById(R.id.iv_more_shop_new);
		// A flag still at the default -1 means the entry was never opened, so the marker shows;
		// onClick stores 1, which hides it on the next inflate.
		if (PreferencesUtil.getInt("help", -1) == -1) {
		    mNewHelp.setVisibility(View.VISIBLE);
        } else {
            mNewHelp.setVisibility(View.GONE);
        }
        if (PreferencesUtil.getInt("welfare", -1) == -1) {
            mNewWelfare.setVisibility(View.VISIBLE);
        } else {
            mNewWelfare.setVisibility(View.GONE);
        }
		if (PreferencesUtil.getInt("shop", -1) == -1) {
			mShopNew.setVisibility(View.VISIBLE);
		} else {
			mShopNew.setVisibility(View.GONE);
		}
		// Every clickable view uses this fragment as its listener, so onClick's switch on the view
		// id must have a case for each id registered here.
		view.findViewById(R.id.tv_more_profile).setOnClickListener(this);
		view.findViewById(R.id.tv_more_share).setOnClickListener(this);
		view.findViewById(R.id.tv_more_setting).setOnClickListener(this);
		view.findViewById(R.id.tv_more_feedback).setOnClickListener(this);
		view.findViewById(R.id.tv_more_help).setOnClickListener(this);
		view.findViewById(R.id.tv_more_about).setOnClickListener(this);
        view.findViewById(R.id.tv_more_welfare).setOnClickListener(this);
		view.findViewById(R.id.more_app_qrcode).setOnClickListener(this);
		view.findViewById(R.id.more_app_nfc).setOnClickListener(this);

		view.findViewById(R.id.btn_more_weather).setOnClickListener(this);
		view.findViewById(R.id.btn_more_traffic).setOnClickListener(this);
		view.findViewById(R.id.btn_more_taxi).setOnClickListener(this);
		view.findViewById(R.id.btn_more_play).setOnClickListener(this);
		view.findViewById(R.id.btn_more_hotel).setOnClickListener(this);
		view.findViewById(R.id.btn_more_shop).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_more_profile:
				Intent intent = new Intent(getActivity(), UserInfoActivity.class);
				// The request is started from the fragment rather than the activity, so the result
				// comes back to this fragment's onActivityResult.
				startActivityForResult(intent, UPDATE_HEAD_IMAGE);
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			case R.id.tv_more_share:
				ShareDialog dialog = new ShareDialog(getActivity(), null, null);
				dialog.show();
				break;
            case R.id.tv_more_welfare:
                MobclickAgent.onEvent(getActivity(), "event_welfare");
                HRUtils.openActivity(getActivity(), UserWelfareActivity.class);
                // The visibility check makes the flag write and the tab refresh happen only on the
                // first open; the cast requires the host activity to be a MainActivity.
                if (mNewWelfare.getVisibility() == View.VISIBLE) {
                    PreferencesUtil.setValue("welfare", 1);
                    mNewWelfare.setVisibility(View.GONE);
                    ((MainActivity)getActivity()).refreshTabMore();
                }
                break;
            case R.id.tv_more_setting:
                HRUtils.openActivity(getActivity(), SettingActivity.class);
                break;
			case R.id.tv_more_feedback:
				HRUtils.openActivity(getActivity(), FeedBackActivity.class);
				break;
            case R.id.tv_more_help:
                HRUtils.openActivity(getActivity(), HelpActivity.class);
                if (mNewHelp.getVisibility() == View.VISIBLE) {
                    PreferencesUtil.setValue("help", 1);
                    mNewHelp.setVisibility(View.GONE);
                    ((MainActivity)getActivity()).refreshTabMore();
                }
                break;
			case R.id.tv_more_about:
				HRUtils.openActivity(getActivity(), AboutActivity.class);
				break;
            case R.id.more_app_qrcode:
                // The URL is handed to whichever installed app handles ACTION_VIEW for http URIs,
                // not to the in-app browser.
                Intent qrcode_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(QRCODE_APP_URL));
                startActivity(qrcode_intent);
                break;
            case R.id.more_app_nfc:
                Intent nfc_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(NFC_APP_URL));
                startActivity(nfc_intent);
                break;
			case R.id.btn_more_shop:
				// The marker is cleared before the page opens, so the flag is saved even if the
				// browser screen is left at once.
				if (mShopNew.getVisibility() == View.VISIBLE) {
	                PreferencesUtil.setValue("shop", 1);
	                mShopNew.setVisibility(View.GONE);
	                ((MainActivity)getActivity()).refreshTabMore();
	            }
				// BrowserActivity takes its page through the "TITLE" and "URL" extras; every
				// browser button below fills the same two keys.
				Intent shopIntent = new Intent();
				shopIntent.putExtra("TITLE", MICRO_SHOP_TITLE);
				shopIntent.putExtra("URL", MICRO_SHOP_URL);
				HRUtils.openActivityWithData(shopIntent, getActivity(), BrowserActivity.class);
				break;
			case R.id.btn_more_weather:
				Intent weatherIntent = new Intent();
				weatherIntent.putExtra("TITLE", WETATHER_TITLE);
				weatherIntent.putExtra("URL", WETATHER_URL);
				HRUtils.openActivityWithData(weatherIntent, getActivity(), BrowserActivity.class);
				break;
			case R.id.btn_more_traffic:
				Intent trafficIntent = new Intent();
				trafficIntent.putExtra("TITLE", TRAFFIC_TITLE);
				trafficIntent.putExtra("URL", TRAFFIC_URL);
				HRUtils.openActivityWithData(trafficIntent, getActivity(), BrowserActivity.class);
				break;
			case R.id.btn_more_taxi:
				// Opening is deferred: nothing starts until the location callback fires, and
				// onPermissionFailed does nothing, so the tap has no visible effect without
				// location permission.
				setLocationEnable(new ReceiveLocationListener() {
					@Override
					public void onReceiveLocation(BDLocation location) {
						// Location is stopped first so that one fix opens one page rather than a
						// new page on each update.
						stopLocation();
						Intent taxiIntent = new Intent();
						taxiIntent.putExtra("TITLE", TAXI_TITLE);
						// Coordinates come from the inherited mLongitude and mLatitude fields, not
						// from the location argument.
						taxiIntent.putExtra("URL", getTaxiUrl(mLongitude, mLatitude));
						HRUtils.openActivityWithData(taxiIntent, getActivity(), BrowserActivity.class);
					}

					@Override
					public void onPermissionFailed() {
					}
				});
				break;
			case R.id.btn_more_play:
				Intent playIntent = new Intent();
				playIntent.putExtra("TITLE", PLAY_TITLE);
				playIntent.putExtra("URL", PLAY_URL);
				HRUtils.openActivityWithData(playIntent, getActivity(), BrowserActivity.class);
				break;
			case R.id.btn_more_hotel:
				Intent hotelIntent = new Intent();
				hotelIntent.putExtra("TITLE", HOTEL_TITLE);
				hotelIntent.putExtra("URL", HOTEL_URL);
				HRUtils.openActivityWithData(hotelIntent, getActivity(), BrowserActivity.class);
				break;
			default:
				break;
		}
	}

	/**
	 * Longitude comes first in the parameters, but latitude is written first in the query; lon
	 * 116.4 and lat 39.9 give "...fromlat=39.9&fromlng=116.4&channel=1290".
	 */
	private String getTaxiUrl(double lon, double lat) {
		return "http://pay.xiaojukeji.com/api/v2/webapp?city=&maptype=baidu&fromlat=" + lat + "&fromlng=" + lon + "&channel=1290";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed result that carries data is forwarded; a cancel or a null intent is
		// ignored.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case UPDATE_HEAD_IMAGE:
				// The main tab is found by the tag equal to its simple class name, so it must have
				// been added with that tag; if none is found the update is skipped.
				TabMainFragment fragment = (TabMainFragment) getFragmentManager().findFragmentByTag(TabMainFragment.class.getSimpleName());
				if(fragment != null) {
					fragment.updateImage(data);
				}
				break;
			default:
				break;
			}
		}
		// The superclass is called after the forwarding, for every request code and result.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
